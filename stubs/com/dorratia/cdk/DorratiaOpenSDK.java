/*
 * STAND-IN for the Dorratia SDK (com.dorratia.cdk.DorratiaOpenSDK), a sign-in and billing service
 * that is not rebuilt. It holds only the members the project calls and answers through the
 * callback that init kept: login signs in a local guest session with generated ids, pay never
 * charges and always answers unpaid, and the SDK's own screens and event handling are only logged
 * (tag "DorratiaOpenSDK") with what they were handed.
 */
package com.dorratia.cdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.UUID;

public class DorratiaOpenSDK {
    private static final String TAG = "DorratiaOpenSDK";
    /** The code the stand-in answers every payment with: neither paid (-996) nor cancelled (-994). */
    private static final int PAY_UNPAID = -1;
    private static DorratiaOpenSDK instance;

    private DorratiaCallback callback;
    private String gameId;
    private boolean debug;
    private LoginParams session;

    public static synchronized DorratiaOpenSDK getInstance() {
        if (instance == null) {
            instance = new DorratiaOpenSDK();
        }
        return instance;
    }

    /** The callback init kept; only a test's own call may answer through it past the stand-in. */
    public DorratiaCallback getCallback() {
        return callback;
    }

    public void init(Activity activity, DorratiaCallback callback) {
        this.callback = callback;
        gameId = activity.getPackageName();
        log("init " + activity);
        callback.onInitResult(0, "init success");
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        log("setDebug " + debug);
    }

    public void login(Activity activity) {
        String openId = UUID.randomUUID().toString();
        String snKey = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis() / 1000;
        String userInfo = "{\"openId\":\"" + openId + "\",\"guest\":true}";
        String sign = Integer.toHexString((snKey + openId + timestamp).hashCode());
        session = new LoginParams(snKey, openId, UUID.randomUUID().toString(), userInfo, timestamp, sign);
        log("login " + activity + " guest " + openId);
        callback.onLoginResult(-997, session);
    }

    public void logout(Activity activity) {
        session = null;
        log("logout " + activity);
        callback.onLogout();
    }

    public void pay(Activity activity, PayOrder order) {
        log("pay " + order);
        callback.onPayResult(PAY_UNPAID, "no billing service in this stand-in");
    }

    public void report(Activity activity, int type, RoleInfo roleInfo) {
        log("report type=" + type + " " + roleInfo);
    }

    public void exit(Activity activity) {
        log("exit " + activity);
        callback.onExit();
    }

    public void isGamePay() {
        callback.onGamePay(false);
    }

    public String getGameId() {
        return gameId;
    }

    public String getSnKey() {
        return session == null ? null : session.getSnKey();
    }

    public String getOpenId() {
        return session == null ? null : session.getOpenId();
    }

    public String getSnOpenId() {
        return session == null ? null : session.getSnOpenId();
    }

    public void openPrivacyPolicyActivity(Activity activity) { log("openPrivacyPolicyActivity " + activity); }
    public void openUserAgreementActivity(Activity activity) { log("openUserAgreementActivity " + activity); }
    public void openICPWebsite(Activity activity) { log("openICPWebsite " + activity); }

    public void onRestart(Activity activity) { log("onRestart " + activity); }
    public void onStart(Activity activity) { log("onStart " + activity); }
    public void onResume(Activity activity) { log("onResume " + activity); }
    public void onPause(Activity activity) { log("onPause " + activity); }
    public void onStop(Activity activity) { log("onStop " + activity); }
    public void onDestroy(Activity activity) { log("onDestroy " + activity); }
    public void onBackPressed(Activity activity) { log("onBackPressed " + activity); }
    public void onSaveInstanceState(Bundle outState) { log("onSaveInstanceState " + outState); }
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) { log("onWindowFocusChanged " + hasFocus); }
    public void onNewIntent(Activity activity, Intent intent) { log("onNewIntent " + intent); }
    public void dispatchTouchEvent(MotionEvent event) { log("dispatchTouchEvent " + event); }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    private static void log(String message) {
        Log.i(TAG, message);
    }
}
