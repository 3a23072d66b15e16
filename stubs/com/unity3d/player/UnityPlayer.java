// Plain stand-in for the Unity engine's UnityPlayer: each message goes to whoever plays Unity's part,
// the host program (which prints it) or a test (which reads the list).
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    public static boolean echo = false;

    public static void UnitySendMessage(String gameObject, String method, String msg) {
        sent.add(msg);
        if (echo) {
            System.out.println("unity> " + gameObject + "." + method + " " + msg);
        }
    }
}
