// Stand-in for the game engine's player activity: the engine is a host and is not rebuilt here.
// It only lets the gate's launch() resolve and start; it plays nothing.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty body: unlike Unity's class, starting it loads and renders nothing.
 */
public class UnityPlayerActivity extends Activity {
}
