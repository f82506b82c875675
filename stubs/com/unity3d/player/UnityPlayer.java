// Stand-in for Unity's player (the engine that hosts the game, not rebuilt here): only the
// activity that the player keeps for plugins. Compiled for the build and tests, left out of the jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
