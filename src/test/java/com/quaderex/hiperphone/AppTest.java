/*
 * Gives the Robolectric tests helpers that drive the app as a user would. login builds the
 * launcher's LoginActivity and fills its fields, and signIn also clicks register. started picks up
 * the activity the app last asked to start and builds it with that intent. signInToMain and
 * callScreen chain these to reach the main screen or the call screen, idling the main looper
 * between steps so posted work runs before any check.
 */
package com.quaderex.hiperphone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quaderex.hiperphone.activity.AVActivity;
import com.quaderex.hiperphone.activity.LoginActivity;
import com.quaderex.hiperphone.activity.MainActivity;

import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app from its launcher screen, with the AsyncTasks run in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void runTasksInPlace() {
        // Makes AsyncTasks run on the calling thread, so that together with idle() their results
        // are in place before a test checks them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static AbtoPhone phone() {
        return ((AbtoApplication) RuntimeEnvironment.getApplication()).getAbtoPhone();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The launcher's screen, ready, with both fields filled in. */
    protected static LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        LoginActivity.user.setText(user);
        LoginActivity.pass.setText(password);
        return login;
    }

    protected static LoginActivity signIn(String user, String password) {
        LoginActivity login = login(user, password);
        LoginActivity.registerButton.performClick();
        idle();
        return login;
    }

    /** The activity that the app started last, brought up as the system would. */
    protected static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails if the app started a different activity, and throws if it started none, since
        // intent is then null.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    protected static ActivityController<MainActivity> signInToMain(String user, String password) {
        signIn(user, password);
        return started(MainActivity.class);
    }

    /** Runs the service that MainActivity started for a call, and the call screen that it opens. */
    protected static AVActivity callScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs onStartCommand as the system would, and the service then starts the call screen
        // whose intent started() picks up.
        Robolectric.buildService(StartAVActivityService.class, intent).create().startCommand(0, 1);
        return started(AVActivity.class).get();
    }
}
