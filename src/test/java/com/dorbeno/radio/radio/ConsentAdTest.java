/*
 * Checks the consent dialog on a first start and what the ad view shows. The dialog's negative
 * button selects non-personalised ads, and the choice is stored for later starts.
 */
package com.dorbeno.radio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorbeno.radio.radio.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConsentAdTest extends AppTest {

    @Test
    public void firstStartShowsConsentFormAndTheChoiceIsKept() {
        MainActivity activity = start();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump();
        // The ad view's text reflects the consent that was chosen.
        assertEquals("Non-personalized ad", text(activity, R.id.adView));

        ShadowDialog.reset();
        MainActivity again = start();
        // A stored choice skips the form on the next start, and the ad view keeps the same kind of
        // ad.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Non-personalized ad", text(again, R.id.adView));
    }

    @Test
    public void adViewShowsOnceLoaded() {
        assertTrue(visible(start(), R.id.adView));
    }
}
