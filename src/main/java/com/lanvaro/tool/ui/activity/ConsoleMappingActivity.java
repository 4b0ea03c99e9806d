/*
 * Shows the key mapping for one device model across four console hosts, one MappingFragment per
 * host, in a ViewPager kept in step with a RadioGroup. The model is read from the intent and
 * placed, with the host, into each fragment's arguments, so getExtra must run before the fragments
 * are added. Device touch is paused while the activity is resumed and restored on pause.
 */
package com.lanvaro.tool.ui.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvaro.tool.R;
import com.lanvaro.tool.constant.DeviceCons;
import com.lanvaro.tool.db.HostMapping;
import com.lanvaro.tool.service.DeviceHelper;
import com.lanvaro.tool.ui.fragment.MappingFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @Description 展示按键映射
 */
public class ConsoleMappingActivity extends AppCompatActivity {

    private RadioGroup rg_host;
    private ViewPager vp_mapping;

    private List<Fragment> fragments = new ArrayList<>();
    private int model;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k6_keymap);
        getExtra();
        // The order fragments are added sets their page indexes, which must match the order of the
        // radio buttons, since both listeners map between them by index.
        addHostMappingFragment(HostMapping.HOST_PS3);
        addHostMappingFragment(HostMapping.HOST_PS4);
        addHostMappingFragment(HostMapping.HOST_XBOX);
        addHostMappingFragment(HostMapping.HOST_SWITCH);
        initView();
    }

    private void getExtra() {
        // Defaults to the K6 when the caller passes no model.
        model = getIntent().getIntExtra("model", DeviceCons.MODEL_K6);
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        rg_host = findViewById(R.id.rg_host);
        vp_mapping = findViewById(R.id.vp_mapping);
        vp_mapping.setAdapter(new MappingPagerAdapter(getSupportFragmentManager()));
        vp_mapping.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rg_host.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Checking a button jumps without animation to the page at that button's index.
        rg_host.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton child = rg_host.findViewById(checkedId);
            int index = rg_host.indexOfChild(child);
            vp_mapping.setCurrentItem(index, false);
        });

    }

    private void addHostMappingFragment(int host) {
        MappingFragment fragment = new MappingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("host", host);
        bundle.putInt("model", model);
        fragment.setArguments(bundle);
        fragments.add(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paused on resume and restored in onPause, so touch is paused only while this screen is
        // in front.
        DeviceHelper.getInstance().pauseTouch();
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceHelper.getInstance().resumeTouch();
    }

    class MappingPagerAdapter extends FragmentPagerAdapter {
        public MappingPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible fragment reaches the resumed state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in onCreate rather than creating new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
