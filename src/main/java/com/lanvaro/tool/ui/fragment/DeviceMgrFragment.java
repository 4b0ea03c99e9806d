/*
 * Shows three device pages in a ViewPager. onViewCreated rebuilds the fragment list and gives the
 * pager a FragmentPagerAdapter on the child fragment manager. The adapter serves each page by its
 * index in that list.
 */
package com.lanvaro.tool.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvaro.tool.R;
import com.lanvaro.tool.ui.p30.P30Fragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceMgrFragment extends BaseFragment {

    /**
     * Read by the adapter, so its order is the page order: 0 is K30, 1 is K6 and 2 is P30.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_device;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A view made again, as on return from the back stack, gets the three pages anew.
        fragments.clear();
        fragments.add(new DeviceK30Fragment());
        fragments.add(new DeviceK6Fragment());
        fragments.add(new P30Fragment());

        ViewPager vp_device = view.findViewById(R.id.vp_device);
        // The child fragment manager keeps the page fragments nested under this fragment rather
        // than the activity.
        vp_device.setAdapter(new DevicePagerAdapter(getChildFragmentManager()));
    }

    /**
     * An inner (non-static) class, so it reads the enclosing fragment's list directly.
     */
    class DevicePagerAdapter extends FragmentPagerAdapter {

        public DevicePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The pager asks for positions from 0 to getCount() minus 1, which match the list
            // indices.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
