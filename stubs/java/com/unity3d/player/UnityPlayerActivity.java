/*
 * Stand-in for the Unity engine's UnityPlayerActivity (the engine is not rebuilt here).
 * A plain Activity showing an empty game view, so that AppActivity's overrides run as on a device.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
