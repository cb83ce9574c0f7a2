/*
 * STAND-IN for Unity's engine (com.unity3d.player.UnityPlayer). The engine is not rebuilt: this
 * holds only the members the project calls. A message to the scene is written to Android's log
 * (tag "Unity") instead of reaching a C# object, so a run and a test can read what Unity received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.InputEvent;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Ignores the activity; Unity's constructor instead starts the engine and builds its view.
     */
    public UnityPlayer(Activity activity) {
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + " " + message);
    }

    /** The engine takes every input event handed to it. */
    public boolean injectEvent(InputEvent event) {
        Log.i("Unity", "injectEvent " + event);
        return true;
    }
}
