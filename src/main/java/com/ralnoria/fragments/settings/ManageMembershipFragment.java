/*
 * Shows the user's membership screen: profile photo, a free-or-paid greeting with the profile
 * name, and the latest payment. Payment records are kept in the list returned by the parent
 * SettingsFragment's getPayments(). When that list already has entries the fragment reads it;
 * otherwise it fetches payments and appends the response to it. The upgrade button appears only
 * for non-premium users, and see-more appears only when more than one payment is known. Both
 * buttons and the toolbar back arrow hand control to the parent through clickActionOnList with a
 * numeric code.
 */
package com.ralnoria.fragments.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Implements AppRequest so the payments request reports its start, result, failure and token
 * expiry back to this fragment.
 */
public class ManageMembershipFragment extends BaseFragment implements View.OnClickListener, AppRequest {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_membership, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Manage Membership");

        findView(R.id.upgrade_now).setOnClickListener(this);
        findView(R.id.see_more).setOnClickListener(this);

        Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
        // Phones get a back icon; when the isTablet resource is true no icon is set, but the
        // navigation listener below is still attached.
        if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        }
        mToolbar.setTitle(getActionBarTitle());

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast happens only after the instanceof check, so a tap does nothing when
                // there is no parent or it is another type.
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment) {
                    ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
                }
            }
        });

        // While loading, a transparent placeholder is shown, and an empty or failed URI shows the
        // no-photo glyph. Bitmaps fade in over 100 ms only when they come from the network, and
        // are cached in memory and on disk.
        DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(getActivity().getResources().getColor(android.R.color.transparent))) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_no_photo_glyph) // resource or drawable
                .showImageOnFail(R.drawable.ic_no_photo_glyph) // resource or drawable
                .displayer(new FadeInBitmapDisplayer(100, true, false, false)).cacheInMemory(true).cacheOnDisk(true)
                .build();

        ImageView iv = (ImageView) findView(R.id.photo);
        ImageLoader.getInstance().displayImage(RalnoRiaPreferences.getPic(getActivity()), iv,
                mDisplayOptions);

        boolean isPremium = RalnoRiaPreferences.isPremium(getActivity());
        ((TextView) findView(R.id.membership_name_text)).setText(String.format(
                getString(isPremium ? R.string.membership_paid_text : R.string.membership_free_text),
                MyProfileHelper.getInstance().getMyProfile().name));

        // Hidden unless more than one payment is known, because the single latest payment is
        // already on this screen.
        findView(R.id.see_more).setVisibility(View.GONE);
        findView(R.id.upgrade_now).setVisibility(isPremium ? View.GONE : View.VISIBLE);

        // Cached path: if the parent already holds payments, no request is made. For example, with
        // 3 stored payments see-more becomes visible and the first one is shown. With none, or
        // with a non-SettingsFragment parent, the payments are fetched instead.
        if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment
                && ((SettingsFragment) getParentFrag()).getPayments().size() > 0) {
            if (((SettingsFragment) getParentFrag()).getPayments().size() > 1) {
                findView(R.id.see_more).setVisibility(View.VISIBLE);
            }
            updateViews();
        } else {
            getPayments();
        }

    }

    /**
     * Shows the loader and sends the request only when connected. Offline it shows just a network
     * toast and leaves the payment area as the layout defines it.
     */
    private void getPayments() {
        if (NetworkUtil.getConnectivity(getActivity())) {
            showLoader();
            UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.buildGetPayments(getActivity(), 0),
                    "tag_request", this, getActivity());
        } else {
            showToast(R.string.error_network);
        }
    }

    /**
     * Fills the payment area from the first entry of the parent's list. Precondition: the parent
     * is a SettingsFragment with a non-empty list. Both callers check this, since otherwise the
     * cast or get(0) throws.
     */
    private void updateViews() {
        JsonModels.BillingPayment payment = ((SettingsFragment) getParentFrag()).getPayments().get(0);

        findView(R.id.payment_view).setVisibility(View.VISIBLE);

        ((TextView) findView(R.id.date)).setText(UtilityFunctions.getDate(payment.created));
        ((TextView) findView(R.id.status)).setText(getString(payment.statusString));
        ((TextView) findView(R.id.reference)).setText(getString(payment.description));
        // A null value or the string "0" shows "-". Otherwise value and currency are joined with
        // no space, so "9.99" and "EUR" give "9.99EUR".
        if (payment.value == null || payment.value.equalsIgnoreCase("0"))
            ((TextView) findView(R.id.value)).setText("-");
        else
            ((TextView) findView(R.id.value)).setText(getString(payment.value) + payment.currency);
    }

    /**
     * Overload of Fragment.getString(int) picked for String arguments. It returns "-" when
     * UtilityFunctions.isEmpty reports the text empty, otherwise the text unchanged.
     */
    private String getString(String text) {
        return UtilityFunctions.isEmpty(text) ? "-" : text;
    }

    @Override
    public void onClick(View v) {
        // Codes 12 and 13 go unchanged to the parent's clickActionOnList; without a
        // SettingsFragment parent the click is ignored.
        switch (v.getId()) {
            case R.id.upgrade_now:
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment) {
                    ((SettingsFragment) getParentFrag()).clickActionOnList(12);
                }
                break;
            case R.id.see_more:
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment) {
                    ((SettingsFragment) getParentFrag()).clickActionOnList(13);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    public String getActionBarTitle() {
        return SETTINGS_LIST[0];
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        // Once detached, nothing is handled, not even hiding the loader.
        if (getActivity() != null) {
            String output = listener.getJsonResponse().toString();
            Gson gson = new Gson();
            JsonModels.DefaultResponse<JsonModels.PaymentsObject> data = gson.fromJson(output,
                    new TypeToken<JsonModels.DefaultResponse<JsonModels.PaymentsObject>>() {
                    }.getType());
            // Payments are stored only if every nested check passes in order: processed "true", a
            // first result, its status "true", non-empty payments and a SettingsFragment parent.
            // Any miss falls through to hiding the loader with no message.
            if (data != null) {
                if (data.processed.equalsIgnoreCase("true")) {
                    if (data.results != null && data.results.size() > 0) {
                        if (data.results.get(0).status.equalsIgnoreCase("true")) {
                            if (data.results.get(0).output != null && data.results.get(0).output.payments != null
                                    && data.results.get(0).output.payments.size() > 0
                                    && getParentFrag() != null
                                    && getParentFrag() instanceof SettingsFragment) {
                                ((SettingsFragment) getParentFrag()).getPayments()
                                        .addAll(data.results.get(0).output.payments);

                                // Uses this response's count, not the combined list; for example,
                                // 2 payments returned makes see-more visible.
                                if (data.results.get(0).output.payments.size() > 1) {
                                    findView(R.id.see_more).setVisibility(View.VISIBLE);
                                }

                                updateViews();
                            }
                        }
                    }
                }
            }
            hideLoader();

        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        // Failure and token expiry only hide the loader while attached; no error is shown.
        if (getActivity() != null) {
            hideLoader();
        }
    }

    @Override
    public <T> void onTokenExpired() {
        if (getActivity() != null) {
            hideLoader();
        }
    }

}
