package com.ralnoria.fragments.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.activities.MenuActivity;
import com.ralnoria.fragments.BaseFragment;

/**
 * Empty, see-through page on either side of the banner in the premium pager.
 */
public class TrasparentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
