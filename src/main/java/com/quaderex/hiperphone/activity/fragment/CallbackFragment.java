/*
 * Requests a server-side callback between the user's own number and a destination. callback joins
 * the current account's username, an uppercase MD5 hex of the account's stored data, the user's
 * number and the destination with '|' and hands the string to SendCallbackTask. The task sends it
 * as the "l" query parameter in a GET to the callback URL on the account's domain, off the UI
 * thread, and returns a 200 body, an empty string for other statuses, or an exception's text.
 * onPostExecute shows that text in errorField and re-enables the button that callback disabled.
 */
package com.quaderex.hiperphone.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaderex.hiperphone.R;
import com.quaderex.hiperphone.activity.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.AbtoPhoneCfg;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CallbackFragment extends Fragment {
	public static final String TAB_NAME = "Callback";
	private static final String L_PARAM_NAME = "l";

	private EditText yourNumberField;
	private EditText destinationField;
	private TextView errorField;
	private Button callbackButton;
	private MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.callback_fragment, container, false);
		yourNumberField = (EditText) root.findViewById(R.id.your_number);
		destinationField = (EditText) root.findViewById(R.id.destination);
		callbackButton = (Button) root.findViewById(R.id.main_callback_button);
		errorField = (TextView) root.findViewById(R.id.error_callback);
		callbackButton.setEnabled(true);
		callbackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback(callbackButton);
			}

		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the message on resume keeps an old server reply from showing when the tab is
		// revisited.
		errorField.setText("");
	}

	/**
	 * Neither number is validated, so blank fields become empty segments, e.g. "u100|<hash>||"
	 * when both are empty.
	 */
	public void callback(View view) {
			AbtoPhone abtoPhone = ((AbtoApplication) getActivity().getApplication()).getAbtoPhone();
			AbtoPhoneCfg abtoConfig = abtoPhone.getConfig();
			String userName = abtoConfig.getAccountUserName((int) abtoPhone.getCurrentAccountId());
			String password = md5(abtoConfig.getAccount(abtoPhone.getCurrentAccountId()).data);
			String yourNumber = "|" + yourNumberField.getText().toString();
			String destination = destinationField.getText().toString();
			String param = userName + "|" + password + yourNumber+ "|" +destination;

			
			SendCallbackTask orderTask = new SendCallbackTask();
			orderTask.execute(new String[] { param });
			// The task runs asynchronously, so disabling right after execute still happens before
			// onPostExecute re-enables the button.
			callbackButton.setEnabled(false);
	}

	/**
	 * Each byte is masked to 0..255, zero-padded to two hex digits and the result uppercased,
	 * giving 32 characters, or "" if MD5 is unavailable.
	 */
	public String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}

			return hexString.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	private class SendCallbackTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			String urlstuff = "";

			HttpClient client = new DefaultHttpClient();
			int iCount = arg0.length;
			try {
				if (iCount > 0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(L_PARAM_NAME, arg0[0]));
					
					AbtoPhone abtoPhone = ((AbtoApplication) getActivity().getApplication()).getAbtoPhone();
					AbtoPhoneCfg abtoConfig = abtoPhone.getConfig();
					// The domain is read from whichever account is current when the task runs, not
					// when the button was tapped.
					String domain = abtoConfig.getAccountDomain((int) abtoPhone.getCurrentAccountId());

					// Each '|' in the value is encoded as "%7C", so the server receives one
					// parameter like "l=u100%7C...%7C5551234%7C...".
					URI website = new URI("http://" + domain + "/mbilling/index.php/call0800Web/callback/?" + URLEncodedUtils.format(params, "utf-8"));
					HttpUriRequest httpget = new HttpGet(website);
					HttpResponse response = client.execute(httpget);

					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

					String line = "";

					// Only a 200 body is read, lines joined without separators; other statuses
					// leave "" so errorField ends up cleared.
					if (response.getStatusLine().getStatusCode() == 200) {
						while ((line = in.readLine()) != null) {
							urlstuff += line;
						}
						
					}
				}
			} catch (Exception e) {
				// Network or URI errors surface in errorField as the exception's text.
				urlstuff = e.toString();
			} finally {
				// Connections are released in finally on every path, including after an exception.
				client.getConnectionManager().shutdown();
			}

			return urlstuff;

		}

		@Override
		protected void onPostExecute(String result) {
			errorField.setText(result);
			callbackButton.setEnabled(true);
			super.onPostExecute(result);
		}

	}


}
