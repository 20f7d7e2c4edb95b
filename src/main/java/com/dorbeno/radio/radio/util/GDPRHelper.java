/*
 * Runs the ad consent flow for an activity showing a banner. The constructor at once requests
 * consent info for the app's ad id. When the request location is in the EEA or unknown, a
 * non-personalized status reloads the banner with the "npa" extra, a personalized status changes
 * nothing, and any other status loads and shows the consent form. The form offers personalized and
 * non-personalized ads, and offers ad-free only when a paid-version URL was given. Closing the
 * form either opens that URL or applies the non-personalized request. The context must be an
 * Activity whose layout has R.id.adView, because saveConsentStatusNP casts it and looks the view
 * up.
 */
package com.dorbeno.radio.radio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorbeno.radio.radio.R;

import java.net.MalformedURLException;
import java.net.URL;

public class GDPRHelper {
    private ConsentForm consentForm;
    private Context context;
    /**
     * True exactly when a paid-version URL was passed in; it decides whether the form offers the
     * ad-free choice.
     */
    private boolean isAdFreeAvalible;
    private String marketPaidUrl;

    public GDPRHelper(Context context, String marketPaidUrl) {
        this.context = context;
        this.isAdFreeAvalible = marketPaidUrl != null;
        this.marketPaidUrl = marketPaidUrl;
        // The request starts during construction; if the update fails, the callback does nothing
        // and the banner is left as it is.
        initConsent();
    }

    private void initConsent() {
        ConsentInformation.getInstance(this.context).requestConsentInfoUpdate(new String[]{this.context.getString(R.string.admob_id)}, new ConsentInfoUpdateListener() {
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }

            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Outside the EEA, with a known location, no consent handling happens at all.
                if (ConsentInformation.getInstance(GDPRHelper.this.context).isRequestLocationInEeaOrUnknown()) {
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        GDPRHelper.this.saveConsentStatusNP();
                    } else if (consentStatus != ConsentStatus.PERSONALIZED) {
                        GDPRHelper.this.displayConsentForm();
                    }
                }
            }
        });
    }

    private void displayConsentForm() {
        ConsentForm.Builder builder = new ConsentForm.Builder(this.context, getAppsPrivacyPolicy()).withListener(new ConsentFormListener() {
            // The form is shown only after it finishes loading. consentForm is assigned before
            // load() is called, so the field is already set when this runs.
            public void onConsentFormLoaded() {
                GDPRHelper.this.consentForm.show();
            }

            public void onConsentFormOpened() {
            }

            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                if (userPrefersAdFree) {
                    GDPRHelper.this.redirectToPaidVersion();
                } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    GDPRHelper.this.saveConsentStatusNP();
                }
            }

            public void onConsentFormError(String errorDescription) {
            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption();
        if (this.isAdFreeAvalible) {
            builder.withAdFreeOption();
        }
        this.consentForm = builder.build();
        this.consentForm.load();
    }

    /**
     * Returns null when the privacy policy string is not a valid URL, after printing the stack
     * trace.
     */
    private URL getAppsPrivacyPolicy() {
        try {
            return new URL(this.context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveConsentStatusNP() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob to serve non-personalized ads.
        extras.putString("npa", "1");
        // The banner is loaded again with that request, so the choice applies to the ads shown.
        ((AdView) ((Activity) this.context).findViewById(R.id.adView)).loadAd(
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    /**
     * Opens the paid-version URL with a VIEW intent; it is reached only from the ad-free choice,
     * which is offered only when that URL is non-null.
     */
    private void redirectToPaidVersion() {
        this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.marketPaidUrl)));
    }
}
