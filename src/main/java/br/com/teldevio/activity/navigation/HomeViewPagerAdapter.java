/*
 * Gives a two-page tabbed pager with Home at position 0 and Offers at position 1, and titles each
 * tab from string resources through the activity passed in. Any other position falls back to Home
 * and its title.
 */
package br.com.teldevio.activity.navigation;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.teldevio.R;
import br.com.teldevio.activity.fragment.Home;
import br.com.teldevio.activity.fragment.Offers;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {
    Activity activity;
    public HomeViewPagerAdapter(Activity activity, FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.activity=activity;
    }
    @Override
    public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return new Home();
                case 1:
                    return new Offers();
                default:
                    return new Home();
            }
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // The title order must match getItem, because the tab bar pairs titles with pages by
        // position.
        switch (i) {
            case 0:
                return activity.getResources().getString(R.string.action_guia);
            case 1:
                return activity.getString(R.string.action_offer);
        }
        return activity.getString(R.string.action_guia);
    }

    @Override
    public int getCount() {
            // The count is fixed at two, so the default branches above are reached only for
            // out-of-range positions.
            return 2;
    }
}
