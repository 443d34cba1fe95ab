/*
 * Keeps a static list of activities in the order they were added; BaseFragmentActivity adds each
 * instance in onCreate and removes it in onDestroy. Look-ups match the exact runtime class and
 * return matches in list order, so the last element is the newest. Each finish helper that removes
 * entries walks a copy of the list, because it removes entries from the real list inside the loop.
 */
package io.dcloud.H57C6F73B;

import android.app.Activity;

import io.dcloud.H57C6F73B.utils.LogUtils;

import java.util.ArrayList;

public class XActivityManager {

    /**
     * Null until the first add. The methods that read it directly check for null first and treat
     * null as an empty list.
     */
    private static ArrayList<Activity> mActivities;

    /**
     * 根据类得到 实例
     *
     * @param classs
     * @return
     */
    public static Activity getActivityByClass(Class<?> classs) {
        ArrayList<Activity> mActivitys = getActivitysByClass(classs);
        if (mActivitys.size() != 0) {
            // The last match is the most recently added instance of that class.
            return mActivitys.get(mActivitys.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * 根据类得到list
     *
     * @param classs
     * @return
     */
    public static ArrayList<Activity> getActivitysByClass(Class<?> classs) {
        ArrayList<Activity> classArrayList = new ArrayList<Activity>();
        if (mActivities == null) {
            return classArrayList;
        }
        for (Activity activity : mActivities) {
            // Uses equals on Class, so instances of subclasses do not match.
            if (activity.getClass().equals(classs)) {
                classArrayList.add(activity);
            }
        }
        return classArrayList;
    }

    public static void add(Activity activity) {
        LogUtils.d("ActivityManager add" + activity.getClass().getName());
        if (mActivities == null) {
            mActivities = new ArrayList<Activity>();
        }
        // contains compares instances, so re-adding the same activity is ignored while two
        // instances of one class are both kept.
        if (!mActivities.contains(activity))  //避免重复入栈
        {
            mActivities.add(activity);
        }
    }

    public static void remove(Activity activity) {
        LogUtils.d("ActivityManager remove" + activity.getClass().getName());
        if (mActivities != null) {
            mActivities.remove(activity);
        }
    }

    public static Activity getLastActivity() {
        // A null or empty list both yield null.
        int size = mActivities == null ? 0 : mActivities.size();
        if (size > 0) {
            return mActivities.get(size - 1);
        }
        return null;
    }

    /**
     * 关闭所有Activity
     */
    public static void finishAll() {
        if (mActivities != null) {
            ArrayList<Activity> cloneList = new ArrayList<Activity>();
            cloneList.addAll(mActivities);
            for (Activity activity : cloneList) {
                activity.finish();
            }
            // Clearing at once empties the registry before the finished activities reach
            // onDestroy. Their later remove calls then find nothing and change nothing.
            mActivities.clear();
        }
    }

    /**
     * 除指定类外都关闭
     *
     * @param activity
     */
    public static void finishOtherActivity(Activity activity) {
        if (mActivities != null) {
            ArrayList<Activity> cloneList = new ArrayList<Activity>();
            cloneList.addAll(mActivities);
            for (Activity acti : cloneList) {
                // Compares classes, not instances, so every instance of the given activity's class
                // stays open.
                if (!acti.getClass().equals(activity.getClass())) {
                    acti.finish();
                    mActivities.remove(acti);
                }
            }
        }
    }

    /**
     * 除指定类外都关闭
     *
     * @param classs
     */
    public static void finishOtherActivity(Class classs) {
        if (mActivities != null) {
            ArrayList<Activity> cloneList = new ArrayList<Activity>();
            //浅克隆
            cloneList.addAll(mActivities);
            for (Activity activity : cloneList) {
                if (!activity.getClass().equals(classs)) {
                    activity.finish();
                    mActivities.remove(activity);
                }
            }
        }
    }

    /**
     * 关闭指定类的Activity
     *
     * @param classs
     */
    public static void finishActivity(Class classs) {
        // A null class does nothing. With an empty registry, getActivitysByClass returns an empty
        // list, so the loop never runs.
        if (classs != null) {
            ArrayList<Activity> cloneList = new ArrayList<Activity>();
            //浅克隆
            cloneList.addAll(getActivitysByClass(classs));
            for (Activity activity : cloneList) {
                activity.finish();
                mActivities.remove(activity);
            }
        }
    }

    /**
     * 除指定类外,并且类相同的activity关闭
     *
     * @param activity
     */
    public static void finishOtherActivitySame(Activity activity) {
        if (mActivities != null) {
            ArrayList<Activity> cloneList = new ArrayList<Activity>();
            cloneList.addAll(mActivities);
            for (Activity acti : cloneList) {
                // The reference check keeps the given instance. Only other instances of its exact
                // class are finished.
                if (acti.getClass().equals(activity.getClass()) && acti != activity) {
                    acti.finish();
                    mActivities.remove(acti);
                }
            }
        }
    }
}
