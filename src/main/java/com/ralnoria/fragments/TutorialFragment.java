package com.ralnoria.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;

/**
 * One page of the tour: the picture given by the "image" argument and the caption given by the
 * "title" argument (both resource ids).
 */
public class TutorialFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ((ImageView) findView(R.id.tutorial_image)).setImageResource(args.getInt("image"));
            ((TextView) findView(R.id.tutorial_title)).setText(args.getInt("title"));
        }
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
