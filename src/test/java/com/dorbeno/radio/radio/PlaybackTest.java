/*
 * Exercises playback through the screen and through the foreground notification. Taps, button
 * clicks and notification actions make MainActivity and ForegroundService exchange intents, and
 * AppTest's pump and waitFor deliver those intents to one service instance. The tests then read
 * the notification text, the broadcasts sent, the play/stop icon, the title text and the last item
 * id kept by HelperHandler. Grid positions follow the name-sorted catalogue: 0 Alpha Rock, 1 Beta
 * Jazz, 2 Delta Jazz (its stream answers 404), 3 Gamma Rock.
 */
package com.dorbeno.radio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.ui.MainActivity;
import com.dorbeno.radio.radio.util.DataHelper;
import com.dorbeno.radio.radio.util.HelperHandler;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PlaybackTest extends AppTest {

    private static void tap(MainActivity activity, int position) {
        // Passes null as the clicked view and uses the position as the row id.
        list(activity).performItemClick(null, position, position);
        pump();
    }

    private static void waitForState(MainActivity activity, int text) {
        waitFor(() -> activity.getString(text).equals(state()));
    }

    private static void press(Notification notification, int action) throws PendingIntent.CanceledException {
        // Sends the action's PendingIntent as a press on the notification button would. Index 0 is
        // previous, 1 play/stop and 2 next, as the tests below show.
        notification.actions[action].actionIntent.send();
        pump();
    }

    @Test
    public void tapOnRowPlaysStationBufferingThenPlaying() {
        MainActivity activity = start();
        tap(activity, 0);
        waitForState(activity, R.string.playing);
        waitFor(() -> !visible(activity, R.id.pbLoading));
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            // Broadcasts name their action in the "methode" extra; a buffering broadcast must come
            // before the last play broadcast.
            sent.add(intent.getStringExtra("methode"));
        }
        int buffering = sent.indexOf("action.buffering");
        assertTrue(buffering >= 0 && buffering < sent.lastIndexOf("action.play"));
        assertTrue(shows(activity.findViewById(R.id.btnPlayStop), R.drawable.bg_stop));
        assertTrue(text(activity, R.id.tvCurrentTitle).startsWith("Alpha Rock"));
        // Only the playing row shows its current-item marker.
        assertEquals(View.VISIBLE, list(activity).getChildAt(0).findViewById(R.id.viewCurrentItem).getVisibility());
        assertEquals(View.GONE, list(activity).getChildAt(1).findViewById(R.id.viewCurrentItem).getVisibility());
    }

    @Test
    public void playStopButtonStartsAndStopsPlaybackAndService() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnPlayStop).performClick();
        waitForState(activity, R.string.playing);
        assertTrue(shows(activity.findViewById(R.id.btnPlayStop), R.drawable.bg_stop));

        activity.findViewById(R.id.btnPlayStop).performClick();
        pump();
        // Stopping ends the service: pump sees that it stopped itself and clears the service
        // field.
        assertNull(service);
        assertTrue(shows(activity.findViewById(R.id.btnPlayStop), R.drawable.bg_play));
    }

    @Test
    public void nextAndPreviousWrapFromScreenAndNotification() throws Exception {
        MainActivity activity = start();
        // Position 3 is Gamma Rock, id 3, the last row. Next wraps to Alpha Rock, id 1, and
        // previous wraps back to id 3.
        tap(activity, 3);
        activity.findViewById(R.id.btnNext).performClick();
        pump();
        assertEquals(1, HelperHandler.getLastItemId(app()));
        assertTrue(text(activity, R.id.tvCurrentTitle).startsWith("Alpha Rock"));
        activity.findViewById(R.id.btnPrev).performClick();
        pump();
        assertEquals(3, HelperHandler.getLastItemId(app()));

        // Notification action 2 (next) and action 0 (previous) wrap the same way as the buttons.
        press(notification(), 2);
        assertEquals(1, HelperHandler.getLastItemId(app()));
        press(notification(), 0);
        assertEquals(3, HelperHandler.getLastItemId(app()));
    }

    @Test
    public void streamTitleShowsBesideStationName() {
        MainActivity activity = start();
        tap(activity, 0);
        // The title becomes the station name followed by the stream's title in parentheses.
        waitFor(() -> text(activity, R.id.tvCurrentTitle).matches("Alpha Rock \\(.+\\)"));
    }

    @Test
    public void notificationShowsStationAndStateWithActionsThatReachService() throws Exception {
        MainActivity activity = start();
        tap(activity, 1);
        waitForState(activity, R.string.playing);
        Notification notification = notification();
        assertEquals("Beta Jazz", notification.extras.getString(Notification.EXTRA_TITLE));
        // There are three actions, and pressing index 1 stops playback and ends the service.
        assertEquals(3, notification.actions.length);

        press(notification, 1);
        assertNull(service);
        assertTrue(shows(activity.findViewById(R.id.btnPlayStop), R.drawable.bg_play));
    }

    @Test
    public void streamErrorShowsErrorTextAndPlayIcon() {
        MainActivity activity = start();
        // Position 2 is Delta Jazz, whose stream answers 404.
        tap(activity, 2);
        waitFor(() -> visible(activity, R.id.tvError));
        assertTrue(shows(activity.findViewById(R.id.btnPlayStop), R.drawable.bg_play));
        assertEquals(activity.getString(R.string.error_cannot_play), state());
    }

    private static void headset(int state) {
        // A state of 1 means plugged and 0 unplugged. The broadcast is sticky, so a receiver
        // registered later still gets the last state.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        pump();
    }

    @Test
    public void unpluggingHeadsetStopsAndPluggingRestarts() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnPlayStop).performClick();
        waitForState(activity, R.string.playing);
        // Plugging and then unplugging gives an unplug event while playing; the unplug stops
        // playback and shows the cannot-play state.
        headset(1);
        headset(0);
        assertEquals(activity.getString(R.string.error_cannot_play), state());
        assertTrue(shows(activity.findViewById(R.id.btnPlayStop), R.drawable.bg_play));

        // Plugging back in restarts playback without a tap.
        headset(1);
        waitForState(activity, R.string.playing);
        assertTrue(shows(activity.findViewById(R.id.btnPlayStop), R.drawable.bg_stop));
    }

    @Test
    public void resumeShowsServiceState() {
        MainActivity activity = start();
        assertTrue(shows(activity.findViewById(R.id.btnPlayStop), R.drawable.bg_play));
        tap(activity, 0);
        waitForState(activity, R.string.playing);
        // A fresh activity takes the stop icon from the running service's state.
        assertTrue(shows(start().findViewById(R.id.btnPlayStop), R.drawable.bg_stop));

        tap(activity, 2);
        waitFor(() -> visible(activity, R.id.tvError));
        // The error state is also shown by a newly started activity.
        assertTrue(visible(start(), R.id.tvError));
    }

    @Test
    public void nextAndPreviousStepThroughTheListAndFallBackToTheFirst() {
        MainActivity activity = start();
        List<Radio> radios = DataHelper.getRadioList(activity, "");
        HelperHandler.setLastItemId(activity, radios.get(1).getId());
        assertEquals(radios.get(2), DataHelper.getNextItem(activity));
        assertEquals(radios.get(0), DataHelper.getPreviousItem(activity));
        // Id 99 matches no station, so both next and previous fall back to the first.
        HelperHandler.setLastItemId(activity, 99);
        assertEquals(radios.get(0), DataHelper.getNextItem(activity));
        assertEquals(radios.get(0), DataHelper.getPreviousItem(activity));
    }

    @Test
    public void nextAndPreviousWithNoStationsShowAnError() throws Exception {
        // An empty catalogue leaves no stations. Next shows an error, and previous leaves the last
        // item id at 0.
        Files.write(new File(data, "UA.json").toPath(), "[]".getBytes("UTF-8"));
        MainActivity activity = start();
        activity.findViewById(R.id.btnNext).performClick();
        waitFor(() -> visible(activity, R.id.tvError));
        activity.findViewById(R.id.btnPrev).performClick();
        pump();
        assertEquals(0, HelperHandler.getLastItemId(app()));
    }
}
