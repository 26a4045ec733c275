package com.obnevel.paperrace;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest starts with its layout and resources. */
@RunWith(RobolectricTestRunner.class)
public class SchermateTest extends ConServer {

    @Test
    public void ogniSchermataSiApre() throws Exception {
        Class<?>[] schermate = {MainActivity.class, ScegliGaraSingola.class, SingleRaceActivity.class, HallOfFame.class,
                Setup.class, Multiplayer.class, Istruzioni1.class, Istruzioni2.class, Istruzioni3.class,
                Istruzioni4.class, Istruzioni5.class, Istruzioni6.class};
        for (Class<?> schermata : schermate) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), schermata)
                    .putExtra("idCircuito", 1).putExtra("idUser", 1).putExtra("capitolo", 1);
            @SuppressWarnings("unchecked")
            Activity attivita = Robolectric.buildActivity((Class<Activity>) schermata, intent).setup().get();
            if (schermata != SingleRaceActivity.class)
                assertNotNull(schermata.getSimpleName(), attivita.findViewById(R.id.bottom_navigation));
            finisciDownload();
        }
    }
}
