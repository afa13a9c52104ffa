/*
 * Main screen after sign-in: a ViewPager of tabs with history, dialer and contacts, plus
 * buy-credit and callback tabs appended only when the current account's server answers "1" to a
 * background request. It listens for incoming calls and registration events. Every call start,
 * whether outgoing audio, outgoing video or incoming, first stores callUri and callId and then
 * goes through startCallActivity, which hands the call to StartAVActivityService. The back key
 * offers logout, and the activity finishes only once onUnRegistered confirms it.
 */
package com.quaderex.hiperphone.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.quaderex.hiperphone.R;
import com.quaderex.hiperphone.StartAVActivityService;
import com.quaderex.hiperphone.activity.fragment.BuycreditFragment;
import com.quaderex.hiperphone.activity.fragment.CallbackFragment;
import com.quaderex.hiperphone.activity.fragment.ContactFragment;
import com.quaderex.hiperphone.activity.fragment.DialerFragment;
import com.quaderex.hiperphone.activity.fragment.RecentFragment;
import com.quaderex.hiperphone.adapter.MainPagerAdapter;
import com.quaderex.hiperphone.model.Contact;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.AbtoPhoneCfg;
import org.abtollc.sdk.OnIncomingCallListener;
import org.abtollc.sdk.OnRegistrationListener;
import org.abtollc.utils.Log;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends FragmentActivity implements OnIncomingCallListener, ViewPager.OnPageChangeListener,
        OnRegistrationListener {

    /**
     * The order of addItem calls fixes the page indexes used in onPageSelected: 0 history, 1
     * dialer, 2 contacts; optional tabs are appended after these.
     */
    private MainPagerAdapter pageAdapter = null;
    private ViewPager pager = null;
    private AbtoPhone phone;
    private ProgressDialog unregisterDialog;

    private RecentFragment historyTab;
    private ContactFragment contactTab;
    private DialerFragment dialerTab;
    private CallbackFragment callbackTab;
    private BuycreditFragment buycreditTab;

    /**
     * Remote contact and call id of the latest call; startCallActivity reads both.
     */
    private String callUri;
    private int callId;

    /**
     * Reset to "" in onResume whenever there is no active call.
     */
    private String messageUri;

    public String paypal;

    /**
     * Kept here so fragments can share the list; setContacts replaces the reference rather than
     * copying.
     */
    private List<Contact> contacts = new ArrayList<Contact>();

    /**
     * A ':' is checked first so a scheme prefix is dropped: "sip:1001@host" gives "1001",
     * "1001@host" gives "1001", and "1001" is returned as is.
     */
    public static String getUserName(String user) {
        String username;
        if (user.contains(":")) {
            username = user.substring(user.indexOf(":") + 1, user.indexOf("@"));
        } else if (user.contains("@")) {
            username = user.substring(0, user.indexOf("@"));
        } else {
            username = user;
        }
        return username;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sliding);

        // All five fragments are created now, but buycreditTab and callbackTab join the pager only
        // if their server check returns "1".
        historyTab = new RecentFragment();
        contactTab = new ContactFragment();
        dialerTab = new DialerFragment();
	callbackTab = new CallbackFragment();
        buycreditTab = new BuycreditFragment();

	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pageAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pageAdapter.addItem(historyTab, "Histórico");
	pageAdapter.addItem(dialerTab, "Phone");
        pageAdapter.addItem(contactTab, "Contatos");

        // Each task is given "=|", but neither doInBackground reads its params.
        StringBuilder creditParam= new StringBuilder();

            creditParam.append("=");    //sem parametros


        creditParam.append("|");
        // Both tasks run off the main thread; their onPostExecute runs later on the main thread
        // and may append a tab after the pager is already set up.
        GetPaypalTask PaypalCheck = new GetPaypalTask();
        PaypalCheck.execute(creditParam.toString() );

        creditParam= new StringBuilder();

            creditParam.append("=");    //sem parametros

        creditParam.append("|");
        GetCallbackTask CallbackCheck= new GetCallbackTask();
        CallbackCheck.execute(creditParam.toString() );
 
        pager = (ViewPager) findViewById(R.id.pager);
	// Computed now as 3 - 1 = 2, so all three initial pages stay alive; tabs appended later are
	// not counted in this limit.
	pager.setOffscreenPageLimit(pageAdapter.getCount()-1);
        pager.setAdapter(pageAdapter);
        // Index 1 is the dialer, so it is the first page shown.
        pager.setCurrentItem(1);

        phone = ((AbtoApplication) getApplication()).getAbtoPhone();
        phone.setIncomingCallListener(this);

        pager.setOnPageChangeListener(this);

        unregisterDialog = new ProgressDialog(this);
        unregisterDialog.setCancelable(false);
        unregisterDialog.setMessage("Unregistering...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taking the registration listener here lets unregister callbacks reach this screen; an
        // active call reopens the call screen as non-incoming with the phone's video flag.
        phone.setRegistrationStateListener(this);
        if (phone.getActiveCallId() != -1) {
            startCallActivity(phone.isVideoCall(), false);
        } else {
            messageUri = "";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    /**
     * The keyboard is hidden on history and contacts, and pan mode is used on the dialer;
     * positions from 3 up leave the mode unchanged.
     */
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;
            case 1:
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                break;
            case 2:
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRegistered(long accountId) {
        Log.d("This", "registered");
    }

    @Override
    public void onRegistrationFailed(long accountId, int statusCode,
            String statusText) {

    }

    @Override
    public void onUnRegistered(long accountId) {
        // Last step of logout: the progress dialog started from the back-key dialog closes and the
        // activity finishes.
        unregisterDialog.dismiss();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows a logout confirmation instead of calling super; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Unregister");
            dialog.setMessage("Do you want to log out?");
            dialog.setNegativeButton("No", null);
            dialog.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The progress dialog is shown even if unregister throws; only
                                // onUnRegistered dismisses it.
                                phone.unregister();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            if (!unregisterDialog.isShowing()) {
                                unregisterDialog.show();
                            }
                        }
                    });
            dialog.create().show();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void OnIncomingCall(String remoteContact, long accountId) {
        // Stored first because startCallActivity sends them as "remote_contact" and "call_id".
        callUri = remoteContact;
        // The id comes from the phone's active call, not from the listener arguments.
        callId = phone.getActiveCallId();
        startCallActivity(phone.isVideoCall(), true);
    }

    public Contact findContactByNumber(String number) {
        return null;
    }

    /**
     * dialAudio, numPadClick and backSpace each pass the clicked view straight to the dialer
     * fragment.
     */
    public void dialAudio(View v) {
        dialerTab.dialAudio(v);
    }

    public void numPadClick(View v) {
        dialerTab.onKeyPress(v);
    }

    public void backSpace(View view) {
        dialerTab.backSpace(view);
    }

    public AbtoPhone getPhone() {
        return phone;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getCallUri() {
        return callUri;
    }

    public void setCallUri(String callUri) {
        this.callUri = callUri;
    }

    public String getMessageUri() {
        return messageUri;
    }

    public void setMessageUri(String messageUri) {
        this.messageUri = messageUri;
    }


    /**
     * If the SDK call throws, the error is only logged and the call screen still opens with
     * whatever getActiveCallId returns.
     */
    public void startVideoCall(String callee) {
        setCallUri(callee);
        try {
            phone.startVideoCall(callUri, phone.getCurrentAccountId());
        } catch (RemoteException e) {
            Log.e("TabActivity", e.getMessage());
        }
        setCallId(phone.getActiveCallId());
        startCallActivity(true, false);
    }

    /**
     * Same sequence as startVideoCall, but starts an audio call and opens the call screen with
     * video false.
     */
    public void startAudioCall(String callee) {
        setCallUri(callee);
        try {
            phone.startCall(callUri, phone.getCurrentAccountId());
        } catch (RemoteException e) {
            Log.e("TabActivity", e.getMessage());
        }
        setCallId(phone.getActiveCallId());
        startCallActivity(false, false);
    }

    /**
     * Hands the call to StartAVActivityService with the video flag, the stored call id, the remote
     * contact and the current account id.
     */
    public void startCallActivity(boolean video, boolean incoming) {

        Intent intent = new Intent(MainActivity.this, StartAVActivityService.class);
        intent.putExtra("incoming", incoming);
        intent.putExtra("video", video);
        intent.putExtra("call_id", callId);
        intent.putExtra("remote_contact", callUri);
        // The account id is sent here as the long returned by getCurrentAccountId.
        intent.putExtra("acc_id", phone.getCurrentAccountId());
        startService(intent);
    }

    /**
     * Sends a GET with "?paypal" to the billing path on the current account's domain; the body is
     * kept only on status 200. Any exception returns what was read so far, often "", and the
     * connection manager is shut down in every case.
     */
    private class GetPaypalTask extends AsyncTask<String, Void, String> {


        protected String doInBackground(String... params) {

            String s;
            String response = "";

            HttpClient httpClient = new DefaultHttpClient();

            try {
                AbtoPhone abtoPhone = ((AbtoApplication) getApplication()).getAbtoPhone();
                AbtoPhoneCfg config = abtoPhone.getConfig();
                URI uri;
                uri = new URI("http://" + config.getAccountDomain((int) abtoPhone.getCurrentAccountId()) + "/mbilling/index.php?paypal");

                HttpUriRequest req = new HttpGet(uri);
                HttpResponse httpResponse = httpClient.execute(req);
                BufferedReader breader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent()));

                if (httpResponse.getStatusLine().getStatusCode() == 200) {

                    // readLine strips line endings, so a body of "1\n" becomes "1" and lines are
                    // joined with no separator.
                    while ((s = breader.readLine()) != null) {
                        response = response + s;
                    }
                }

            } catch (Exception e) {
                return response;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return response;
        }


        protected void onPostExecute(String responseresult) {

		System.out.println("paypal -"+responseresult+"-");
            // Only an exact "1" appends the buy-credit tab; any other answer, including "", leaves
            // the pager unchanged.
            if (responseresult.equals("1")) {
		pageAdapter.addItem(buycreditTab, BuycreditFragment.TAB_NAME);
            }

        }

    }

    /**
     * Same request flow as GetPaypalTask but with "?callback"; an exact "1" appends the callback
     * tab.
     */
    private class GetCallbackTask extends AsyncTask<String, Void, String> {


        protected String doInBackground(String... params) {

            String s;
            String response = "";

            HttpClient httpClient = new DefaultHttpClient();

            try {
                AbtoPhone abtoPhone = ((AbtoApplication) getApplication()).getAbtoPhone();
                AbtoPhoneCfg config = abtoPhone.getConfig();
                URI uri;
                uri = new URI("http://" + config.getAccountDomain((int) abtoPhone.getCurrentAccountId()) + "/mbilling/index.php?callback");

                HttpUriRequest req = new HttpGet(uri);
                HttpResponse httpResponse = httpClient.execute(req);
                BufferedReader breader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent()));

                if (httpResponse.getStatusLine().getStatusCode() == 200) {

                    while ((s = breader.readLine()) != null) {
                        response = response + s;
                    }
                }

            } catch (Exception e) {
                return response;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return response;
        }


        protected void onPostExecute(String responseresult) {
		System.out.println("paypal callback -"+responseresult+"-");
            if (responseresult.equals("1")) {
		pageAdapter.addItem(callbackTab, CallbackFragment.TAB_NAME);
            }

        }

    }
}
