/*
 * Hosts the Unity player and wires the DorratiaOpenSDK singleton into it. onCreate registers the
 * SDK's callback, which turns each init, login, account switch, logout, pay, exit and game-pay
 * event into a JSON message with a cmd key sent to GameRoot.ReceiveFromSDK in Unity. Init success
 * also sets DorratiaSDK.isInit, completing the launch handshake that DorratiaSDK keeps in its
 * static flags. The remaining overrides pass lifecycle, permission, intent, activity-result, touch
 * and back-key events on to the SDK, and the back key goes to the SDK instead of Unity.
 */
package com.caltetro.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorratia.cdk.DorratiaCallback;
import com.dorratia.cdk.DorratiaOpenSDK;
import com.dorratia.cdk.LoginParams;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectActivity extends UnityPlayerActivity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate comes first so the Unity player is set up before init uses
        // UnityPlayer.currentActivity.
        super.onCreate(savedInstanceState);

        DorratiaOpenSDK.getInstance().init(UnityPlayer.currentActivity, new DorratiaCallback() {

            @Override
          public void onInitResult(int result, String message) {
              // Only result 0 counts as success; any other code is logged, nothing is sent to
              // Unity, and the launch reply never goes out.
              if(result == 0){
                Log.i("htsd_o", "init success");
                  // The guard turns a repeated success callback into a no-op, so Launch() runs
                  // from here at most once per process.
                  if(!DorratiaSDK.isInit) {
                        DorratiaSDK.isInit = true;
                        DorratiaSDK.Launch();
                   }
              }
              else{
                Log.i("htsd_o", "init fail");
              }
          }

          @Override
          public void onLoginResult(int result, LoginParams lp) {
                // -997 is the one code forwarded as a login with result 1, carrying the session
                // fields from LoginParams for the game to use.
                if(result == -997){
                    try {

                        JSONObject obj = new JSONObject();
                        obj.put("cmd", "login");
                        obj.put("result", 1);
                        // Values are copied from lp as returned; a null getter result leaves that
                        // key out, since JSONObject.put removes a key given null.
                        obj.put("snKey", lp.getSnKey());
                        obj.put("openId", lp.getOpenId());
                        obj.put("snOpenId", lp.getSnOpenId());
                        obj.put("snUserInfoJson", lp.getSnUserInfoJson());
                        obj.put("timestamp", lp.getTimestamp());
                        obj.put("sign", lp.getSign());

                        UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
                    } catch (JSONException e) {
                        Log.i("htsd_o", "login result error");
                    }
                }
                else if(result == -998){
                    Log.i("htsd_o", "login cancel");

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("cmd", "login");
                        obj.put("result", -1);
                        UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
                    } catch (JSONException e) {
                        Log.i("htsd_o", "login result error");
                    }
                }
                else{
                    Log.i("htsd_o", "login fail "+result);

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("cmd", "login");
                        obj.put("result", -1);
                        UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
                    } catch (JSONException e) {
                        Log.i("htsd_o", "login result error");
                    }
              }
          }
          @Override
          public void onSwitchAccount(LoginParams lp) {
              // Only the cmd is sent; none of lp's account fields are forwarded.
              Log.i("htsd_o", "switchAccount success");

              try {
                  JSONObject obj = new JSONObject();
                  obj.put("cmd", "switchAccount");
                  UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
              } catch (JSONException e) {
                  Log.i("htsd_o", "switch account error");
              }
          }

          @Override
          public void onLogout() {
              Log.i("htsd_o", "logout success");

              try {
                  JSONObject obj = new JSONObject();
                  obj.put("cmd", "logout");
                  obj.put("result", 1);
                  UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
              } catch (JSONException e) {
                  Log.i("htsd_o", "logout error");
              }
          }

          @Override
          public void onPayResult(int result, String message) {
              // Pay codes map to three results, -996 to 1, -994 to -1 and anything else to 0, so
              // Unity can tell a cancel from a failure.
              if(result == -996){
                  Log.i("htsd_o", "pay success");
                  try {
                      JSONObject obj = new JSONObject();
                      obj.put("cmd", "pay");
                      obj.put("result", 1);
                      UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
                  } catch (JSONException e) {
                      Log.i("htsd_o", "pay error");
                  }
              }
              else if(result == -994){
                  Log.i("htsd_o", "pay cancel");
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("cmd", "pay");
                        obj.put("result", -1);
                        UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
                    } catch (JSONException e) {
                        Log.i("htsd_o", "pay error");
                    }
              }
              else{
                  Log.i("htsd_o", "pay fail");
                  try {
                      JSONObject obj = new JSONObject();
                      obj.put("cmd", "pay");
                      obj.put("result", 0);
                      UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
                  } catch (JSONException e) {
                      Log.i("htsd_o", "pay error");
                  }
              }
          }

          @Override
          public void onExit() {
              // Sends exit result 1; this activity does not finish itself here.
              Log.i("htsd_o", "exit success");
              try {
                  JSONObject obj = new JSONObject();
                  obj.put("cmd", "exit");
                  obj.put("result", 1);
                  UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
              } catch (JSONException e) {
                  Log.i("htsd_o", "exit error");
              }
          }

          @Override
          public void onGamePay(Boolean isPay) {
              Log.i("htsd_o", "isPay:"+isPay);
              try {
                  JSONObject obj = new JSONObject();
                  obj.put("cmd", "gamePay");
                  // isPay is a Boolean object: null drops the key, otherwise it is written as JSON
                  // true or false.
                  obj.put("isPay", isPay);
                  UnityPlayer.UnitySendMessage("GameRoot", "ReceiveFromSDK", obj.toString());
              } catch (JSONException e) {
                  Log.i("htsd_o", "gamepay error");
              }
          }
      });
  	}


    @Override
    protected void onRestart() {
        super.onRestart();
        // Each lifecycle override calls super before forwarding, so the SDK sees the event after
        // the base activity has handled it.
        DorratiaOpenSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DorratiaOpenSDK.getInstance().onStart(this);
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run; the SDK alone decides
        // what back does.
        Log.i("htsd_o", "onBackPressed");

        DorratiaOpenSDK.getInstance().onBackPressed(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        DorratiaOpenSDK.getInstance().onResume(this);
    }
    @Override
    protected  void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The same bundle is handed to the SDK after super has written the activity's state into
        // it.
        DorratiaOpenSDK.getInstance().onSaveInstanceState(outState);
    }
    @Override
    protected void onPause() {
        super.onPause();
        DorratiaOpenSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DorratiaOpenSDK.getInstance().onStop(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DorratiaOpenSDK.getInstance().onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the base class so both see every permission result.
        DorratiaOpenSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DorratiaOpenSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DorratiaOpenSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DorratiaOpenSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The SDK observes every touch before normal dispatch; it cannot consume one, since the
        // return value comes only from super.
        DorratiaOpenSDK.getInstance().dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
//屏蔽掉调用Unity原有的响应返回事件，由外部SDK中处理。
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("htsd_o", "onKeyUp KEYCODE_BACK");

            // Routes a back-key release to the SDK the same way as onBackPressed and returns true
            // so the event stops here.
            DorratiaOpenSDK.getInstance().onBackPressed(this);
            return true;
        } else {
            // Other keys go straight to the Unity player rather than through super.onKeyUp.
            return mUnityPlayer.injectEvent(event);
        }
    }
}
