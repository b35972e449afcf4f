/*
 * Process-wide queue where native code records splash ad events for JS to fetch. Each recording
 * also runs an optional callback, which SplashAdModule uses to tell JS to fetch. Every method
 * synchronizes on the single instance, so recording and draining never interleave.
 */
package com.dorsafen.school.splash;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 开屏广告事件管理器
 * 负责在 Native 侧暂存广告事件，并通过回调通知 JS 侧进行轮询消费
 */
public class SplashAdEventManager {

    private static final String TAG = "SplashAdEventManager";

    private static SplashAdEventManager instance;

    /** 待消费的事件队列 */
    private final List<SplashAdEvent> pendingEvents = new ArrayList<>();

    /** 事件可用时的回调（由 React Native Module 注册） */
    private Runnable eventAvailableListener;

    private SplashAdEventManager() {
    }

    public static synchronized SplashAdEventManager getInstance() {
        if (instance == null) {
            instance = new SplashAdEventManager();
        }
        return instance;
    }

    /**
     * 记录一条广告事件
     * @param type   事件类型常量
     * @param params 事件附加参数
     */
    public synchronized void recordEvent(String type, Map<String, Object> params) {
        SplashAdEvent event = new SplashAdEvent(type, params);
        pendingEvents.add(event);
        Log.d(TAG, "recordEvent: " + type + ", params=" + params);

        // 通知 JS 侧有新事件可用
        if (eventAvailableListener != null) {
            // The listener runs while the lock is held, on whichever thread recorded the event.
            eventAvailableListener.run();
        }
    }

    /**
     * 获取所有待消费事件，并清空队列
     */
    public synchronized List<SplashAdEvent> getAndClearPendingEvents() {
        // The caller gets a copy that no later recordEvent can change; a second call with no new
        // events returns an empty list.
        List<SplashAdEvent> result = new ArrayList<>(pendingEvents);
        pendingEvents.clear();
        return result;
    }

    /**
     * 设置事件可用回调（供 React Native Module 使用）
     */
    public synchronized void setEventAvailableListener(Runnable listener) {
        // Only one listener is kept, so a newer module instance replaces an older one's callback.
        this.eventAvailableListener = listener;
    }
}
