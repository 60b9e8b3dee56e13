/*
 * Checks raView, the engine screen for augmented-reality cards. It covers how the Ra button
 * reaches raView through pass and which scene is sent to the engine. It also covers how the
 * engine's target and end callbacks lead to points or to instructions, plus the screen's buttons
 * and photo sharing. Messages to the engine are read back from the UnityPlayer log tag.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RaTest extends HostTestCase {

    /** raView as a rally card opens it, once the engine has started. */
    static raView raView(String is360, String control) {
        // Extras as a rally card sets them: scene, instructions, 360 flag, rally button, target,
        // card id, time field, points and control.
        raView rv = open(new Intent(app(), raView.class).putExtra("scene", "realidad").putExtra("instruc", "yes")
                .putExtra("is360", is360).putExtra("rallyButton", "yes").putExtra("targetId", "poster_optimus")
                .putExtra("id_targeta", "1").putExtra("fechOrHour", "2014-07-11").putExtra("puntos", "100")
                .putExtra("control", control));
        // Five seconds of main-looper time pass, so work the screen schedules on start has run
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return rv;
    }

    static String sentToEngine() {
        // The last entry under the UnityPlayer tag is the latest message sent.
        return ShadowLog.getLogsForTag("UnityPlayer").get(ShadowLog.getLogsForTag("UnityPlayer").size() - 1).msg;
    }

    @Test
    public void raButtonOpensRaViewThroughPass() {
        Ra ra = open(Ra.class);
        ((ViewGroup) ra.findViewById(R.id.main_l)).getChildAt(0).performClick();
        Intent toPass = shadowOf(ra).getNextStartedActivity();
        assertEquals(pass.class.getName(), toPass.getComponent().getClassName());
        // pass forwards the extras and finishes at once.
        pass p = open(toPass);
        assertTrue(p.isFinishing());
        Intent toRaView = shadowOf(p).getNextStartedActivity();
        assertEquals(raView.class.getName(), toRaView.getComponent().getClassName());
        // From the Ra button, scene is ra, and the instructions, 360 and rally-button extras are
        // all no.
        assertEquals("ra no no no", toRaView.getStringExtra("scene") + " " + toRaView.getStringExtra("instruc") + " "
                + toRaView.getStringExtra("is360") + " " + toRaView.getStringExtra("rallyButton"));
    }

    @Test
    public void engineReportsRightTargetAndPointsAreGiven() throws Exception {
        saveRecord("11,ana@example.com,0,0,0,0");
        raView rv = raView("no", "no");
        // principioPop sits two levels under the engine's view, inside the layout laid over it.
        assertTrue(rv.principioPop.getParent().getParent() instanceof UnityPlayer);
        // The scene extra goes to the engine as the argument of that message.
        assertEquals("SetScene.ReciveMessageScene(realidad)", sentToEngine());
        assertEquals(View.VISIBLE, rv.botonRegresar.getVisibility());
        assertEquals(View.INVISIBLE, rv.RallyButton.getVisibility());
        // targetId and finVista are static, as the engine calls them. The reported target matches
        // the card's poster_optimus, so finVista sends the card's 100 points and user 11 goes from
        // 1200 to 1300.
        raView.targetId("poster_optimus");
        raView.finVista("");
        await(() -> rv.gracias.getText().toString().contains("1300"));
        assertEquals(View.VISIBLE, rv.despuesTarjetas.getVisibility());
    }

    @Test
    public void pointsThatCannotBeSentAreSaidSo() throws Exception {
        saveRecord("11,ana@example.com,0,0,0,0");
        raView rv = raView("no", "no");
        raView.targetId("poster_optimus");
        // The CMS stops after the target has matched, so only the points request fails.
        cms.stop();
        raView.finVista("");
        await(() -> rv.findViewById(R.id.prog).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occured"));
    }

    @Test
    public void finVistaShowsDetailAsksForInstructionsOrGivesPoints() throws Exception {
        saveRecord("11,ana@example.com,0,0,0,0");
        raView rv = raView("yes", "no");
        // With is360 yes, finVista shows the detail panel instead of judging the target.
        raView.finVista("");
        assertEquals(View.VISIBLE, rv.detalle.getVisibility());
        rv = raView("no", "no");
        // A target other than the card's gives the instruction text and no points.
        raView.targetId("otro");
        raView.finVista("");
        assertEquals("SIGUE LAS INSTRUCCIONES CORRECTAMENTE PARA DESBLOQUEAR EL CONTENIDO", rv.gracias.getText().toString());
        // With control yes, points are given although the last target reported was otro.
        raView yes = raView("no", "yes");
        raView.finVista("");
        await(() -> yes.gracias.getText().toString().contains("1300"));
    }

    @Test
    public void raViewButtonsAndShare() throws Exception {
        // A rally screen opens first so that tag 2 on the detail panel has a vista360 to show.
        rallyGame rg = RallyTest.rally("11,ana@example.com,0,0,0,0");
        raView rv = raView("no", "no");
        // Tag 0 on principioPop hides it.
        click(rv.principioPop, 0);
        assertEquals(View.INVISIBLE, rv.principioPop.getVisibility());
        rv.detalle.setVisibility(View.VISIBLE);
        // Tag 3 on detalle hides it and sends the scene to the engine again.
        click(rv.detalle, 3);
        assertEquals(View.INVISIBLE, rv.detalle.getVisibility());
        assertEquals("SetScene.ReciveMessageScene(realidad)", sentToEngine());
        ((ViewGroup) rv.despuesTarjetas.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("photo.ReciveMessage(Tomar Foto)", sentToEngine());
        // Tag 2 on detalle shows the rally screen's 360 view and closes raView.
        click(rv.detalle, 2);
        assertEquals(View.VISIBLE, rg.vista360.getVisibility());
        assertTrue(rv.isFinishing());
        raView rv5 = raView("no", "no");
        // Tag 5 on despuesTarjetas closes raView.
        click(rv5.despuesTarjetas, 5);
        assertTrue(rv5.isFinishing());
        raView back = raView("no", "no");
        back.botonRegresar.performClick();
        assertTrue(back.isFinishing());
        // sharePhoto is static and starts the chooser from back, the raView opened last, sending a
        // PNG by content URI.
        raView.sharePhoto("");
        Intent chooser = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
