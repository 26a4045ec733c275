/*
 * Checks the bottom navigation bar on each screen listed. Each of four items must start its
 * expected activity. On the main screen with no registered player, the home item must start
 * nothing.
 */
package com.obnevel.paperrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarraInferioreTest extends ConServer {

    @Test
    public void ogniVoceApreLaSuaSchermata() throws Exception {
        // A stored player id lets every screen open as it does for a registered player.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("idUser", 1).commit();
        Class<?>[] schermate = {MainActivity.class, ScegliGaraSingola.class, HallOfFame.class, Setup.class, Multiplayer.class,
                Istruzioni1.class, Istruzioni2.class, Istruzioni3.class, Istruzioni4.class, Istruzioni5.class, Istruzioni6.class};
        // voci and destinazioni run in parallel: item v must open destinazioni[v].
        int[] voci = {R.id.page_1, R.id.page_3, R.id.page_4, R.id.page_5};
        Class<?>[] destinazioni = {MainActivity.class, Istruzioni1.class, HallOfFame.class, Setup.class};
        for (Class<?> schermata : schermate) {
            @SuppressWarnings("unchecked")
            Activity attivita = Robolectric.buildActivity((Class<Activity>) schermata).setup().get();
            View barra = attivita.findViewById(R.id.bottom_navigation);
            for (int v = 0; v < voci.length; v++) {
                barra.findViewById(voci[v]).performClick();
                // getNextStartedActivity takes the intent off the queue, so each assertion sees
                // only the click just made.
                assertEquals(schermata.getSimpleName() + " item " + v, destinazioni[v].getName(),
                        shadowOf(attivita).getNextStartedActivity().getComponent().getClassName());
            }
            // Lets this screen's downloads end before the next screen is built.
            finisciDownload();
        }
    }

    @Test
    public void homeSenzaGiocatoreNonApreNulla() throws Exception {
        // Nothing listens on port 1, so every download returns empty text and no player id gets
        // stored. ConServer clears the property again after the test.
        System.setProperty("paperrace.server", "http://127.0.0.1:1");   // nobody there: no guest registered
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_navigation).findViewById(R.id.page_1).performClick();
        // A null intent means the click started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
