/*
 * Answers Unity's queries for the device language, OS release, model and brand by sending the JSON
 * string {"cmd": method name, "value": result} to the ReceiveFromSDK method of GameRoot.
 */
package com.unity3d.player;

import android.os.Build;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtil {



    /**
     * param is not used. Locale.getDefault().getLanguage() gives a code such as en, so the message
     * reads {"cmd":"getSystemLanguage","value":"en"}.
     */
    public static void getSystemLanguage(String param){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "getSystemLanguage");
            jsonObject.put("value", Locale.getDefault().getLanguage());
            UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", jsonObject.toString());
        } catch (JSONException e) {
            // A JSONException only logs, and Unity then gets no reply for this query.
            Log.i("htsd_s", "getSystemLanguage error");
        }
    }

    /**
     * Sends Build.VERSION.RELEASE, the user-visible OS release string.
     */
    public static void getSystemVersion(String param){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "getSystemVersion");
            jsonObject.put("value", Build.VERSION.RELEASE);
            UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", jsonObject.toString());
        } catch (JSONException e) {
            Log.i("htsd_s", "getSystemVersion error");
        }

    }

    public static void getSystemModel(String param){

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "getSystemModel");
            jsonObject.put("value", Build.MODEL);
            UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", jsonObject.toString());
        } catch (JSONException e) {
            Log.i("htsd_s", "getSystemModel error");
        }

    }

    /**
     * All four methods reply the same way, so Unity tells the answers apart only by the cmd field.
     */
    public static void getDeviceBrand(String param){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "getDeviceBrand");
            jsonObject.put("value", Build.BRAND);
            UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", jsonObject.toString());
        } catch (JSONException e) {
            Log.i("htsd_s", "getDeviceBrand error");
        }

    }
}
