/*
 * Drives SingleRaceActivity and its GaraSingola board with real touch drags against the local
 * server's data. It checks the race rules: the start line, a speed change of at most one, the turn
 * angle, the speed cap and the track edges. It also checks the finish texts, the records written
 * back to the server, the chapter screen, and the brake and finish buttons. A move counts as
 * accepted only by the board's turn counter. Each race waits for its data before the first drag.
 */
package com.obnevel.paperrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GaraSingolaTest extends ConServer {

    /** A lap of circuit 1 by the rules: 15 moves, one square past the line (time 15.8). */
    static final int[][] GIRO_CIRCUITO_1 = {{3, 10}, {3, 9}, {3, 7}, {4, 4}, {7, 2}, {11, 2}, {15, 3}, {17, 6},
            {17, 9}, {16, 13}, {14, 16}, {11, 17}, {7, 17}, {4, 15}, {3, 12}, {3, 9}};
    /** A lap of circuit 2: 19 moves, one square past the line (time 19.8). */
    static final int[][] GIRO_CIRCUITO_2 = {{3, 10}, {3, 9}, {3, 7}, {4, 4}, {7, 2}, {11, 2}, {16, 2}, {21, 2},
            {25, 3}, {27, 6}, {27, 9}, {26, 13}, {24, 16}, {21, 17}, {17, 17}, {12, 17}, {7, 17}, {3, 16}, {3, 13}, {3, 9}};

    SingleRaceActivity gara;
    GaraSingola tavola;
    float lato;

    /**
     * Builds a fresh activity on each call, so a test can restart a race on the same circuit from
     * a clean state.
     */
    private void avviaGara(int idCircuito, int idUser) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleRaceActivity.class)
                .putExtra("idCircuito", idCircuito).putExtra("idUser", idUser).putExtra("capitolo", 1);
        gara = Robolectric.buildActivity(SingleRaceActivity.class, intent).setup().get();
        tavola = gara.garaSingola;
        // Waits until the board has its start data and the personal record field is filled.
        aspetta(() -> tavola.scaricatoPartenza == 1 && gara.recordTime.getText().length() > 0);
        // The square side is recomputed from the activity's screen size, so the drags land on grid
        // points.
        lato = Math.max(gara.dimxscreen / tavola.quadCircuitoOriz, gara.dimyscreen / tavola.quadCircuitoVert);
    }

    /**
     * A move counts as accepted only when it advances the turn counter by exactly one. A rejected
     * drag leaves the counter unchanged.
     */
    private boolean mossa(int[] da, int[] a) {
        int turni = tavola.contatTurni;
        trascina(tavola, lato, da[0], da[1], a[0], a[1]);
        return tavola.contatTurni == turni + 1;
    }

    /**
     * Plays the first mosse moves of percorso, each from point i to point i + 1, so percorso needs
     * mosse + 1 points. A whole lap passes length - 1.
     */
    private void guida(int[][] percorso, int mosse) {
        for (int i = 0; i < mosse; i++)
            assertTrue("move " + (i + 1), mossa(percorso[i], percorso[i + 1]));
    }

    private List<List<Object>> recordDi(int idUtente, int idCircuito) throws Exception {
        return righe("select tempo from record where id_utente = ? and id_circuito = ?", idUtente, idCircuito);
    }

    /**
     * Exactly one row with exactly this time must exist. equals compares boxed values, so the
     * column must come back as a Double.
     */
    private void aspettaRecord(int idUtente, int idCircuito, double tempo) throws Exception {
        aspetta(() -> {
            try {
                return recordDi(idUtente, idCircuito).equals(List.of(List.of(tempo)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Player 4 is stored so the chapter screen can pass that id on. Chapter 2 must list only
     * circuit 2, and its tap must carry circuit 2, player 4 and chapter 2.
     */
    @Test
    public void sceltaDelCircuitoDalCapitolo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("idUser", 4).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.capitolo2.performClick();
        Intent scelta = shadowOf(main).getNextStartedActivity();
        assertEquals(ScegliGaraSingola.class.getName(), scelta.getComponent().getClassName());

        ScegliGaraSingola elenco = Robolectric.buildActivity(ScegliGaraSingola.class, scelta).setup().get();
        aspetta(() -> elenco.elencoCircuiti.getChildCount() > 0);
        finisciDownload();
        assertEquals(1, elenco.elencoCircuiti.getChildCount());
        TextView circuito = (TextView) elenco.elencoCircuiti.getChildAt(0);
        assertEquals("Circuit 2", circuito.getText().toString());
        circuito.performClick();
        Intent corsa = shadowOf(elenco).getNextStartedActivity();
        assertEquals(SingleRaceActivity.class.getName(), corsa.getComponent().getClassName());
        assertEquals(2, corsa.getIntExtra("idCircuito", 0));
        assertEquals(4, corsa.getIntExtra("idUser", 0));
        assertEquals(2, corsa.getIntExtra("capitolo", 0));
    }

    @Test
    public void unGiroCompletoInserisceIlRecord() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("colore", 2).commit();
        avviaGara(1, 4);
        assertEquals(Color.GREEN, tavola.pennaBlu.getColor());
        // Player 4 has no record on circuit 1, hence N/A. The world record time 14 and extra 7
        // come from the server's data.
        assertEquals("N/A", gara.recordTime.getText().toString());
        assertEquals("14", gara.wrecordTime.getText().toString());
        assertEquals("7", gara.wrecordExtra.getText().toString());
        assertEquals(20, tavola.quadCircuitoOriz);
        assertEquals(4, tavola.circuitoInterno.length);

        // Every one of the 15 moves of the lap must be accepted.
        guida(GIRO_CIRCUITO_1, GIRO_CIRCUITO_1.length - 1);
        assertEquals(View.VISIBLE, gara.layoutArrivo.getVisibility());
        // The finish panel shows 15.1, while the server must end up storing 15.8.
        assertEquals("Congratulations, you finished the circuit for the first time!\nLap time: 15.1", gara.testoArrivo.getText().toString());
        // The record upload can end after the finish panel shows, so this waits for the row.
        aspettaRecord(4, 1, 15.8);
    }

    @Test
    public void unTempoPiuLentoNonCambiaNullaUnoPiuVeloceAggiorna() throws Exception {
        avviaGara(1, 1);
        // Player 1's record on circuit 1 shows as 14, and the check below shows it is stored as
        // 14.2.
        assertEquals("14", gara.recordTime.getText().toString());
        guida(GIRO_CIRCUITO_1, GIRO_CIRCUITO_1.length - 1);
        // A lap slower than the record gets only the lap time. After the downloads, the stored
        // record must still read 14.2.
        assertEquals("Lap time: 15.1", gara.testoArrivo.getText().toString());
        finisciDownload();
        assertEquals(List.of(List.of(14.2)), recordDi(1, 1));

        avviaGara(1, 3);
        guida(GIRO_CIRCUITO_1, GIRO_CIRCUITO_1.length - 1);
        // Player 3 gets the personal record message, and the stored time becomes 15.8.
        assertEquals("New personal record!\nLap time: 15.1", gara.testoArrivo.getText().toString());
        aspettaRecord(3, 1, 15.8);
        // The record table must hold five rows in all.
        assertEquals(5, righe("select id from record").size());
    }

    @Test
    public void primoArrivoPiuVeloceDiTuttiERecordDelMondo() throws Exception {
        // Player 4 has no record on circuit 2, yet the text is the world record one rather than
        // the first-finish one.
        avviaGara(2, 4);
        guida(GIRO_CIRCUITO_2, GIRO_CIRCUITO_2.length - 1);
        assertEquals("World Record!!!\nLap time: 19.1", gara.testoArrivo.getText().toString());
        aspettaRecord(4, 2, 19.8);
    }

    @Test
    public void primaMossaDallaLineaDiPartenzaVersoLAlto() throws Exception {
        avviaGara(1, 4);
        assertTrue(!mossa(new int[]{3, 10}, new int[]{4, 10}));   // sideways
        assertTrue(!mossa(new int[]{3, 10}, new int[]{3, 8}));    // from speed 0, two squares
        // A diagonal step is one square long, so the new speed is 1.
        assertTrue(mossa(new int[]{3, 10}, new int[]{4, 9}));
        assertEquals(1, tavola.speed);
        assertEquals("1", gara.speedText.getText().toString());

        // a drag from elsewhere moves the board, not the car
        avviaGara(1, 4);
        assertTrue(!mossa(new int[]{3, 11}, new int[]{3, 10}));
        avviaGara(1, 4);
        assertTrue(!mossa(new int[]{1, 10}, new int[]{1, 9}));    // an end of the line is not on it
    }

    @Test
    public void velocitaEAngolo() throws Exception {
        avviaGara(1, 4);
        guida(GIRO_CIRCUITO_1, 2);                                // at (3,7), speed 2, going up
        assertTrue(!mossa(new int[]{3, 7}, new int[]{3, 3}));     // speed 2 -> 4
        assertTrue(!mossa(new int[]{3, 7}, new int[]{2, 8}));     // a turn of 135 degrees
        // Turn angles come from the two move vectors. After (3,9)->(3,7), direction (0,-2), the
        // step to (2,8) is (-1,1): cos = -2/(2*1.414) = -0.707, 135 degrees, rejected. The step to
        // (5,7) is (2,0): cos 0, 90 degrees, accepted.
        assertTrue(mossa(new int[]{3, 7}, new int[]{5, 7}));      // a turn of 90 degrees
        assertEquals(2, tavola.speed);
        // After (3,7)->(5,7), direction (2,0), the step to (4,9) is (-1,2): cos = -2/(2*2.236) =
        // -0.447, about 117 degrees. It is rejected, so the limit lies between 90 and 117 degrees.
        assertTrue(!mossa(new int[]{5, 7}, new int[]{4, 9}));     // a turn of 117 degrees
    }

    /**
     * The inserts run before avviaGara, so the race's download already includes circuit 3.
     */
    @Test
    public void velocitaMassimaDieci() throws Exception {
        // a tall circuit of the test's own: the third row of datiCircuito is circuit 3
        server.database().createStatement().execute("insert into circuiti values (3, 20, 40, 2);"
                + "insert into segmenti values (3, 0, 1, 6, 6), (3, 0, 2, 13, 6), (3, 0, 3, 13, 33), (3, 0, 4, 6, 33),"
                + "(3, 1, 1, 1, 1), (3, 1, 2, 18, 1), (3, 1, 3, 18, 38), (3, 1, 4, 1, 38), (3, 2, 1, 1, 30), (3, 2, 2, 6, 30)");
        avviaGara(3, 4);
        assertTrue(mossa(new int[]{3, 30}, new int[]{3, 29}));
        // Speed is set directly to 10 instead of driving there.
        tavola.speed = 10;
        // Eleven squares is within one of speed 10 and still rejected, so the length is capped at
        // 10.
        assertTrue(!mossa(new int[]{3, 29}, new int[]{3, 18}));   // 11 squares
        assertTrue(mossa(new int[]{3, 29}, new int[]{3, 19}));    // 10 squares
    }

    @Test
    public void bordiDellaPistaELineaDiPartenza() throws Exception {
        avviaGara(1, 4);
        guida(GIRO_CIRCUITO_1, 2);                                // at (3,7), speed 2
        assertTrue(!mossa(new int[]{3, 7}, new int[]{0, 6}));     // across the outer edge
        assertTrue(!mossa(new int[]{3, 7}, new int[]{6, 7}));     // onto the inner edge
        // From the same spot, two squares right stays off the edge and is accepted.
        assertTrue(mossa(new int[]{3, 7}, new int[]{5, 7}));

        avviaGara(1, 4);
        assertTrue(mossa(new int[]{3, 10}, new int[]{3, 9}));
        assertTrue(mossa(new int[]{3, 9}, new int[]{4, 9}));      // a turn of 90 degrees
        assertTrue(!mossa(new int[]{4, 9}, new int[]{4, 10}));    // back onto the start line
        assertTrue(!mossa(new int[]{4, 9}, new int[]{5, 10}));
        assertTrue(mossa(new int[]{4, 9}, new int[]{5, 9}));
        // No lap was completed, so the finish panel stays hidden.
        assertEquals(View.INVISIBLE, gara.layoutArrivo.getVisibility());
    }

    @Test
    public void freniDiEmergenzaEBottoniDellArrivo() throws Exception {
        avviaGara(1, 4);
        guida(GIRO_CIRCUITO_1, 2);
        gara.emergencyBrake.performClick();
        // The brake drops speed to 0 and shows the large brake image.
        assertEquals(0, tavola.speed);
        assertEquals("3", gara.scoreTextView.getText().toString());
        assertEquals(View.VISIBLE, gara.brakeBig.getVisibility());
        assertTrue(mossa(new int[]{3, 7}, new int[]{3, 6}));      // from speed 0 again

        // again restarts the same circuit. menu and ics both return to the circuit list.
        gara.again.performClick();
        Intent ancora = shadowOf(gara).getNextStartedActivity();
        assertEquals(SingleRaceActivity.class.getName(), ancora.getComponent().getClassName());
        assertEquals(1, ancora.getIntExtra("idCircuito", 0));
        gara.menu.performClick();
        assertEquals(ScegliGaraSingola.class.getName(), shadowOf(gara).getNextStartedActivity().getComponent().getClassName());
        gara.ics.performClick();
        assertEquals(ScegliGaraSingola.class.getName(), shadowOf(gara).getNextStartedActivity().getComponent().getClassName());
    }
}
