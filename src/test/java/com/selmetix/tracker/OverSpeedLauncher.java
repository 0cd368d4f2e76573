package com.selmetix.tracker;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmetix.tracker.overspeed.OverSpeedActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import server.TrackingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on this machine, not a test: the tracking server stand-in from stubs/, then
 * OverSpeedActivity under Robolectric, its host here, signed in with -Dkey. It prints what the
 * screen shows once the vehicles have arrived. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class OverSpeedLauncher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = TrackingServer.start(System.getProperty("data", "stubs/data.json"), new URL(app.getString(R.string.api_base_url)).getPort());
        // The app's sign-in stores the user's key here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SP_USER_KEY", System.getProperty("key", "")).commit();
        OverSpeedActivity activity = Robolectric.buildActivity(OverSpeedActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner);
        for (int i = 0; i < 200 && spinner.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Start time: " + ((TextView) activity.findViewById(R.id.txtStartTime)).getText());
        System.out.println("End time: " + ((TextView) activity.findViewById(R.id.txtEndTime)).getText());
        for (int i = 0; i < spinner.getCount(); i++) {
            TextView title = spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.titleText);
            System.out.println("Vehicle: " + title.getText());
        }
        server.stop(0);
    }
}
