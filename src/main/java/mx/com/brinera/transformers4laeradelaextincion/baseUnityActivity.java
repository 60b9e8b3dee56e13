/*
 * Gives engine screens the App instance and adds one inflated layout on top of a view group they
 * pass in.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.view.ViewGroup;

import mx.com.brinera.transformers4ra1.UnityPlayerActivity;

/**
 * Base for the screens that run on the engine's activity: lays a layout over the engine's view.
 */
public class baseUnityActivity extends UnityPlayerActivity {
    public App appControl;

    public void setTheView(ViewGroup base, int lay) {
        appControl = (App) getApplication();
        // Inflating with attachToRoot false and then calling addView resolves the layout's params
        // against base before adding it.
        base.addView(getLayoutInflater().inflate(lay, base, false));
    }

}
