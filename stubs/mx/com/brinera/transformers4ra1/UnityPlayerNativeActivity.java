/*
 * Stand-in for the activity that the Unity engine generates for its player: it creates a
 * UnityPlayer (itself a stand-in) and shows it as its content.
 */
package mx.com.brinera.transformers4ra1;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Unity's generated activity also passes pause, resume and destroy to the player. This one
 * doesn't.
 */
public class UnityPlayerNativeActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
