// Stand-in for Google's ad SDK request (ad services are not rebuilt): it only carries the network
// extras, such as "npa" for non-personalized ads.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        /**
         * adapterClass is ignored here; the SDK keeps extras per adapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            this.extras.putAll(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
