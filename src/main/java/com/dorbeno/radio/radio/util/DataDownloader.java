/*
 * Downloads a JSON array of stations over HTTP on a worker thread and turns each element into a
 * Radio. The whole list goes to DBHelperLocal in one insertAllRadios call, and only after that
 * does HelperHandler stamp the update date. Control then always returns to MainActivity through
 * setContant, which is posted to the UI thread whether the download succeeded or not. download and
 * parse are pure helpers: one yields the body text and the other the list, and both pass their
 * failures up to loadRadioStations.
 */
package com.dorbeno.radio.radio.util;

import android.util.Log;

import com.dorbeno.radio.radio.R;
import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;
import com.dorbeno.radio.radio.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Fetches the station list of the app's language from the station server off the main thread,
 * stores it and sets the next update date. The activity's screen is built afterwards either way;
 * a failed download leaves the update date as it was, so the next start tries again.
 */
public class DataDownloader {
    private static final String LOG_TAG = "DataDownloader";

    private MainActivity activity;

    public DataDownloader(MainActivity activity) {
        this.activity = activity;
    }

    public void loadRadioStations() {
        // The resource is a format string that takes the database language code. AppTest formats
        // the same resource with "UA" to learn which port the test server must use.
        final String url = activity.getString(R.string.stations_url, HelperHandler.getDBLang());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Catches Exception broadly, so a network error, a malformed element or a database
                // failure still falls through to the runOnUiThread call below; the error is only
                // logged.
                try {
                    DBHelperLocal.getInstance(activity).insertAllRadios(parse(download(url)));
                    HelperHandler.setUpdateDate(activity);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "loadRadioStations " + e);
                }
                // setContant works on views, so it is posted to the UI thread instead of running
                // on this worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setContant();
                    }
                });
            }
        }).start();
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException, so parse never receives an error
            // page.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            // The \A delimiter makes next() return the whole body as one token. An empty body
            // makes next() throw NoSuchElementException, which the catch in loadRadioStations
            // absorbs.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }

    private static ArrayList<Radio> parse(String json) throws Exception {
        ArrayList<Radio> radios = new ArrayList<Radio>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // id, name and stream are required, because getInt and getString throw when the key is
            // absent and that fails the whole list. description and image fall back to empty
            // strings through optString, and every parsed station starts unfavourited.
            radios.add(new Radio(o.getInt("id"), o.getString("name"), o.getString("stream"),
                    o.optString("description"), o.optString("image"), false));
        }
        return radios;
    }
}
