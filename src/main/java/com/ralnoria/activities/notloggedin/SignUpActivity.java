/*
 * Shows a manual registration form that collects a display name, an optional sexuality, a
 * birthday, an email and a password, checks them locally, and posts a sign-up request built from
 * them and the last known location. Clicks go through onClick to the checks in doSignUp, the
 * sexuality list dialog and the date picker. The date picker writes the chosen date into mDob,
 * which doSignUp later formats as the request's date of birth. The network callbacks pass the JSON
 * reply to ParseDataTask, which parses it off the main thread and then opens the activation
 * screen, shows the server's field errors, or shows a toast. When the activation screen returns
 * OK, this activity also returns OK and closes.
 */
package com.ralnoria.activities.notloggedin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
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

public class SignUpActivity extends BaseActivity implements View.OnClickListener, AppRequest
{

	/**
	 * Options for the sexuality dialog. It is set only when the app config enables same-sex
	 * service; while it is null or empty the sexuality field is hidden.
	 */
	private String[] sexualityResult;

	/**
	 * Birthday as day, zero-based month and year, the same order DatePicker uses, so it defaults
	 * to 1 January 1990 until the user picks a date.
	 */
	private int mDob[] = { 1, 0, 1990 };
	/**
	 * Built on first use and then reused for later opens.
	 */
	private Dialog mSexualityDialog;
	/**
	 * Identifies the ActivateAccountActivity launch so onActivityResult can match its reply.
	 */
	private final int ACTIVATE_ACCOUNT_REQUEST_CODE = 3516;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from activation is passed on; a cancelled activation leaves the form
		// open for another try.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case ACTIVATE_ACCOUNT_REQUEST_CODE:

				setResult(RESULT_OK);
				finish();

				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sign_up);

		// Gets the location helper with this activity as context; doSignUp later refuses to
		// register while getLastLocation returns null.
		LocationHelper.getInstance(this);
		setUpToolbar();

		// Each link of the config chain is null-checked, and any missing link leaves
		// sexualityResult null, which hides the field.
		if (MyProfileHelper.getInstance() != null && MyProfileHelper.getInstance().getAppConfig() != null && MyProfileHelper.getInstance().getAppConfig().service != null
				&& MyProfileHelper.getInstance().getAppConfig().service.sameSex) {
			// Two configured genders select the combined list. Otherwise the male list is used if
			// "male" is present, and the female list if it is not.
			if (MyProfileHelper.getInstance().getAppConfig().service.genders.size() == 2) {
				sexualityResult = getResources().getStringArray(R.array.both_sexuality_items);
			} else {
				if (MyProfileHelper.getInstance().getAppConfig().service.genders.contains("male")) {
					sexualityResult = getResources().getStringArray(R.array.male_sexuality_items);
				} else {
					sexualityResult = getResources().getStringArray(R.array.female_sexuality_items);
				}
			}
		}

		// Hiding the field also skips its check in doSignUp, which validates sexuality only while
		// the field is visible.
		findViewById(R.id.edit_sexuality).setVisibility(sexualityResult == null || sexualityResult.length == 0 ? View.GONE : View.VISIBLE);

		findViewById(R.id.btn_continue).setOnClickListener(this);
		findViewById(R.id.edit_sexuality_frame).setOnClickListener(this);
		findViewById(R.id.edit_legalities).setOnClickListener(this);
		findViewById(R.id.edit_birthday_frame).setOnClickListener(this);
		findViewById(R.id.terms_of_service).setOnClickListener(this);
		final EditText passwordEditText = (EditText) findViewById(R.id.edit_password);
		// Gives the password field the email field's typeface so both inputs look the same.
		passwordEditText.setTypeface(((EditText) findViewById(R.id.edit_email)).getTypeface());
		GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Public : Register : Manual");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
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
				CheckBox checkBox = (CheckBox) findViewById(R.id.edit_legalities_checkbox);
				// Tapping anywhere on the legalities row flips the checkbox, not only taps on the
				// box itself.
				checkBox.setChecked(!checkBox.isChecked());
				break;
			case R.id.terms_of_service:
				SwitchActivity(SignUpActivity.this, LegalitiesActivity.class, null);
				try
				{
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
		}
	}

	/**
	 * Checks connectivity first, then gathers every field error before showing any, so one tap
	 * marks all invalid fields together. After the fields pass, the terms checkbox and a known
	 * location are still required before the request goes out.
	 */
	private void doSignUp()
	{
		if (!NetworkUtil.getConnectivity(this))
		{
			showToast(R.string.error_network);
			return;
		}

		final EditText userNameEditText = (EditText) findViewById(R.id.edit_username);
		final EditText sexualityEditText = (EditText) findViewById(R.id.edit_sexuality);
		final EditText birthdayEditText = (EditText) findViewById(R.id.edit_birthday);
		final EditText emailEditText = (EditText) findViewById(R.id.edit_email);
		final EditText passwordEditText = (EditText) findViewById(R.id.edit_password);

		final String userName = UtilityFunctions.getTextForView(userNameEditText);
		final String sexuality = UtilityFunctions.getTextForView(sexualityEditText);
		final String birthday = UtilityFunctions.getTextForView(birthdayEditText);
		final String email = UtilityFunctions.getTextForView(emailEditText);
		final String password = UtilityFunctions.getTextForView(passwordEditText);

		boolean cancel = false;

		// A value of -1 means no error; when errors are shown, a field still at -1 has its old
		// error cleared.
		int userNameError = -1;
		int sexualityError = -1;
		int birthdayError = -1;
		int emailError = -1;
		int passwordError = -1;

		if (UtilityFunctions.isEmpty(userName))
		{
			userNameError = R.string.error_user_name;
			cancel = true;
		}

		if (sexualityEditText.getVisibility() == View.VISIBLE && UtilityFunctions.isEmpty(sexuality))
		{
			sexualityError = R.string.error_sexuality;
			cancel = true;
		}

		if (UtilityFunctions.isEmpty(birthday))
		{
			birthdayError = R.string.error_dob;
			cancel = true;
		}

		if (UtilityFunctions.isEmpty(email))
		{
			emailError = R.string.error_email_address;
			cancel = true;
		}
		else if(!isEmailValid(email))
		{
			emailError = R.string.error_valid_email_address;
			cancel = true;
		}

		if (UtilityFunctions.isEmpty(password))
		{
			passwordError = R.string.error_password;
			cancel = true;
		}
		else if(password.length() < 3)
		{
			passwordError = R.string.error_password_length;
			cancel = true;
		}

		if (cancel)
		{
			// userName invalid
			userNameEditText.setError(userNameError != -1 ? getString(userNameError) : null);
			// sexuality invalid
			sexualityEditText.setError(sexualityError != -1 ? getString(sexualityError) : null);
			// birthday invalid
			birthdayEditText.setError(birthdayError != -1 ? getString(birthdayError) : null);
			// email invalid
			emailEditText.setError(emailError != -1 ? getString(emailError) : null);
			// password invalid
			passwordEditText.setError(passwordError != -1 ? getString(passwordError) : null);
		}
		else
		{

			final CheckBox checkBox = (CheckBox) findViewById(R.id.edit_legalities_checkbox);
			if(!checkBox.isChecked())
			{
				showToast(R.string.accept_terms_conditions);
			}
			else if(LocationHelper.getInstance(SignUpActivity.this).getLastLocation() == null)
			{
				showToast(R.string.location_message_1);
			}
			else
			{
				// Call api to register
				int month = (mDob[1] + 1);
				// Builds yyyy-MM-dd with zero padding. For example, day 5, month index 2 and year
				// 1990 give month 3 and the string "1990-03-05".
				String dobText = mDob[2] + "-" + (month < 10 ? "0" + month : ("" + month)) + "-" + (mDob[0] < 10 ? "0" + mDob[0] : ("" + mDob[0]));

				// Saves the entered password to preferences before the request is sent.
				RalnoRiaPreferences.setPassword(this, UtilityFunctions.getTextForView(passwordEditText));

				// Builds one sign-up object with the sexuality in lower case; it is wrapped in a
				// one-element array and then in the request envelope from createNew.
				JSONObject json = JSONBodyBuilder.buildSignUp(userName, email, password, "male", sexuality.toLowerCase(), dobText, LocationHelper.getInstance(SignUpActivity.this).getLastLocation(), this);
				JSONArray array = new JSONArray();
				array.put(json);

				final String body = JSONBodyBuilder.createNew(array, null).toString();
				// The progress dialog stays up until onRequestFailed or
				// ParseDataTask.onPostExecute hides it.
				showProgressDialog(R.string.registering);
				UserRequestApi.getInstance().sendRequest(body, "tag_request", this, this);

				Sentry.captureMessage("REGISTER REQUEST :: displayName = " + userName);
			}
		}
	}

	private void showSexualityDialog()
	{
		// The dialog and its adapter are built once, so the list keeps the contents
		// sexualityResult had when the dialog first opened.
		if (mSexualityDialog == null)
		{
			mSexualityDialog = new Dialog(this, R.style.CustomDialogStyle);
			mSexualityDialog.setContentView(R.layout.dialog_list);
			mSexualityDialog.setCanceledOnTouchOutside(true);

			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, sexualityResult);
			((ListView) mSexualityDialog.findViewById(R.id.list_view)).setAdapter(arrayAdapter);
			((ListView) mSexualityDialog.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					((EditText) findViewById(R.id.edit_sexuality)).setError(null);
					((EditText) findViewById(R.id.edit_sexuality)).setText(sexualityResult[position]);

					// Closes the list as soon as a choice is written into the field and its error
					// is cleared.
					mSexualityDialog.dismiss();
				}
			});
		}
		mSexualityDialog.show();
	}

	private void showDatePicker()
	{

		// The listener copies the picked date into both the field text and mDob.
		DatePickerDialog date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				((EditText) findViewById(R.id.edit_birthday)).setError(null);
				((TextView) findViewById(R.id.edit_birthday)).setText(UtilityFunctions.getFormattedDate(year, monthOfYear, dayOfMonth));

				// Keeps the month zero-based, as the picker gives it; it is increased by one only
				// when doSignUp formats the date.
				mDob[2] = year;
				mDob[1] = monthOfYear;
				mDob[0] = dayOfMonth;
			}
		}, 1990, 0, 1);

		// Moves the picker from its 1990 start date to mDob, so reopening it shows the last date
		// chosen.
		date.updateDate(mDob[2], mDob[1], mDob[0]);
		date.setTitle(R.string.dob);
		date.show();
	}

	/**
	 * Shows only the first server message for each field; a field with no message keeps any error
	 * it already shows.
	 */
	private void setValidationErrors(JsonModels.ValidationErrors validationErrors) {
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

		if (validationErrors.password != null && validationErrors.password.size() > 0) {
			((EditText) findViewById(R.id.edit_password)).setError(validationErrors.password.get(0));
		}
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> listener)
	{
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> listener)
	{
		if (this != null)
		{
			// Turns the response into a string so ParseDataTask can parse it on a background
			// thread.
			final String output = listener.getJsonResponse().toString();
			new ParseDataTask(output).execute();
		}
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> listener)
	{
		if (this != null)
		{
			// On failure the progress dialog is only hidden; no message is shown and the form
			// stays as filled in.
			hideProgressDialog();
		}
	}

	@Override
	public <T> void onTokenExpired()
	{
	}

	private void setUpToolbar()
	{
		final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.register));
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		try
		{
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses the sign-up reply with Gson in doInBackground, then acts on the result in
	 * onPostExecute on the main thread, where the views can be updated.
	 */
	private class ParseDataTask extends AsyncTask<Void, Void, Void>
	{
		private String output;
		private JsonModels.VerifyResponse response;

		public ParseDataTask(String output)
		{
			this.output = output;
		}

		@Override
		 protected Void doInBackground(Void... args)
		{
			response = new Gson().fromJson(output, JsonModels.VerifyResponse.class);
			return null;
		}

		@Override
		protected void onPostExecute(Void results)
		{
			super.onPostExecute(results);
			// Logs the processed flag, or null when parsing produced no response.
			Sentry.captureMessage("REGISTER RESPONSE :: processed = " + (response != null ? response.processed : null));
			if (SignUpActivity.this != null)
			{
				// Success needs processed equal to "true" (any letter case) and at least one
				// result; only the first result is examined.
				if (response != null && response.processed.equalsIgnoreCase("true") && response.results != null && response.results.size() > 0)
				{
					if(response.results.get(0).status.equalsIgnoreCase("true"))
					{
						GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("account", "register", "method:manual", 0L);
						Bundle bundle = new Bundle();
						// The activation screen gets the new profileId, which is null when the
						// result has no output; thirdParty false marks a manual registration.
						bundle.putString("profileId", response.results.get(0).output != null ? response.results.get(0).output.profileId : null);
						bundle.putBoolean("thirdParty", false);
						// The activation screen's reply comes back to onActivityResult under
						// ACTIVATE_ACCOUNT_REQUEST_CODE.
						startActivityForResult(SignUpActivity.this, ActivateAccountActivity.class, ACTIVATE_ACCOUNT_REQUEST_CODE, bundle);

					} else if (response.results.get(0).data != null && response.results.get(0).data.validationErrors != null) {
						setValidationErrors(response.results.get(0).data.validationErrors);
					}
				} else
				{
					// Any other reply shows the server's debug text as a toast.
					showToast(response.debug);
				}

				// Hide progress dialog
				hideProgressDialog();
			}
		}
	}
}
