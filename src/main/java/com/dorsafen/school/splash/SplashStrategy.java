/*
 * Builds a splash ad strategy from a JSON string. Each field keeps its default when its key is
 * missing, when the string is null or empty, or when the JSON cannot be parsed.
 */
package com.dorsafen.school.splash;

import org.json.JSONObject;

public class SplashStrategy {
    public boolean show = false;
    /**
     * The hour window defaults to the whole day, 0 to 24; JSON values are taken without range
     * checks.
     */
    public int startHour = 0;
    public int endHour = 24;
    public int maxPerDay = Integer.MAX_VALUE;
    public boolean fullScreen = false;

    /** Whether splash ads may also be shown on hot start. */
    public boolean showOnHotStart = false;

    /** App must stay in background at least this long before hot-start ads may be shown. */
    public static final int DEFAULT_HOT_START_MIN_BACKGROUND_SECONDS = 10 * 60;

    public int hotStartMinBackgroundSeconds = DEFAULT_HOT_START_MIN_BACKGROUND_SECONDS;

    /** Optional time-based throttle for hot-start ads. */
    public int hotStartMinIntervalSeconds = 0;

    public static SplashStrategy fromJson(String json) {
        SplashStrategy s = new SplashStrategy();
        if (json == null || json.isEmpty()) {
            return s;
        }

        try {
            JSONObject obj = new JSONObject(json);
            s.show = obj.optBoolean("show", s.show);
            s.startHour = obj.optInt("startHour", s.startHour);
            s.endHour = obj.optInt("endHour", s.endHour);
            s.maxPerDay = obj.optInt("maxPerDay", s.maxPerDay);
            s.fullScreen = obj.optBoolean("fullScreen", s.fullScreen);
            s.showOnHotStart = obj.optBoolean("showOnHotStart", s.showOnHotStart);
            int minBackground = obj.optInt("hotStartMinBackgroundSeconds",
                DEFAULT_HOT_START_MIN_BACKGROUND_SECONDS);
            // Zero or negative values fall back to the default: 0 or -5 become 600, while 30 stays
            // 30.
            s.hotStartMinBackgroundSeconds = minBackground > 0
                ? minBackground
                : DEFAULT_HOT_START_MIN_BACKGROUND_SECONDS;
            // Unlike the background minimum, any integer is kept here, including 0 or negatives.
            s.hotStartMinIntervalSeconds = obj.optInt(
                "hotStartMinIntervalSeconds",
                s.hotStartMinIntervalSeconds);
        } catch (Exception ignored) {
            // Invalid strategy JSON keeps the default values.
        }

        return s;
    }
}
