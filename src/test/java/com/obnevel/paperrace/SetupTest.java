package com.obnevel.paperrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupTest extends ConServer {

    @Test
    public void confermaSalvaColoreNomeENazione() throws Exception {
        SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferenze.edit().putInt("idUser", 2).putInt("colore", 4).commit();
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        assertEquals(R.id.yellow, ((RadioGroup) setup.findViewById(R.id.sceltaColore)).getCheckedRadioButtonId());
        assertEquals(250, setup.nazioni.getCount());
        aspetta(() -> setup.nuovoNomeUtente.getText().toString().equals("Anna"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(84, setup.nazioni.getSelectedItemPosition());   // Germany

        setup.nuovoNomeUtente.setText("Anna O'Neil");
        setup.nazioni.setSelection(111);
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.orange).performClick();
        setup.bottoneConferma.performClick();

        assertEquals(5, preferenze.getInt("colore", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        aspetta(() -> {
            try {
                return righe("select nome, id_nazione, num_nazione from utenti where id = 2")
                        .equals(List.of(List.of("Anna O'Neil", "Italy", 111)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(righe("select id from utenti where nome = 'Anna'").isEmpty());
    }
}
