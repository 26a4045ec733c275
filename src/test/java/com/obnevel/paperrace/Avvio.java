/*
 * Launches MainActivity under Robolectric against the local game server from the stub package. It
 * waits until the intro is shown and a player id is stored. Then it prints the title, the chapter
 * buttons, the intro and that player's row on the server, and saves a PNG of the whole window.
 * ConServer provides the server and the looper helpers.
 */
package com.obnevel.paperrace;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the stand-in game server, then MainActivity as Android starts
 * it. Prints what the main screen shows and writes its picture to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio extends ConServer {

    @Test
    public void avvia() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(main);
        String chiave = main.getString(R.string.idUser);
        // The screen counts as ready only once the intro text is filled and a positive player id
        // is stored, since 0 means none yet.
        aspetta(() -> main.testoIntroduzione.getText().length() > 0 && preferenze.getInt(chiave, 0) > 0);
        // Runs the downloads still queued, so the printed state no longer changes.
        finisciDownload();

        System.out.println("Paper Race, main screen (game server stand-in at " + server.indirizzo() + ")");
        System.out.println("  " + main.titolo.getText() + " | " + main.capitolo1.getText() + " | " + main.capitolo2.getText());
        System.out.println("  intro: " + main.testoIntroduzione.getText().toString().trim());
        System.out.println("  player id registered: " + preferenze.getInt(chiave, 0)
                + " (server row: " + righe("select nome from utenti where id = ?", preferenze.getInt(chiave, 0)) + ")");

        View schermo = main.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels. The bitmap takes the laid-out
        // window's size.
        Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        schermo.draw(new Canvas(immagine));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream file = new FileOutputStream("target/main-screen.png")) {
            immagine.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("  picture of the screen: target/main-screen.png");
    }
}
