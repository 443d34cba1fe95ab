/*
 * Stores, per task and task item, the furthest playback position a learner has reached, so a later
 * session can restore the seek limit. Values are kept in preferences through PrefUtils. The record
 * method reads the stored value first and writes only when the new position is larger, so the
 * stored value never goes down.
 */
package io.dcloud.H57C6F73B.utils;

import android.content.Context;

/**
 * 任务知识点学习时允许拖动到的最远位置（毫秒），按任务id和任务项id存储
 */
public class SeekBarPostionUtil {
    private static final String KEY = "taskKnowStudyMaxDrage_";

    private static String key(String taskid, String taskItemId) {
        // Ids are joined as given, so task "7" with item "3" gives the prefix followed by "7_3",
        // and a null id becomes the text "null".
        return KEY + taskid + "_" + taskItemId;
    }

    /**
     * 记录看到的位置，只保留最远的一个
     */
    public static void recordTaskKnowStudyMaxDragePostion(String taskid, String taskItemId, int postion, Context context) {
        // A null context is ignored, so nothing is recorded.
        if (context == null) {
            return;
        }
        // A key that was never written reads as 0, so a first position of 0 or less is never
        // stored.
        if (postion > getTaskKnowStudyMaxDragePostion(taskid, taskItemId, context)) {
            PrefUtils.putInt(key(taskid, taskItemId), postion, context);
        }
    }

    public static int getTaskKnowStudyMaxDragePostion(String taskid, String taskItemId, Context context) {
        return PrefUtils.getInt(key(taskid, taskItemId), 0, context);
    }
}
