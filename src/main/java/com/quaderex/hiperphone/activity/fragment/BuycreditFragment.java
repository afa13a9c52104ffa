/*
 * Lets the user enter a credit amount and, if it looks numeric, builds a pipe-joined string of the
 * current account's username, an uppercase MD5 hex of the account's stored data, and the amount.
 * GetCreditTask puts that string in the "l" query parameter of the buyCredit URL on the account's
 * domain and opens it with an ACTION_VIEW intent; no response is read. onPostExecute then clears
 * the error text and re-enables the button.
 */
package com.quaderex.hiperphone.activity.fragment;

import android.content.Intent;
import android.net.Uri;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.AbtoPhoneCfg;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class BuycreditFragment extends Fragment {
	public static final String TAB_NAME = "Comprar Crédito";
	/**
	 * Key of the single query parameter that carries the whole pipe-joined string.
	 */
	private static final String L_PARAM_NAME = "l";

	private EditText amountField;
	private TextView errorField;
	private Button buycreditButton;
	private MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.buycredit_fragment, container, false);
		amountField = (EditText) root.findViewById(R.id.amount);
		buycreditButton = (Button) root.findViewById(R.id.main_buycredit_button);
		errorField = (TextView) root.findViewById(R.id.error_buycredit);
		buycreditButton.setEnabled(true);
		buycreditButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buycredit(buycreditButton);
			}

		});
		return root;
	}

	public void buycredit(View view) {
		String field = amountField.getText().toString();

		// Accepts one or more optionally signed numbers with an optional dot fraction: "25" and
		// "12.50" match, while "12," and "12." do not.
		if (field.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+")) {

			AbtoPhone abtoPhone = ((AbtoApplication) getActivity().getApplication()).getAbtoPhone();
			AbtoPhoneCfg abtoConfig = abtoPhone.getConfig();
			String userName = abtoConfig.getAccountUserName((int) abtoPhone.getCurrentAccountId());
			String password = md5(abtoConfig.getAccount(abtoPhone.getCurrentAccountId()).data);
			String amount = "|" + amountField.getText().toString();
			


			// For user "u100" and amount "25" this gives "u100|<32 hex chars>|25"; URL encoding
			// later turns each '|' into "%7C".
			String param = userName + "|" + password + amount;

			GetCreditTask orderTask = new GetCreditTask();
			orderTask.execute(new String[] { param });
			// The button stays disabled until the task's onPostExecute runs.
			buycreditButton.setEnabled(false);

		} else {
			buycreditButton.setEnabled(true);
			errorField.setText("Wait ...");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		errorField.setText("");
	}

	/**
	 * Each byte is masked with 0xFF so negative bytes print as two hex digits rather than a
	 * sign-extended int, and single digits are zero-padded: 0x0A gives "0a", -1 gives "ff". The 16
	 * digest bytes yield 32 characters, uppercased; if MD5 is unavailable it returns "".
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
	private class GetCreditTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			String urlstuff = "";

			
			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(L_PARAM_NAME, arg0[0]));
				
				AbtoPhone abtoPhone = ((AbtoApplication) getActivity().getApplication()).getAbtoPhone();
				AbtoPhoneCfg abtoConfig = abtoPhone.getConfig();
				String domain = abtoConfig.getAccountDomain((int) abtoPhone.getCurrentAccountId());

				startActivity(new Intent(Intent.ACTION_VIEW, 
						   Uri.parse("http://" + domain + "/mbilling/index.php/buyCredit/method/?" + URLEncodedUtils.format(params, "utf-8"))));

			} catch (Exception e) {
			}

			// The result is always empty, whether the intent started or an exception was
			// swallowed, so onPostExecute clears errorField.
			return urlstuff;

		}

		@Override
		protected void onPostExecute(String result) {
			errorField.setText(result);
			buycreditButton.setEnabled(true);
			super.onPostExecute(result);
		}

	}

}
