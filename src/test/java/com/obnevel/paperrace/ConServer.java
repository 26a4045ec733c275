/*
 * Base class for the Robolectric tests. Before each test it starts a fresh game server and points
 * Connessione at it through the paperrace.server property. After each test it clears the property
 * and stops the server. The static helpers run the main looper so AsyncTask results get delivered,
 * and they send synthetic touch events to a board view. righe reads rows straight from the
 * server's database.
 */
package com.obnevel.paperrace;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obnevel.paperrace.stub.ServerDiGioco;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the tests: the stand-in game server, media info, the main looper. */
public abstract class ConServer {

    protected ServerDiGioco server;

    @Before
    public void avviaServer() throws Exception {
        server = new ServerDiGioco();
        System.setProperty("paperrace.server", server.indirizzo());
        // Gives every media source a 50 ms duration and no preparation delay, so
        // MediaPlayer.create for the click sound works under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    @After
    public void chiudiServer() throws Exception {
        // Clearing the property keeps it out of later tests, including the dead port that one test
        // sets.
        System.clearProperty("paperrace.server");
        server.chiudi();
    }

    /** Idles the main looper, where the downloads end, until the condition holds. */
    public static void aspetta(BooleanSupplier condizione) throws InterruptedException {
        // Fails after 15 seconds instead of hanging the build.
        long limite = System.currentTimeMillis() + 15000;
        while (!condizione.getAsBoolean()) {
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("timed out waiting for the screen");
            // Each round runs the tasks posted to the main looper, such as onPostExecute. The 5 ms
            // sleep then gives background download threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs queued downloads to their end. */
    public static void finisciDownload() throws InterruptedException {
        // Runs a fixed 40 rounds of about 5 ms, roughly 200 ms, with no condition. It gives late
        // results time to land but does not prove that every one did.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    protected List<List<Object>> righe(String sql, Object... parametri) throws Exception {
        List<List<Object>> righe = new ArrayList<>();
        try (PreparedStatement statement = server.database().prepareStatement(sql)) {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < parametri.length; i++)
                statement.setObject(i + 1, parametri[i]);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    List<Object> riga = new ArrayList<>();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
                        riga.add(rs.getObject(c));
                    righe.add(riga);
                }
            }
        }
        return righe;
    }

    /** A drag on a board from grid point (x1,y1) to (x2,y2), squares of side lato. */
    public static void trascina(View tavola, float lato, int x1, int y1, int x2, int y2) {
        // A grid point times the square side gives that point's pixel, which the board resolves
        // back to the same point. A single MOVE at the destination is enough for the boards' drag
        // handling.
        tocca(tavola, MotionEvent.ACTION_DOWN, x1 * lato, y1 * lato);
        tocca(tavola, MotionEvent.ACTION_MOVE, x2 * lato, y2 * lato);
        tocca(tavola, MotionEvent.ACTION_UP, x2 * lato, y2 * lato);
    }

    public static void tocca(View tavola, int azione, float x, float y) {
        long ora = SystemClock.uptimeMillis();
        MotionEvent evento = MotionEvent.obtain(ora, ora, azione, x, y, 0);
        tavola.dispatchTouchEvent(evento);
        evento.recycle();
    }
}
