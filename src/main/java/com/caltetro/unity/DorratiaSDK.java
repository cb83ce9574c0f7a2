/*
 * Bridges calls from Unity C# into the DorratiaOpenSDK singleton: each public static method takes
 * a JSON string, reads the fields it needs, and hands them to the SDK together with
 * UnityPlayer.currentActivity. Results travel back separately, as JSON posted to
 * GameRoot.ReceiveFromSDK, either from Launch(boolean) here or from the callbacks registered in
 * ProjectActivity. The three static flags hold a launch handshake: Unity's Launch(String) and the
 * SDK's init success may arrive in either order, and whichever comes second triggers
 * Launch(boolean). Malformed or incomplete JSON in Pay or Report is caught and logged, and the SDK
 * call is then skipped.
 */
package com.caltetro.unity;

import android.util.Log;

import com.dorratia.cdk.DorratiaOpenSDK;
import com.dorratia.cdk.PayOrder;
import com.dorratia.cdk.RoleInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DorratiaSDK {
    /**
     * Debug switch read from Unity's launch message; it stays at its previous value, false at
     * start, if that message lacks a boolean isDebug.
     */
    public static boolean isDebug = false;
    /**
     * Set once Unity has asked to launch; the init-success path checks it to decide whether the
     * launch may finish.
     */
    public static boolean isLaunch = false;
    /**
     * Set by ProjectActivity when the SDK reports init result 0; until then Launch(String) only
     * records the request.
     */
    public static boolean isInit = false;
    public static void Launch(String message){
        Log.i("htsd_o", "launch init");
        isLaunch = true;

        try {
            // Expects e.g. {"isDebug":true}; a missing key or bad JSON leaves isDebug unchanged
            // but the launch is still marked as requested, so the handshake completes with the
            // earlier value.
            JSONObject obj = new JSONObject(message);
            isDebug = obj.getBoolean("isDebug");

            Log.i("htsd_o", "setDebug");


        } catch (JSONException e) {
            Log.i("htsd_o", "login result error");
        }

        // When init has not succeeded yet, Launch() from the init callback finishes this launch
        // later.
        if(!isInit){
            return;
        }
        Launch(isDebug);
    }
    /**
     * Called from the init-success callback; it does nothing until Unity has sent Launch(String),
     * whose own isInit check then finishes the launch instead.
     */
    public static void Launch(){
        if(isLaunch){
            Launch(isDebug);
        }
    }
    /**
     * Applies the debug flag to the SDK and then reports launch result 1 to Unity; it can run
     * again if Unity sends Launch(String) after init, since neither flag is ever cleared.
     */
    public static void Launch(boolean isDebug){
        if(isDebug) {
            DorratiaOpenSDK.getInstance().setDebug(true);
        }
        else{
            DorratiaOpenSDK.getInstance().setDebug(false);
        }
        Log.i("htsd_o", "setDebug");
        try {
            Log.i("htsd_o", "launch");
            JSONObject obj = new JSONObject();
            obj.put("cmd", "launch");
            obj.put("result", 1);
            // GameRoot.ReceiveFromSDK is the single Unity receiver for every reply; the cmd key
            // tells the C# side which request this answers.
            UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
        } catch (JSONException e) {
            // Unlike the other handlers, a JSON failure here is rethrown unchecked instead of
            // logged.
            throw new RuntimeException(e);
        }
    }
    /**
     * The message is only logged; the login outcome reaches Unity through onLoginResult in
     * ProjectActivity.
     */
    public static void Login(String message){
        Log.i("htsd_o", "login" + message);
        DorratiaOpenSDK.getInstance().login(UnityPlayer.currentActivity);
    }

    public static void Pay(String message) {
        try {
            // Every key below is required: a missing one throws JSONException, no order is placed,
            // and only a log line records it.
            JSONObject obj = new JSONObject(message);
            String areaId = obj.getString("areaId");
            String areaName = obj.getString("areaName");
            int roleLevel = obj.getInt("roleLevel");
            String roleName = obj.getString("roleName");
            String roleId = obj.getString("roleId");
            String productId = obj.getString("productId");
            String productName = obj.getString("productName");
            String productDescribe = obj.getString("productDescribe");
            int vipGrade = obj.getInt("vipGrade");
            int amount = obj.getInt("amount");
            String extension = obj.getString("extension");
            String timestamp = obj.getString("timestamp");
            String gameOrderNo = obj.getString("gameOrderNo");
            String callbackUrl = obj.getString("callbackUrl");
            String sign = obj.getString("sign");

            PayOrder payOrder = new PayOrder();
            // Game id, snKey and openId are taken from the SDK singleton at call time, not from
            // the message.
            payOrder.setGameId(DorratiaOpenSDK.getInstance().getGameId());
            payOrder.setSnKey(DorratiaOpenSDK.getInstance().getSnKey());
            payOrder.setOpenId(DorratiaOpenSDK.getInstance().getOpenId());
            payOrder.setAreaId(areaId);
            payOrder.setAreaName(areaName);
            payOrder.setRoleLevel(roleLevel);
            payOrder.setRoleName(roleName);
            payOrder.setRoleId(roleId);
            payOrder.setProductId(productId);
            payOrder.setProductName(productName);
            payOrder.setProductDescribe(productDescribe);
            payOrder.setVipGrade(vipGrade);
            payOrder.setAmount(amount);
            payOrder.setExtension(extension);
            payOrder.setCallbackUrl(callbackUrl);
            // timestamp arrives as a string and must parse as a decimal int, e.g. "1234";
            // otherwise Integer.parseInt throws NumberFormatException, which the JSONException
            // handler does not catch.
            payOrder.setTimestamp(Integer.parseInt(timestamp));
            payOrder.setGameOrderNo(gameOrderNo);
            payOrder.setSign(sign);
            DorratiaOpenSDK.getInstance().pay(UnityPlayer.currentActivity, payOrder);

        } catch (JSONException e) {
            Log.i("htsd_o", "pay error"+message);
        }
    }
    public static void Logout(String message){
        DorratiaOpenSDK.getInstance().logout(UnityPlayer.currentActivity);
    }

    public static void Report(String message){
        try {
            Log.i("htsd_o", "sdk report"+message);
            // Same all-or-nothing parsing as Pay: one missing key skips the whole report.
            JSONObject data = new JSONObject(message);
            String areaId = data.getString("areaId");
            String areaName = data.getString("areaName");
            String roleId = data.getString("roleId");
            String roleName = data.getString("roleName");
            int roleLevel = data.getInt("roleLevel");
            int vipGrade = data.getInt("vipGrade");
            int rolePower = data.getInt("rolePower");
            // createRoleTime is read as a long and passed on as its decimal string, so 1234
            // becomes "1234".
            long createRoleTime = data.getLong("createRoleTime");
            String moneyNum = data.getString("moneyNum");
            int roleTurnup = data.getInt("roleTurnup");
            String familyId = data.getString("familyId");
            String familyName = data.getString("familyName");
            // type is not stored on RoleInfo but passed to report as its own argument.
            int type = data.getInt("type");

            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setOpenId(DorratiaOpenSDK.getInstance().getOpenId());
            roleInfo.setSnOpenId(DorratiaOpenSDK.getInstance().getSnOpenId());
            roleInfo.setAreaId(areaId);
            roleInfo.setAreaName(areaName);
            roleInfo.setRoleName(roleName);
            roleInfo.setCreateTime(String.valueOf(createRoleTime));
            roleInfo.setFamilyID(familyId);
            roleInfo.setFamilyName(familyName);
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setVipGrade(vipGrade);
            roleInfo.setMoneyNum(moneyNum);
            roleInfo.setRoleTurnup(roleTurnup);
            DorratiaOpenSDK.getInstance().report(UnityPlayer.currentActivity, type, roleInfo);

        } catch (JSONException e) {
            Log.i("htsd_o", "report error"+message);
        }
    }

    /**
     * The outcome comes back through onExit in ProjectActivity.
     */
    public static void Exit(String message){
        DorratiaOpenSDK.getInstance().exit(UnityPlayer.currentActivity);
    }
    /**
     * Nothing is sent to Unity from here; ProjectActivity's onGamePay callback is the code that
     * posts gamePay messages.
     */
    public static void IsGamePay(String message){
        DorratiaOpenSDK.getInstance().isGamePay();
    }
    /**
     * Opens an SDK screen over the current activity; the message is ignored, as in the two methods
     * below.
     */
    public static void OpenPrivacyPolicy(String message){
        DorratiaOpenSDK.getInstance().openPrivacyPolicyActivity(UnityPlayer.currentActivity);
    }
    public static void OpenUserAgreement(String message){
        DorratiaOpenSDK.getInstance().openUserAgreementActivity(UnityPlayer.currentActivity);
    }
    public static void OpenICPWebsite(String message){
        DorratiaOpenSDK.getInstance().openICPWebsite(UnityPlayer.currentActivity);
    }
    /**
     * These entry points accept a message and do nothing, so Unity calls to them return without
     * any reply on ReceiveFromSDK.
     */
    public static void ReportLaunch(String message) {}
    public static void ReportStartLoad(String message) {}

    public static void CheckIsAddedToMyMiniProgram(String message){}
    public static void ReportOverLoad(String message){}

    public static void OpenUserCenter(String message){}

    public static void OpenFaceBookUrl(String message){}
    public static void GameEventReport(String message){}
    public static void GetSwitchStatus(String message){}
}
