/*
 * Stand-in for the Unity engine's player view (the engine is a host that is not rebuilt here): a
 * FrameLayout holding one plain view in the place of the engine's rendering, and the message call
 * into the engine, which only logs what it was sent.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        addView(new View(context));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
