/*
 * Checks the profile and top-ten screens against the CMS replacement. Both load the total for the
 * record's user id. top10 also fills ten ranking rows, a failed load shows an error toast, and a
 * user with no points sees a message. The last child of the content returns to the rally.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends HostTestCase {

    static void gotoRally(baseActivity screen) {
        // The first child of main_l is the screen's content. Clicking its last child starts
        // rallyGame from showUser, while top10 just finishes.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.main_l)).getChildAt(0);
        content.getChildAt(content.getChildCount() - 1).performClick();
    }

    @Test
    public void profileShowsEmailAndTotal() throws Exception {
        saveRecord("11,ana@example.com,0,0,0,0");
        showUser profile = open(showUser.class);
        // puntos stays empty until the answer arrives, so its text serves as the ready signal.
        await(() -> profile.puntos.getText().length() > 0);
        // User 11 has 1200 points in the CMS replacement.
        assertEquals("1200 puntos", profile.puntos.getText().toString());
        assertEquals("ana@example.com", ((TextView) profile.findViewById(R.id.email)).getText().toString());
        gotoRally(profile);
        assertEquals(rallyGame.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void top10ShowsTenPlayersAndTheUsersTotal() throws Exception {
        saveRecord("12,beto@example.com,0,0,0,0");
        top10 top = open(top10.class);
        // The prog spinner is gone once loading has ended, whether it succeeded or failed.
        await(() -> top.findViewById(R.id.prog).getVisibility() == View.GONE);
        assertEquals("Elena 1500", top.txt1.getText() + " " + top.p1.getText());
        // Row 10 holds this user with 250, which is also the total shown below.
        assertEquals("Beto 250", top.txt10.getText() + " " + top.p10.getText());
        assertEquals("250 puntos", top.puntos.getText().toString());
        gotoRally(top);
        assertTrue(top.isFinishing());
    }

    @Test
    public void rankingThatCannotBeLoadedIsSaidSo() throws Exception {
        saveRecord("12,beto@example.com,0,0,0,0");
        // Stopping the CMS before opening makes the load fail.
        cms.stop();
        top10 top = open(top10.class);
        await(() -> top.findViewById(R.id.prog).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occured"));
    }

    @Test
    public void noPointsIsSaid() throws Exception {
        // User 22 has no points, so both screens show the no-points text instead of a total.
        saveRecord("22,luis@example.com,0,0,0,0");
        showUser profile = open(showUser.class);
        await(() -> profile.puntos.getText().length() > 0);
        assertEquals("No tienes ningun punto acumulado", profile.puntos.getText().toString());
        top10 top = open(top10.class);
        await(() -> top.findViewById(R.id.prog).getVisibility() == View.GONE);
        assertEquals("No tienes ningun punto acumulado", top.puntos.getText().toString());
    }
}
