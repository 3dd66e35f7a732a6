/*
 * Stand-in for Google Mobile Ads (play-services-ads), an ad service that needs Play services and an
 * ad server: every request loads an ad that shows as a plain full-screen screen (AdScreen).
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    protected final List<String> keywords;
    protected final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(Builder builder) {
        keywords = builder.keywords;
        networkExtras = builder.networkExtras;
    }

    public static class Builder {
        final List<String> keywords = new ArrayList<>();
        final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
