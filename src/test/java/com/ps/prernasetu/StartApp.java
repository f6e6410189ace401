/*
 * Runs the real launcher activity against the local server and prints every visible, non-empty
 * text in its window, as a smoke check that the dashboard loads.
 */
package com.ps.prernasetu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ps.prernasetu.activity.HomeActivityPlanning;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start (README: mvn -q test -Dtest=StartApp): the stand-in server, then the launcher activity
 * under Robolectric, printing the texts the home screen shows once the dashboard has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launcherShowsTheDashboard() throws Exception {
        StandIn.start();
        // a device has an ANDROID_ID, which the dashboard sends when logged out; Robolectric leaves it unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-start");
        // setup() takes the activity through create, start, resume and visible, which is what
        // sends the dashboard's requests.
        ActivityController<HomeActivityPlanning> controller = Robolectric.buildActivity(HomeActivityPlanning.class).setup();
        HomeActivityPlanning home = controller.get();
        // Each poll also advances the main looper's clock by 20 ms so delayed posts and layout
        // run. The dashboard counts as loaded once rc_six_two has laid out at least one row.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return ((RecyclerView) home.findViewById(R.id.rc_six_two)).getChildCount() > 0;
        });
        StringBuilder shown = new StringBuilder();
        print(home.getWindow().getDecorView(), shown);
        System.out.println("Home screen shows:\n" + shown);
        // The collected text doubles as the failure message, so an empty screen fails with nothing
        // printed.
        assertTrue(shown.toString(), shown.length() > 0);
        controller.destroy();
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree.
     * Each TextView with text adds an indented line; a Button's label counts too, since Button
     * extends TextView.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
