/*
 * Shows the main layout through baseActivity, then reloads the user's saved record into App.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.os.Bundle;

public class MainActivity extends baseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheView(R.layout.main);
        appControl.leer();
    }

}
