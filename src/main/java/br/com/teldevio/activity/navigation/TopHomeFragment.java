/*
 * Hosts a tab bar over a pager that shows the Home and Offers pages. onCreateView inflates the
 * layout and keeps its root view. onActivityCreated then looks up the pager and tab bar in that
 * view, so it relies on onCreateView having run first. The pages live in the child fragment
 * manager, so this fragment owns them rather than the activity.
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

public class TopHomeFragment extends Fragment {
    View view;SessionManager session;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.top_level_fragment1, container, false);
        session = new SessionManager(getActivity().getApplicationContext());
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes of the host activity.
        setRetainInstance(true);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches
        // the resumed state.
        viewPager.setAdapter(new HomeViewPagerAdapter(getActivity(),getChildFragmentManager(),FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        TabLayout tabLayout = view.findViewById(R.id.tablayout);
        // setupWithViewPager builds one tab per page and takes each label from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }
}
