// Plain stand-in for Unity's player class, which the Unity engine supplies to a game.
// It holds the current activity and prints each message it is asked to send.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        System.out.println(gameObject + " " + methodName + " " + message);
    }
}
