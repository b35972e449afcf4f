/*
 * Holds one splash ad event: a type string, the time it was created and a parameter map, which
 * SplashAdModule later turns into a JS object.
 */
package com.dorsafen.school.splash;

import java.util.HashMap;
import java.util.Map;

/**
 * 开屏广告事件
 * 用于在 Native 侧记录开屏广告相关事件，供 JS 侧消费
 */
public class SplashAdEvent {

    /** 广告开始展示 */
    public static final String TYPE_EXPOSED = "splash_ad_exposed";
    /** 广告被用户点击 */
    public static final String TYPE_CLICKED = "splash_ad_clicked";
    /** 广告关闭/消失 */
    public static final String TYPE_DISMISSED = "splash_ad_dismissed";
    /** 无广告填充 */
    public static final String TYPE_NO_FILL = "splash_ad_no_fill";
    /** VIP 点击跳过广告 */
    public static final String TYPE_VIP_CLICK = "splash_ad_vip_click";

    private final String type;
    private final long timestamp;
    private final Map<String, Object> params;

    public SplashAdEvent(String type, Map<String, Object> params) {
        this.type = type;
        // Wall-clock milliseconds at construction, not the time it is read.
        this.timestamp = System.currentTimeMillis();
        // A null map becomes an empty one, so getParams never returns null.
        this.params = params != null ? params : new HashMap<>();
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getParams() {
        // The stored map itself is returned, not a copy.
        return params;
    }
}
