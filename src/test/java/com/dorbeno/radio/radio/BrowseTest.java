/*
 * Checks how the station list is narrowed and what is remembered across starts. Each test acts on
 * MainActivity's views (spinner, search, star button, seek bar, rate dialog) or calls
 * DBHelperLocal directly, then reads back the grid's names, the database or stored preferences. A
 * second start() within one test acts as a relaunch on the same database and preferences, so the
 * assertions after it show what was kept.
 */
package com.dorbeno.radio.radio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;
import com.dorbeno.radio.radio.ui.MainActivity;
import com.dorbeno.radio.radio.util.HelperHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class BrowseTest extends AppTest {

    /**
     * Menu items are taken by position: 0 is the search item and 1 the favourites filter.
     */
    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void categoryFiltersTheListAndIsRemembered() {
        MainActivity activity = start();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_toolbar);
        // Categories come sorted after All. The list is sorted by name, not by id: Delta Jazz (id
        // 4) comes before Gamma Rock (id 3).
        assertEquals(asList("All", "Jazz", "Rock"), asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1), spinner.getItemAtPosition(2)));
        assertEquals(asList("Alpha Rock", "Beta Jazz", "Delta Jazz", "Gamma Rock"), names(activity));

        // Position 2 is Rock. pump lets the selection listener run before the names are read.
        spinner.setSelection(2);
        pump();
        assertEquals(asList("Alpha Rock", "Gamma Rock"), names(activity));

        // A fresh activity shows the remembered Rock category without a new selection.
        activity = start();
        assertEquals("Rock", ((Spinner) activity.findViewById(R.id.spinner_toolbar)).getSelectedItem());
        assertEquals(asList("Alpha Rock", "Gamma Rock"), names(activity));
    }

    @Test
    public void searchFiltersByNameAndCollapsingShowsAll() {
        MainActivity activity = start();
        MenuItem search = menu(activity).getItem(0);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("lta", false);
        assertEquals(asList("Delta Jazz"), names(activity));

        // Collapsing the search clears the filter and brings back all four stations.
        search.collapseActionView();
        assertEquals(4, names(activity).size());
    }

    @Test
    public void starStoresFavouriteAndToolbarButtonShowsOnlyFavourites() {
        MainActivity activity = start();
        // Position 1 of the name-sorted list is Beta Jazz. getView builds that row directly, so
        // its star can be clicked without a layout pass.
        list(activity).getAdapter().getView(1, null, list(activity)).findViewById(R.id.btnAddFav).performClick();
        // With All and an empty search, getAllRadios(category, search, favouritesOnly) returns
        // every favourite.
        assertEquals("Beta Jazz", DBHelperLocal.getInstance(activity).getAllRadios("All", "", true).get(0).getName());

        MenuItem favourites = menu(activity).getItem(1);
        assertTrue(activity.onOptionsItemSelected(favourites));
        assertEquals(asList("Beta Jazz"), names(activity));

        // The favourites-only view is kept across a new start.
        assertEquals(asList("Beta Jazz"), names(start()));
    }

    @Test
    public void volumeBarSetsAndFollowsMusicVolume() {
        // Calls setup directly instead of start because the test needs the controller to destroy
        // the activity at the end.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.skVolume);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Sets the volume outside the bar and then notifies the volume_music settings URI itself.
        // The bar follows only after that notification.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        pump();
        assertEquals(5, bar.getProgress());

        screen.pause().stop().destroy();
        // After destroy, no observer remains under the system settings URI, so whatever the
        // activity registered was removed.
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    private static AlertDialog rateDialog() {
        AlertDialog rate = null;
        // The consent form is a platform AlertDialog, so this support-library check picks out only
        // the rate prompt. If several are shown, the last one wins, and the result is null when
        // none was shown.
        for (Object dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                rate = (AlertDialog) dialog;
            }
        }
        return rate;
    }

    @Test
    public void ratePromptAfterIntervalOpensStoreOrAsksAgainNextDay() {
        start();
        // The stored interval has not passed yet, so the first start shows no prompt.
        assertNull(rateDialog());

        // An interval of 0 puts the due time in the past, so the next start shows the prompt.
        HelperHandler.setInterval(app(), 0L);
        start();
        rateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        pump();
        // The neutral button postpones by one day: the interval becomes the current time in
        // seconds plus 86400, with 60 seconds of slack.
        assertEquals(System.currentTimeMillis() / 1000 + 24 * 60 * 60, HelperHandler.getInterval(app()), 60);

        HelperHandler.setInterval(app(), 0L);
        MainActivity activity = start();
        rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dorbeno.radio.radio", market.getDataString());
        // Clearing the shown dialogs ensures the final null check sees only dialogs from the last
        // start. After the store was opened, no prompt comes back even with an interval of 0
        // seconds.
        ShadowDialog.reset();
        start();
        assertNull(rateDialog());
    }

    @Test
    public void getAllRadiosFiltersByCategorySearchAndFavourites() {
        DBHelperLocal db = DBHelperLocal.getInstance(app());
        // The stations are inserted out of name order to show that results are sorted by name:
        // Beta has id 1 yet comes after Alpha.
        db.insertAllRadios(asList(new Radio(1, "Beta", "s1", "Rock", "", false),
                new Radio(2, "Alpha", "s2", "Rock", "", false),
                new Radio(3, "Gamma", "s3", "Jazz", "", false)));
        db.setFavorited(new Radio(1, "Beta", "s1", "Rock", "", true));

        assertEquals(asList("Alpha", "Beta"), names(db.getAllRadios("Rock", "", false)));
        assertEquals(asList("Alpha"), names(db.getAllRadios("All", "ph", false)));
        assertEquals(asList("Beta"), names(db.getAllRadios("All", "", true)));
        // The filters combine: Jazz has no favourite, so the result is empty.
        assertEquals(asList(), names(db.getAllRadios("Jazz", "", true)));
    }

    private static List<String> names(List<Radio> radios) {
        List<String> names = new ArrayList<>();
        for (Radio radio : radios) {
            names.add(radio.getName());
        }
        return names;
    }
}
