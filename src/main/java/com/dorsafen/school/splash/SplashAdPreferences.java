/*
 * Names the preference keys shared by the JS bridge and the native splash code, and opens the
 * private react-native preferences file that holds them.
 */
package com.dorsafen.school.splash;

import android.content.Context;
import android.content.SharedPreferences;

final class SplashAdPreferences {

    /** Keys in the "react-native" SharedPreferences file; values are stored as strings. */
    static final String REMOVE_SPLASH_AD = "remove_splash_ad";
    static final String AD_PERSONALIZED = "ad_personalized";
    static final String SPLASH_STRATEGY = "ad_splash_strategy";

    private SplashAdPreferences() {
    }

    static SharedPreferences open(Context context) {
        return context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
    }
}
