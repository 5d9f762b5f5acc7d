/*
 * Supplies the pages of a bottom-navigation pager, and the set of pages depends on two session
 * flags, getJob and getBus. getCount and getItem both read the flags afresh on each call, so they
 * describe the same list only while the flags stay unchanged between calls. Home and Offers always
 * sit at positions 0 and 1, and Panel is always last. When both flags are on, Jobs comes before
 * HorariosOnibus.
 */
package br.com.teldevio.activity.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.teldevio.activity.fragment.Home;
import br.com.teldevio.activity.fragment.HorariosOnibus;
import br.com.teldevio.activity.fragment.Jobs;
import br.com.teldevio.activity.fragment.Offers;
import br.com.teldevio.panel.fragment.Panel;
import br.com.privemex.util.session.SessionManager;

public class BottomViewPagerAdapter extends FragmentStatePagerAdapter {
    SessionManager session;
    public BottomViewPagerAdapter(SessionManager session, FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.session=session;
    }
    @Override
    public Fragment getItem(int i) {
        // With both flags on there are five pages; for example, position 3 is HorariosOnibus and
        // position 4 is Panel.
        if(session.getJob() && session.getBus()){
            switch (i) {
                case 0:
                    return new Home();
                case 1:
                    return new Offers();
                case 2:
                    return new Jobs();
                case 3:
                    return new HorariosOnibus();
                case 4:
                    return new Panel();
                default:
                    // Only positions past getCount's range reach this branch, and none of the
                    // listed pages is a TopHomeFragment.
                    return new TopHomeFragment();
            }
        }else if(session.getJob()){
            switch (i) {
                case 0:
                    return new Home();
                case 1:
                    return new Offers();
                case 2:
                    return new Jobs();
                case 3:
                    return new Panel();
                default:
                    return new TopHomeFragment();
            }
        }else if(session.getBus()){
            // With only the bus flag on, HorariosOnibus takes position 2, the slot Jobs holds in
            // the job-only layout.
            switch (i) {
                case 0:
                    return new Home();
                case 1:
                    return new Offers();
                case 2:
                    return new HorariosOnibus();
                case 3:
                    return new Panel();
                default:
                    return new TopHomeFragment();
            }
        }

        // With neither flag set there are three pages, and Panel moves up to position 2.
        switch (i) {
            case 0:
                return new Home();
            case 1:
                return new Offers();
            case 2:
                return new Panel();
            default:
                return new TopHomeFragment();
        }
    }

    @Override
    public int getCount() {
        // This must match the branch getItem takes: 5, 4 or 3 pages for two, one or no flags set.
        if(session.getJob() && session.getBus()) {
            return 5;
        }else if(session.getJob() || session.getBus()){
            return 4;
        }else{
            return 3;
        }
    }
}
