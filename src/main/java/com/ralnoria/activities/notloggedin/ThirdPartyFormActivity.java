/*
 * Collects the details a third-party sign-in record lacks, stores them in the shared third-party
 * credentials held by MyProfileHelper, and resends the third-party login request. The fields are
 * display name, email, birthday and, when the app config enables same-sex service, sexuality.
 * onCreate hides the fields the record already fills. collectThirdPartyData reads only the visible
 * fields, validates them and requires the terms checkbox before calling sendThirdPartyRequest.
 * LoginRequest answers through the listener callbacks: success leads to the menu or, when a wizard
 * fragment is set, to profile options and then the setup wizard; unverified accounts go to
 * activation, deleted accounts are offered recovery, and server validation errors land on the
 * fields.
 */
package com.ralnoria.activities.notloggedin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.networkrequests.LoginRequest;
import com.ralnoria.networkrequests.ProfileOptionsRequest;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;

import java.util.Calendar;

/**
 * user enter his friendly name and sexuality if not present on a third party record<br>
 * afterwards sends another third party request so the flow is
 * continued like reactivating of a deleted account, not previously
 * verified account and so on
 */
public class ThirdPartyFormActivity extends BaseActivity implements View.OnClickListener, LoginRequest.LoginListener,
        ProfileOptionsRequest.OptionDataLoadListener {

    /**
     * Created on the first tap and then reused, so its list keeps whatever sexualityResult held
     * when it was built.
     */
    private Dialog mSexualityDialog;

    /**
     * Sexuality choices for the picker; stays null unless the app config enables sameSex, and the
     * sexuality field is hidden while it is null or empty.
     */
    private String[] sexualityResult;

    /**
     * Birthday stored as day, zero-based month, year (indexes 0, 1, 2). It starts at 1 January
     * 1990, which seeds the date picker until the user picks a date.
     */
    private int[] mDob = new int[]{1, 0, 1990};

    /**
     * Created in onCreate with this activity as its listener; collectThirdPartyData recreates it
     * if it is ever null.
     */
    private LoginRequest mLoginRequest;

    private MyProfileHelper mHelper;


    /**
     * Marks the ActivateAccountActivity launch so its result can be recognised in
     * onActivityResult.
     */
    private static final int ACTIVATE_ACCOUNT_REQUEST_CODE = 4752;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful activation closes this form and passes RESULT_OK up; any other result
        // leaves the form open for another try.
        if(requestCode == ACTIVATE_ACCOUNT_REQUEST_CODE){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_third_party_form);
        mHelper = MyProfileHelper.getInstance(this);
        mLoginRequest = new LoginRequest(this);
        mLoginRequest.setLoginListener(this);
        setUpToolbar();

        // Every link of the config chain is null-checked. If any link is missing or sameSex is
        // false, sexualityResult stays null. With two genders the combined list is used; otherwise
        // a genders list containing "male" picks the male list, and anything else, including an
        // empty list, falls to the female list.
        if (MyProfileHelper.getInstance() != null && MyProfileHelper.getInstance().getAppConfig() != null
                && MyProfileHelper.getInstance().getAppConfig().service != null &&
                MyProfileHelper.getInstance().getAppConfig().service.sameSex){
            if (MyProfileHelper.getInstance().getAppConfig().service.genders.size() == 2){
                sexualityResult = getResources().getStringArray(R.array.both_sexuality_items);
            } else if (MyProfileHelper.getInstance().getAppConfig().service.genders.contains("male")) {
                sexualityResult = getResources().getStringArray(R.array.male_sexuality_items);
            }else{
                sexualityResult = getResources().getStringArray(R.array.female_sexuality_items);
            }
        }
        findViewById(R.id.edit_sexuality).setVisibility(sexualityResult == null || sexualityResult.length == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.edit_sexuality_frame).setOnClickListener(this);
        findViewById(R.id.edit_birthday_frame).setOnClickListener(this);
        findViewById(R.id.edit_legalities).setOnClickListener(this);
        findViewById(R.id.terms_of_service).setOnClickListener(this);


        // Sexuality is not pre-filled here, so its visibility depends only on the config check
        // above.
        setView((EditText) findViewById(R.id.edit_username), mHelper.getThirdPartyCredentials().getThirdPartyUserName());
        setView((EditText) findViewById(R.id.edit_email), mHelper.getThirdPartyCredentials().getEmail());
        setView((EditText) findViewById(R.id.edit_birthday), mHelper.getThirdPartyCredentials().getDob());

        // The screen name carries the third-party provider's name so each provider is tracked
        // apart.
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension(" Register : "+mHelper.getThirdPartyCredentials().getThirdParty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                collectThirdPartyData();
                break;
            case R.id.edit_sexuality_frame:
                showSexualityDialog();
                break;
            case R.id.edit_birthday_frame:
                showDatePicker();
                break;
            case R.id.edit_legalities:
                // The whole legalities row toggles the checkbox, so tapping anywhere on it flips
                // the acceptance.
                CheckBox checkBox = (CheckBox) findViewById(R.id.edit_legalities_checkbox);
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case R.id.terms_of_service:
                SwitchActivity(this, LegalitiesActivity.class,null);
                try
                {
                    // A failing transition is only printed; the activity switch has already been
                    // started.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void collectThirdPartyData() {
        // Connectivity is checked here before any field is read, and again just before sending.
        if (!NetworkUtil.getConnectivity(ThirdPartyFormActivity.this)) {
            showToast(R.string.error_network);
        } else {
            EditText userNameEditText = (EditText)findViewById(R.id.edit_username);
            EditText sexualityEditText = (EditText)findViewById(R.id.edit_sexuality);
            EditText birthdayEditText = (EditText)findViewById(R.id.edit_birthday);
            EditText emailEditText = (EditText)findViewById(R.id.edit_email);

            // Values already on the third party record win; setView hid those fields, so only the
            // fields still shown are read, and they are read again on every submit.
            if(userNameEditText.getVisibility() == View.VISIBLE) {
                mHelper.getThirdPartyCredentials().setThirdPartyUserName(UtilityFunctions.getTextForView(userNameEditText));
            }
            if(emailEditText.getVisibility() == View.VISIBLE) {
                mHelper.getThirdPartyCredentials().setEmail(UtilityFunctions.getTextForView(emailEditText));
            }
            if (birthdayEditText.getVisibility() == View.VISIBLE)
            {
                // DatePicker months are zero-based, so one is added before formatting. An unpicked
                // birthday leaves the field empty and is sent as empty, so the check below catches it.
                int realMonth = mDob[1] + 1;

                // Pads month and day to two digits as year-month-day; for example mDob {5, 2,
                // 1990} gives realMonth 3 and "1990-03-05".
                String dateTime = mDob[2] + "-"  + (realMonth < 10 ? "0" + realMonth : "" + realMonth) + "-" + (mDob[0] < 10 ? "0" + mDob[0] : "" + mDob[0]);

                mHelper.getThirdPartyCredentials().setDob(UtilityFunctions.isEmpty(UtilityFunctions.getTextForView(birthdayEditText)) ? "" : dateTime);
            }

            if(sexualityEditText.getVisibility() == View.VISIBLE) {
                // Sexuality is sent lower-cased. When the sexuality field is hidden it stays
                // empty and is not checked below.
                mHelper.getThirdPartyCredentials().setSexuality(UtilityFunctions.getTextForView(sexualityEditText).toLowerCase());
            }

            // Every check runs before any return, so each empty field shows its own error at once.
            // Username, birthday and email are checked even when hidden, because hidden fields
            // already hold the record's value.
            boolean error = false;
            if(UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getThirdPartyUserName())){
                userNameEditText.setError(getString(R.string.error_user_name));
                error = true;
            }
            if(sexualityEditText.getVisibility() == View.VISIBLE && UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getSexuality())){
                sexualityEditText.setError(getString(R.string.error_sexuality));
                error = true;
            }
            if(UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getDob())){
                birthdayEditText.setError(getString(R.string.error_dob));
                error = true;
            }
            if(UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getEmail())){
                emailEditText.setError(getString(R.string.error_email_address));
                error = true;
            }

            // The terms check comes after the field errors are set, so missing fields are still
            // marked when the box is unchecked; the request is then skipped with a toast.
            final CheckBox checkBox = (CheckBox) findViewById(R.id.edit_legalities_checkbox);
            if (!checkBox.isChecked())
            {
                showToast(R.string.accept_terms_conditions);
                return;
            }
            if (!error) {
                if (NetworkUtil.getConnectivity(ThirdPartyFormActivity.this)) {
                    showProgressDialog(R.string.loging_in);
                    if (mLoginRequest == null) {
                        mLoginRequest = new LoginRequest(this);
                        mLoginRequest.setLoginListener(this);
                    }
                    // A null profile id marks an ordinary submit; accountDeleted passes the
                    // deleted profile's id instead, for recovery.
                    mLoginRequest.sendThirdPartyRequest(null);
                } else {
                    showToast(R.string.error_network);
                }
            }
        }
    }

    private void showSexualityDialog() {
        if (mSexualityDialog == null) {
            mSexualityDialog = new Dialog(this, R.style.CustomDialogStyle);
            mSexualityDialog.setContentView(R.layout.dialog_list);
            mSexualityDialog.setCanceledOnTouchOutside(true);
            // The list shows sexualityResult as it was when the dialog was first built; picking an
            // item fills the field, clears any earlier local or server error, and closes the
            // dialog.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, sexualityResult);
            ((ListView)mSexualityDialog.findViewById(R.id.list_view)).setAdapter(arrayAdapter);
            ((ListView)mSexualityDialog.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((EditText) findViewById(R.id.edit_sexuality)).setText(sexualityResult[position]);
                    ((EditText) findViewById(R.id.edit_sexuality)).setError(null);
                    mSexualityDialog.dismiss();
                }
            });
        }
        mSexualityDialog.show();
    }

    private void showDatePicker() {
        // The 1990-01-01 start date is overridden at once by updateDate with mDob, so reopening
        // the picker shows the last date chosen.
        DatePickerDialog date = new DatePickerDialog(ThirdPartyFormActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ((EditText) findViewById(R.id.edit_birthday)).setError(null);
                ((TextView) findViewById(R.id.edit_birthday)).setText(UtilityFunctions.getFormattedDate(year, monthOfYear, dayOfMonth));
                // Stored in mDob's day, month, year order, with the month still zero-based;
                // collectThirdPartyData adds one when it formats the date.
                mDob[2] = year;
                mDob[1] = monthOfYear;
                mDob[0] = dayOfMonth;
            }
        }, 1990, Calendar.JANUARY, 1);

        date.updateDate(mDob[2], mDob[1], mDob[0]);
        date.setTitle(R.string.dob);
        date.show();
        }

    private void setUpToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The greeting uses the display name from the third-party record, not the edited username.
        toolbar.setTitle("Welcome " + mHelper.getThirdPartyCredentials().getNameDisplay());
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the field only when the record lacks the value. Text is still set for hidden fields
     * but collectThirdPartyData reads only the fields still shown.
     */
    private void setView(EditText view, String text) {
        // An empty value shows the field for input; a present value hides the field and still
        // writes the text into it.
        view.setVisibility(UtilityFunctions.isEmpty(text) ? View.VISIBLE : View.GONE);
        if(!UtilityFunctions.isEmpty(text)) {
            view.setText(text);
        }
    }

    @Override
     public void onBackPressed() {
        // The slide-out animation is applied after super.onBackPressed so it matches the reverse
        // of the forward slide.
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void isLoginSuccess(boolean success) {
        if (this == null) {
            return;
        }
        if(success){
            // Without a wizard fragment the flow goes straight to the menu. Otherwise the progress
            // dialog stays up while profile options load, and onOptionDataLoaded hides it.
            if(MyProfileHelper.getInstance().getWizardFragment() == null){
                hideProgressDialog();
                switchToMenu();
                return;
            }
            // Created with this activity as both context and listener; the outcome arrives in
            // onOptionDataLoaded.
            new ProfileOptionsRequest(this, this);
        }else {
            // A failed login only removes the progress dialog, leaving the form as it was for
            // another attempt.
            hideProgressDialog();
        }
    }

    private void switchToMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        // Sets RESULT_OK for whichever activity started this one, then closes the form so back
        // does not return to it.
        setResult(RESULT_OK);
        finish();
    }



    @Override
    public void isUnverified(boolean isThirdParty, String message, String profileId) {
        hideProgressDialog();
        Bundle bundle = new Bundle();
        // The profile id and third-party flag travel under the keys "profileId" and "thirdParty";
        // the activation result comes back through onActivityResult.
        bundle.putString("profileId", profileId);
        bundle.putBoolean("thirdParty", isThirdParty);
        startActivityForResult(this, ActivateAccountActivity.class, ACTIVATE_ACCOUNT_REQUEST_CODE, bundle);
    }

    @Override
    public void requireThirdPartyDetails(JsonModels.ValidationErrors validationErrors) {
        if (this == null) {
            return;
        }
        hideProgressDialog();

        // Only the first server message for each field is shown, and null or empty lists are
        // skipped. Errors are set even on fields that setView hid.
        if (validationErrors != null) {
            if (validationErrors.nameDisplay != null && validationErrors.nameDisplay.size() > 0) {
                ((EditText) findViewById(R.id.edit_username)).setError(validationErrors.nameDisplay.get(0));
            }
            if (validationErrors.sexuality != null && validationErrors.sexuality.size() > 0) {
                ((EditText) findViewById(R.id.edit_sexuality)).setError(validationErrors.sexuality.get(0));
            }
            if (validationErrors.dob != null && validationErrors.dob.size() > 0) {
                ((EditText) findViewById(R.id.edit_birthday)).setError(validationErrors.dob.get(0));
            }
            if (validationErrors.email != null && validationErrors.email.size() > 0) {
                ((EditText) findViewById(R.id.edit_email)).setError(validationErrors.email.get(0));
            }
        }
    }

    @Override
    public void accountDeleted(final String profileId, final boolean thirdParty) {
        if (this == null) {
            return;
        }
        // The dialog cannot be cancelled by back or an outside tap, so the user must choose
        // Recover or Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(ThirdPartyFormActivity.this);
        builder.setMessage(getResources().getString(R.string.account_deleted_message))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.recover),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                // Recovery resends the third-party request with the deleted
                                // profile's id; its answer returns through the same listener
                                // callbacks as a normal submit.
                                if (mLoginRequest != null) {
                                    showProgressDialog(R.string.verifying);
                                    if (thirdParty) {
                                        mLoginRequest.sendThirdPartyRequest(profileId);
                                    }
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onOptionDataLoaded(boolean success) {
        if(this == null){
            return;
        }
        hideProgressDialog();
        if(!success){
            showToast(R.string.error_profile_options);
        }

        // A failed options load still moves on, but to the menu instead of the wizard, after a
        // toast; RESULT_OK is set either way.
        SwitchActivity(this, success ? SetUpWizardActivity.class : MenuActivity.class, new Bundle());
        setResult(RESULT_OK);
        finish();
    }





}
