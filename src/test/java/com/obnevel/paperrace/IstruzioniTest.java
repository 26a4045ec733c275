package com.obnevel.paperrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IstruzioniTest extends ConServer {

    /** A lap of the tutorial circuit 0: 17 moves, ending on the start line. */
    static final int[][] GIRO_CIRCUITO_0 = {{4, 12}, {4, 11}, {4, 9}, {5, 6}, {8, 4}, {12, 4}, {16, 4}, {19, 5}, {21, 8},
            {21, 12}, {20, 16}, {18, 19}, {15, 20}, {11, 20}, {7, 20}, {4, 18}, {3, 15}, {3, 12}};

    Istruzioni1 istruzioni;
    float lato;

    private void avviaTutorial() {
        istruzioni = Robolectric.buildActivity(Istruzioni1.class).setup().get();
        lato = Math.max(istruzioni.dimxscreen / 25, istruzioni.dimyscreen / 25);
    }

    private View tavola() {
        return ((LinearLayout) istruzioni.findViewById(R.id.viewPerIstruzioni)).getChildAt(0);
    }

    private boolean frecciaVisibile() {
        return istruzioni.freccia.getVisibility() == View.VISIBLE;
    }

    private void prossimoPasso(int testo, Class<?> tavolaAttesa) {
        istruzioni.freccia.performClick();
        assertEquals(istruzioni.getString(testo), istruzioni.istruzioni1.getText().toString());
        assertEquals(tavolaAttesa, tavola().getClass());
    }

    @Test
    public void tuttiIPassiDelTutorial() throws Exception {
        avviaTutorial();
        assertEquals(istruzioni.getString(R.string.istruzioni_1), istruzioni.istruzioni1.getText().toString());
        assertEquals(GaraIstruzioni1.class, tavola().getClass());
        assertTrue(!frecciaVisibile());
        trascina(tavola(), lato, 5, 12, 5, 11);
        assertTrue(frecciaVisibile());

        prossimoPasso(R.string.istruzioni_2, GaraIstruzioni2.class);
        assertTrue(!frecciaVisibile());
        trascina(tavola(), lato, 5, 11, 7, 7);
        assertTrue(frecciaVisibile());

        prossimoPasso(R.string.istruzioni_3, GaraIstruzioni3.class);
        trascina(tavola(), lato, 5, 6, 8, 4);
        assertTrue(frecciaVisibile());

        prossimoPasso(R.string.istruzioni_4, GaraIstruzioni4.class);
        GaraIstruzioni4 giro = (GaraIstruzioni4) tavola();
        aspetta(() -> giro.scaricatoPartenza == 1);
        for (int i = 0; i < GIRO_CIRCUITO_0.length - 1; i++) {
            assertTrue("arrow before the finish", !frecciaVisibile());
            trascina(giro, lato, GIRO_CIRCUITO_0[i][0], GIRO_CIRCUITO_0[i][1], GIRO_CIRCUITO_0[i + 1][0], GIRO_CIRCUITO_0[i + 1][1]);
            assertEquals("move " + (i + 1), i + 1, giro.contatTurni);
        }
        assertEquals(1, giro.traguardo);
        assertTrue(frecciaVisibile());

        prossimoPasso(R.string.istruzioni_5, GaraIstruzioni5.class);
        assertTrue(frecciaVisibile());
        prossimoPasso(R.string.istruzioni_6, ImageView.class);
        assertTrue(frecciaVisibile());

        istruzioni.freccia.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(istruzioni).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passi1e2RegolaDellaVelocita() throws Exception {
        avviaTutorial();
        trascina(tavola(), lato, 5, 12, 5, 10);     // from speed 0, two squares
        trascina(tavola(), lato, 5, 12, 6, 12);     // sideways
        trascina(tavola(), lato, 5, 13, 5, 12);     // not from the start line
        assertTrue(!frecciaVisibile());
        trascina(tavola(), lato, 5, 12, 4, 11);
        assertTrue(frecciaVisibile());

        prossimoPasso(R.string.istruzioni_2, GaraIstruzioni2.class);
        trascina(tavola(), lato, 5, 11, 5, 6);      // speed 3 -> 5
        trascina(tavola(), lato, 5, 11, 6, 10);     // speed 3 -> 1
        assertTrue(!frecciaVisibile());
        trascina(tavola(), lato, 5, 11, 3, 10);     // speed 3 -> 2
        assertTrue(frecciaVisibile());
    }

    @Test
    public void passo3LimiteDellAngolo() throws Exception {
        avviaTutorial();
        GaraIstruzioni3 angolo = new GaraIstruzioni3(istruzioni, istruzioni);
        trascina(angolo, lato, 5, 6, 3, 9);         // back: a turn of more than 90 degrees
        assertTrue(!frecciaVisibile());
        trascina(angolo, lato, 5, 6, 7, 9);         // (3,-2) then (2,3): exactly 90 degrees
        assertEquals(90, angolo.angolo);
        assertTrue(frecciaVisibile());
    }

    @Test
    public void schermateIstruzioni2a6() throws Exception {
        Class<?>[][] frecce = {{Istruzioni2.class, Istruzioni3.class}, {Istruzioni3.class, Istruzioni4.class},
                {Istruzioni4.class, Istruzioni5.class}, {Istruzioni5.class, Istruzioni6.class}, {Istruzioni6.class, MainActivity.class}};
        for (Class<?>[] freccia : frecce) {
            @SuppressWarnings("unchecked")
            Activity schermata = Robolectric.buildActivity((Class<Activity>) freccia[0]).setup().get();
            assertEquals(freccia[0].getSimpleName(), View.VISIBLE, schermata.findViewById(R.id.freccia).getVisibility());
            schermata.findViewById(R.id.freccia).performClick();
            Intent prossima = shadowOf(schermata).getNextStartedActivity();
            assertEquals(freccia[1].getName(), prossima.getComponent().getClassName());
            schermata.findViewById(R.id.bottom_navigation).findViewById(R.id.page_3).performClick();
            assertEquals(Istruzioni1.class.getName(), shadowOf(schermata).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
