package com.obnevel.paperrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ConServer {

    private SharedPreferences preferenze() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mostraCapitoliBarraETestoDelServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.capitolo1.getVisibility());
        assertEquals("Chapter 2", main.capitolo2.getText().toString());
        BottomNavigationView barra = main.findViewById(R.id.bottom_navigation);
        assertNotNull(barra.getMenu().findItem(R.id.page_5));
        TextView intro = main.testoIntroduzione;
        aspetta(() -> intro.getText().length() > 0);
        assertTrue(intro.getText().toString().startsWith("Race on squared paper"));
    }

    @Test
    public void primoAvvioRegistraUnOspite() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        aspetta(() -> preferenze().getInt("idUser", 0) > 0);
        assertEquals(5, preferenze().getInt("idUser", 0));
        aspetta(() -> {
            try {
                return righe("select id from utenti").size() == 5;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        List<List<Object>> ospite = righe("select nome, id_nazione, num_nazione from utenti where id = 5");
        assertTrue(ospite.get(0).get(0).toString().startsWith("GUEST_"));
        assertEquals(0, ospite.get(0).get(2));
    }

    @Test
    public void conIdSalvatoNonRegistraNessuno() throws Exception {
        preferenze().edit().putInt("idUser", 3).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        aspetta(() -> main.testoIntroduzione.getText().length() > 0);
        finisciDownload();
        assertEquals(4, righe("select id from utenti").size());
        assertEquals(3, main.idUser);
    }

    @Test
    public void senzaServerLaSchermataSiApreLostesso() throws Exception {
        System.setProperty("paperrace.server", "http://127.0.0.1:1");   // nobody there
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finisciDownload();
        assertEquals("", main.testoIntroduzione.getText().toString());
        assertEquals(0, preferenze().getInt("idUser", 0));
        assertEquals(View.VISIBLE, main.capitolo1.getVisibility());
    }
}
