/*
 * Checks when the catalogue is downloaded and when it is read from the database, and how a second
 * insertAllRadios merges with stored rows and favourites. The download test runs through
 * MainActivity and the local server, and the merge test calls DBHelperLocal directly.
 */
package com.dorbeno.radio.radio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;
import com.dorbeno.radio.radio.util.HelperHandler;

import org.junit.Test;

import java.util.List;

public class CatalogueTest extends AppTest {

    @Test
    public void firstStartDownloadsLaterStartsUseTheDatabaseAndAFailedDownloadShowsStored() throws Exception {
        assertEquals(asList("Alpha Rock", "Beta Jazz", "Delta Jazz", "Gamma Rock"), names(start()));
        // A successful download sets the next update more than 49 days ahead, counted in seconds
        // since the epoch.
        assertTrue(HelperHandler.getUpdateDate(app()) > System.currentTimeMillis() / 1000 + 49 * 24 * 60 * 60);

        // The server now offers a fifth station, but the update date is still in the future, so
        // the next start reads the database and four stations remain.
        writeStations(station(5, "Echo Pop", base + "/stream/echo", "Pop"));
        assertEquals(4, names(start()).size());

        // Setting updateDate to 1 makes the next start due for a download. Stopping the server
        // makes that download fail, so the stored four are shown and the date stays 1.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("updateDate", 1L).commit();
        server.stop(0);
        assertEquals(4, names(start()).size());
        assertEquals(1L, HelperHandler.getUpdateDate(app()));
    }

    @Test
    public void refreshUpdatesChangedNameOrStreamAndKeepsFavourites() {
        DBHelperLocal db = DBHelperLocal.getInstance(app());
        db.insertAllRadios(asList(new Radio(1, "Alpha", "s1", "Rock", "", false),
                new Radio(2, "Beta", "s2", "Jazz", "", false)));
        db.setFavorited(new Radio(1, "Alpha", "s1", "Rock", "", true));

        // Rows are matched by id: id 1 gets stream s1b but keeps its favourite flag, id 2 is
        // renamed Bravo, and id 3 is added.
        db.insertAllRadios(asList(new Radio(1, "Alpha", "s1b", "Rock", "", false),
                new Radio(2, "Bravo", "s2", "Jazz", "", false),
                new Radio(3, "Gamma", "s3", "Pop", "", false)));
        List<Radio> radios = db.getAllRadios("All", "", false);
        assertEquals(3, radios.size());
        assertEquals("s1b", radios.get(0).getStream());
        assertTrue(radios.get(0).isFavorited());
        assertEquals("Bravo", radios.get(1).getName());
    }
}
