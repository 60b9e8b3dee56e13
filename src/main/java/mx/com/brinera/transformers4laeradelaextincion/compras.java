/*
 * Shows the shared pantalla layout inside baseActivity's frame and adds no logic of its own.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.os.Bundle;

public class compras extends baseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheView(R.layout.pantalla);
    }

}
