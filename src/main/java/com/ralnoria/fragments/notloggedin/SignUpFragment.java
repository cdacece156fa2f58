/*
 * Collects the details for a manual email registration, checks them on the device and sends them
 * to the server as one sign-up request. The app config decides whether a sexuality choice is
 * offered and which list it uses; the field is hidden and not required when no list applies.
 * Birthday and sexuality come from dialogs that write to the form and to fragment state, which
 * doSignUp then reads. The server reply is parsed on a background task. On success the user moves
 * to ActivateAccountFragment; field errors from the server are shown on the matching inputs.
 */
package com.ralnoria.fragments.notloggedin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.SplashBaseFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.LocationHelper;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.Sentry;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpFragment extends SplashBaseFragment implements View.OnClickListener, AppRequest{

    /**
     * Built the first time the sexuality field is tapped and reused after that.
     */
    private Dialog mSexualityDialog;
    /**
     * Stays null unless the app config allows same-sex matching. While it is null, the sexuality
     * field is hidden and skipped by validation.
     */
    private String[] sexualityResult;
    private View mBottomView;
    // day, zero-based month, year
    private int[] mDob = { 1, 0, 1990 };

    public SignUpFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).setUpToolbar(R.string.register);
        }
        // Only obtains the helper instance here; doSignUp later reads the last location from it.
        LocationHelper.getInstance(getActivity());
        if(MyProfileHelper.getInstance() != null && MyProfileHelper.getInstance().getAppConfig() != null
                && MyProfileHelper.getInstance().getAppConfig().service != null) {
            if(MyProfileHelper.getInstance().getAppConfig().service.sameSex) {
                // Two configured genders select the list covering both. Otherwise the list depends
                // on whether "male" is present, and any other single gender gets the female list.
                if(MyProfileHelper.getInstance().getAppConfig().service.genders.size() == 2) {
                    sexualityResult = getResources().getStringArray(R.array.both_sexuality_items);
                } else if(MyProfileHelper.getInstance().getAppConfig().service.genders.contains("male")) {
                    sexualityResult = getResources().getStringArray(R.array.male_sexuality_items);
                } else {
                    sexualityResult = getResources().getStringArray(R.array.female_sexuality_items);
                }
            }
        }

        findView(R.id.edit_sexuality).setVisibility(sexualityResult == null || sexualityResult.length == 0? View.GONE : View.VISIBLE);
        mBottomView = findView(R.id.bottom_view);
        findView(R.id.btn_continue).setOnClickListener(this);
        findView(R.id.edit_sexuality_frame).setOnClickListener(this);
        findView(R.id.edit_legalities).setOnClickListener(this);
        findView(R.id.edit_birthday_frame).setOnClickListener(this);
        findView(R.id.terms_of_service).setOnClickListener(this);
        ((EditText)findView(R.id.edit_password)).setTypeface(((EditText)findView(R.id.edit_email)).getTypeface());

        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Public : Register : Manual");
    }

    @Override
    public void onClick(View v) {
        // Every action below needs SplashActivity, either for the terms screen or for the later
        // fragment switch.
        if(getView() == null || getActivity() == null || !(getActivity() instanceof SplashActivity)) {
            return;
        }

        switch(v.getId()) {
            case R.id.btn_continue:
                doSignUp();
                break;
            case R.id.edit_sexuality_frame:
                showSexualityDialog();
                break;
            case R.id.edit_birthday_frame:
                showDatePicker();
                break;
            case R.id.edit_legalities:
                // Tapping anywhere on the legal row toggles the checkbox, not just the box itself.
                CheckBox checkBox = (CheckBox)findView(R.id.edit_legalities_checkbox);
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case R.id.terms_of_service:
                ((SplashActivity)getActivity()).switchFragment(new LegalitiesFragment());
                break;
        }
    }

    private void doSignUp() {
        // Without a connection, nothing is validated or sent; only the network error is shown.
        if(!NetworkUtil.getConnectivity(getActivity())) {
            showToast(R.string.error_network);
        } else {
            EditText mUserName = (EditText) findView(R.id.edit_username);
            EditText mGender = (EditText) findView(R.id.edit_sexuality);
            EditText mBirthdate = (EditText) findView(R.id.edit_birthday);
            EditText mEmail = (EditText) findView(R.id.edit_email);
            EditText mPassword = (EditText) findView(R.id.edit_password);

            String userName = UtilityFunctions.getTextForView(mUserName);
            String gender = UtilityFunctions.getTextForView(mGender);
            String birthDate = UtilityFunctions.getTextForView(mBirthdate);
            String email = UtilityFunctions.getTextForView(mEmail);
            String password = UtilityFunctions.getTextForView(mPassword);

            int errorUserName = -1, errorGender = -1, errorBirthdate = -1, errorEmail = -1, errorPassword = -1;
            if (UtilityFunctions.isEmpty(userName)) {
                errorUserName = R.string.error_user_name;
            }
            // Sexuality is required only when a list was offered, so an empty value passes while
            // the field is hidden.
            if (UtilityFunctions.isEmpty(gender) && sexualityResult != null && sexualityResult.length > 0) {
                errorGender = R.string.error_sexuality;
            }
            if(UtilityFunctions.isEmpty(birthDate)) {
                errorBirthdate = R.string.error_dob;
            }
            if (UtilityFunctions.isEmpty(email)) {
                errorEmail = R.string.error_email_address;
            }else if(!isEmailValid(email)) {
                errorEmail = R.string.error_valid_email_address;
            }
            if (UtilityFunctions.isEmpty(password)) {
                errorPassword = R.string.error_password;
            }else if(password.length() < 3) {
                errorPassword = R.string.error_password_length;
            }

            // On any failure, all five fields are updated, and the ones that passed are set to
            // null, which clears stale errors.
            if (errorUserName != -1 || errorGender != -1 || errorEmail != -1 || errorPassword != -1 || errorBirthdate != -1) {
                mUserName.setError(errorUserName != -1 ? getActivity().getString(errorUserName) : null);
                mGender.setError(errorGender != -1 ? getActivity().getString(errorGender) : null);
                mBirthdate.setError(errorBirthdate != -1 ? getActivity().getString(errorBirthdate) : null);
                mEmail.setError(errorEmail != -1 ? getActivity().getString(errorEmail) : null);
                mPassword.setError(errorPassword != -1 ? getActivity().getString(errorPassword) : null);
            } else {
                // The terms checkbox is checked only after every field passes. The date is then
                // built from mDob by adding one to the zero-based month and zero-padding month and
                // day, so {5, 2, 1988} becomes "1988-03-05".
                CheckBox checkBox = (CheckBox)findView(R.id.edit_legalities_checkbox);
                if(!checkBox.isChecked()){
                    showToast(R.string.accept_terms_conditions);
                }else {

                    // yyyy-MM-dd
                    String birthday = "" + mDob[2] + "-" + ((mDob[1] + 1) < 10 ? "0" + (mDob[1] + 1) : "" + (mDob[1] + 1)) + "-" +
                            (mDob[0] < 10 ? "0" + (mDob[0]) : "" + mDob[0]);

                    // Stores the entered password in preferences before the request is sent, so it
                    // is kept even if the registration later fails.
                    RalnoRiaPreferences.setPassword(getActivity(), UtilityFunctions.getTextForView(mPassword));
                    JSONObject body = JSONBodyBuilder.buildSignUp(userName,email,password,"male" , gender.toLowerCase()
                            ,birthday,
                            LocationHelper.getInstance(getActivity()).getLastLocation(), getActivity());
                    // The single sign-up body is wrapped in a JSONArray and then in the outer
                    // object that createNew builds, giving the request shape that UserRequestApi
                    // posts.
                    JSONArray array = new JSONArray();
                    array.put(body);
                    JSONObject authParams = JSONBodyBuilder.createNew(array, null);
                    String requestBody = authParams.toString();
                    showProgressDialog(R.string.registering);
                    UserRequestApi.getInstance().sendRequest(requestBody, "tag_request", this, getActivity());
                    // Only the display name is logged here, not the email or password.
                    Sentry.captureMessage("REGISTER REQUEST :: displayName = " + userName);
                }
            }
        }
    }

    private void showSexualityDialog() {
        if (mSexualityDialog == null) {
            ArrayAdapter<String> sexualityAdapter;
            mSexualityDialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
            mSexualityDialog.setContentView(R.layout.dialog_list);
            mSexualityDialog.setCanceledOnTouchOutside(true);
            // The adapter holds the sexuality list from the first time the dialog is built, and
            // the dialog is reused on later taps.
            sexualityAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, sexualityResult);
            ((ListView) mSexualityDialog.findViewById(R.id.list_view)).setAdapter(sexualityAdapter);
            ((ListView) mSexualityDialog.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((EditText) findView(R.id.edit_sexuality)).setError(null);
                    ((EditText) findView(R.id.edit_sexuality)).setText(sexualityResult[position]);
                    // Choosing an item clears the field's error and fills it with the chosen text
                    // before the dialog closes.
                    mSexualityDialog.dismiss();
                }
            });            
        }
        mSexualityDialog.show();
    }

    private void showDatePicker() {
        // A new dialog is made each time; onDateSet writes both the displayed text and mDob, which
        // the request body is later built from.
        DatePickerDialog date = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ((EditText) findView(R.id.edit_birthday)).setError(null);
                ((TextView) findView(R.id.edit_birthday)).setText(UtilityFunctions.getFormattedDate(year, monthOfYear, dayOfMonth));

                mDob[2] = year;
                mDob[1] = monthOfYear;
                mDob[0] = dayOfMonth;
            }
        }, 1990, 0, 1);
        // Moves the picker to the date chosen last, so reopening it shows that date instead of the
        // fixed 1 January 1990 start.
        date.updateDate(mDob[2], mDob[1], mDob[0]);
        date.setTitle(R.string.dob);
        date.show();
    }

    /**
     * Shows only the first server message in each field's list. Fields with a null or empty list
     * keep whatever error they already had.
     */
    private void setValidationErrors(JsonModels.ValidationErrors validationErrors) {
        if(validationErrors.nameDisplay != null && validationErrors.nameDisplay.size() > 0) {
            ((EditText)findView(R.id.edit_username)).setError(validationErrors.nameDisplay.get(0));
        }

        if(validationErrors.sexuality != null && validationErrors.sexuality.size() > 0) {
            ((EditText)findView(R.id.edit_sexuality)).setError(validationErrors.sexuality.get(0));
        }

        if(validationErrors.dob != null && validationErrors.dob.size() > 0) {
            ((EditText)findView(R.id.edit_birthday)).setError(validationErrors.dob.get(0));
        }

        if(validationErrors.email != null && validationErrors.email.size() > 0) {
            ((EditText)findView(R.id.edit_email)).setError(validationErrors.email.get(0));
        }

        if(validationErrors.password != null && validationErrors.password.size() > 0) {
            ((EditText)findView(R.id.edit_password)).setError(validationErrors.password.get(0));
        }
    }

    @Override
    public boolean isIncreaseContainerMargin() {
        return true;
    }

    /**
     * Returns the trimmed email, or an empty string when the fragment has no view or activity.
     */
    public String getEmail(){
        if(getView() == null || getActivity() == null)
            return "";
        else
            return ((EditText)findView(R.id.edit_email)).getText().toString().trim();
    }

    public String getPassword(){
        if(getView() == null || getActivity() == null)
            return "";
        else
            return ((EditText)findView(R.id.edit_password)).getText().toString().trim();
    }

    @Override
    public void onKeyboardHidden() {
        // Removing the bottom padding that onKeyboardShown added lets the scroll view use its full
        // height again.
        findView(R.id.scroll_view).setPadding(0, 0, 0, 0);
        mBottomView.animate().translationY(0).setDuration(10).start();
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        mBottomView.setTranslationY(0);
        // Padding the scroll view by the keyboard height lets its lower fields scroll into view
        // above the keyboard while the bottom view is raised.
        findView(R.id.scroll_view).setPadding(0, 0, 0, keyboardHeight);
        mBottomView.animate().translationY(-keyboardHeight).setDuration(10).start();
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        if(getActivity() == null || getView() == null){
            return;
        }
        String output = listener.getJsonResponse().toString();
        // The full raw response is sent to Sentry before it is parsed.
        Sentry.captureMessage("REGISTER RESPONSE :: " + output);
        new ParseDataTask(output).execute();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        if(getActivity() == null || getView() == null){
            return;
        }
        // The progress dialog is closed without any message to the user, and only while the
        // fragment is still attached.
        hideProgressDialog();
    }

    @Override
    public <T> void onTokenExpired() {

    }

    /**
     * Parses the registration reply into a VerifyResponse off the main thread; the result is kept
     * in a field because the task returns Void.
     */
    private class ParseDataTask extends AsyncTask<Void, Void, Void> {
        private String output;
        private JsonModels.VerifyResponse response;

        public ParseDataTask(String output) {
            this.output = output;
        }

        @Override
        protected Void doInBackground(Void... params) {
            response = new Gson().fromJson(output, JsonModels.VerifyResponse.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(getView() != null && getActivity() != null && response != null
                    && response.processed.equalsIgnoreCase("true") && response.results != null && response.results.size() > 0) {
                if(response.results.get(0).status.equalsIgnoreCase("true")) {
                    GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("account","register", "method:manual", 0L);
                    Bundle bundle = new Bundle();
                    // The new profile id and thirdParty=false are passed on so
                    // ActivateAccountFragment can activate the account just created.
                    bundle.putString("profileId", response.results.get(0).output.profileId);
                    bundle.putBoolean("thirdParty", false);
                    ActivateAccountFragment activateAccountFragment = new ActivateAccountFragment();
                    activateAccountFragment.setArguments(bundle);
                    ((SplashActivity) getActivity()).switchFragment(activateAccountFragment);
                } else if(response.results.get(0).data != null && response.results.get(0).data.validationErrors != null) {
                    setValidationErrors(response.results.get(0).data.validationErrors);
                }
            } else {
                // This branch handles replies that failed the processed or results check, and
                // shows the server's debug text.
                showToast(response.debug);
            }
            // Reached after every branch, so the progress dialog from doSignUp is closed whatever
            // the result.
            hideProgressDialog();
        }
    }
}
