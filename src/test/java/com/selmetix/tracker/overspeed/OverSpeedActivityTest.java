/*
 * Drives OverSpeedActivity under Robolectric against a local TrackingServer that listens on the
 * port of api_base_url and reads stubs/data.json. setUp starts one server shared by the tests and
 * stores the user key. Tests that need answers wait through waitFor, which polls while idling the
 * main looper so Volley's replies reach the screen. pickDate and search click labels, dialogs and
 * the button the way a user would, then read back labels, dialog bounds and list rows.
 */
package com.selmetix.tracker.overspeed;

import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmetix.tracker.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The over-speed screen as the app runs it, against the tracking server stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class OverSpeedActivityTest {
    /**
     * Static so the tests share one server; failedRequestsCloseProgressAndSaySo stops it and sets
     * it to null, and the next setUp starts a fresh one.
     */
    private static HttpServer server;

    /**
     * Runs before each test; the null check keeps a second server from trying to bind the same
     * port.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            // The port is taken from api_base_url so the app's requests land on this local server.
            server = TrackingServer.start("stubs/data.json", new URL(app.getString(R.string.api_base_url)).getPort());
        }
        // The server returns data only for the account whose key equals the key sent, so this key
        // decides which vehicles the tests see.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SP_USER_KEY", "demo-key").commit();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void opensWithWholeDayAndLoadsVehicles() {
        OverSpeedActivity activity = Robolectric.buildActivity(OverSpeedActivity.class).setup().get();
        // Expects the screen to open covering the whole day, from 00:00:00 to 23:59:59, with the
        // vehicle request's progress dialog up.
        assertEquals("00:00:00", text(activity.findViewById(R.id.txtStartTime)));
        assertEquals("23:59:59", text(activity.findViewById(R.id.txtEndTime)));
        assertEquals("Loading Vehicles", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void spinnerListsActiveVehiclesWithStatusIcons() {
        Spinner spinner = loaded().findViewById(R.id.spinner);
        List<String> names = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            names.add(text(row.findViewById(R.id.titleText)));
            icons.add(shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        // Names and icons follow stubs/data.json. Each icon is checked by the drawable resource it
        // was created from, so the order of statuses matters.
        assertEquals(Arrays.asList("Truck 1", "Van 2", "Bus 4", "Bike 5"), names);
        assertEquals(Arrays.asList(R.drawable.running, R.drawable.stopped, R.drawable.offline, R.drawable.idle), icons);
    }

    @Test
    public void searchListsChosenVehiclesRecordsAtOrAboveThresholdAndReplacesList() {
        OverSpeedActivity activity = loaded();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // DatePickerDialog months are zero-based, so month 11 is December, giving 2026-12-10; the
        // next line expects the end date to follow the start date.
        pickDate(activity, R.id.txtStartDate, 2026, 11, 10);
        assertEquals("2026-12-10", text(activity.findViewById(R.id.txtEndDate)));
        // The server filters by time only, so the threshold is applied by the app. With 80, both
        // 85 and 120 stay; with 120, only the record equal to it stays, so the bound is inclusive.
        assertEquals(Arrays.asList("85 2026-12-10 09:30:00", "120 2026-12-10 17:45:00"), search(activity, "80"));
        assertEquals(Arrays.asList("120 2026-12-10 17:45:00"), search(activity, "120"));
    }

    @Test
    public void searchNeedsStartDateAndThresholdUpTo150() {
        OverSpeedActivity activity = loaded();
        // Captured now because BaseActivity reuses one ProgressDialog, so any search would reopen
        // this same dialog; the final assert shows that no invalid input did.
        Dialog progress = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.edtText)).setText("80");
        activity.findViewById(R.id.btnWatchReplay).performClick();
        // The date check comes first: a threshold is entered but no start date has been picked
        // yet.
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        pickDate(activity, R.id.txtStartDate, 2026, 11, 10);
        ((EditText) activity.findViewById(R.id.edtText)).setText("");
        activity.findViewById(R.id.btnWatchReplay).performClick();
        assertEquals("Please enter speed", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edtText)).setText("151");
        activity.findViewById(R.id.btnWatchReplay).performClick();
        // 151 is the first value past the limit; 150 itself is not tried here.
        assertEquals("Enter speed below 150", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedRequestsCloseProgressAndSaySo() {
        OverSpeedActivity activity = loaded();
        // Stopping the server makes every later request fail; setting it to null lets the next
        // test's setUp start a new one on the same port.
        server.stop(0);
        server = null;
        pickDate(activity, R.id.txtStartDate, 2026, 11, 10);
        ((EditText) activity.findViewById(R.id.edtText)).setText("80");
        activity.findViewById(R.id.btnWatchReplay).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The error arrives asynchronously, so the test waits for the progress dialog to close
        // before checking the toast.
        waitFor(() -> !progress.isShowing());
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        // A second screen's vehicle request fails too, adding the second toast, and its progress
        // dialog must close as well.
        Robolectric.buildActivity(OverSpeedActivity.class).setup();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void datePickersAreBoundedAndTimesPadded() {
        OverSpeedActivity activity = Robolectric.buildActivity(OverSpeedActivity.class).setup().get();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = day.format(System.currentTimeMillis());
        // Only the day is compared, so the maximum date set during the day still matches today.
        assertEquals(today, day.format(pickDate(activity, R.id.txtStartDate, 2026, 11, 10).getDatePicker().getMaxDate()));
        DatePickerDialog end = pickDate(activity, R.id.txtEndDate, 2026, 11, 12);
        // The end picker's minimum is the chosen start date, 2026-12-10, and its maximum is today.
        assertEquals("2026-12-10", day.format(end.getDatePicker().getMinDate()));
        assertEquals(today, day.format(end.getDatePicker().getMaxDate()));
        assertEquals("2026-12-12", text(activity.findViewById(R.id.txtEndDate)));
        // Single-digit hours and minutes test the zero padding: 9:05 must read 09:05:00, and
        // seconds always read 00.
        int[][] times = {{9, 5}, {9, 30}, {14, 5}, {14, 30}};
        List<String> labels = new ArrayList<>();
        for (int[] time : times) {
            activity.findViewById(R.id.txtStartTime).performClick();
            TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateTime(time[0], time[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            labels.add(text(activity.findViewById(R.id.txtStartTime)));
        }
        assertEquals(Arrays.asList("09:05:00", "09:30:00", "14:05:00", "14:30:00"), labels);
    }

    @Test
    public void withoutNetworkNeitherRequestIsSent() {
        Application app = RuntimeEnvironment.getApplication();
        // No active network makes NetworkUtil.isOnline return false for both the opening request
        // and the search.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OverSpeedActivity activity = Robolectric.buildActivity(OverSpeedActivity.class).setup().get();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        pickDate(activity, R.id.txtStartDate, 2026, 11, 10);
        ((EditText) activity.findViewById(R.id.edtText)).setText("80");
        activity.findViewById(R.id.btnWatchReplay).performClick();
        // Exactly two toasts, one from opening and one from the search; the loop then checks that
        // no ProgressDialog was ever shown.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }
    }

    /** Opens the screen and waits until the vehicles have reached the spinner. */
    private OverSpeedActivity loaded() {
        OverSpeedActivity activity = Robolectric.buildActivity(OverSpeedActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner);
        // Relies on the spinner having no adapter until the vehicles answer has been handled.
        waitFor(() -> spinner.getAdapter() != null);
        return activity;
    }

    /**
     * Returns the dialog so callers can check its date bounds; month is zero-based, as in
     * DatePickerDialog.
     */
    private static DatePickerDialog pickDate(OverSpeedActivity activity, int label, int year, int month, int dayOfMonth) {
        activity.findViewById(label).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, dayOfMonth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's listener update the labels before the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Enters the threshold, presses the button and returns the rows of the list that replaces the last. */
    private static List<String> search(OverSpeedActivity activity, String threshold) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewList);
        // Each search is expected to install a new adapter, so a changed reference marks the
        // answer's arrival; if the same adapter were reused, waitFor would time out.
        RecyclerView.Adapter<?> before = list.getAdapter();
        ((EditText) activity.findViewById(R.id.edtText)).setText(threshold);
        activity.findViewById(R.id.btnWatchReplay).performClick();
        waitFor(() -> list.getAdapter() != before);
        OverSpeedAdapter adapter = (OverSpeedAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound through the adapter directly rather than read from
            // laid-out children, so every item is read whatever is on screen.
            OverSpeedAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(text(holder.txtSpeed) + " " + text(holder.txtTime));
        }
        return rows;
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, idling the main looper each pass; the
     * final assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Rethrown unchecked because waitFor declares no checked exceptions.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View view) {
        // Every view passed in is a TextView or a subclass such as EditText.
        return ((TextView) view).getText().toString();
    }
}
