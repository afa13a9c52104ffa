// Stand-in for the phone's launcher, under Robolectric (this app's host here): with the billing
// stand-in up, it opens the manifest's MAIN/LAUNCHER activity with the manifest's application,
// as a tap on the app's icon does, and prints which activity shows.
// Run: mvn -q test -Dtest=Launcher
package launcher;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import billing.BillingServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        HttpServer billing = BillingServer.start(80);
        try {
            Application application = RuntimeEnvironment.getApplication();
            Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Class<? extends Activity> launcherActivity =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(launcherActivity, launch).setup().get();
            shadowOf(getMainLooper()).idle();
            System.out.println("Application: " + application.getClass().getName());
            System.out.println("Showing: " + shown.getClass().getName());
        } finally {
            billing.stop(0);
        }
    }
}
