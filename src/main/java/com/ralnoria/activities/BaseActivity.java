package com.ralnoria.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralnoria.R;
import com.ralnoria.billingutils.IabHelper;
import com.ralnoria.billingutils.Purchase;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Base of every activity of the app: toasts, progress dialog and loader, navigation helpers,
 * status bar, keyboard, the photo picker (camera or gallery, handed on as Base64), the Play
 * services check and Google Play billing of the membership subscription.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Told the outcome of the billing set-up and of a subscription purchase.
     */
    public interface OnSubscribedListener {
        void onInAppSetUp(boolean isSubscribed);

        /**
         * purchase is null when the purchase did not happen.
         */
        void onSubscribed(Purchase purchase);
    }

    /**
     * Told the photo the user picked: the image data in Base64, whether it is a cover, the cover
     * crop as {x1, y1, x2, y2} in image pixels (null for other photos) and whether the camera took
     * it.
     */
    public interface OnPicCapturedListener {
        void onPicCaptured(String imageBase64, boolean isCover, double[] crop, boolean fromCamera);
    }

    /**
     * Width to height of the cover crop.
     */
    private static final double COVER_ASPECT_RATIO = 16.0 / 9.0;

    private ProgressDialog mProgressDialog;
    private ProgressDialog mLoader;
    private OnPicCapturedListener mPicCapturedListener;
    private boolean mIsForCover;
    private IabHelper mIabHelper;
    private OnSubscribedListener mSubscribedListener;
    private JsonModels.Contract mContract;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == AppConstants.CAMERA_PIC_REQUEST) {
            onPicPicked(Uri.fromFile(getTempPhotoFile()), true);
        } else if (requestCode == AppConstants.LOAD_IMAGE_REQUEST && data != null && data.getData() != null) {
            onPicPicked(data.getData(), false);
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts dstClass with the bundle's entries as the intent's extras. The caller finishes
     * current itself when it should go.
     */
    public void SwitchActivity(Activity current, Class<?> dstClass, Bundle bundle) {
        Intent intent = new Intent(current, dstClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        current.startActivity(intent);
    }

    /**
     * Starts dstClass for a result, with the bundle as the extra "data".
     */
    public void startActivityForResult(Activity current, Class<?> dstClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(current, dstClass);
        if (bundle != null) {
            intent.putExtra(AppConstants.BUNDLE_DATA, bundle);
        }
        current.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts dstClass for a result, with the bundle's entries as the intent's extras.
     */
    public void startActivityForResultGallery(Activity current, Class<?> dstClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(current, dstClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        current.startActivityForResult(intent, requestCode);
    }

    /**
     * Closes current with RESULT_OK, passing the bundle as the extra "data".
     */
    public void backActivityForResult(Activity current, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtra(AppConstants.BUNDLE_DATA, bundle);
        }
        current.setResult(RESULT_OK, intent);
        current.finish();
    }

    public void setStatusBarTint() {
        setStatusBarTint(getResources().getColor(R.color.brand_color));
    }

    public void setStatusBarTint(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    public int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showProgressDialog(int messageId) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(getString(messageId));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showLoader() {
        if (mLoader == null) {
            mLoader = new ProgressDialog(this);
            mLoader.setCanceledOnTouchOutside(false);
        }
        if (!mLoader.isShowing()) {
            mLoader.show();
        }
    }

    public void hideLoader() {
        if (mLoader != null && mLoader.isShowing()) {
            mLoader.dismiss();
        }
        hideProgressDialog();
    }

    public boolean isEmailValid(String email) {
        return Pattern.compile(AppConstants.EMAIL_PATTERN).matcher(email).matches();
    }

    /**
     * Opens the limit screen. With isMessage, text is the message to show; otherwise it is the
     * quota key whose message the screen asks the server for. "Upgrade now" answers RESULT_OK.
     */
    public void switchToLimitError(boolean isMessage, String text) {
        Intent intent = new Intent(this, LimitErrorActivity.class);
        intent.putExtra("IS_TYPE", isMessage);
        intent.putExtra("quotaLimit", text);
        startActivityForResult(intent, AppConstants.LIMIT_ERROR_REQUEST_CODE);
    }

    public void switchToTermsPrivacy(boolean isPrivacy) {
        Intent intent = new Intent(this, TermsAndPrivacyPolicyActivity.class);
        intent.putExtra("isPrivacy", isPrivacy);
        startActivity(intent);
    }

    /**
     * True when Google Play services can be used; otherwise shows the dialog that fixes it, when
     * there is one.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        AppConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * True when no position is stored yet, or location lies more than LOCATION_UPDATE_DISTANCE
     * metres from the stored one.
     */
    public boolean isDisplacedSignificant(Location location) {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(RalnoRiaPreferences.getLatitude(this));
            longitude = Double.parseDouble(RalnoRiaPreferences.getLongitude(this));
        } catch (NumberFormatException e) {
            return true;
        }
        if (latitude == 0 && longitude == 0) {
            return true;
        }
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] > AppConstants.LOCATION_UPDATE_DISTANCE;
    }

    /**
     * Badge text: the count, capped at 99.
     */
    public String getFormattedBadgeCount(int count) {
        return count > 99 ? "99" : String.valueOf(count);
    }

    public void setPicCapturedListener(OnPicCapturedListener listener) {
        mPicCapturedListener = listener;
    }

    /**
     * Lets the user take a photo or pick one from the gallery; the photo goes to the listener set
     * with setPicCapturedListener. Covers get a centred crop. albumName is not needed here: the
     * listener uploads to its own album.
     */
    public void showPhotoPickerDialog(boolean isForCover, String albumName) {
        mIsForCover = isForCover;
        CharSequence[] items = {getString(R.string.photo_picker_camera), getString(R.string.photo_picker_gallery)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_photo)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Uri output = FileProvider.getUriForFile(BaseActivity.this,
                                    getPackageName() + ".fileprovider", getTempPhotoFile());
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startPicker(intent, AppConstants.CAMERA_PIC_REQUEST);
                        } else {
                            startPicker(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                    AppConstants.LOAD_IMAGE_REQUEST);
                        }
                    }
                })
                .show();
    }

    private void startPicker(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.photo_picker_unavailable);
        }
    }

    /**
     * The file the camera writes its photo to.
     */
    private File getTempPhotoFile() {
        return new File(getCacheDir(), AppConstants.TEMP_PHOTO_FILE_NAME);
    }

    private void onPicPicked(Uri uri, boolean fromCamera) {
        byte[] image;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                image = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            showToast(R.string.photo_picker_read_error);
            return;
        }
        if (mPicCapturedListener != null) {
            mPicCapturedListener.onPicCaptured(Base64.encodeToString(image, Base64.NO_WRAP), mIsForCover,
                    mIsForCover ? getCoverCrop(image) : null, fromCamera);
        }
    }

    /**
     * The largest centred rectangle of COVER_ASPECT_RATIO in the image, as {x1, y1, x2, y2} in
     * pixels; null when the data is no image.
     */
    private double[] getCoverCrop(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        double width = Math.min(options.outWidth, options.outHeight * COVER_ASPECT_RATIO);
        double height = width / COVER_ASPECT_RATIO;
        double left = (options.outWidth - width) / 2;
        double top = (options.outHeight - height) / 2;
        return new double[]{left, top, left + width, top + height};
    }

    /**
     * Sets up billing for the contract and tells listener whether the user already owns its
     * subscription. Contracts carry no Play product id, so the contract id is used as one.
     */
    public void initInApp(OnSubscribedListener listener, JsonModels.Contract contract) {
        mSubscribedListener = listener;
        mContract = contract;
        mIabHelper = new IabHelper(this);
        listener.onInAppSetUp(mIabHelper.isSubscribed(String.valueOf(contract.id)));
    }

    /**
     * Buys the subscription of the contract given to initInApp and tells its listener the
     * purchase, or null when there is none.
     */
    public void onMobileMonthlyButtonClicked() {
        mIabHelper.launchSubscriptionPurchaseFlow(String.valueOf(mContract.id),
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(Purchase purchase) {
                        mSubscribedListener.onSubscribed(purchase);
                    }
                });
    }
}
