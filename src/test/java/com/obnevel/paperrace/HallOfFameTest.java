package com.obnevel.paperrace;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HallOfFameTest extends ConServer {

    HallOfFame hall;

    private void apri(int idUser) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("idUser", idUser).commit();
        hall = Robolectric.buildActivity(HallOfFame.class).setup().get();
        aspetta(() -> hall.worldRankText.getText().length() > 0);
    }

    private TextView cella(int riga, int colonna) {
        return (TextView) ((TableRow) hall.tabellaPunteggi.getChildAt(riga)).getChildAt(colonna);
    }

    /** The table's rows below the header as "position name nation points". */
    private List<String> righeTabella() {
        List<String> righe = new ArrayList<>();
        for (int r = 1; r < hall.tabellaPunteggi.getChildCount(); r++)
            righe.add(cella(r, 0).getText() + " " + cella(r, 1).getText() + " " + cella(r, 2).getText() + " " + cella(r, 3).getText());
        return righe;
    }

    @Test
    public void classificaDaiRecordDelServer() throws Exception {
        apri(1);
        // Marco: world record on circuit 1, second on circuit 2; Anna the other way round
        assertEquals(List.of("1 Marco Italy 11", "1 Anna Germany 11", "2 Kenji Japan 1"), righeTabella());
        assertEquals("2", hall.completedCircuitsText.getText().toString());
        assertEquals("1", hall.worldRecordsText.getText().toString());
        assertEquals("1", hall.worldRankText.getText().toString());
        assertEquals(Typeface.BOLD_ITALIC, cella(1, 1).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, cella(2, 1).getTypeface().getStyle());
    }

    @Test
    public void pariMeritoETempiUgualiAlRecord() throws Exception {
        server.database().createStatement().execute("insert into utenti (nome, id_nazione, num_nazione) values ('Bo', 'Peru', 175);"
                + "insert into record (id_utente, id_circuito, tempo) values (4, 1, 14.2), (5, 2, 30.5)");
        apri(6);   // a player with no row in the table
        assertEquals(List.of("1 Marco Italy 11", "1 Anna Germany 11", "2 Lucia Spain 10", "3 Kenji Japan 1", "3 Bo Peru 1"),
                righeTabella());
        assertEquals("0", hall.worldRankText.getText().toString());
        assertEquals("0", hall.completedCircuitsText.getText().toString());
    }

    @Test
    public void unGiocatoreConRecordMaNonPiuTraGliUtenti() throws Exception {
        server.database().createStatement().execute("delete from utenti where id = 3");
        apri(1);
        assertEquals(List.of("1 Marco Italy 11", "1 Anna Germany 11"), righeTabella());
        assertEquals("1", hall.worldRankText.getText().toString());
    }
}
