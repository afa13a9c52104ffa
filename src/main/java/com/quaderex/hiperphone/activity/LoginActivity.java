/*
 * Sign-in screen for a SIP account on the SDK's shared phone object, which it takes from the
 * application. onCreate wires the views, subscribes to initialization and registration events,
 * starts initialization and fills the fields from any current account. register adds an account
 * from the entered credentials and asks the phone to register. The result arrives through the
 * registration callbacks, which either open MainActivity or show an error dialog. The registration
 * listener is removed in onPause and set again in onResume, so callbacks reach this screen only
 * while it is in front.
 */
package com.quaderex.hiperphone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaderex.hiperphone.R;

import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.OnInitializeListener;
import org.abtollc.sdk.OnRegistrationListener;
import org.abtollc.utils.Log;

public class LoginActivity extends Activity implements OnInitializeListener,
        OnRegistrationListener {

    /**
     * Public static so other classes can read the entered credentials; each onCreate points them
     * at the views of the newest layout.
     */
    public static EditText user;
    public static EditText pass;

    public static String getDomain() {
        return SIP_DOMAIN;
    }

    /**
     * Domain given to every account created in register, and the fallback in getAccDomain when
     * there is no current account.
     */
    public static final String SIP_DOMAIN = "sip3.voipcarrier.example";

    /**
     * Progress dialog shared by loading and registration; register swaps in a fresh one only when
     * this one is not showing.
     */
    private ProgressDialog dialog;
    private AlertDialog errorDialog;

    public static Button registerButton;
    private AbtoPhone abtoPhone;

    /**
     * Account id taken from the phone in onCreate or from addAccount in register, and passed on to
     * MainActivity as the "acc_id" extra.
     */
    private int accId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        user = (EditText) findViewById(R.id.login_username);
        pass = (EditText) findViewById(R.id.login_password);
        registerButton = (Button) findViewById(R.id.main_sing_in_button);

        abtoPhone = ((AbtoApplication) getApplication()).getAbtoPhone();
        abtoPhone.setRegistrationStateListener(this);

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        errorDialog = new AlertDialog.Builder(this).setTitle("Error").setPositiveButton("Ok", null).create();

        // The listener is set before initialize() so that the START, SUCCESS and FAIL states reach
        // onInitializeState.
        abtoPhone.setInitializeListener(this);
        abtoPhone.initialize();

        // If the phone is already active, no loading dialog is shown here.
        if (!abtoPhone.isActive()) {
            dialog.setMessage("Loading...");
            dialog.show();
        }

        // -1 means no current account; otherwise the fields are filled from the stored user name
        // and the account's data field.
        if (abtoPhone.getCurrentAccountId() != -1) {
            accId = (int) abtoPhone.getCurrentAccountId();
            user.setText(abtoPhone.getConfig().getAccountUserName(accId));
            pass.setText(abtoPhone.getConfig().getAccount(accId).data);
        }

        TextView signUpView = (TextView) findViewById(R.id.sign_up_link);
        signUpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(i);
                // Finishing here means going back from the sign-up screen does not return to this
                // one.
                finish();

            }
        });
    }

    @Override
    protected void onPause() {
        abtoPhone.setRegistrationStateListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        abtoPhone.setRegistrationStateListener(this);
        super.onResume();
    }

    /**
     * Domain of the current account, or SIP_DOMAIN when the current id is -1.
     */
    public String getAccDomain() {
            if (abtoPhone.getCurrentAccountId() != -1) {
                return abtoPhone.getConfig().getAccountDomain((int) abtoPhone.getCurrentAccountId());
            } else {
                return SIP_DOMAIN;
            }
    }

    /**
     * Does nothing unless both fields are non-empty; a -1 id from addAccount also skips
     * registration, and otherwise the button stays disabled until a registration callback enables
     * it again.
     */
    public void register(View view) {
        if (user != null && pass != null && (user.getText().length() != 0) && (pass.getText().length() != 0)) {
            accId = (int) abtoPhone.getConfig().addAccount(
                    SIP_DOMAIN,
                    null,
                    user.getText().toString(),
                    pass.getText().toString(),
                    null, user.getText().toString(),
                    120,
                    true
            );
            if (accId != -1) {
                if (!dialog.isShowing()) {
                    dialog = new ProgressDialog(this);
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.setMessage("Registration...");
                }
                registerButton.setEnabled(false);
                try {
                    abtoPhone.register();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void signUp(View view) {
        Intent actionIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://" + SIP_DOMAIN + "/mbilling/index.php/signup/add"));
        startActivity(actionIntent);
    }
    
    @Override
    public void onRegistered(long accountId) {
        // On every successful registration this replaces the main thread's uncaught-exception
        // handler; the handler logs the error, unregisters and destroys the phone, finishes this
        // activity and exits the process with status -1.
        getMainLooper().getThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("ScreenHome", e.getMessage(), e);
                try {
                    abtoPhone.unregister();
                    abtoPhone.destroy();
                } catch (RemoteException ex) {
                    Log.e("ScreenHome", ex.getMessage(), ex);
                }
                finish();
                System.exit(-1);
            }
        });


        if (!registerButton.isEnabled()) {
            registerButton.setEnabled(true);
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        // MainActivity is started without finishing this activity, so it stays on the back stack.
        startScreenDialer();
    }

    @Override
    public void onRegistrationFailed(long accountId, int statusCode,
            String statusText) {
        registerButton.setEnabled(true);
        dialog.dismiss();
        // For example, status 403 with text "Forbidden" produces "Registration failed:\nStatus
        // code: 403\nMessage: Forbidden".
        errorDialog.setMessage("Registration failed:\nStatus code: " + statusCode + "\nMessage: " + statusText);
        errorDialog.show();
    }

    @Override
    public void onUnRegistered(long accountId) {
        registerButton.setEnabled(true);
        dialog.dismiss();
    }

    @Override
    public void onInitializeState(final InitializeState state, final String message) {
        switch (state) {
            case START:
                if (!dialog.isShowing()) {
                    dialog.setMessage("Loading...");
                    dialog.show();
                }
                break;
            // If the account in accId is already registered, accId is refreshed from the current
            // account and registration runs again; otherwise only the registration listener is
            // attached again.
            case SUCCESS:
                dialog.dismiss();
                if (abtoPhone.getConfig().isAccountRegistered(accId)) {
                    accId = (int) abtoPhone.getCurrentAccountId();
                    try {
                        abtoPhone.register();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    abtoPhone.setRegistrationStateListener(this);
                    Log.d("ScrinHome", "Initialization success");
                    dialog.dismiss();
                }
                break;
            case FAIL:
                dialog.dismiss();
                // Any visible error is dismissed first, so the dialog shows only the SDK's latest
                // failure message.
                if (errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }
                errorDialog.setMessage(message);
                errorDialog.show();
                break;
        }
    }

    public void startScreenDialer() {
        Intent dialerIntent = new Intent(this, MainActivity.class);
        // accId is sent as an int extra.
        dialerIntent.putExtra("acc_id", accId);
        startActivity(dialerIntent);
    }

}
