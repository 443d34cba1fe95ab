/*
 * Feeds the course screen's pager by asking CourseInforActivity for fragments it already holds, so
 * the adapter owns none itself. Position 0 is the paid or unpaid knowledge fragment, 1 is
 * exercises, and 2 or any higher position is the reply list. Count and titles both come from the
 * same indicator list, so every position below getCount has a title.
 */
package io.dcloud.H57C6F73B.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import io.dcloud.H57C6F73B.activity.CourseInforActivity;

/**
 * Pages come from fragments held by CourseInforActivity. Tab count and titles come from its tab
 * indicator list.
 */
public class CoursePagerAdapter extends FragmentPagerAdapter {

    /**
     * The activity owns the fragments and the tab list, and they are read again on every call.
     */
    private CourseInforActivity courseInforActivity;

    public CoursePagerAdapter(CourseInforActivity courseInforActivity, FragmentManager fm) {
        super(fm);
        this.courseInforActivity = courseInforActivity;
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 depends on isPayed() at the moment the pager first creates it.
        // FragmentPagerAdapter reuses that fragment afterwards.
        if(position == 0){
            if(courseInforActivity.isPayed()){
                return courseInforActivity.getKnowledgeThreePayedFragment();
            }else {
                return courseInforActivity.getKnowledgeThreeFragment();
            }
        }else if(position ==1){
            return courseInforActivity.getExercisesFragment();
        } else if(position ==2){
            return courseInforActivity.getReplyListFragment();
        } else{
            return courseInforActivity.getReplyListFragment();
        }
    }

    @Override
    public int getCount() {
        // The size of the indicator list alone decides how many pages exist.
        return courseInforActivity.getTabIndicators().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return courseInforActivity.getTabIndicators().get(position);
    }
}
