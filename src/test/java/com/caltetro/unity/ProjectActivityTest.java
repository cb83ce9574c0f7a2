package com.caltetro.unity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorratia.cdk.DorratiaCallback;
import com.dorratia.cdk.DorratiaOpenSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The activity as Android starts it, and DorratiaSDK's calls as Unity makes them. */
@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {
    /**
     * A complete order with every key that Pay reads; the missing-key test renames "sign" to make
     * it fail.
     */
    static final String PAY = "{\"areaId\":\"1\",\"areaName\":\"Area One\",\"roleLevel\":12,\"roleName\":\"Hero\","
            + "\"roleId\":\"r-100\",\"productId\":\"gem_60\",\"productName\":\"60 Gems\",\"productDescribe\":\"Gems\","
            + "\"vipGrade\":2,\"amount\":600,\"extension\":\"ext\",\"timestamp\":\"1765000100\","
            + "\"gameOrderNo\":\"order-1\",\"callbackUrl\":\"https://pay.example/notify\",\"sign\":\"abc123\"}";
    /**
     * A complete role report; "type" (3 here) is passed to the SDK apart from the RoleInfo, and
     * the missing-key test renames it.
     */
    static final String REPORT = "{\"areaId\":\"1\",\"areaName\":\"Area One\",\"roleId\":\"r-100\",\"roleName\":\"Hero\","
            + "\"roleLevel\":12,\"vipGrade\":2,\"rolePower\":3400,\"createRoleTime\":1765000000,\"moneyNum\":\"250\","
            + "\"roleTurnup\":1,\"familyId\":\"f-7\",\"familyName\":\"Dawn\",\"type\":3}";

    @Before
    public void resetStatics() {
        // These flags are static, so without this an init or launch from an earlier test would
        // carry into the next one and hide the launch-before-init case.
        DorratiaSDK.isInit = false;
        DorratiaSDK.isLaunch = false;
        DorratiaSDK.isDebug = false;
    }

    /**
     * Gives the messages of one tag in the order they were logged, or an empty list when nothing
     * was logged under that tag.
     */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The messages Unity received through UnitySendMessage, in order. */
    static List<String> unity() {
        return log("Unity");
    }

    /** What the SDK stand-in was handed, in order. */
    static List<String> sdk() {
        return log("DorratiaOpenSDK");
    }

    static String last(List<String> list) {
        // Throws IndexOutOfBoundsException on an empty list, so it is only called after something
        // was sent.
        return list.get(list.size() - 1);
    }

    static ProjectActivity start() {
        // setup() drives create, start and resume. That sets UnityPlayer.currentActivity and runs
        // the SDK's init, as the first test checks.
        return Robolectric.buildActivity(ProjectActivity.class).setup().get();
    }

    @Test
    public void appStartInitsTheSdkAndSendsALaunchThatWaitedForIt() {
        // Before any activity exists, a launch is held rather than answered, so Unity receives
        // nothing yet.
        DorratiaSDK.Launch("{\"isDebug\":true}");
        assertTrue(unity().isEmpty());

        ProjectActivity activity = start();

        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(DorratiaSDK.isInit);
        // init is the first call the SDK receives, and it is handed the started activity.
        assertEquals("init " + activity, sdk().get(0));
        assertTrue(sdk().contains("setDebug true"));
        // The held launch is answered exactly once, after init.
        assertEquals(List.of("GameRoot.ReceiveFromSDK {\"cmd\":\"launch\",\"result\":1}"), unity());
    }

    @Test
    public void launchAfterInitIsSentAtOnceAndKeepsTheFlagWhenItIsMissing() {
        start();
        assertTrue(unity().isEmpty());

        DorratiaSDK.Launch("{\"isDebug\":true}");
        // "{}" carries no isDebug, yet setDebug true is logged again, so the flag from the
        // previous launch is kept.
        DorratiaSDK.Launch("{}");

        assertEquals(List.of("setDebug true", "setDebug true"), sdk().subList(sdk().size() - 2, sdk().size()));
        // After init, each launch is answered at once, one message per call.
        assertEquals(2, unity().size());
        DorratiaSDK.Launch("{\"isDebug\":false}");
        assertEquals("setDebug false", last(sdk()));
    }

    @Test
    public void lifecycleAndInputReachTheSdk() {
        ActivityController<ProjectActivity> controller = Robolectric.buildActivity(ProjectActivity.class).setup();
        ProjectActivity activity = controller.get();
        // Runs the full lifecycle chain, so every forwarded callback fires at least once before
        // the second stop and destroy.
        controller.pause().stop().restart().start().resume().saveInstanceState(new Bundle());
        controller.newIntent(new Intent("next")).windowFocusChanged(true);
        activity.onActivityResult(7, 1, null);
        activity.onRequestPermissionsResult(9, new String[] {"p"}, new int[] {0});
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        controller.pause().stop().destroy();

        // Each name is searched with a leading newline so that it must start a logged message; for
        // example "onStart" then cannot match inside "onRestart".
        String joined = String.join("\n", sdk());
        for (String call : new String[] {"onStart", "onResume", "onPause", "onStop", "onRestart", "onSaveInstanceState",
                "onNewIntent Intent { act=next", "onWindowFocusChanged true", "onActivityResult 7 1 null",
                "onRequestPermissionsResult 9 [p] [0]", "dispatchTouchEvent", "onDestroy"}) {
            assertTrue(call, joined.contains("\n" + call));
        }
    }

    @Test
    public void backGoesToTheSdkAndOtherKeysToUnity() {
        ProjectActivity activity = start();

        // The back press is passed to the SDK with the activity.
        activity.onBackPressed();
        assertEquals("onBackPressed " + activity, last(sdk()));
        int sdkCalls = sdk().size();
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // A BACK key-up adds exactly one more SDK call, is reported as handled, and sends nothing
        // to Unity.
        assertEquals(sdkCalls + 1, sdk().size());
        assertTrue(unity().isEmpty());

        // Any other key is injected into Unity's player, which logs it as "injectEvent", and the
        // SDK receives nothing for it.
        KeyEvent a = new KeyEvent(SystemClock.uptimeMillis(), 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, a));
        assertEquals(List.of("injectEvent " + a), unity());
        assertEquals(sdkCalls + 1, sdk().size());
    }

    @Test
    public void loginSendsTheSessionAndCancelOrFailureSendMinusOne() throws Exception {
        start();
        DorratiaSDK.Login("{}");

        // Strips the "GameRoot.ReceiveFromSDK " prefix so the rest parses as JSON.
        JSONObject login = new JSONObject(last(unity()).substring("GameRoot.ReceiveFromSDK ".length()));
        assertEquals("login", login.getString("cmd"));
        assertEquals(1, login.getInt("result"));
        DorratiaOpenSDK sdk = DorratiaOpenSDK.getInstance();
        assertEquals(sdk.getSnKey(), login.getString("snKey"));
        assertEquals(sdk.getOpenId(), login.getString("openId"));
        assertEquals(sdk.getSnOpenId(), login.getString("snOpenId"));
        for (String key : new String[] {"snUserInfoJson", "timestamp", "sign"}) {
            assertTrue(key, login.has(key));
        }

        sdk.getCallback().onLoginResult(-998, null);
        assertEquals("GameRoot.ReceiveFromSDK {\"cmd\":\"login\",\"result\":-1}", last(unity()));
        sdk.getCallback().onLoginResult(-5, null);
        assertEquals("GameRoot.ReceiveFromSDK {\"cmd\":\"login\",\"result\":-1}", last(unity()));
        // A switch of account sends only the command, with no result and no session.
        sdk.getCallback().onSwitchAccount(null);
        assertEquals("GameRoot.ReceiveFromSDK {\"cmd\":\"switchAccount\"}", last(unity()));
    }

    @Test
    public void logoutExitAndGamePayAnswerUnity() {
        start();
        DorratiaSDK.Logout("{}");
        DorratiaSDK.Exit("{}");
        DorratiaSDK.IsGamePay("{}");

        // Each call is answered through the callback in the order it was made.
        assertEquals(List.of("GameRoot.ReceiveFromSDK {\"cmd\":\"logout\",\"result\":1}",
                "GameRoot.ReceiveFromSDK {\"cmd\":\"exit\",\"result\":1}",
                "GameRoot.ReceiveFromSDK {\"cmd\":\"gamePay\",\"isPay\":false}"), unity());
    }

    @Test
    public void payHandsTheOrderToTheSdkAndMapsItsAnswer() {
        start();
        DorratiaSDK.Login("{}");
        DorratiaOpenSDK sdk = DorratiaOpenSDK.getInstance();

        DorratiaSDK.Pay(PAY);

        assertEquals("pay PayOrder{gameId=com.caltetro.o, snKey=" + sdk.getSnKey() + ", openId=" + sdk.getOpenId()
                + ", areaId=1, areaName=Area One, roleLevel=12, roleName=Hero, roleId=r-100, productId=gem_60,"
                + " productName=60 Gems, productDescribe=Gems, vipGrade=2, amount=600, extension=ext,"
                + " callbackUrl=https://pay.example/notify, timestamp=1765000100, gameOrderNo=order-1, sign=abc123}",
                last(sdk()));
        assertEquals("GameRoot.ReceiveFromSDK {\"cmd\":\"pay\",\"result\":0}", last(unity()));
        DorratiaCallback callback = sdk.getCallback();
        // -996 maps to 1 and -994 maps to -1; every other code maps to 0.
        callback.onPayResult(-996, "");
        assertEquals("GameRoot.ReceiveFromSDK {\"cmd\":\"pay\",\"result\":1}", last(unity()));
        callback.onPayResult(-994, "");
        assertEquals("GameRoot.ReceiveFromSDK {\"cmd\":\"pay\",\"result\":-1}", last(unity()));
    }

    @Test
    public void payOrReportWithAMissingKeyIsLoggedAndNothingReachesTheSdk() {
        start();
        int sdkCalls = sdk().size();

        // Renaming one required key makes parsing fail. The error is logged under "htsd_o" as "pay
        // error" or "report error" followed directly by the raw JSON, with no separator.
        String pay = PAY.replace("\"sign\"", "\"signature\"");
        String report = REPORT.replace("\"type\"", "\"kind\"");
        DorratiaSDK.Pay(pay);
        DorratiaSDK.Report(report);

        assertEquals(sdkCalls, sdk().size());
        assertTrue(unity().isEmpty());
        assertTrue(log("htsd_o").contains("pay error" + pay));
        assertTrue(log("htsd_o").contains("report error" + report));
    }

    @Test
    public void reportHandsTheRoleAndTypeToTheSdk() {
        start();
        DorratiaSDK.Report(REPORT);

        assertEquals("report type=3 RoleInfo{openId=" + DorratiaOpenSDK.getInstance().getOpenId() + ", snOpenId="
                + DorratiaOpenSDK.getInstance().getSnOpenId() + ", areaId=1, areaName=Area One, roleName=Hero,"
                + " createTime=1765000000, familyID=f-7, familyName=Dawn, roleId=r-100, roleLevel=12, vipGrade=2,"
                + " moneyNum=250, roleTurnup=1}", last(sdk()));
    }

    @Test
    public void theSdkScreensAreAskedForWithTheActivity() {
        ProjectActivity activity = start();
        // The argument is not used; each screen is opened with the current activity.
        DorratiaSDK.OpenPrivacyPolicy("");
        DorratiaSDK.OpenUserAgreement("");
        DorratiaSDK.OpenICPWebsite("");

        assertEquals(List.of("openPrivacyPolicyActivity " + activity, "openUserAgreementActivity " + activity,
                "openICPWebsite " + activity), sdk().subList(sdk().size() - 3, sdk().size()));
    }

    @Test
    public void acceptedCallsDoNothing() {
        start();
        int sdkCalls = sdk().size();
        // Each of these calls is accepted but reaches neither the SDK nor Unity, as the unchanged
        // counts below show.
        DorratiaSDK.ReportLaunch("x");
        DorratiaSDK.ReportStartLoad("x");
        DorratiaSDK.CheckIsAddedToMyMiniProgram("x");
        DorratiaSDK.ReportOverLoad("x");
        DorratiaSDK.OpenUserCenter("x");
        DorratiaSDK.OpenFaceBookUrl("x");
        DorratiaSDK.GameEventReport("x");
        DorratiaSDK.GetSwitchStatus("x");

        assertEquals(sdkCalls, sdk().size());
        assertTrue(unity().isEmpty());
    }
}
