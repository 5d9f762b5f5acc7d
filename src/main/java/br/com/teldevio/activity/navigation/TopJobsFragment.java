/*
 * Hosts a tab bar over the search pager, whose tabs depend on the session's job and bus flags. The
 * session is created in onCreateView and handed to the adapter in onActivityCreated, so it must be
 * set before the pager is built. The pages are children of this fragment through its child
 * fragment manager.
 */
package br.com.teldevio.activity.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.teldevio.R;
import br.com.privemex.util.session.SessionManager;

import com.google.android.material.tabs.TabLayout;

public class TopJobsFragment extends Fragment {
    View view;SessionManager session;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.top_level_fragment3, container, false);
        session = new SessionManager(getActivity().getApplicationContext());
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new JobViewPagerAdapter(session, getActivity(),getChildFragmentManager(),FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        TabLayout tabLayout = view.findViewById(R.id.tablayout);
        // The tab labels come from JobViewPagerAdapter.getPageTitle, so they follow the same flags
        // as the pages.
        tabLayout.setupWithViewPager(viewPager);
    }
}
