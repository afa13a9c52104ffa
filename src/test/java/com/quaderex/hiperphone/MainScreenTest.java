/*
 * Signs in to the main screen over a phone book and call log held in memory, then tests the three
 * tabs and the call screen. Before each test, two rows go into each of two tables named after the
 * contacts and call-log authorities, and PhoneProvider serves both, so the fragments query them as
 * on a device. Placed calls show up as lines under the AbtoPhone log tag, and callScreen() then
 * runs the service that opens the call screen.
 */
package com.quaderex.hiperphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderex.hiperphone.activity.AVActivity;
import com.quaderex.hiperphone.activity.LoginActivity;
import com.quaderex.hiperphone.activity.MainActivity;
import com.quaderex.hiperphone.adapter.MainPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The billing stand-in is down here: the server's tabs stay away. */
public class MainScreenTest extends AppTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void signInWithAPhoneBook() {
        // create(null) gives an in-memory database, and each test builds its own before replacing
        // PhoneProvider.rows.
        SQLiteDatabase rows = SQLiteDatabase.create(null);
        // The column names equal Phone.DISPLAY_NAME and Phone.NUMBER, "display_name" and "data1",
        // so the app's projection works unchanged.
        rows.execSQL("CREATE TABLE [" + ContactsContract.AUTHORITY + "] (display_name, data1)");
        rows.execSQL("INSERT INTO [" + ContactsContract.AUTHORITY + "] VALUES (?, ?), (?, ?)",
                new Object[] { "Bob", "555-0102", "Ann", "555-0101" });
        rows.execSQL("CREATE TABLE [" + CallLog.AUTHORITY + "] (number, type, date)");
        rows.execSQL("INSERT INTO [" + CallLog.AUTHORITY + "] VALUES (?, ?, ?), (?, ?, ?)",
                new Object[] { "300", CallLog.Calls.OUTGOING_TYPE, 1000, "400", CallLog.Calls.MISSED_TYPE, 2000 });
        PhoneProvider.rows = rows;
        // The same provider class serves both authorities, choosing the table by the URI's
        // authority.
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);

        controller = signInToMain("alice", "secret");
        main = controller.get();
        pager = (ViewPager) main.findViewById(R.id.pager);
    }

    private ListView list(int tab) {
        // Only indexes 0 and 2, history and contacts, hold list fragments, since the Phone tab is
        // the DialerFragment.
        return ((ListFragment) ((MainPagerAdapter) pager.getAdapter()).getItem(tab)).getListView();
    }

    private void press(String key) {
        // Finds the keys as sibling buttons of the number field, matched by label; a label no
        // button has clicks nothing.
        ViewGroup pad = (ViewGroup) main.findViewById(R.id.dial_number).getParent();
        for (int i = 0; i < pad.getChildCount(); i++) {
            View child = pad.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(key)) {
                child.performClick();
            }
        }
    }

    @Test
    public void tabsShowPhoneBetweenHistoryAndContacts() {
        assertEquals(3, pager.getAdapter().getCount());
        // The Phone tab, at index 1, is the one shown first.
        assertEquals(1, pager.getCurrentItem());
        PagerTitleStrip strip = (PagerTitleStrip) pager.getChildAt(0);
        assertEquals("Histórico", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Phone", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Contatos", ((TextView) strip.getChildAt(2)).getText().toString());

        pager.setCurrentItem(2);
        // Leaving the dial pad is expected to hide the soft keyboard, and returning to switch to
        // pan mode.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN, main.getWindow().getAttributes().softInputMode);
        pager.setCurrentItem(1);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, main.getWindow().getAttributes().softInputMode);
    }

    @Test
    public void theDialerCallsTheNumberTyped() {
        press("Call");
        // Pressing Call with an empty field starts no call service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Typing 1, 0 and 0 gives "100", Del leaves "10", and the last 1 makes "101".
        for (String key : new String[] { "1", "0", "0", "Del", "1" }) {
            press(key);
        }
        assertEquals("101", text(main, R.id.dial_number));
        press("Call");
        // The check reads index 0, so no earlier AbtoPhone log line may exist in this test.
        assertTrue(ShadowLog.getLogsForTag("AbtoPhone").get(0).msg.startsWith("startCall 101 "));
        AVActivity screen = callScreen();
        assertEquals("101", screen.getIntent().getStringExtra("remote_contact"));
        // call_id must be the SDK's active call.
        assertEquals(phone().getActiveCallId(), screen.getIntent().getIntExtra("call_id", 0));
        assertEquals("101", text(screen, R.id.call_name));
        assertEquals("Calling", text(screen, R.id.call_state));
        assertEquals(View.GONE, screen.findViewById(R.id.answer_button).getVisibility());
    }

    @Test
    public void theCallScreenReopensOnlyWhileACallIsActive() {
        main.startAudioCall("101");
        AVActivity screen = callScreen();
        // While a call is active, pausing and resuming the main screen is expected to start the
        // call service again for the same number.
        controller.pause().resume();
        assertEquals("101", callScreen().getIntent().getStringExtra("remote_contact"));

        // Hanging up ends the call, so the active id is -1, and finishes the screen; after that a
        // resume starts no service.
        screen.findViewById(R.id.hangup_button).performClick();
        assertEquals(-1, phone().getActiveCallId());
        assertTrue(screen.isFinishing());
        controller.pause().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void anIncomingCallCanBeAnsweredAndHungUp() {
        // Makes the SDK report an incoming call, and the screen is expected to show only 200, the
        // user part of the SIP URI.
        phone().receiveCall("sip:200@" + LoginActivity.SIP_DOMAIN);
        idle();
        AVActivity screen = callScreen();
        assertEquals("200", text(screen, R.id.call_name));
        assertEquals("Incoming call", text(screen, R.id.call_state));
        assertNotEquals(-1, phone().getActiveCallId());
        assertEquals(phone().getActiveCallId(), screen.getIntent().getIntExtra("call_id", 0));

        screen.findViewById(R.id.answer_button).performClick();
        // Answering logs the active call's id.
        assertEquals("answerCall " + phone().getActiveCallId(), ShadowLog.getLogsForTag("AbtoPhone").get(0).msg);
        screen.findViewById(R.id.hangup_button).performClick();
        assertEquals(-1, phone().getActiveCallId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVideoCallIsPlacedAndTheCallScreenIsToldSo() {
        // A video call should reach the call screen with the video extra set to true.
        main.startVideoCall("102");
        assertTrue(ShadowLog.getLogsForTag("AbtoPhone").get(0).msg.startsWith("startVideoCall 102 "));
        Intent call = callScreen().getIntent();
        assertTrue(call.getBooleanExtra("video", false));
        assertEquals(phone().getActiveCallId(), call.getIntExtra("call_id", 0));
    }

    @Test
    public void contactsShowByNameAndATapCallsTheNumber() {
        ListView contacts = list(2);
        assertEquals(2, contacts.getAdapter().getCount());
        // Item 0 is Ann although Bob was inserted first, because of the sort on display name, and
        // it shows through Contact.toString.
        assertEquals("Ann\n555-0101", contacts.getAdapter().getItem(0).toString());
        // The fragment has also handed the same list to MainActivity.
        assertEquals(2, main.getContacts().size());
        // Clicks position 1, which is Bob, so the call goes to 555-0102.
        contacts.performItemClick(null, 1, 1);
        assertEquals("555-0102", callScreen().getIntent().getStringExtra("remote_contact"));
    }

    @Test
    public void historyShowsTheNewestCallFirstAndATapCallsTheNumber() {
        ListView history = list(0);
        // Newest first: 400, dated 2000 and missed, sits above 300, dated 1000 and outgoing.
        assertEquals("400\nmissed", history.getAdapter().getItem(0));
        assertEquals("300\noutgoing", history.getAdapter().getItem(1));
        // Position 1 selects 300 from numbers, which stays in step with the rows shown.
        history.performItemClick(null, 1, 1);
        assertEquals("300", callScreen().getIntent().getStringExtra("remote_contact"));
    }
}
