package com.dorbeno.radio.radio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConsentAdTest extends AppTest {

    @Test
    public void firstStartShowsConsentFormAndTheChoiceIsKept() {
        start();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump();

        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adViewShowsOnceLoaded() {
        assertTrue(visible(start(), R.id.adView));
    }
}
