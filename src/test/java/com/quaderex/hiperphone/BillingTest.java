/*
 * Tests sign-up, buy-credit and callback against a BillingServer started on port 80 for the whole
 * class, which the app reaches over HTTP. The helpers open the sign-up form from a fresh login
 * screen, fill and send it, sign in from the login screen a sign-up opens, and switch the main
 * screen's pager to a tab found by title. Signed-up emails stay in the server between tests, so
 * each test uses its own email.
 */
package com.quaderex.hiperphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import billing.BillingServer;
import com.quaderex.hiperphone.activity.LoginActivity;
import com.quaderex.hiperphone.activity.MainActivity;
import com.quaderex.hiperphone.activity.RegisterActivity;
import com.quaderex.hiperphone.adapter.MainPagerAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTest {

    private static HttpServer billing;

    @BeforeClass
    public static void startBilling() throws Exception {
        // If port 80 cannot be bound, start throws and every test in the class fails.
        billing = BillingServer.start(80);
    }

    @AfterClass
    public static void stopBilling() {
        billing.stop(0);
    }

    private static RegisterActivity signUpForm() {
        // Uses a new login screen each time, whose sign-up link is expected to start
        // RegisterActivity.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.sign_up_link).performClick();
        return started(RegisterActivity.class).get();
    }

    private static void fill(RegisterActivity form, String name, String email) {
        ((TextView) form.findViewById(R.id.signup_name)).setText(name);
        ((TextView) form.findViewById(R.id.signup_email)).setText(email);
        ((TextView) form.findViewById(R.id.signup_city)).setText("Recife");
        ((TextView) form.findViewById(R.id.signup_phone)).setText("5581999990000");
        // Sends the form and idles, so the request and its toast are done before the caller
        // checks.
        form.findViewById(R.id.btnSendSignUpform).performClick();
        idle();
    }

    /** Signs in on the login screen that a successful sign-up opened, and returns the main screen. */
    private static MainActivity signInAfterSignUp() {
        // A successful sign-up is expected to start LoginActivity, and the first test checks that
        // it shows the new user name.
        started(LoginActivity.class);
        LoginActivity.registerButton.performClick();
        idle();
        return started(MainActivity.class).get();
    }

    /** The server's tab with this title, shown. */
    private static View tab(MainActivity main, String title) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        MainPagerAdapter tabs = (MainPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            // Titles must match exactly, or the loop ends in "no tab".
            if (tabs.getPageTitle(i).equals(title)) {
                pager.setCurrentItem(i);
                idle();
                // The view is read after idling, so the pager has created the fragment's view.
                return tabs.getItem(i).getView();
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static String send(View tab, int button, int result) {
        tab.findViewById(button).performClick();
        idle();
        // After each send, whether it succeeded or failed, the button must be enabled again.
        assertTrue(tab.findViewById(button).isEnabled());
        return ((TextView) tab.findViewById(result)).getText().toString();
    }

    @Test
    public void signUpFillsTheLoginScreenWithTheNewAccount() throws Exception {
        RegisterActivity form = signUpForm();
        fill(form, "Ann", "ann@example.com");
        // A three-letter name is refused with the minimum-length message, then an email the app
        // takes as invalid, and neither leaves the button disabled.
        assertEquals(form.getString(R.string.minimal_4_char), ShadowToast.getTextOfLatestToast());
        fill(form, "Annie", "ann@example");
        assertEquals(form.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.btnSendSignUpform).isEnabled());
        // With the server stopped, the send cannot connect, and the app is expected to toast the
        // exception message.
        billing.stop(0);
        fill(form, "Annie", "ann@example.com");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        // The restart makes a new BillingServer, so its records start empty.
        billing = BillingServer.start(80);

        fill(form, "Annie", "ann@example.com");
        // The sign-up is expected to leave the new account as the SDK's current one, and its toast
        // to name that user.
        String user = phone().getConfig().getAccountUserName(phone().getCurrentAccountId());
        assertTrue(ShadowToast.showedToast("Your user name is:" + user));
        signInAfterSignUp();
        assertEquals(user, LoginActivity.user.getText().toString());
    }

    @Test
    public void theSameEmailAgainShowsTheServersError() {
        fill(signUpForm(), "Annie", "twice@example.com");
        RegisterActivity form = signUpForm();
        fill(form, "Annie", "twice@example.com");
        // The server's error text comes back word for word in a toast.
        assertEquals("Error: twice@example.com has already signed up", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.btnSendSignUpform).isEnabled());
        form.findViewById(R.id.btnLinkToLoginScreen).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void buyCreditOpensThePaymentPage() {
        MainActivity main = signInToMain("alice", "secret").get();
        // Five tabs here against three in MainScreenTest, because this class has the billing
        // server running.
        assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        View buy = tab(main, "Comprar Crédito");
        ((TextView) buy.findViewById(R.id.amount)).setText("abc");
        // A non-numeric amount shows only the waiting text and opens no page.
        assertEquals("Wait ...", send(buy, R.id.main_buycredit_button, R.id.error_buycredit));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((TextView) buy.findViewById(R.id.amount)).setText("25");
        send(buy, R.id.main_buycredit_button, R.id.error_buycredit);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The l parameter holds the user, a hex string and the amount, joined by bars encoded as
        // %7C.
        assertEquals("http://sip3.voipcarrier.example/mbilling/index.php/buyCredit/method/"
                + "?l=alice%7C5EBE2294ECD0E0F08EAB7690D2A6EE69%7C25", page.getDataString());
    }

    @Test
    public void callbackIsPlacedForAnAccountThatSignedUp() {
        fill(signUpForm(), "Carla", "carla@example.com");
        MainActivity main = signInAfterSignUp();
        View callback = tab(main, "Callback");
        ((TextView) callback.findViewById(R.id.your_number)).setText("5511999990000");
        ((TextView) callback.findViewById(R.id.destination)).setText("5511888880000");
        // The server echoes the two numbers in order: the caller's number first, then the
        // destination.
        assertEquals("Callback placed: calling 5511999990000, then connecting 5511888880000",
                send(callback, R.id.main_callback_button, R.id.error_callback));

        // Signing in again with a wrong password makes the same tab send credentials that the
        // server rejects.
        signIn(LoginActivity.user.getText().toString(), "wrong");
        assertEquals("Error: wrong user or password", send(callback, R.id.main_callback_button, R.id.error_callback));
    }
}
