package com.obnevel.paperrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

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

    @Test
    public void chiudendoLaSchermataISuoniSiLiberano() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<Multiplayer> multiplayer = Robolectric.buildActivity(Multiplayer.class).setup();
        ActivityController<Istruzioni4> istruzioni4 = Robolectric.buildActivity(Istruzioni4.class).setup();
        MediaPlayer[] suoni = {main.get().temaMain, main.get().click, multiplayer.get().click, istruzioni4.get().click};
        finisciDownload();
        main.destroy();
        multiplayer.destroy();
        istruzioni4.destroy();
        for (MediaPlayer suono : suoni)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(suono).getState());
    }
}
