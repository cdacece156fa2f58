/*
 * Collects the registration fields that a third-party sign-in did not supply, then calls
 * doThirdPartyLogin on the hosting SplashActivity. Values already held in the shared
 * MyProfileHelper third-party credentials hide their input fields. Only the empty fields are
 * shown, and on Continue they are read and written back into those same credentials before being
 * checked. The sexuality field appears only when the app config enables same-sex service, and the
 * config's genders pick its option list. Errors passed to setErrors are shown on the matching
 * fields, while the birth date and sexuality fields are filled from dialogs.
 */
package com.ralnoria.fragments.notloggedin;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import com.ralnoria.fragments.SplashBaseFragment;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;

public class ThirdPartyFormFragment extends SplashBaseFragment implements View.OnClickListener {

    /**
     * Birth date as {day, zero-based month, year}, matching DatePickerDialog's month numbering; it
     * starts at 1 January 1990 and is overwritten by onDateSet.
     */
    private int[] mDob = {1, 0, 1990};

    private Dialog mSexualityDialog;
    /**
     * Read only in onViewCreated, so setErrors affects the form only if it is called before the
     * view is created.
     */
    private JsonModels.ValidationErrors errors;
    private MyProfileHelper mHelper;
    /**
     * Options for the sexuality dialog; this stays null when same-sex service is off or the config
     * is missing, and a null value hides the field.
     */
    private String[] sexualityResult;
    private View mBottomView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_third_party_form, container, false);
    }

    public void setErrors(JsonModels.ValidationErrors errors){
        this.errors = errors;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHelper = MyProfileHelper.getInstance(getActivity());
        if (getActivity() != null && getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).setUpToolbar("Welcome " + mHelper.getThirdPartyCredentials().getNameDisplay());
        }

        // Each link of the config chain is checked, so a config that is not loaded leaves
        // sexualityResult null instead of throwing.
        if (MyProfileHelper.getInstance() != null &&
                MyProfileHelper.getInstance().getAppConfig() != null &&
                MyProfileHelper.getInstance().getAppConfig().service != null &&
                MyProfileHelper.getInstance().getAppConfig().service.sameSex) {
            // Two genders select the combined list. Otherwise "male" selects the male list, and
            // anything else, an empty list included, selects the female list.
            if (MyProfileHelper.getInstance().getAppConfig().service.genders.size() == 2)
                sexualityResult = getResources().getStringArray(R.array.both_sexuality_items);
            else {
                if (MyProfileHelper.getInstance().getAppConfig().service.genders.contains("male"))
                    sexualityResult = getResources().getStringArray(R.array.male_sexuality_items);
                else
                    sexualityResult = getResources().getStringArray(R.array.female_sexuality_items);
            }
        }

        findView(R.id.edit_sexuality).setVisibility(sexualityResult == null ||
                sexualityResult.length == 0 ? View.GONE : View.VISIBLE);

        mBottomView = findView(R.id.bottom_view);

        findView(R.id.btn_continue).setOnClickListener(this);
        findView(R.id.edit_sexuality_frame).setOnClickListener(this);
        findView(R.id.edit_birthday_frame).setOnClickListener(this);
        findView(R.id.edit_legalities).setOnClickListener(this);
        findView(R.id.terms_of_service).setOnClickListener(this);

        // setView shows a field only when the credential lacks that value, so values the third
        // party supplied cannot be edited here.
        setView((EditText) findView(R.id.edit_username), mHelper.getThirdPartyCredentials().getThirdPartyUserName());
        setView((EditText) findView(R.id.edit_email), mHelper.getThirdPartyCredentials().getEmail());
        setView((EditText) findView(R.id.edit_birthday), mHelper.getThirdPartyCredentials().getDob());

        // Google Analytics código de seguimiento para la aplicación de usuario.
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension( " Register : " + mHelper.getThirdPartyCredentials().getThirdParty());

        // Only the first message in each server error list is shown.
        if (errors != null) {
            if(errors.nameDisplay != null && errors.nameDisplay.size() > 0 )
                ((EditText) findView(R.id.edit_username)).setError(errors.nameDisplay.get(0));
            if(errors.sexuality!= null && errors.sexuality.size() > 0 )
                ((EditText) findView(R.id.edit_sexuality)).setError(errors.sexuality.get(0));
            if(errors.dob!= null && errors.dob.size() > 0 )
                ((EditText) findView(R.id.edit_birthday)).setError(errors.dob.get(0));
            if(errors.email!= null && errors.email.size() > 0 )
                ((EditText) findView(R.id.edit_email)).setError(errors.email.get(0));
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped once the view is gone or the host is not a SplashActivity, because
        // several branches cast to it.
        if (getView() == null || getActivity() == null || !(getActivity() instanceof SplashActivity))
            return;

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
                CheckBox checkBox = (CheckBox) findView(R.id.edit_legalities_checkbox);
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case R.id.terms_of_service:
                ((SplashActivity) getActivity()).switchFragment(new LegalitiesFragment());
                break;
        }
    }

    private void collectThirdPartyData() {
        // The connectivity check runs before anything is copied into the credentials.
        if (!NetworkUtil.getConnectivity(getActivity())) {
            showToast(R.string.error_network);
            return;
        }

        EditText userNameEditText = ((EditText) findView(R.id.edit_username));
        EditText sexualityEditText = ((EditText) findView(R.id.edit_sexuality));
        EditText birthdayEditText = ((EditText) findView(R.id.edit_birthday));
        EditText emailEditText = ((EditText) findView(R.id.edit_email));

        // A field's text is copied only when the credential is empty, so a prefilled value always
        // wins; this matches the fields that setView hides.
        if (UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getThirdPartyUserName()))
            mHelper.getThirdPartyCredentials().setThirdPartyUserName(UtilityFunctions.getTextForView(userNameEditText));

        if (UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getEmail())) {
            mHelper.getThirdPartyCredentials().setEmail(UtilityFunctions.getTextForView(emailEditText));
        }
        // Builds yyyy-MM-dd from mDob by adding one to the zero-based month and zero-padding the
        // month and day; for example, {5, 2, 1988} gives "1988-03-05", and an untouched picker
        // gives "1990-01-01".
        if (UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getDob())) {
            String dob = mDob[2] + "-" + (((mDob[1] + 1) < 10) ?
                    "0" + (mDob[1] + 1) : "" + (mDob[1] + 1)) + "-" + ((mDob[0] < 10) ? ("0" + mDob[0]) : ("" + mDob[0]));
            mHelper.getThirdPartyCredentials().setDob(dob);
        }

        if (UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getSexuality()))
            mHelper.getThirdPartyCredentials().setSexuality(
                    UtilityFunctions.getTextForView(sexualityEditText).toLowerCase());

        // Every field is checked, so all empty fields get their error at once instead of the check
        // stopping at the first.
        boolean error = false;
        if (UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getThirdPartyUserName())) {
            error = true;
            userNameEditText.setError(getString(R.string.error_user_name));
        }
        // Sexuality is required only when its field is visible, which means same-sex service is
        // enabled.
        if (sexualityEditText.getVisibility() == View.VISIBLE &&
                UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getSexuality())) {
            error = true;
            sexualityEditText.setError(getString(R.string.error_sexuality));
        }
        if (UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getDob())) {
            error = true;
            birthdayEditText.setError(getString(R.string.error_dob));
        }
        if (UtilityFunctions.isEmpty(mHelper.getThirdPartyCredentials().getEmail())) {
            error = true;
            emailEditText.setError(getString(R.string.error_email_address));
        }
        CheckBox checkBox = (CheckBox) findView(R.id.edit_legalities_checkbox);

        // An unchecked terms box shows a toast and skips login even when the fields are valid;
        // when there are field errors, login is skipped and the errors stay on the fields.
        if (!checkBox.isChecked())
            showToast(R.string.accept_terms_conditions);
        else if (!error)
            ((SplashActivity) getActivity()).doThirdPartyLogin();
    }

    // Muestra el diálogo para elegir la sexualidad
    private void showSexualityDialog() {

        // The dialog is built once and reused, so its adapter keeps the sexualityResult array it
        // received on the first open.
        if (mSexualityDialog == null) {
            mSexualityDialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
            mSexualityDialog.setContentView(R.layout.dialog_list);
            mSexualityDialog.setCanceledOnTouchOutside(true);

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, sexualityResult);
            ((ListView) mSexualityDialog.findViewById(R.id.list_view)).setAdapter(arrayAdapter);
            ((ListView) mSexualityDialog.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((EditText) findView(R.id.edit_sexuality)).setText(sexualityResult[position]);
                    ((EditText) findView(R.id.edit_sexuality)).setError(null);
                    // Picking an item also clears any earlier server or validation error on the
                    // field.
                    mSexualityDialog.dismiss();
                }
            });
        }
        mSexualityDialog.show();
    }

    // Muestra el selector de la fecha de nacimiento
    private void showDatePicker() {
        // A new picker is made on each open; updateDate then replaces the constructor's fixed 1990
        // date with mDob, so reopening shows the last chosen date.
        DatePickerDialog date = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ((EditText) findView(R.id.edit_birthday)).setError(null);
                ((TextView) findView(R.id.edit_birthday)).setText(UtilityFunctions.getFormattedDate(year, monthOfYear, dayOfMonth));
                // The chosen date is stored in mDob, where collectThirdPartyData formats it when
                // the credential has no date.
                mDob[2] = year;
                mDob[1] = monthOfYear;
                mDob[0] = dayOfMonth;
            }
        }, 1990, 0, 1);

        date.updateDate(mDob[2], mDob[1], mDob[0]);
        date.setTitle(R.string.dob);
        date.show();

    }

    @Override
    public boolean isIncreaseContainerMargin() {
        return true;
    }

    /**
     * A non-empty value hides the field, and an empty value shows it blank for the user to fill.
     */
    private void setView(EditText view, String text){
        view.setVisibility(UtilityFunctions.isEmpty(text) ? View.VISIBLE : View.GONE);
        if(!UtilityFunctions.isEmpty(text))
            view.setText(text);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // Resets the offset, then lifts the bottom view by the keyboard height so it stays above
        // the keyboard; a 10 ms duration makes the move nearly instant.
        mBottomView.setTranslationY(0);
        mBottomView.animate().translationY(-keyboardHeight).setDuration(10).start();

    }

    @Override
    public void onKeyboardHidden() {
        mBottomView.animate().translationY(0).setDuration(10).start();
    }
}
