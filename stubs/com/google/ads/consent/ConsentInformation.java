// Stand-in for Google's consent SDK (ad services are not rebuilt): with no consent server to ask,
// the location is unknown and the status is the one stored on this device (UNKNOWN until chosen).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * The publisher IDs are ignored here, unlike the SDK, which sends them to its consent server.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = ConsentStatus.valueOf(
                preferences.getString("status", ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("status", status.name()).apply();
    }
}
