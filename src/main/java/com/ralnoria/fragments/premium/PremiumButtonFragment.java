/*
 * Inflates a premium button view and passes every tap to the parent dashboard's onAdvertClick with
 * true, leaving the resulting action to DashBoardFragment.
 */
package com.ralnoria.fragments.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.DashBoardFragment;

public class PremiumButtonFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.premium_button, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true argument is the only difference from the edit-profile button's handler;
                // with no parent, or a parent of another type, the tap does nothing.
                if (getParentFrag() != null && getParentFrag() instanceof DashBoardFragment)
                    ((DashBoardFragment) getParentFrag()).onAdvertClick(true);
            }
        });
        return v;
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
