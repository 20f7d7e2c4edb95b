// Stand-in for Google's ad SDK banner view (ad services are not rebuilt): loads nothing from any
// network and shows a plain placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Shows which kind of ad was asked for and reports onAdLoaded after this call returns. */
    public void loadAd(AdRequest request) {
        setText("1".equals(request.extras.getString("npa")) ? "Non-personalized ad" : "Ad");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Empty here, while the SDK's resume restarts a paused ad.
     */
    public void resume() {
    }

    /**
     * Only forgets the listener; the SDK's destroy also frees the ad.
     */
    public void destroy() {
        adListener = null;
    }
}
