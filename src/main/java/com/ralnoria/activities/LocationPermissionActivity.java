package com.ralnoria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.ralnoria.R;
import com.ralnoria.utils.NetworkUtil;

/**
 * Shown by the splash when location services are off: a button opens the location settings, and
 * once location is on the splash starts again.
 */
public class LocationPermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permission);
        findViewById(R.id.open_location_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtil.isLocationEnabled(this)) {
            SwitchActivity(this, SplashActivity.class, null);
            finish();
        }
    }
}
