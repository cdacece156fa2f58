/*
 * Shows the messaging album's photos in a grid where each tap flips one photo's isSelected flag
 * and redraws the grid. The send button returns RESULT_OK only when at least one flag is set, and
 * leaving by back clears every flag first. The flags are written on the photo objects of the list
 * reached through MyProfileHelper's profile photos, not on copies, so whatever reads those objects
 * after this screen closes sees the choice.
 */
package com.ralnoria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnoria.R;
import com.ralnoria.adapters.MessagingPhotoGridAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;

import java.util.ArrayList;

/**
 * Lets the user choose photos of the messaging album to send in the open chat. The choice is
 * kept in the photos' isSelected flags, which the chat reads when RESULT_OK comes back (with
 * "hasLimit" false); leaving without sending clears it.
 */
public class MessagingActivity extends BaseActivity {

    /**
     * The list the adapter draws; changed in place, never copied.
     */
    private ArrayList<JsonModels.Photo> mPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging);
        setStatusBarTint();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.messaging_choose_photos);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Taps below mutate these shared photo objects, so the grid and the calling chat work on
        // the same data.
        mPhotos = MyProfileHelper.getInstance().getMyProfilePhotos().messaging.photos;
        final MessagingPhotoGridAdapter adapter = new MessagingPhotoGridAdapter(this, mPhotos);
        GridView grid = (GridView) findViewById(R.id.messaging_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged makes the adapter redraw, so the tapped cell can show its
                // new state.
                mPhotos.get(position).isSelected = !mPhotos.get(position).isSelected;
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.messaging_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen the screen stays open and returns no result.
                if (!isAnySelected()) {
                    showToast(R.string.messaging_no_photo_chosen);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("hasLimit", false);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The toolbar's back icon also calls onBackPressed, so both ways out clear a cancelled
        // choice before the chat or the next visit can read it.
        for (int i = 0; i < mPhotos.size(); i++) {
            mPhotos.get(i).isSelected = false;
        }
        super.onBackPressed();
    }

    private boolean isAnySelected() {
        for (int i = 0; i < mPhotos.size(); i++) {
            if (mPhotos.get(i).isSelected) {
                return true;
            }
        }
        // Also false for an empty album, so send always refuses there.
        return false;
    }
}
