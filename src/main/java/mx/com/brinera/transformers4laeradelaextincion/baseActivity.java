/*
 * Base screen for the app's activities. setTheView wraps a layout in a MenuDrawer with a side menu
 * and adds a bottom menu panel that starts pushed below view. showBottonMenu slides that panel in
 * and out, using the arrow button's tag to remember its state. gotoTheView sends a menu button tap
 * to a screen chosen by the button's tag and then plays a flip transition through reflection.
 * getTracker creates Analytics trackers on first use and caches them. Subclasses must call
 * setTheView first, since appControl and relativeLayout are only set there.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import animation.ActivityAnimator;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Method;
import java.util.HashMap;

import net.simonvt.menudrawer.MenuDrawer;

public class baseActivity extends ActionBarActivity {
    /**
     * Static, so it is shared by every instance; each setTheView call replaces it with the latest
     * activity's drawer.
     */
    public static MenuDrawer mDrawer;
    public App appControl;
    public RelativeLayout relativeLayout;
    public RelativeLayout.LayoutParams rlp;

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    /**
     * One cached tracker per name for each activity instance.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    public static int GENERAL_TRACKER = 0;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * The first call for a name builds the tracker: APP_TRACKER from PROPERTY_ID, GLOBAL_TRACKER
     * from global_tracker, and any other name from ecommerce_tracker, with advertising-id
     * collection on. Later calls return the cached one, and synchronized stops two concurrent
     * first calls from both creating it.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            tracker.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, tracker);

        }
        return mTrackers.get(trackerId);

    }


    /**
     * The layout passed in must contain a RelativeLayout with id main_l; the drawer's
     * setContentView must run before findViewById, or that view cannot be found.
     */
    public void setTheView(int lay) {

        // The cast succeeds only when the app's Application class is App.
        appControl=(App)getApplication();

        mDrawer = MenuDrawer.attach(this);
        mDrawer.setContentView(lay);
        mDrawer.setMenuView(R.layout.menu);
        // Width of the side menu in pixels.
        mDrawer.setMenuSize(550);

        relativeLayout=new RelativeLayout(this);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rlp);

        LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout_* attributes on the root of menu_bottom are not applied.
        View viewBottomMenu = lInflater.inflate(R.layout.menu_bottom, null);
        relativeLayout.addView(viewBottomMenu);
        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(relativeLayout.getLayoutParams());

        // start with the bottom menu pushed down out of view
        mp.setMargins(mp.leftMargin, mp.topMargin + 950, mp.rightMargin, mp.bottomMargin - 950);
        // From the MATCH_PARENT params' zero margins this gives top 950 and bottom -950, which
        // moves the panel 950 px down and keeps its height.
        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(mp);
        relativeLayout.setLayoutParams(fp);

        RelativeLayout layout=(RelativeLayout)findViewById(R.id.main_l);
        layout.addView(relativeLayout);


    }

    /**
     * The view's tag must be a number written as text or an Integer: 1 to 9 open a screen, any
     * other number does nothing, and a non-numeric tag throws NumberFormatException. In each case
     * the flip animation is called after startActivity, and reflection errors are shown as a
     * toast.
     */
    public void gotoTheView (View v){
        Intent i = null;
        boolean stamp1;
        boolean stamp2;
        boolean stamp3;

        switch (Integer.parseInt(v.getTag().toString())) {

            case 1:
                i = new Intent(this, MainActivity.class);
                startActivity(i);

                try {
                    Object anim = new ActivityAnimator();
                    // reflection
                    Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
                    method.invoke(anim, this);

                } catch (Exception e) {
                    Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
                }
                break;

            case 2:

                // Depends on appControl, which setTheView sets.
                if (appControl.userId==0){
                    i = new Intent(this, preregistro.class);
                    startActivity(i);
                    try {
                        Object anim=new ActivityAnimator();
                        // reflection
                        Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
                        method.invoke(anim, this);

                    } catch (Exception e) {
                        Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
                    }

                }else{
                    i = new Intent(this, rallyGame.class);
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

                break;

            case 3:
                i = new Intent(this, trailer.class);
                startActivity(i);
                try {
                    Object anim=new ActivityAnimator();
                    // reflection
                    Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
                    method.invoke(anim, this);

                } catch (Exception e) {
                    Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
                }
                break;

            case 4:
                i = new Intent(this, Ra.class);
                startActivity(i);
                try {
                    Object anim=new ActivityAnimator();
                    // reflection
                    Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
                    method.invoke(anim, this);

                } catch (Exception e) {
                    Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
                }
                break;

            case 5:
                i = new Intent(this, concursa.class);
                startActivity(i);
                try {
                    Object anim=new ActivityAnimator();
                    // reflection
                    Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
                    method.invoke(anim, this);

                } catch (Exception e) {
                    Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
                }
                break;

            case 6:
                i = new Intent(this, galeria.class);
                startActivity(i);
                try {
                    Object anim=new ActivityAnimator();
                    // reflection
                    Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
                    method.invoke(anim, this);

                } catch (Exception e) {
                    Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
                }

                break;

            case 7:
                i = new Intent(this, compras.class);
                startActivity(i);
                try {
                    Object anim=new ActivityAnimator();
                    // reflection
                    Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
                    method.invoke(anim, this);

                } catch (Exception e) {
                    Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
                }
                break;

            case 8:
                // Reloads from the file, so the checks below use the saved record and not just the
                // values in memory.
                appControl.leer();
                stamp1=appControl.v1!=0;
                stamp2=appControl.v2!=0;
                stamp3=appControl.v3!=0;
                // The non-short-circuit & gives the same result here as &&; e.g. v1=1, v2=3, v3=0
                // yields false and opens fanrally.
                if(stamp1&stamp2&stamp3){
                    i = new Intent(this, fanrally2.class);
                    startActivity(i);
                    try {
                        Object anim=new ActivityAnimator();
                        // reflection
                        Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
                        method.invoke(anim, this);

                    } catch (Exception e) {
                        Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    i = new Intent(this, fanrally.class);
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

                break;

            case 9:
                i = new Intent(this, socialmedia.class);
                startActivity(i);
                try {
                    Object anim=new ActivityAnimator();
                    // reflection
                    Method method = anim.getClass().getMethod("flipHorizontalAnimation", Activity.class);
                    method.invoke(anim, this);

                } catch (Exception e) {
                    Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
                }
                break;

        }


    }

    /**
     * Tag 0 means the panel is hidden: the button gets the down arrow and tag 1, and the panel
     * moves to zero margins. Any other tag gets the up arrow and tag 0, and the panel is pushed
     * back down only after the hide animation ends. Tags are Integers after the first tap, and
     * toString then parseInt reads them the same way as the XML string.
     */
    public void showBottonMenu(View v){

        if (Integer.parseInt(v.getTag().toString())==0){

            ImageButton iButton=(ImageButton)v;

            iButton.setImageDrawable(null);
            iButton.setImageDrawable(getResources().getDrawable(R.drawable.flechaabajo));
            iButton.setTag(1);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation);
            relativeLayout.startAnimation(animation);
            ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(relativeLayout.getLayoutParams());
            // Top and bottom are set absolutely to 0 and not shifted, so repeated taps never pile
            // up the 950 px offsets.
            mp.setMargins(mp.leftMargin, 0, mp.rightMargin,0);
            RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(mp);
            relativeLayout.setLayoutParams(fp);


        }else{

            ImageButton iButton=(ImageButton)v;

            iButton.setImageDrawable(null);
            iButton.setImageDrawable(getResources().getDrawable(R.drawable.flechaarriba));
            iButton.setTag(0);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.animationshow);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    // push the bottom menu back down once the hide animation is done
                    ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(relativeLayout.getLayoutParams());
                    // Relative to the 0 margins set when the panel was shown, this gives top 950
                    // and bottom -950 again.
                    mp.setMargins(mp.leftMargin, mp.topMargin + 950, mp.rightMargin, mp.bottomMargin - 950);
                    RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(mp);
                    relativeLayout.setLayoutParams(fp);
                }

                @Override
                public void onAnimationRepeat(Animation animations) {
                }

                @Override
                public void onAnimationStart(Animation animations) {
                }

            });
            // The layout change waits for onAnimationEnd, so the panel stays where it is while the
            // animation plays.
            relativeLayout.startAnimation(animation);
        }


    }


}
