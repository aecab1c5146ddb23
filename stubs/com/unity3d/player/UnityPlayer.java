// Stand-in for Unity's player, which no registry serves: only the activity that Unity sets
// when the game starts.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
