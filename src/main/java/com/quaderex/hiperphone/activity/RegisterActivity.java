/*
 * Shows a sign-up form, checks the entered name, e-mail and city on the UI thread, and only then
 * passes all four fields to SendSignupTask. The task sends them as a GET query to the billing
 * server's signup URL on a background thread and returns the response body or an exception's text.
 * onPostExecute treats a reply starting with "Success" as a created account: it opens
 * LoginActivity, shows the assigned username and stores the returned username and password as an
 * account in the AbtoPhone configuration. Any other reply is shown as a toast and the button is
 * re-enabled.
 */
package com.quaderex.hiperphone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaderex.hiperphone.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends Activity {

	private Button btnSendSignUpform;
	private Button btnLinkToLoginScreen;

	private EditText signup_name;
	private EditText signup_email;
	private EditText signup_city;
	private EditText signup_phone;

	// Progress Dialog

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		signup_name = (EditText) findViewById(R.id.signup_name);
		signup_email = (EditText) findViewById(R.id.signup_email);
		signup_city = (EditText) findViewById(R.id.signup_city);
		signup_phone = (EditText) findViewById(R.id.signup_phone);

		btnSendSignUpform = (Button) findViewById(R.id.btnSendSignUpform);
		btnLinkToLoginScreen = (Button) findViewById(R.id.btnLinkToLoginScreen);

		pDialog = new ProgressDialog(this);
		pDialog.setCancelable(false);

		btnSendSignUpform.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String CurrName = signup_name.getText().toString();
				String CurrMail = signup_email.getText().toString();
				String CurrCity = signup_city.getText().toString();
				String CurrPhone = signup_phone.getText().toString();

				// Checks run in order and stop at the first failure: empty name, name under four
				// characters, non-empty but malformed e-mail, empty e-mail, empty city. Phone is
				// sent unchecked and may be empty; for example "Al" fails the second check and
				// "x@y" fails the e-mail format check.
				if (CurrName.length() == 0) {

					Toast temp = Toast.makeText(getApplicationContext(), R.string.please_enter_your_name, Toast.LENGTH_LONG);

					temp.setGravity(Gravity.CENTER, 0, 0);
					temp.show();
				} else if (CurrName.length() < 4) {
					Toast temp = Toast.makeText(getApplicationContext(), R.string.minimal_4_char, Toast.LENGTH_LONG);

					temp.setGravity(Gravity.CENTER, 0, 0);
					temp.show();
				} else if (CurrMail.length() != 0 && !isEmailValid(CurrMail)) {
					Toast temp = Toast.makeText(getApplicationContext(), R.string.email_invalid, Toast.LENGTH_LONG);

					temp.setGravity(Gravity.CENTER, 0, 0);
					temp.show();
				} else if (CurrMail.length() == 0) {
					Toast temp = Toast.makeText(getApplicationContext(), R.string.please_enter_your_email, Toast.LENGTH_LONG);

					temp.setGravity(Gravity.CENTER, 0, 0);
					temp.show();
				} else if (CurrCity.length() == 0) {
					Toast temp = Toast.makeText(getApplicationContext(), R.string.please_enter_your_city, Toast.LENGTH_LONG);

					temp.setGravity(Gravity.CENTER, 0, 0);
					temp.show();
				} else {

					// Disabling the button before the task starts keeps a second tap from sending
					// a duplicate signup; it is re-enabled only on failure.
					btnSendSignUpform.setEnabled(false);
					btnSendSignUpform.setText(getString(R.string.registering)+"...");

					SendSignupTask orderTask = new SendSignupTask();
					// The array order is a contract with doInBackground, which reads index 0 as
					// e-mail, 1 as name, 2 as city and 3 as phone.
					orderTask.execute(new String[] { CurrMail, CurrName, CurrCity, CurrPhone });
				}

			}
		});

		btnLinkToLoginScreen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(i);
				// Close Registration View
				finish();
			}
		});
	}

	private class SendSignupTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			String urlstuff = "";
			HttpClient client = new DefaultHttpClient();
			int iCount = arg0.length;
			try {
				// With no arguments the request is skipped and an empty string is returned.
				if (iCount > 0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email", arg0[0]));
					params.add(new BasicNameValuePair("firstname", arg0[1]));
					params.add(new BasicNameValuePair("city", arg0[2]));
					params.add(new BasicNameValuePair("phone", arg0[3]));
					params.add(new BasicNameValuePair("user", "sample_user"));

					// URLEncodedUtils.format percent-encodes each value in UTF-8 and joins pairs
					// with "&", e.g. city "São Paulo" becomes "city=S%C3%A3o+Paulo".
					Log.d("ScreenAV", "http://" + LoginActivity.getDomain() + "/mbilling/index.php/joomla/signup?" + URLEncodedUtils.format(params, "utf-8"));

					URI website = new URI("http://" + LoginActivity.getDomain() + "/mbilling/index.php/joomla/signup?" + URLEncodedUtils.format(params, "utf-8"));
					HttpUriRequest httpget = new HttpGet(website);
					HttpResponse response = client.execute(httpget);

					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

					String line = "";

					// Only a 200 response has its body read, lines joined without separators; any
					// other status leaves the result empty, which onPostExecute reports as a
					// failure with a blank message.
					if (response.getStatusLine().getStatusCode() == 200) {
						while ((line = in.readLine()) != null) {
							urlstuff += line;
						}
					}
				}
			} catch (Exception e) {
				// Network or URI errors reach the user as this text in the toast.
				urlstuff = e.toString();
			} finally {
				// Shutting down in finally releases the client's connections on success and on
				// error alike.
				client.getConnectionManager().shutdown();
			}

			return urlstuff;

		}

		@Override
		protected void onPostExecute(String result) {

			// Reply on success is "Success:<username>:<password>..."
			if (!result.startsWith("Success")) {

				btnSendSignUpform.setEnabled(true);

				Toast temp = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);

				temp.setGravity(Gravity.CENTER, 0, 0);
				temp.show();
				btnSendSignUpform.setText(getString(R.string.login_sign_title) + "...");
			} else {

		
				btnSendSignUpform.setText(getString(R.string.wait) + "...");
				
				// Index 1 is used as the username and index 2 as the password; "Success:u100:pw9"
				// gives "u100" and "pw9".
				String[] separated = result.split(":");

				// Toasts use the application context, so those shown after finish() still appear
				// over LoginActivity.
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(i);
				finish();
				Toast temp = Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG);

				temp.setGravity(Gravity.CENTER, 0, 0);
				temp.show();

				temp = Toast.makeText(getApplicationContext(), getString(R.string.your_username_is)+":" + separated[1], Toast.LENGTH_LONG);

				temp.setGravity(Gravity.CENTER, 0, 0);
				temp.show();

				temp = Toast.makeText(getApplicationContext(), R.string.check_your_email, Toast.LENGTH_LONG);

				temp.setGravity(Gravity.CENTER, 0, 0);
				temp.show();

				Log.d("ScreenAV", "set user and pass in ABTO");
				AbtoPhone abtoPhone = ((AbtoApplication) getApplication()).getAbtoPhone();
				abtoPhone.getConfig().addAccount(LoginActivity.getDomain(), null, separated[1], separated[2], null, separated[1], 120, true);
			}

		}

	}

	public static boolean isEmailValid(String email) {

		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}

		return isValid;
	}

}
