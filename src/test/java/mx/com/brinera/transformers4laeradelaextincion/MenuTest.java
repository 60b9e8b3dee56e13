/*
 * Checks the drawer menu and bottom panel that baseActivity gives each screen. The launcher opens
 * MainActivity with the record loaded. Each of the nine menu tags opens its screen, and the rally
 * and fan rally items depend on the record. Trackers are cached per name, and the arrow moves the
 * panel between hidden and shown.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;

import java.time.Duration;

import org.junit.Test;

public class MenuTest extends HostTestCase {

    @Test
    public void launcherOpensMainScreenInDrawerWithPanelAndRecord() throws Exception {
        // Record fields in order: user id, email, v1, v2, v3, pass360.
        saveRecord("12,beto@example.com,1,0,0,0");
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity main = open(launch);
        assertEquals(12, main.appControl.userId);
        assertEquals("beto@example.com", main.appControl.email);
        // The panel is a direct child of the main_l frame.
        assertSame(main.relativeLayout.getParent(), main.findViewById(R.id.main_l));
        // mDrawer is static on baseActivity, so the test reaches the menu without going through
        // main.
        assertNotNull(baseActivity.mDrawer.getMenuView().findViewWithTag("9"));
        // A closed panel is pushed down by a top margin of 950.
        assertEquals(950, ((RelativeLayout.LayoutParams) main.relativeLayout.getLayoutParams()).topMargin);
    }

    @Test
    public void everyMenuItemOpensItsScreen() throws Exception {
        MainActivity main = open(MainActivity.class);
        Class<?>[] screens = {MainActivity.class, preregistro.class, trailer.class, Ra.class, concursa.class,
                galeria.class, compras.class, fanrally.class, socialmedia.class};
        // Tags 1 to 9 map to screens[item - 1]. Each screen is opened before the next click, so
        // next always sees the activity started by that click. With no record, tag 2 leads to
        // preregistro.
        for (int item = 1; item <= 9; item++) {
            click(baseActivity.mDrawer.getMenuView(), item);
            baseActivity screen = next(main);
            assertEquals(screens[item - 1], screen.getClass());
            assertNotNull(screen.findViewById(R.id.main_l));
        }
    }

    @Test
    public void rallyNeedsAUserAndFanRally2AllThreeUnlocks() throws Exception {
        saveRecord("12,beto@example.com,1,1,1,0");
        MainActivity main = open(MainActivity.class);
        // With a saved user, tag 2 starts rallyGame instead of preregistro.
        click(baseActivity.mDrawer.getMenuView(), 2);
        assertEquals(rallyGame.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(baseActivity.mDrawer.getMenuView(), 8);
        // v1, v2 and v3 all set to 1 give fanrally2.
        assertEquals(fanrally2.class, next(main).getClass());
        // The record changes on disk without reopening main, and the next click already gives
        // fanrally, so the menu reads the record again at click time.
        saveRecord("12,beto@example.com,1,1,0,0");
        click(baseActivity.mDrawer.getMenuView(), 8);
        assertEquals(fanrally.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackersAreBuiltOncePerName() {
        MainActivity main = open(MainActivity.class);
        Tracker app = main.getTracker(baseActivity.TrackerName.APP_TRACKER);
        // Asking twice for one name returns the same object, so trackers are built once and
        // cached.
        assertSame(app, main.getTracker(baseActivity.TrackerName.APP_TRACKER));
        assertEquals("UA-XXXXXXXX-X", app.trackingId);
        // Each name has its own tracking id.
        assertEquals("UA-XXXXXXXX-1", main.getTracker(baseActivity.TrackerName.GLOBAL_TRACKER).trackingId);
        assertEquals("UA-XXXXXXXX-2", main.getTracker(baseActivity.TrackerName.ECOMMERCE_TRACKER).trackingId);
    }

    @Test
    public void bottomPanelShowsAndHides() throws Exception {
        MainActivity main = open(MainActivity.class);
        // The arrow starts with the string tag "0"; after clicks the expected tag is the Integer 1
        // or 0.
        ImageButton arrow = (ImageButton) main.relativeLayout.findViewWithTag("0");
        arrow.performClick();
        RelativeLayout.LayoutParams shown = (RelativeLayout.LayoutParams) main.relativeLayout.getLayoutParams();
        // Showing sets both margins to 0 at once.
        assertEquals(0, shown.topMargin);
        assertEquals(0, shown.bottomMargin);
        assertEquals(1, arrow.getTag());
        assertEquals(R.drawable.flechaabajo, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        // Hiding is checked only after a second of looper time, so it completes through timed work
        // on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RelativeLayout.LayoutParams hidden = (RelativeLayout.LayoutParams) main.relativeLayout.getLayoutParams();
        // Closed: the top margin is 950 and the bottom -950, which moves the panel down by 950
        // without changing its height.
        assertEquals(950, hidden.topMargin);
        assertEquals(-950, hidden.bottomMargin);
        assertEquals(0, arrow.getTag());
        assertEquals(R.drawable.flechaarriba, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }
}
