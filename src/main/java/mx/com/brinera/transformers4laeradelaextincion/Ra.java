/*
 * Shows the realidada layout inside the shared drawer from baseActivity. gotoTheRA opens pass with
 * scene "ra" and the other extras set to "no", then runs ActivityAnimator's
 * flipHorizontalAnimation through reflection, and any error in that call is shown as a toast.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Method;

import animation.ActivityAnimator;

public class Ra extends baseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheView(R.layout.realidada);
    }

    public void gotoTheRA (View v){
        Intent i= new Intent(this,pass.class);
        i.putExtra("scene","ra");
        i.putExtra("instruc","no");
        i.putExtra("is360","no");
        i.putExtra("rallyButton","no");
        startActivity(i);
        try {
            Object anim=new ActivityAnimator();
            // reflection
            Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
            method.invoke(anim, this);

        } catch (Exception e) {
            Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
        }

    }

}
