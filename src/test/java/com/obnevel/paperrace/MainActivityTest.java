package com.obnevel.paperrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ConServer {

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
}
