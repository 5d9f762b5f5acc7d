/*
 * Builds the search tabs of a pager from the session's getJob and getBus flags. SearchGuide always
 * comes first, then SearchJob when jobs are on, then SearchBus when buses are on. getItem,
 * getPageTitle and getCount each branch on the same two flags, read on every call. A page's
 * fragment and its tab title therefore line up only while the three methods keep their branches in
 * the same order. The activity is used only to look up title strings.
 */
package br.com.teldevio.activity.navigation;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.teldevio.R;
import br.com.teldevio.activity.fragment.SearchBus;
import br.com.teldevio.activity.fragment.SearchGuide;
import br.com.teldevio.activity.fragment.SearchJob;
import br.com.privemex.util.session.SessionManager;

public class JobViewPagerAdapter extends FragmentStatePagerAdapter {
    Activity activity;
    SessionManager session;
    public JobViewPagerAdapter(SessionManager session, Activity activity, FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.activity=activity;
        this.session=session;
    }
    @Override
    public Fragment getItem(int i) {
        // With both flags on there are three tabs: guide, jobs and bus at positions 0, 1 and 2.
        if(session.getJob() && session.getBus()){
            switch (i) {
                case 0:
                    return new SearchGuide();
                case 1:
                    return new SearchJob();
                case 2:
                    return new SearchBus();
                default:
                    return new SearchGuide();
            }
        }
        else if(session.getJob()){
            switch (i) {
                case 0:
                    return new SearchGuide();
                case 1:
                    return new SearchJob();
                default:
                    return new SearchGuide();
            }
        }
        else if(session.getBus()){
            // With only the bus flag on, SearchBus moves to position 1, the slot SearchJob takes
            // when only jobs are on.
            switch (i) {
                case 0:
                    return new SearchGuide();
                case 1:
                    return new SearchBus();
                default:
                    return new SearchGuide();
            }
        }
        else{
            // With no flag set there is a single guide tab, and every position yields a
            // SearchGuide.
            switch (i) {
                case 0:
                    return new SearchGuide();
                default:
                    return new SearchGuide();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // A position with no matching case in its branch falls through to the guide title at the
        // end.
        if(session.getJob() && session.getBus()){
            switch (i) {
                case 0:
                    return activity.getString(R.string.action_guia);
                case 1:
                    return activity.getString(R.string.action_jobs);
                case 2:
                    return activity.getString(R.string.action_bus);
            }
        }
        else if(session.getJob()){
            switch (i) {
                case 0:
                    return activity.getString(R.string.action_guia);
                case 1:
                    return activity.getString(R.string.action_jobs);
            }
        }else if(session.getBus()){
            switch (i) {
                case 0:
                    return activity.getString(R.string.action_guia);
                case 1:
                    return activity.getString(R.string.action_bus);
            }
        }
        return activity.getString(R.string.action_guia);
    }

    @Override
    public int getCount() {
        // The count is 1 plus one tab per flag that is on; for example, jobs on and bus off gives
        // 2.
        if(session.getJob() && session.getBus()){
            return 3;
        }
        else if(session.getJob() || session.getBus()){
            return 2;
        }else{
            return 1;
        }
    }
}
