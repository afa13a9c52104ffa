/*
 * Drives LoginActivity through its dialogs and the SDK. Each test builds a fresh login screen,
 * clicks through it, and reads dialogs and started intents from Robolectric's shadows.
 * ShadowDialog returns the latest dialog shown, so where a test idles between clicks decides which
 * dialog it sees. Account state lives in the SDK, which these tests reach through phone().
 */
package com.quaderex.hiperphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.quaderex.hiperphone.activity.LoginActivity;
import com.quaderex.hiperphone.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    @Test
    public void launchShowsLoadingUntilTheSdkIsReadyThenRefillsTheCurrentAccount() {
        // Only create() runs, without idling, so the loading dialog is still showing when it is
        // read.
        Robolectric.buildActivity(LoginActivity.class).create();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading...", shadowOf(loading).getMessage());
        idle();
        assertFalse(loading.isShowing());
        // With no account saved, the user field stays empty.
        assertEquals("", LoginActivity.user.getText().toString());

        // An account saved in the SDK config is expected to fill both fields of the next login
        // screen.
        phone().getConfig().addAccount(LoginActivity.SIP_DOMAIN, null, "alice", "secret", null, "alice", 120, true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("alice", LoginActivity.user.getText().toString());
        assertEquals("secret", LoginActivity.pass.getText().toString());
    }

    @Test
    public void signInOpensTheMainScreenOnceRegistered() {
        login("alice", "secret");
        LoginActivity.registerButton.performClick();
        // Right after the click and before idling, the registration dialog shows and the button is
        // disabled; idling lets registration finish.
        ProgressDialog registering = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Registration...", shadowOf(registering).getMessage());
        assertFalse(LoginActivity.registerButton.isEnabled());

        idle();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The extra defaults to -1 only when it is missing, so a match shows MainActivity got the
        // SDK's current account id.
        assertEquals(phone().getCurrentAccountId(), main.getIntExtra("acc_id", -1));
        assertFalse(registering.isShowing());
        assertTrue(LoginActivity.registerButton.isEnabled());
    }

    @Test
    public void signInWithAnEmptyFieldDoesNothing() {
        // Uses an empty password, so the click must add no account, since the id stays -1, show no
        // new dialog and start nothing.
        login("alice", "");
        Dialog loading = ShadowDialog.getLatestDialog();
        LoginActivity.registerButton.performClick();
        idle();
        assertEquals(-1, phone().getCurrentAccountId());
        // The latest dialog is still the loading one, so no registration dialog appeared.
        assertEquals(loading, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailedRegistrationShowsTheSdkError() {
        LoginActivity login = login("alice", "secret");
        LoginActivity.registerButton.performClick();
        // Calls the failure callback directly, as the SDK would, with status 403.
        login.onRegistrationFailed(phone().getCurrentAccountId(), 403, "Forbidden");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("Registration failed:\nStatus code: 403\nMessage: Forbidden",
                shadowOf(error).getMessage().toString());
        assertTrue(LoginActivity.registerButton.isEnabled());
    }

    @Test
    public void webSignUpOpensTheCarriersPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up_web_link).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://sip3.voipcarrier.example/mbilling/index.php/signup/add", page.getDataString());
    }

    @Test
    public void backOnTheMainScreenLogsOutOnlyOnYes() {
        LoginActivity login = signIn("alice", "secret");
        MainActivity main = started(MainActivity.class).get();
        long account = phone().getCurrentAccountId();

        // Sends a back key-down event straight to onKeyDown, which is expected to ask before
        // logging out.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to log out?", shadowOf(ask).getMessage().toString());
        // Choosing No keeps the main screen open and the account registered.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        assertTrue(phone().getConfig().isAccountRegistered(account));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Choosing Yes is expected to unregister under a progress dialog that closes when done,
        // finish the main screen and leave the login screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ProgressDialog unregistering = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unregistering...", shadowOf(unregistering).getMessage());
        assertFalse(phone().getConfig().isAccountRegistered(account));
        assertFalse(unregistering.isShowing());
        assertTrue(main.isFinishing());
        assertFalse(login.isFinishing());
    }
}
