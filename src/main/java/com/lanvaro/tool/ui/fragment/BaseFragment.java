/*
 * Lets a subclass pick its layout by overriding getLayoutRes, and onCreateView inflates it without
 * attaching it to the container. If the id is 0, Fragment's default onCreateView is used instead.
 */
package com.lanvaro.tool.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * 0 means no layout. Subclasses return a layout resource id to have it inflated.
     */
    @LayoutRes
    protected int getLayoutRes() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (0 == getLayoutRes()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(getLayoutRes(), container, false);
    }
}
