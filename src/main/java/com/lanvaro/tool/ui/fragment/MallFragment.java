/*
 * Supplies the mall tab's layout resource to BaseFragment and adds no other behaviour.
 */
package com.lanvaro.tool.ui.fragment;

import com.lanvaro.tool.R;

/**
 * The mall tab.
 */
public class MallFragment extends BaseFragment {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_mall;
    }
}
