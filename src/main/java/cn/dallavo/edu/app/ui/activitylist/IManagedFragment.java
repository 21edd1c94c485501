/*
 * Shows a ViewPager of four pages, each an ActivityListPagerFragment given the imanaged list path
 * and one progress value to filter by.
 */
package cn.dallavo.edu.app.ui.activitylist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;

/**
 * The activities the user manages, one page per progress filter.
 */
public class IManagedFragment extends Fragment {
    /**
     * TITLES and PROGRESS are parallel: page i is titled TITLES[i] and filtered by PROGRESS[i], so
     * both must change together, and getCount takes its length from TITLES.
     */
    private static final String[] TITLES = {"全部", "报名中", "进行中", "已结束"};
    private static final int[] PROGRESS = {0, 1, 4, 5};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imanaged, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        // The child fragment manager is used because the pages live inside this fragment.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle arguments = new Bundle();
                // The host is read from Config each time a page is created, so a changed api.host
                // property reaches pages made afterwards.
                arguments.putString("path", Config.getApiHost() + "/mobile/v1/campus/imanaged");
                arguments.putInt("activityProgress", PROGRESS[position]);
                Fragment page = new ActivityListPagerFragment();
                page.setArguments(arguments);
                return page;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        return view;
    }
}
