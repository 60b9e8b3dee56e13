/*
 * Copies every extra from its own intent into a new intent for raView, starts raView and closes
 * itself, so Back does not return to this screen.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Steps in before the engine's activity: hands every extra it was given on to raView and finishes.
 */
public class pass extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, raView.class);
        i.putExtras(getIntent());
        startActivity(i);
        finish();
    }

}
