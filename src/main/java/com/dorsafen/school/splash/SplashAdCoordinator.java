/*
 * Shows a splash ad over the launch screen on a cold start, or when the app comes back from the
 * background, and runs a completion callback once the ad or any fallback has ended. startFlow
 * checks the user switch, the stored strategy, the hour window, the daily cap and the hot-start
 * interval, then prepares a host view, arms a startup timeout and starts the ad SDK.
 * loadAndShowSplashAd and requestSplashAd size and load the ad, and the listeners attach it, count
 * exposures and react to close or click-through. Flows normally end in completeFlow, which cancels
 * pending handler work, removes owned views and runs the completion once. A token that rises with
 * each flow and on destroy makes late callbacks from an older flow do nothing.
 */
package com.dorsafen.school.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.dorsafen.school.HomeActivity;
import com.dorsafen.school.R;
import com.dorsafen.school.ad.AdProviderConfig;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Coordinates launch-screen presentation, CSJ SDK initialization, splash loading,
 * failure fallback, and completion callbacks for both cold and hot starts.
 */
public final class SplashAdCoordinator {
    private static final String TAG = "SplashAdCoordinator";

    /**
     * After a clicked ad closes, waitForHostWindowFocus waits this long before completing the
     * flow, if the activity has focus by then.
     */
    private static final long AD_CLICK_FALLBACK_MS = 5_000L;

    /**
     * Shortest time a cold-start launch screen stays up after a load or render failure, measured
     * from adLoadStartedAtMs; hot starts have no minimum.
     */
    private static final long COLD_MIN_SPLASH_MS = 3_000L;

    /**
     * Used both as the startup timeout posted in startFlow and as the load timeout given to
     * loadSplashAd.
     */
    private static final int COLD_LOAD_TIMEOUT_MS = 5_000;

    private static final int HOT_LOAD_TIMEOUT_MS = 5_000;

    /**
     * Wall-clock millis of the last exposure or VIP click; read by the hot-start interval check in
     * shouldShowSplashAd.
     */
    private static final String SPLASH_LAST_SHOW_TIME_KEY = "ad_last_show_time";

    /**
     * yyyyMMdd date that the stored daily count belongs to; a count saved under any other date is
     * treated as 0.
     */
    private static final String SPLASH_TODAY_DATE_KEY = "ad_splash_today_date";

    private static final String SPLASH_TODAY_COUNT_KEY = "ad_splash_today_count";

    /**
     * Cold starts reuse the launch_window view already in the layout; hot starts inflate and own
     * their launch screen, and only cold starts keep the 3-second minimum after a failure.
     */
    private enum LaunchType { COLD_START, HOT_START }

    private final HomeActivity activity;

    /**
     * Main-looper handler for the startup timeout, the click fallback and delayed failure
     * finishes; completeFlow and destroy clear all of its callbacks at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The ad being shown; set on render success and cleared on close, VIP click and destroy.
     */
    private CSJSplashAd splashAd;

    /**
     * Run once when the flow ends; completeFlow and finishWithoutStartingFlow null it before
     * running it so a nested call cannot run it twice.
     */
    private Runnable completion;

    private LaunchType launchType;

    /**
     * View the ad is drawn over: the layout's launch_window on a cold start, or an inflated
     * launch_screen on a hot start.
     */
    private View launchHostView;

    /**
     * The container the ad was attached to, either the host's full-screen container or a built
     * overlay; removed on finish when the host is not owned.
     */
    private View adOverlayView;

    /**
     * True only for a hot-start host this class added to the content view, which must then be
     * removed as a whole.
     */
    private boolean ownsLaunchHostView;

    /**
     * Set once TTAdSdk.start reports success, so later flows go straight to loading.
     */
    private boolean sdkStarted;

    /**
     * Set only after TTAdSdk.init returns without throwing, so a failed init is retried on the
     * next flow.
     */
    private boolean sdkInitialized;

    /**
     * True from the moment startFlow passes its checks until completeFlow or destroy; startFlow
     * and maybeStartHotStartFlow refuse to start while it is set.
     */
    private boolean flowActive;

    /**
     * Together with flowActive this makes completeFlow run only once per flow.
     */
    private boolean flowFinished;

    /**
     * Once the ad has rendered, the startup timeout no longer ends the flow, so a slow but
     * successful ad stays on screen.
     */
    private boolean adRendered;

    private boolean adClicked;

    /**
     * Set when a clicked ad has closed and the flow waits for the host window to get focus back
     * before completing.
     */
    private boolean pendingClickedFinish;

    /**
     * These two flags record a focus loss and then a regain after a click, which marks the return
     * from the page the click opened.
     */
    private boolean hostWindowLostFocusAfterClick;

    private boolean hostWindowRegainedFocusAfterClick;

    private boolean windowFocusListenerRegistered;

    private boolean showBottomBranding;

    /**
     * Raised by each new flow and by destroy; callbacks capture the value and do nothing when it
     * no longer matches.
     */
    private long flowToken;

    /**
     * Taken just before loadSplashAd; finishAfterFailureDelay measures elapsed time from here.
     */
    private long adLoadStartedAtMs;

    /**
     * Acts only after a click: a focus loss is noted, a later regain is noted, and the flow
     * completes once both have happened and the ad has already closed; a regain without a prior
     * loss does nothing.
     */
    private final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = hasFocus -> {
        if (!adClicked) return;

        if (!hasFocus) {
            hostWindowLostFocusAfterClick = true;
            return;
        }

        if (hostWindowLostFocusAfterClick) {
            hostWindowRegainedFocusAfterClick = true;
        }

        // If focus comes back before the close callback, pendingClickedFinish is still false here
        // and waitForHostWindowFocus finishes instead when the close arrives.
        if (pendingClickedFinish && hostWindowRegainedFocusAfterClick) {
            completeFlow();
        }
    };

    public SplashAdCoordinator(HomeActivity activity) {
        this.activity = activity;
    }

    /** Starts the cold-start launch-screen sequence. */
    public void startColdStartFlow(Runnable onComplete) {
        startFlow(LaunchType.COLD_START, onComplete);
    }

    /**
     * Attaches the launch host before the activity is resumed.
     * The ad load itself is started later by {@link #maybeStartHotStartFlow(long)}.
     */
    public void prepareHotStartHost(long backgroundDurationSeconds) {
        // A running flow or an already attached host means there is nothing to prepare; this also
        // stops a second launch screen from being added.
        if (flowActive || launchHostView != null) {
            return;
        }
        SplashStrategy strategy = readStrategy();
        // Uses the same background threshold as maybeStartHotStartFlow, so a host is only attached
        // when that method will go on to call startFlow.
        if (backgroundDurationSeconds < strategy.hotStartMinBackgroundSeconds
                || !shouldShowSplashAd(LaunchType.HOT_START)) {
            return;
        }

        // launchType must be set first because prepareLaunchHost decides host ownership from it;
        // flowActive stays false until startFlow runs.
        launchType = LaunchType.HOT_START;
        prepareLaunchHost();
        Log.d(TAG, "hot-start launch host prepared before onResume: background="
                + backgroundDurationSeconds + "s");
    }

    /** Starts the hot-start ad flow when the app stayed in the background long enough. */
    public void maybeStartHotStartFlow(long backgroundDurationSeconds) {
        if (flowActive) return;

        SplashStrategy strategy = readStrategy();
        if (backgroundDurationSeconds < strategy.hotStartMinBackgroundSeconds) {
            Log.d(TAG, "hot start skipped: background=" + backgroundDurationSeconds
                    + "s threshold=" + strategy.hotStartMinBackgroundSeconds + "s");
            return;
        }
        // startFlow reuses a host attached by prepareHotStartHost, and removes it again through
        // finishWithoutStartingFlow if its own checks fail.
        startFlow(LaunchType.HOT_START, null);
    }

    /** Whether a splash ad flow is currently in progress. */
    public boolean isAdFlowActive() {
        return flowActive;
    }

    private void startFlow(LaunchType type, Runnable onComplete) {
        // All per-flow flags are reset here before the checks so a leftover state from a previous
        // flow cannot affect this one.
        if (flowActive) return;
        launchType = type;
        completion = onComplete;
        flowFinished = false;
        adRendered = false;
        adClicked = false;
        pendingClickedFinish = false;
        hostWindowLostFocusAfterClick = false;
        hostWindowRegainedFocusAfterClick = false;

        if (!shouldShowSplashAd(type)) {
            // Release any launch host prepared earlier and run the completion.
            finishWithoutStartingFlow();
            return;
        }

        // flowActive is set before the token is raised and the SDK started, so the token checks in
        // callbacks see an active flow.
        flowActive = true;
        final long token = ++flowToken;
        if (launchHostView == null) {
            prepareLaunchHost();
        }

        // Startup timeout: with the default 5000 ms, a flow whose ad has not rendered by then is
        // recorded as a no-fill with code -2 and completed.
        handler.postDelayed(() -> {
            // Keep the screen if the provider has already rendered an ad.
            if (token == flowToken && flowActive && !flowFinished && !adRendered) {
                recordNoFill(-2, "Splash startup timeout");
                completeFlow();
            }
        }, launchType == LaunchType.COLD_START ? COLD_LOAD_TIMEOUT_MS : HOT_LOAD_TIMEOUT_MS);

        // Started after the timeout is posted, so a synchronous failure in startAdSdk still ends
        // in completeFlow, which also removes the timeout.
        startAdSdk(token);
    }

    /**
     * Ends a flow that never became active: removes any host attached by prepareHotStartHost and
     * still runs the completion so callers are not left waiting.
     */
    private void finishWithoutStartingFlow() {
        removeOwnedViews();
        Runnable callback = completion;
        completion = null;
        if (callback != null) callback.run();
    }

    /**
     * Checks, in order: the user switch, strategy.show, the hour window, the daily cap, and for
     * hot starts showOnHotStart and the minimum interval; the first failing check returns false.
     */
    private boolean shouldShowSplashAd(LaunchType type) {
        if (isSplashAdDisabledByUser()) {
            Log.d(TAG, "skip: user disabled splash ad");
            return false;
        }
        SplashStrategy strategy = readStrategy();
        if (!strategy.show) return false;

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // endHour is exclusive: with startHour 8 and endHour 22, 08:00 to 21:59 pass and 22:15 is
        // skipped.
        if (hour < strategy.startHour || hour >= strategy.endHour) return false;

        SharedPreferences prefs = prefs();
        // A maxPerDay of 0 or less turns the cap off. With maxPerDay 3 and the stored count at 3
        // under today's date, no ad is shown; after midnight the date differs and the count starts
        // at 0 again.
        if (strategy.maxPerDay > 0) {
            String today = todayString();
            int count = today.equals(prefs.getString(SPLASH_TODAY_DATE_KEY, ""))
                    ? prefs.getInt(SPLASH_TODAY_COUNT_KEY, 0) : 0;
            if (count >= strategy.maxPerDay) return false;
        }

        if (type == LaunchType.HOT_START) {
            if (!strategy.showOnHotStart) return false;
            // With an interval of 300 s, a last show 120000 ms ago is under 300000 ms and blocks
            // the ad; a stored time of 0 means no show was recorded and the check is skipped.
            if (strategy.hotStartMinIntervalSeconds > 0) {
                long lastShowTime = prefs.getLong(SPLASH_LAST_SHOW_TIME_KEY, 0L);
                long elapsed = System.currentTimeMillis() - lastShowTime;
                if (lastShowTime > 0 && elapsed < strategy.hotStartMinIntervalSeconds * 1_000L) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the exact string "true" disables ads; a read error is logged and treated as not
     * disabled.
     */
    private boolean isSplashAdDisabledByUser() {
        try {
            return "true".equals(prefs().getString(SplashAdPreferences.REMOVE_SPLASH_AD, "false"));
        } catch (Exception error) {
            Log.e(TAG, "read remove_splash_ad failed", error);
            return false;
        }
    }

    /**
     * A read or parse error falls back to a default-constructed SplashStrategy rather than
     * throwing into the flow.
     */
    private SplashStrategy readStrategy() {
        try {
            return SplashStrategy.fromJson(prefs().getString(SplashAdPreferences.SPLASH_STRATEGY, null));
        } catch (Exception error) {
            Log.w(TAG, "Unable to read splash strategy; skipping splash ad", error);
            return new SplashStrategy();
        }
    }

    private SharedPreferences prefs() {
        return SplashAdPreferences.open(activity.getApplicationContext());
    }

    /**
     * Errors thrown while starting, including from initSdkIfNeeded, are recorded as no-fill code
     * -3 and end the flow.
     */
    private void startAdSdk(final long token) {
        try {
            initSdkIfNeeded();
            // Once the SDK has started, later flows skip TTAdSdk.start and load straight away.
            if (sdkStarted) {
                loadAndShowSplashAd(token);
                return;
            }
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override public void success() {
                    sdkStarted = true;
                    // Callback results are moved to the UI thread and checked against the token,
                    // so a start that finishes after the flow ended or was replaced does nothing.
                    activity.runOnUiThread(() -> {
                        if (token == flowToken && flowActive) loadAndShowSplashAd(token);
                    });
                }

                @Override public void fail(int code, String msg) {
                    activity.runOnUiThread(() -> {
                        if (token != flowToken || !flowActive) return;
                        recordNoFill(code, msg);
                        completeFlow();
                    });
                }
            });
        } catch (Exception error) {
            Log.e(TAG, "start SDK failed", error);
            recordNoFill(-3, error.getMessage());
            completeFlow();
        }
    }

    /**
     * synchronized and guarded by sdkInitialized so init runs once; privacy-related global
     * settings are applied before TTAdSdk.init.
     */
    private synchronized void initSdkIfNeeded() {
        if (sdkInitialized) return;
        if (TextUtils.isEmpty(AdProviderConfig.CSJ_APP_ID)) {
            throw new IllegalStateException("CSJ appId is empty");
        }

        // Merges into any extra user data already set instead of replacing it, then sets the two
        // keys to "0".
        Map<String, String> extraUserData = new HashMap<>();
        if (GlobalSetting.getExtraUserData() != null) {
            extraUserData.putAll(GlobalSetting.getExtraUserData());
        }
        extraUserData.put("sensor_ts", "0");
        extraUserData.put("shakable", "0");
        GlobalSetting.setExtraUserData(extraUserData);

        GlobalSetting.setEnableCollectAppInstallStatus(false);
        Map<String, Boolean> privacyInfo = new HashMap<>();
        // Deny reading of Android ID and cell ID.
        privacyInfo.put("android_id", false);
        privacyInfo.put("cell_id", false);
        GlobalSetting.setAgreeReadPrivacyInfo(privacyInfo);
        GlobalSetting.setAgreeReadAndroidId(false);
        // Mirror the persisted personalization switch into Tencent Ads.
        setGdtPersonalizedState(isPersonalAdsLimited(activity.getApplicationContext()));
        TTAdSdk.init(activity.getApplicationContext(), new TTAdConfig.Builder()
                .appId(AdProviderConfig.CSJ_APP_ID)
                .appName(activity.getString(R.string.app_name))
                .useMediation(true)
                .setMediationConfig(new MediationConfig.Builder()
                        .setMediationConfigUserInfoForSegment(new MediationConfigUserInfoForSegment())
                        .build())
                .supportMultiProcess(false)
                .debug(false)
                .customController(createPrivacyController(activity.getApplicationContext()))
                .build());
        sdkInitialized = true;
    }

    /**
     * Applies a personalization change to the mediation layer and Tencent Ads.
     */
    public static void updateAdPersonalized(Context context) {
        if (!TTAdSdk.isInitSuccess() || !TTAdSdk.isSdkReady()) return;

        TTAdSdk.getMediationManager()
                .updatePrivacyConfig(createPrivacyController(context));
        setGdtPersonalizedState(isPersonalAdsLimited(context));
    }

    /**
     * Only an explicit stored "false" limits personalisation; a missing value or any other string
     * leaves it unlimited.
     */
    private static boolean isPersonalAdsLimited(Context context) {
        return "false".equals(SplashAdPreferences.open(context)
                .getString(SplashAdPreferences.AD_PERSONALIZED, null));
    }

    private static void setGdtPersonalizedState(boolean limited) {
        // Maps limited to 1 and unlimited to 0.
        GlobalSetting.setPersonalizedState(limited ? 1 : 0);
    }

    /**
     * The limited flag is captured when the controller is built, so a change needs a new
     * controller, as updateAdPersonalized supplies.
     */
    private static TTCustomController createPrivacyController(Context context) {
        boolean limitPersonalAds = isPersonalAdsLimited(context);

        return new TTCustomController() {
            // Disables motion info for mediation.
            @Override public Map<String, Object> userPrivacyConfig() {
                Map<String, Object> privacyConfig = new HashMap<>();
                privacyConfig.put("motion_info", "0");
                return privacyConfig;
            }

            @Override public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override public boolean isLimitPersonalAds() {
                        return limitPersonalAds;
                    }

                    @Override public boolean isProgrammaticRecommend() {
                        return true;
                    }
                };
            }

            @Override public boolean alist() { return false; }

            @Override public boolean isCanUseAndroidId() { return false; }

            @Override public boolean isCanUseLocation() { return false; }

            @Override public boolean isCanUsePhoneState() { return false; }

            @Override public boolean isCanUseWifiState() { return true; }

            @Override public boolean isCanUseWriteExternal() { return false; }
        };
    }

    private void prepareLaunchHost() {
        // Looked up before the ownership branch; only the hot-start path uses it, as the parent of
        // the inflated launch screen.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ownsLaunchHostView = launchType == LaunchType.HOT_START;
        if (ownsLaunchHostView) {
            // Inflated with attachToRoot false so it can be added with explicit MATCH_PARENT
            // params, covering the whole content area.
            launchHostView = LayoutInflater.from(activity).inflate(R.layout.launch_screen, content, false);
            content.addView(launchHostView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            launchHostView = activity.findViewById(R.id.launch_window);
        }
    }

    /**
     * Re-checks token and state because it may run on the UI thread after the flow was completed
     * or replaced.
     */
    private void loadAndShowSplashAd(final long token) {
        if (token != flowToken || !flowActive || flowFinished) return;

        try {
            // The strategy is read again per load, and the result is kept in a field because both
            // requestSplashAd and createAdContainer depend on it.
            showBottomBranding = !readStrategy().fullScreen;
            View content = activity.findViewById(android.R.id.content);
            if (content == null) throw new IllegalStateException("window content unavailable");

            // Before the first layout pass the content view has zero size; posting runs the
            // request after layout so the ad can be sized from real dimensions.
            if (content.getWidth() > 0 && content.getHeight() > 0) {
                requestSplashAd(token, content);
            } else {
                content.post(() -> requestSplashAd(token, content));
            }
        } catch (Exception error) {
            Log.e(TAG, "show splash failed", error);
            recordNoFill(-4, error.getMessage());
            completeFlow();
        }
    }

    /**
     * Turns the content size into the ad's accepted size in dp and starts the load; a still-zero
     * size after posting is treated as a failure with code -4.
     */
    private void requestSplashAd(final long token, View content) {
        if (token != flowToken || !flowActive || flowFinished) return;

        try {
            int windowWidthPx = content.getWidth();
            int windowHeightPx = content.getHeight();
            if (windowWidthPx <= 0 || windowHeightPx <= 0) {
                throw new IllegalStateException("window content is not laid out");
            }

            float density = activity.getResources().getDisplayMetrics().density;
            // Must match the 80 dp bottom strip built in createAdContainer, otherwise the
            // requested ad height would differ from its container.
            int bottomBrandingPx = showBottomBranding ? dpToPx(80) : 0;
            float acceptedWidthDp = Math.max(1f, windowWidthPx / density);
            // At density 3 with a 1080x2340 px host and branding on (240 px), the request is 360 x
            // 700 dp; Math.max keeps each side at least 1 dp.
            float acceptedHeightDp = Math.max(1f, (windowHeightPx - bottomBrandingPx) / density);

            Log.d(TAG, "request splash express size=" + acceptedWidthDp + "x" + acceptedHeightDp
                    + "dp, host=" + windowWidthPx + "x" + windowHeightPx
                    + "px, branding=" + bottomBrandingPx + "px");

            TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
            // Recorded just before the load so the cold-start minimum in finishAfterFailureDelay
            // counts from the request, not from startup.
            adLoadStartedAtMs = System.currentTimeMillis();
            AdSlot request = new AdSlot.Builder()
                    .setCodeId(AdProviderConfig.CSJ_SPLASH_SLOT_ID)
                    .setExpressViewAcceptedSize(acceptedWidthDp, acceptedHeightDp)
                    .build();

            TTAdNative.CSJSplashAdListener listener = new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashLoadSuccess(CSJSplashAd ad) {
                    // Only logged; the ad is attached after onSplashRenderSuccess.
                    Log.d(TAG, "splash load success");
                }

                @Override
                public void onSplashLoadFail(CSJAdError error) {
                    if (token != flowToken || !flowActive) return;
                    recordNoFill(error != null ? error.getCode() : -1,
                            error != null ? error.getMsg() : "load fail");
                    // Load and render failures wait out the cold-start minimum instead of closing
                    // at once; exceptions elsewhere close immediately.
                    finishAfterFailureDelay();
                }

                @Override
                public void onSplashRenderSuccess(final CSJSplashAd ad) {
                    if (token != flowToken || !flowActive) return;
                    // adRendered is set before showSplashView so the startup timeout cannot close
                    // the flow while the ad is being attached.
                    adRendered = true;
                    splashAd = ad;
                    // The listener is installed before the view is shown so the exposure callback,
                    // which updates the daily count, is not missed.
                    installAdListener(ad, AdProviderConfig.CSJ_SPLASH_SLOT_ID);
                    try {
                        ad.showSplashView(createAdContainer());
                    } catch (Exception error) {
                        Log.e(TAG, "attach rendered splash failed", error);
                        recordNoFill(-4, error.getMessage());
                        completeFlow();
                    }
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                    if (token != flowToken || !flowActive) return;
                    recordNoFill(error != null ? error.getCode() : -1,
                            error != null ? error.getMsg() : "render fail");
                    finishAfterFailureDelay();
                }
            };

            if (launchType == LaunchType.COLD_START) {
                adNative.loadSplashAd(request, listener, COLD_LOAD_TIMEOUT_MS);
            } else {
                adNative.loadSplashAd(request, listener, HOT_LOAD_TIMEOUT_MS);
            }
        } catch (Exception error) {
            Log.e(TAG, "show splash failed", error);
            recordNoFill(-4, error.getMessage());
            completeFlow();
        }
    }

    /**
     * Truncates rather than rounds, the same way createAdContainer computes its 80 dp strip, so
     * both come out equal.
     */
    private int dpToPx(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the view the ad draws into and records in adOverlayView what removeOwnedViews must
     * later detach.
     */
    private FrameLayout createAdContainer() {
        if (launchHostView == null) throw new IllegalStateException("launch host unavailable");

        // Without bottom branding the ad uses the launch host's full-screen container.
        if (!showBottomBranding) {
            FrameLayout fullParent = launchHostView.findViewById(R.id.splash_container_csj);
            if (fullParent == null) throw new IllegalStateException("full-screen container unavailable");
            fullParent.setVisibility(View.VISIBLE);
            fullParent.setBackgroundColor(Color.WHITE);
            adOverlayView = fullParent;
            return fullParent;
        }

        // The branded overlay is added as a child of the host, so the host has to be a ViewGroup.
        if (!(launchHostView instanceof ViewGroup)) {
            throw new IllegalStateException("launch host is not a ViewGroup");
        }
        ViewGroup root = (ViewGroup) launchHostView;
        FrameLayout parent = new FrameLayout(activity);
        parent.setBackgroundColor(Color.WHITE);

        FrameLayout adContainer = new FrameLayout(activity);
        // The bottom strip takes 80 dp and the ad container gets the same bottom margin, so the ad
        // fills exactly the height requested in requestSplashAd.
        int bottomHeightPx = (int) (80 * activity.getResources().getDisplayMetrics().density);

        View bottomView = LayoutInflater.from(activity).inflate(R.layout.splash_ad_bottom, parent, false);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, bottomHeightPx);
        bottomParams.gravity = android.view.Gravity.BOTTOM;
        bottomView.setLayoutParams(bottomParams);

        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adParams.bottomMargin = bottomHeightPx;
        adContainer.setLayoutParams(adParams);

        configureBottomView(bottomView);
        // The ad container is added before the strip, so the strip is drawn above it.
        parent.addView(adContainer);
        parent.addView(bottomView);
        root.addView(parent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adOverlayView = parent;
        return adContainer;
    }

    /**
     * Font loading failures are only logged, and absent views are skipped, so the strip still
     * shows with default styling.
     */
    private void configureBottomView(View bottomView) {
        TextView tvAppName = bottomView.findViewById(R.id.tv_app_name);
        TextView tvSlogan = bottomView.findViewById(R.id.tv_app_slogan);
        try {
            if (tvAppName != null) {
                tvAppName.setTypeface(Typeface.createFromAsset(
                        activity.getAssets(), "fonts/AlibabaPuHuiTi-Medium.ttf"));
            }
            if (tvSlogan != null) {
                tvSlogan.setTypeface(Typeface.createFromAsset(
                        activity.getAssets(), "fonts/CBT2-Regular.ttf"));
            }
        } catch (Exception error) {
            Log.w(TAG, "custom splash font unavailable", error);
        }

        FrameLayout buttonContainer = bottomView.findViewById(R.id.fl_ad_buttons);
        if (buttonContainer != null) {
            addVipButton(buttonContainer);
        }
    }

    /**
     * Builds an 80 x 25 dp grey button whose tap ends the flow through onVipClick; a missing font
     * leaves the default typeface.
     */
    private void addVipButton(FrameLayout buttonContainer) {
        float density = activity.getResources().getDisplayMetrics().density;
        TextView button = new TextView(activity);
        button.setText("会员去广告");
        button.setTextColor(Color.WHITE);
        button.setTextSize(12);
        button.setGravity(android.view.Gravity.CENTER);
        try {
            button.setTypeface(Typeface.createFromAsset(
                    activity.getAssets(), "fonts/AlibabaPuHuiTi-Regular.ttf"));
        } catch (Exception error) {
            Log.w(TAG, "Puhui font unavailable for VIP button", error);
        }
        button.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (80 * density), (int) (25 * density)));

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF9E9E9E);
        // 100 px is more than half the button height at common densities, which gives fully
        // rounded ends.
        background.setCornerRadius(100);
        button.setBackground(background);
        button.setOnClickListener(view -> onVipClick());
        buttonContainer.addView(button);
    }

    private void installAdListener(CSJSplashAd ad, final String slotId) {
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override public void onSplashAdShow(CSJSplashAd shownAd) {
                // Exposure updates the daily count and last-show time, which later feed the daily
                // cap and hot-start interval checks in shouldShowSplashAd.
                incrementTodaySplashCount();
                SplashAdEventManager.getInstance().recordEvent(SplashAdEvent.TYPE_EXPOSED, new HashMap<String, Object>() {{
                    put("provider", "csj");
                    put("slotId", slotId);
                    // launchType is read when the event fires, not when the listener was
                    // installed.
                    put("launchType", launchType.name().toLowerCase(Locale.US));
                }});
                if (ad.getMediationManager() != null && ad.getMediationManager().getShowEcpm() != null) {
                    MediationAdEcpmInfo ecpm = ad.getMediationManager().getShowEcpm();
                    Log.d(TAG, "ecpm=" + ecpm.getEcpm() + " adn=" + ecpm.getSdkName());
                }
            }

            @Override public void onSplashAdClick(CSJSplashAd clickedAd) {
                // Focus listening starts at the click so a focus loss while the click-through page
                // is open is caught before the ad closes.
                adClicked = true;
                // Reset focus tracking for this click; losing and regaining window
                // focus marks the return from the click-through page.
                hostWindowLostFocusAfterClick = false;
                hostWindowRegainedFocusAfterClick = false;
                observeHostWindowFocus();
                SplashAdEventManager.getInstance().recordEvent(SplashAdEvent.TYPE_CLICKED, new HashMap<String, Object>() {{
                    put("provider", "csj");
                    put("slotId", slotId);
                }});
            }

            @Override public void onSplashAdClose(CSJSplashAd closedAd, int closeType) {
                SplashAdEventManager.getInstance().recordEvent(SplashAdEvent.TYPE_DISMISSED, new HashMap<String, Object>() {{
                    put("clicked", adClicked);
                    put("provider", "csj");
                    put("closeType", closeType);
                }});
                splashAd = null;
                // After a click the flow waits for the user to come back to the host window;
                // without a click it completes at once.
                if (adClicked) waitForHostWindowFocus();
                else completeFlow();
            }
        });
    }

    /**
     * Records a VIP tap, stamps the last-show time so the hot-start interval applies, and ends the
     * flow without changing the daily count.
     */
    private void onVipClick() {
        SplashAdEventManager.getInstance().recordEvent(SplashAdEvent.TYPE_VIP_CLICK, new HashMap<String, Object>() {{
            put("provider", "csj");
        }});
        prefs().edit().putLong(SPLASH_LAST_SHOW_TIME_KEY, System.currentTimeMillis()).apply();
        splashAd = null;
        completeFlow();
    }

    /**
     * On a cold start, a failure 1200 ms after the request waits 3000 - 1200 = 1800 ms; a failure
     * after 3 s, or any hot-start failure, completes with no delay.
     */
    private void finishAfterFailureDelay() {
        long elapsed = System.currentTimeMillis() - adLoadStartedAtMs;
        long delay = launchType == LaunchType.COLD_START ? Math.max(0, COLD_MIN_SPLASH_MS - elapsed) : 0;
        // completeFlow's own guards make this a no-op if the flow already ended, and completeFlow
        // clears the pending call if it ends first.
        handler.postDelayed(this::completeFlow, delay);
    }

    /**
     * launchType may still be null if nothing has set it yet, so the event then reports "unknown".
     */
    private void recordNoFill(int code, String message) {
        SplashAdEventManager.getInstance().recordEvent(SplashAdEvent.TYPE_NO_FILL, new HashMap<String, Object>() {{
            put("errorCode", code);
            put("errorMsg", message != null ? message : "");
            put("provider", "csj");
            put("launchType", launchType != null ? launchType.name().toLowerCase(Locale.US) : "unknown");
        }});
    }

    private void waitForHostWindowFocus() {
        pendingClickedFinish = true;
        // The host window may already have lost and regained focus before the
        // close callback arrived.
        if (hostWindowRegainedFocusAfterClick) {
            completeFlow();
            return;
        }

        observeHostWindowFocus();

        handler.postDelayed(() -> {
            // If the activity still lacks focus after 5 s this fallback does nothing further, and
            // completion is left to the focus listener.
            if (pendingClickedFinish && activity.hasWindowFocus()) {
                completeFlow();
            }
        }, AD_CLICK_FALLBACK_MS);
    }

    /**
     * Registration is tracked so the listener is added once per flow even though both the click
     * and close paths call this.
     */
    private void observeHostWindowFocus() {
        if (windowFocusListenerRegistered) return;
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnWindowFocusChangeListener(windowFocusListener);
            windowFocusListenerRegistered = true;
        }
    }

    private void removeWindowFocusListener() {
        if (!windowFocusListenerRegistered) return;
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        if (observer.isAlive()) observer.removeOnWindowFocusChangeListener(windowFocusListener);
        // The flag is cleared even when the observer is no longer alive, so a later flow can
        // register again on a fresh observer.
        windowFocusListenerRegistered = false;
    }

    /**
     * Single exit for a started flow; the guard makes repeated calls from timeouts, callbacks and
     * fallbacks harmless.
     */
    private void completeFlow() {
        if (!flowActive || flowFinished) return;
        flowFinished = true;
        flowActive = false;
        pendingClickedFinish = false;
        hostWindowLostFocusAfterClick = false;
        hostWindowRegainedFocusAfterClick = false;
        removeWindowFocusListener();
        // Drops every pending runnable on this handler, including the startup timeout, the click
        // fallback and delayed failure finishes.
        handler.removeCallbacksAndMessages(null);
        removeOwnedViews();
        Runnable callback = completion;
        completion = null;
        if (callback != null) callback.run();
    }

    /**
     * An owned hot-start host is removed as a whole, which takes any ad overlay inside it too;
     * otherwise only the overlay is removed and the cold-start launch_window stays in place.
     */
    private void removeOwnedViews() {
        if (ownsLaunchHostView && launchHostView != null) {
            ViewGroup parent = (ViewGroup) launchHostView.getParent();
            if (parent != null) parent.removeView(launchHostView);
        } else if (adOverlayView != null && adOverlayView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adOverlayView.getParent()).removeView(adOverlayView);
        }
        launchHostView = null;
        adOverlayView = null;
        ownsLaunchHostView = false;
    }

    /**
     * Same date rule as the cap check: a count stored under another date restarts at 0, so the
     * first exposure of a day writes 1.
     */
    private void incrementTodaySplashCount() {
        SharedPreferences prefs = prefs();
        String today = todayString();
        int count = today.equals(prefs.getString(SPLASH_TODAY_DATE_KEY, ""))
                ? prefs.getInt(SPLASH_TODAY_COUNT_KEY, 0) : 0;
        prefs.edit()
                .putString(SPLASH_TODAY_DATE_KEY, today)
                .putInt(SPLASH_TODAY_COUNT_KEY, count + 1)
                .putLong(SPLASH_LAST_SHOW_TIME_KEY, System.currentTimeMillis())
                .apply();
    }

    /**
     * Uses the device's current local date, so the daily cap resets at local midnight.
     */
    private String todayString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    /** Cancels delayed callbacks and releases any temporarily owned launch UI. */
    public void destroy() {
        // Raising the token makes any SDK callback still in flight do nothing, since each one
        // compares its captured token.
        flowToken += 1;
        handler.removeCallbacksAndMessages(null);
        flowActive = false;
        flowFinished = true;
        // The completion is dropped without running, unlike completeFlow.
        completion = null;
        splashAd = null;
        pendingClickedFinish = false;
        hostWindowLostFocusAfterClick = false;
        hostWindowRegainedFocusAfterClick = false;
        removeWindowFocusListener();
        removeOwnedViews();
    }
}
