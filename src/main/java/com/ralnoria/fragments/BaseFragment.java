/*
 * Base class for the app's fragments that forwards UI helpers (toasts, progress dialogs, loaders,
 * status bar tint, keyboard, photo picker, activity starts) to the host activity when it is a
 * BaseActivity, and otherwise does nothing or returns a default. It also formats values for
 * display (online status, distance, height, badge counts) and keeps a parent fragment that callers
 * set by hand. One association confirmation dialog is built lazily and reused: each call resets
 * its message, and the listener and favourite flag stored in fields are read only when the
 * positive button is pressed. On detach the dialog is dismissed and the framework's child fragment
 * manager field is cleared through reflection.
 */
package com.ralnoria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.utils.NetworkUtil;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements AppConstants, NetworkConstants {

    /**
     * Set only through setParentFragment and read through getParentFrag; it is separate from the
     * framework's own getParentFragment.
     */
    private Fragment mParentFragment;
    /**
     * Last value passed to showAssociationAlertDialog, read by the reused dialog's positive button
     * so it reports the latest call rather than the first.
     */
    private boolean isFavourite;
    private OnAssociationDialogClickListener mOnAssociationDialogClickListener;
    /**
     * Created on the first online call to showAssociationAlertDialog, reused afterwards, and
     * dismissed and cleared in onDetach.
     */
    private AlertDialog mAssociationAlertDialog;

    /** Get the Field object associated with the fragment's private
     *  internal field that we want to manipulate
     */
    private static final Field sChildFragmentManagerField;

    public interface OnAutoListScrollListener {
        void notifySearchListDataChanged(String term, boolean isFilterChange, boolean retainFilter, boolean isRefresh);
        void slideProgressBar(float percentage);

        void scrollToPosition(int position,String term);
        void clearSearch();
    }

    public interface OnAssociationDialogClickListener {
        void onAssociationDialogClick(boolean isFavourite);
    }

    public interface PhotoAlbumUpdateListener {
        void onPhotoAlbumUpdated(boolean isRemove);
    }

    static {
        // If the field is not found, f stays null, and onDetach then skips the reflective reset.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        sChildFragmentManagerField = f;
    }

    /**
     * Subclasses may return null, as CoverCategoryFragment does.
     */
    public abstract MenuActivity.AddShowListener getAddShowListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected View findView(int id) {
        // getView() is null before onCreateView returns a view and after the view is destroyed, so
        // calling this then throws NullPointerException.
        return getView().findViewById(id);
    }

    public void showToast(String mess){
        // Like the other forwarding helpers, this acts only when the host is a BaseActivity; a
        // null or different activity makes the call a no-op.
        if(getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showToast(mess);
        }
    }

    public void showToast(int id) {
        if(getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showToast(id);
        }
    }

    public void SwitchActivity(Activity current,Class<?> dstClass,Bundle bundle){
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity)getActivity();
            activity.SwitchActivity(current,dstClass,bundle);
        }
    }

    public void startActivityForResult(Activity current,Class<?> dstClass,int code,Bundle bundle){
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity)getActivity();
            activity.startActivityForResult(current,dstClass,code,bundle);
        }
    }

    public void startActivityForResultGallery(Activity current,Class<?> dstClass,int code,Bundle bundle){
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity)getActivity();
            activity.startActivityForResultGallery(current,dstClass,code,bundle);
        }
    }

    // 1 = online, 2 = recently online
    public int getStatusColor(int value) {
        // Any value other than 1 or 2 returns 0, which is not a drawable resource id.
        return value==1?R.drawable.bg_online_drawable:value==2?R.drawable.bg_recently_online_drawable:0;
    }

    public String getOnlineStatus(int value) {
        // Uses the same codes as getStatusColor; any other value gives an empty string. Needs an
        // attached activity to read resources.
        return value==1?getActivity().getResources().getString(R.string.online):value==2?getActivity().getResources().getString(R.string.recently_online):"";
    }

    public boolean isTimeGreaterThenFive(Long timeInMilis) {
        // True once more than SEARCH_TIME (5 minutes) has passed since the given time. A null
        // argument throws when unboxed.
        return System.currentTimeMillis() - timeInMilis > SEARCH_TIME;
    }


    public void setStatusBarTint(){
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            activity.setStatusBarTint();
        }
    }

    public void setStatusBarTint(int color){
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            activity.setStatusBarTint(color);
        }
    }

    public void setPicCapturedListener(BaseActivity.OnPicCapturedListener listener) {
        if(getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.setPicCapturedListener(listener);
        }
    }

    public void closeKeyboard() {
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            activity.closeKeyboard();
        }
    }

    public void showProgressDialog(int msg) {
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showProgressDialog(msg);
        }
    }

    public void hideProgressDialog() {
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            activity.hideProgressDialog();
        }
    }

    public void showLoader() {
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showLoader();
        }
    }

    public void hideLoader() {
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            activity.hideLoader();
        }
    }

    public int getActionBarHeight() {
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            return activity.getActionBarHeight();
        }
        // Default when there is no BaseActivity host.
        return 0;
    }

    public String getDistanceString(float distance) {
        String disKM = getActivity().getResources().getString(R.string.km_away);
        String disM = getActivity().getResources().getString(R.string.m_away);
        // Under 1 km the distance is shown in truncated metres, for example 0.3 becomes "300" plus
        // the metres suffix, and exactly 0.5 gets a "<" prefix as "<500". From 1 up, whole
        // kilometres are truncated (12.7 becomes "12"), and anything past 999 is capped at "999".
        return  distance < 1 ? distance == 0.5f ? "<" + (int) (distance * 1000) + disM: (int) (distance * 1000) + disM : ((int) distance <= 999 ? ((int) distance) + disKM: "999" + disKM);
    }

    public void showPhotoPickerDialog(boolean isForCover,String albumName) {
        if(getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showPhotoPickerDialog(isForCover,albumName);
        }
    }

    public boolean isEmailValid(String email) {
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            return activity.isEmailValid(email);
        }
        // Without a BaseActivity host every address counts as invalid.
        return false;
    }

    /**
     * Returns false, meaning the fragment did not handle the back press; subclasses override this
     * to handle it themselves.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void setParentFragment(Fragment fragment) {
        mParentFragment = fragment;
    }

    public Fragment getParentFrag() {
        return mParentFragment;
    }

    public void showAssociationAlertDialog(String name, boolean isFavourite, boolean isPartial,String friendStatusString,OnAssociationDialogClickListener listener) {
        // Stored before the connectivity check, so an offline call still updates the flag.
        this.isFavourite = isFavourite;
        if(NetworkUtil.getConnectivity(getActivity())) {
            mOnAssociationDialogClickListener = listener;
            // Built only once; later calls reuse it and replace the listener and message. The
            // logout message set here is overwritten before every show.
            if (mAssociationAlertDialog == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(getString(R.string.dialog_message_logout));
                alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mOnAssociationDialogClickListener != null) {
                            // Reads the fields at click time, so the callback gets the listener
                            // and flag from the most recent show call.
                            mOnAssociationDialogClickListener.onAssociationDialogClick(BaseFragment.this.isFavourite);
                        }
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                mAssociationAlertDialog = alert.create();
            }
            // getAssociationText returns a format string and name fills its placeholder. When no
            // case matches, the empty string leaves the dialog with a blank message.
            mAssociationAlertDialog.setMessage(String.format(getAssociationText(isFavourite,isPartial,friendStatusString),name));
            mAssociationAlertDialog.show();
        }else{
            showToast(R.string.error_network);
        }
    }

    private String getAssociationText(boolean isFavourite, boolean isPartial,String friendStatusString) {
        // For favourites, isPartial picks the remove text over the add text. Otherwise
        // friendStatusString is matched case-insensitively against "yes", "no", "requestSent" and
        // "requestReceived", and anything else yields "". A null friendStatusString throws here
        // when isFavourite is false.
        return isFavourite?getActivity().getResources().getString(isPartial?R.string.remove_fav_alert:R.string.add_fav_alert):friendStatusString.equalsIgnoreCase("yes") ? getActivity().getResources().getString(R.string.remove_friend_alert) : friendStatusString.equalsIgnoreCase("no") ? getActivity().getResources().getString(R.string.send_friend_request_alert) : friendStatusString.equalsIgnoreCase("requestSent") ? getActivity().getResources().getString(R.string.send_another_friend_request_alert) : friendStatusString.equalsIgnoreCase("requestReceived") ? getActivity().getResources().getString(R.string.accept_friend_request_alert) : "";
    }

    public void setBadgeCountOnView(TextView badgeTextView,int count){
        if(badgeTextView!=null) {
            // Hidden for zero or negative counts. Counts above 99 are shown as "99".
            badgeTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            badgeTextView.setText(count > 99 ? "99" : count + "");
        }
    }

    public void switchToLimitError(boolean isUpload, String msg) {
        if(getActivity() instanceof  BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            activity.switchToLimitError(isUpload,msg);
        }
    }

    public String getFormattedHeight(String height) {
        if (height == null) {
            return "";
        }
        try {
            // The decimal part is dropped by cutting at the first "." before parsing. For "172.6"
            // this gives ht 172, feet (int)(172/30.48) = 5, inches (int)(67.72 - 60) = 7, so the
            // result is 172cm (5'7").
            int end = height.indexOf(".")!=-1?height.indexOf("."):height.length();
            height = height.substring(0, end);
            int ht = Integer.parseInt(height);
            int feet = (int) (ht / 30.48);
            int inches = (int) ((ht / 2.54) - feet * 12);
            height = ht + "cm (" + feet + "'" + inches + "\")";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return height;
    }

    @Override
    public void onDetach() {
        // Dismissed while the activity is still attached. Clearing the field makes the next call
        // build a new dialog from the activity current at that time.
        if (mAssociationAlertDialog != null) {
            mAssociationAlertDialog.dismiss();
            mAssociationAlertDialog = null;
        }
        super.onDetach();
        // Runs after super.onDetach and only if the static lookup succeeded. It sets the
        // framework's private child manager to null on this instance, and any failure is printed
        // and ignored.
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
