/*
 * STAND-IN for Unity's engine (com.unity3d.player.UnityPlayerActivity): the activity that hosts
 * the player. It only makes the player and sets UnityPlayer.currentActivity, as the project needs.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's version also sets this player as the content view.
        mUnityPlayer = new UnityPlayer(this);
        UnityPlayer.currentActivity = this;
    }
}
