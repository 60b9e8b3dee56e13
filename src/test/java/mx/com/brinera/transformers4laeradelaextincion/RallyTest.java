/*
 * Checks rallyGame, the card rally screen. Cards load from the CMS replacement with their points
 * and locks, and the user's played cards set the unlock flags that are saved back to the record.
 * Each card opens its AR, 360 or check-in path, and the numbered actions show or hide panels or
 * open screens. A matching target or place gives the card's points and raises the total shown.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RallyTest extends HostTestCase {

    /**
     * Writes the record, opens rallyGame and waits for the prog spinner to go, that is until the
     * cards have loaded or failed.
     */
    static rallyGame rally(String record) throws Exception {
        saveRecord(record);
        rallyGame rg = open(rallyGame.class);
        await(() -> rg.findViewById(R.id.prog).getVisibility() == View.GONE);
        return rg;
    }

    static String text(rallyGame rg, int id) {
        return ((TextView) rg.findViewById(id)).getText().toString();
    }

    static String saved() throws Exception {
        // The whole record file as text, to compare with what rallyGame saved.
        return new String(Files.readAllBytes(record().toPath()));
    }

    /** The 360 button beside a card. */
    static View threeSixty(rallyGame rg, int card) {
        // A card's tag view and its 360 button share a parent, and the button is that parent's
        // fourth child.
        return ((ViewGroup) rg.findViewById(R.id.main_l).findViewWithTag(String.valueOf(card)).getParent()).getChildAt(3);
    }

    static Intent started(rallyGame rg, int in, int tag) {
        click(rg.findViewById(in), tag);
        // Returns the activity rallyGame started last, or null if none.
        return shadowOf(rg).getNextStartedActivity();
    }

    @Test
    public void rallyShowsCardsLocksAndPlayedTotal() throws Exception {
        // User 12 has played cards worth 250 in total.
        rallyGame rg = rally("12,beto@example.com,0,0,0,0");
        // Tags count cards from 0; card 0 shows 100 and card 8 shows 300.
        assertEquals("100", text(rg, R.id.puntos0));
        assertEquals("300", text(rg, R.id.puntos8));
        // candado0 to candado2 are open and candado3 is locked, and the record gains v1 equal to
        // 1, the same pattern as the pairs in the next test.
        assertEquals(View.INVISIBLE, rg.findViewById(R.id.candado0).getVisibility());
        assertEquals(View.INVISIBLE, rg.findViewById(R.id.candado1).getVisibility());
        assertEquals(View.INVISIBLE, rg.findViewById(R.id.candado2).getVisibility());
        assertEquals(View.VISIBLE, rg.findViewById(R.id.candado3).getVisibility());
        assertEquals("12,beto@example.com,1,0,0,0", saved());
        // Clicking card 0 shows the thanks panel with user 12's total of 250.
        click(rg.findViewById(R.id.main_l), 0);
        await(() -> rg.despuesTarjetas.getVisibility() == View.VISIBLE);
        assertTrue(text(rg, R.id.gracias).contains(" 250 PUNTOS"));
    }

    @Test
    public void eachPairUnlocksItsCardAndNineCardsThePass() throws Exception {
        // Ids 4 and 5 played by user 13 open candado5 and set only v2, while candado2 stays
        // locked.
        for (int card : new int[] {4, 5}) {
            play(13, card);
        }
        rallyGame rg = rally("13,carla@example.com,0,0,0,0");
        assertEquals(View.INVISIBLE, rg.findViewById(R.id.candado5).getVisibility());
        assertEquals(View.VISIBLE, rg.findViewById(R.id.candado2).getVisibility());
        assertEquals("13,carla@example.com,0,1,0,0", saved());
        // Ids 7 and 8 played by user 14 open candado8 and set only v3.
        for (int card : new int[] {7, 8}) {
            play(14, card);
        }
        rg = rally("14,daniel@example.com,0,0,0,0");
        assertEquals(View.INVISIBLE, rg.findViewById(R.id.candado8).getVisibility());
        assertEquals("14,daniel@example.com,0,0,1,0", saved());
        // All nine ids set v1, v2, v3 and pass360.
        for (int card = 1; card <= 9; card++) {
            play(16, card);
        }
        rg = rally("16,fer@example.com,0,0,0,0");
        assertEquals("16,fer@example.com,1,1,1,1", saved());
        // With pass360 set, the 360 button hides irA360Seccion and starts nothing.
        threeSixty(rg, 5).performClick();
        assertEquals(View.INVISIBLE, rg.irA360Seccion.getVisibility());
        assertEquals(null, shadowOf(rg).getNextStartedActivity());
    }

    @Test
    public void startingAgainCountsPlayedCardsOnce() throws Exception {
        // Five played cards give v1 and v2 only.
        for (int card = 1; card <= 5; card++) {
            play(17, card);
        }
        rallyGame rg = rally("17,gaby@example.com,0,0,0,0");
        // Deleting the record and running onStart again must rewrite it with the same flags, so
        // cards loaded earlier are not counted twice.
        record().delete();
        rg.onStart();
        await(() -> record().exists());
        assertEquals("17,gaby@example.com,1,1,0,0", saved());
    }

    @Test
    public void cardsThatCannotBeLoadedAreSaidSo() throws Exception {
        // With the CMS stopped no cards load, so clicking card 0 leaves the details panel gone.
        cms.stop();
        rallyGame rg = rally("11,ana@example.com,0,0,0,0");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occured"));
        click(rg.findViewById(R.id.main_l), 0);
        assertEquals(View.GONE, rg.detalles.getVisibility());
    }

    @Test
    public void cardsOpenTheirScreensOrPanels() throws Exception {
        rallyGame rg = rally("11,ana@example.com,0,0,0,0");
        // Card 3 is an AR card: its details panel shows the card's instruction and the detail
        // button.
        click(rg.findViewById(R.id.main_l), 3);
        assertEquals(View.VISIBLE, rg.detalles.getVisibility());
        assertEquals(View.VISIBLE, rg.botonDetalle.getVisibility());
        assertEquals("Enfoca el vaso de palomitas", rg.instrucRa.getText().toString());
        // Tag 2 on detalle starts an intent with scene realidad, the card's target vaso_palomitas,
        // control no and 100 points.
        Intent ar = started(rg, R.id.detalle, 2);
        assertEquals("realidad vaso_palomitas no 100", ar.getStringExtra("scene") + " " + ar.getStringExtra("targetId") + " "
                + ar.getStringExtra("control") + " " + ar.getStringExtra("puntos"));
        // Card 2 shows necesitasDos instead of its details.
        click(rg.findViewById(R.id.main_l), 2);
        assertEquals(View.VISIBLE, rg.necesitasDos.getVisibility());
        threeSixty(rg, 2).performClick();
        Intent gyro = shadowOf(rg).getNextStartedActivity();
        // Card tag 2 carries id_targeta 3, because tags count from 0 and card ids from 1; its 360
        // button starts GyroCam 5 with control yes.
        assertEquals("GyroCam 5 gyrocam5 yes 3", gyro.getStringExtra("scene") + " " + gyro.getStringExtra("targetId") + " "
                + gyro.getStringExtra("control") + " " + gyro.getStringExtra("id_targeta"));
    }

    @Test
    public void actionsShowHideAndOpenScreens() throws Exception {
        rallyGame rg = rally("11,ana@example.com,0,0,0,0");
        // Each row holds the action tag, the view to click in, the view to check and the expected
        // visibility. Rows run in order and depend on earlier rows: tag 12 shows botonMas, which
        // tags 7 and 9 then use.
        int[][] steps = {{1, R.id.one, R.id.one, View.INVISIBLE}, {12, R.id.main_l, R.id.botonMas, View.VISIBLE},
                {7, R.id.botonMas, R.id.premios, View.VISIBLE}, {6, R.id.premios, R.id.premios, View.INVISIBLE},
                {9, R.id.botonMas, R.id.mecanica, View.VISIBLE}, {11, R.id.mecanica, R.id.botonMas, View.INVISIBLE},
                {20, R.id.mecanica, R.id.mecanica, View.INVISIBLE}, {13, R.id.felicidades, R.id.felicidades, View.INVISIBLE},
                {14, R.id.vista360, R.id.vista360, View.INVISIBLE}, {15, R.id.vista360, R.id.vista360, View.INVISIBLE},
                {17, R.id.necesitasDos, R.id.necesitasDos, View.INVISIBLE}, {18, R.id.irA360Seccion, R.id.irA360Seccion, View.INVISIBLE},
                {19, R.id.checkIn, R.id.checkIn, View.INVISIBLE}, {10, R.id.detalle, R.id.detalle, View.INVISIBLE},
                {5, R.id.despuesTarjetas, R.id.despuesTarjetas, View.INVISIBLE}};
        for (int[] step : steps) {
            click(rg.findViewById(step[1]), step[0]);
            assertEquals("gotoAction " + step[0], step[3], rg.findViewById(step[2]).getVisibility());
        }
        // The remaining actions open screens: tag 4 opens top10, tag 8 opens showUser and tag 16
        // opens bases.
        assertEquals(top10.class.getName(), started(rg, R.id.despuesTarjetas, 4).getComponent().getClassName());
        assertEquals(showUser.class.getName(), started(rg, R.id.botonMas, 8).getComponent().getClassName());
        assertEquals(bases.class, open(started(rg, R.id.mecanica, 16)).getClass());
    }

    @Test
    public void returningFromTheCardsTargetGivesItsPoints() throws Exception {
        rallyGame rg = rally("11,ana@example.com,0,0,0,0");
        click(rg.findViewById(R.id.main_l), 3);
        // Setting App.targetId imitates the engine reporting card 3's target before the return
        // call.
        app().targetId = "vaso_palomitas";
        // regresarS shows vista360 and gives card 3's 100 points, so user 11 goes from 1200 to
        // 1300.
        rallyGame.regresarS();
        assertEquals(View.VISIBLE, rg.vista360.getVisibility());
        await(() -> text(rg, R.id.gracias).contains(" 1300 "));
        click(rg.findViewById(R.id.main_l), 4);
        app().targetId = "lata_refresco";
        // The same return through regresar for card 4 reaches 1450, so card 4 gives 150 on top of
        // 1300.
        rallyGame.regresar();
        await(() -> text(rg, R.id.gracias).contains(" 1450 "));
    }

    @Test
    public void checkInAtTheCardsPlaceGivesItsPoints() throws Exception {
        rallyGame rg = rally("15,elena@example.com,0,0,0,0");
        // For user 15, card 6 is a check-in card and shows the checkIn panel with the card's
        // place.
        click(rg.findViewById(R.id.main_l), 6);
        assertEquals(View.VISIBLE, rg.checkIn.getVisibility());
        assertEquals("Haz check-in en Cinepolis Perisur", rg.instructCheckIn.getText().toString());
        // Tag 3 on checkIn starts the place picker with the card's place id as targetId.
        Intent toPicker = started(rg, R.id.checkIn, 3);
        assertEquals("110000000000001", toPicker.getStringExtra("targetId"));
        PlacePickerSampleActivity picker = open(toPicker);
        // The first listed place has that id, so App.targetId matches the card, the checkIn panel
        // hides and the card's points bring the total to 1750.
        shadowOf(picker.getListView()).performItemClick(0);
        assertEquals("Cinepolis Perisur", app().getSelectedPlace().getName());
        assertEquals("110000000000001", app().targetId);
        assertTrue(picker.isFinishing());
        assertEquals(View.INVISIBLE, rg.checkIn.getVisibility());
        await(() -> text(rg, R.id.gracias).contains(" 1750 "));
    }

    @Test
    public void checkInElsewhereAsksToFollowTheInstructions() throws Exception {
        rallyGame rg = rally("15,elena@example.com,0,0,0,0");
        click(rg.findViewById(R.id.main_l), 7);
        PlacePickerSampleActivity picker = open(started(rg, R.id.checkIn, 3));
        // The third place does not match card 7's target, so the details panel returns with the
        // instruction text and without the detail button.
        shadowOf(picker.getListView()).performItemClick(2);
        assertEquals("SIGUE LAS INSTRUCCIONES CORRECTAMENTE PARA DESBLOQUEAR EL CONTENIDO", rg.instrucRa.getText().toString());
        assertEquals(View.VISIBLE, rg.detalles.getVisibility());
        assertEquals(View.INVISIBLE, rg.botonDetalle.getVisibility());
    }
}
