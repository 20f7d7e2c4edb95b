/*
 * A manual run rather than an assertion test. It uses AppTest's static helpers without extending
 * AppTest, so there is no @Before: the database singleton is not reset, and a station server must
 * already be listening on the stations_url port. It prints the consent state, the title, the
 * categories and the list. It then plays the first station, waits for a stream title, and steps
 * through next, previous and play/stop, printing the state after each.
 */
package com.dorbeno.radio.radio;

import static com.dorbeno.radio.radio.AppTest.*;

import android.app.Dialog;
import android.widget.Spinner;

import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: MainActivity run as the launcher runs it, against the station server of stubs/ that
 * is already running. Prints what the screen shows, then plays the first station, waits for its
 * stream titles, and goes to the next and previous station and stops.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        MainActivity activity = start();
        // Waits for the ad to load so the printout reflects the finished screen.
        waitFor(() -> visible(activity, R.id.adView));
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("Consent form shown: " + (consent != null && consent.isShowing()));
        System.out.println("Ad view visible: " + visible(activity, R.id.adView));
        System.out.println("Title: " + text(activity, R.id.tvCurrentTitle));
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_toolbar);
        StringBuilder categories = new StringBuilder("Categories:");
        for (int i = 0; i < spinner.getCount(); i++) {
            // Marks the remembered category with "(chosen)".
            categories.append(' ').append(spinner.getItemAtPosition(i)).append(i == spinner.getSelectedItemPosition() ? " (chosen)" : "");
        }
        System.out.println(categories);
        for (int i = 0; i < list(activity).getCount(); i++) {
            Radio radio = (Radio) list(activity).getItemAtPosition(i);
            System.out.println("  " + radio.getName() + " | " + radio.getDescription() + " | " + (radio.isFavorited() ? "*" : "-"));
        }
        // With no stations there is nothing to play, so the run ends after printing.
        if (list(activity).getCount() == 0) {
            return;
        }
        list(activity).performItemClick(null, 0, 0);
        waitFor(() -> activity.getString(R.string.playing).equals(state()));
        System.out.println("Tapped the first station: " + state() + ": " + text(activity, R.id.tvCurrentTitle));
        String title = text(activity, R.id.tvCurrentTitle);
        // Waits until the stream's title replaces the station-only title. This times out after ten
        // seconds if the stream sends none.
        waitFor(() -> !text(activity, R.id.tvCurrentTitle).equals(title));
        System.out.println("Stream title: " + text(activity, R.id.tvCurrentTitle));
        String[] buttons = {"Next", "Previous", "Play/Stop"};
        int[] ids = {R.id.btnNext, R.id.btnPrev, R.id.btnPlayStop};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // Waits past buffering, so the printed state is playing, an error, or null when the
            // service has stopped.
            waitFor(() -> !activity.getString(R.string.buffering).equals(state()));
            System.out.println(buttons[i] + ": " + (state() == null ? "stopped" : state()) + ": " + text(activity, R.id.tvCurrentTitle));
        }
    }
}
