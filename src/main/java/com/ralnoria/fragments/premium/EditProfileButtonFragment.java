/*
 * Inflates a single button view and forwards each tap on it to the parent dashboard's
 * onAdvertClick with false, so the dashboard, not this fragment, decides what the tap does.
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

public class EditProfileButtonFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.edit_profile_button, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless getParentFrag returns a DashBoardFragment; the
                // instanceof check alone already fails on null, so the cast below cannot throw.
                if (getParentFrag() != null && getParentFrag() instanceof DashBoardFragment)
                    ((DashBoardFragment) getParentFrag()).onAdvertClick(false);
            }
        });

        return v;
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
