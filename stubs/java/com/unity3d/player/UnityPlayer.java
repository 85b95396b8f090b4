/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here).
 * UnitySendMessage prints each message and keeps it, for the start and the tests to read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent to the game, oldest first, as "object|method|message". */
    public static final List<String> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String obj, String method, String msg) {
        messages.add(obj + "|" + method + "|" + msg);
        System.out.println("EVENT " + msg);
    }
}
