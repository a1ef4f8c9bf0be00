// Stand-in for the AR engine's player (not available here): it only logs each message that the
// app sends to a scene object; the engine and its scenes are not rebuilt.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String object, String method, String message) {
        Log.d(TAG, object + "." + method + "(" + message + ")");
    }
}
