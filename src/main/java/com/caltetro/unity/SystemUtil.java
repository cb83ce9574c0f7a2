/*
 * Answers Unity's device-info requests: each method ignores its message and posts {"cmd": method
 * name, "value": string} to GameRoot.ReceiveFromSDK, the same receiver DorratiaSDK and
 * ProjectActivity use.
 */
package com.caltetro.unity;

import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtil {
    public static void getSystemLanguage(String message){
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "getSystemLanguage");
            // Only the lowercase language code of the default locale, such as "en", without any
            // country part.
            obj.put("value", Locale.getDefault().getLanguage());
            UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
        } catch (JSONException e) {
            Log.i("htsd_s", "getSystemLanguage error");
        }
    }
    public static void getSystemVersion(String message){
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "getSystemVersion");
            // The user-visible release string such as "13", not the numeric API level.
            obj.put("value", Build.VERSION.RELEASE);
            UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
        } catch (JSONException e) {
            Log.i("htsd_s", "getSystemVersion error");
        }
    }
    public static void getSystemModel(String message){
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "getSystemModel");
            // Build.MODEL here and Build.BRAND below are the device's own build strings, passed
            // through unchanged.
            obj.put("value", Build.MODEL);
            UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
        } catch (JSONException e) {
            Log.i("htsd_s", "getSystemModel error");
        }
    }
    public static void getDeviceBrand(String message){
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "getDeviceBrand");
            obj.put("value", Build.BRAND);
            UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
        } catch (JSONException e) {
            Log.i("htsd_s", "getDeviceBrand error");
        }
    }
}
