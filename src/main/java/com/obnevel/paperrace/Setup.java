/*
 * Lets the user change their display name, country and colour choice. onCreate reads the stored
 * user id and starts a background request. Its JSON answer fills the name field and selects the
 * matching country among 250 spinner entries. The colour radio button is preselected from
 * preferences. Spinner and radio listeners keep nazione, numNazione and colore current. The
 * confirm button saves colore locally, sends the name and country to the server as an update
 * command, and opens MainActivity. A bottom navigation bar switches to the other screens.
 */
package com.obnevel.paperrace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setup extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    Spinner nazioni;
    Button bottoneConferma;
    String nomeUtente;
    MediaPlayer click;
    TextView titolo;
    EditText nuovoNomeUtente;
    /**
     * idNazione is the spinner index matching the country loaded from the server. numNazione is
     * the index currently selected. colore is a code from 1 to 5, one per radio button, and
     * defaults to 1 (blue) when nothing has been saved.
     */
    int idNazione, numNazione, colore, idUser;
    String nazione;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_setup);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // idUser is 0 when no id is stored; the home tab below only navigates when it is positive.
        idUser = sharedPreferences.getInt(getString(R.string.idUser),0);
        click = MediaPlayer.create(this,R.raw.click);
        titolo=findViewById(R.id.titolo);
        nuovoNomeUtente = findViewById(R.id.nuovoNomeUtente);
        // The response is handled on the main thread only after onCreate returns, so the spinner
        // and name field assigned further down already exist when onPostExecute uses them.
        new NomeUtente().execute("https://www.game-server.example/paperrace/nomeUtente.asp?pwd=PASSWORD_PLACEHOLDER&iduser=" + idUser);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        colore=sharedPreferences.getInt("colore", 1);

        bottoneConferma=findViewById(R.id.bottomeConferma);
        bottoneConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.start();
                // apply updates the in-memory preferences at once and writes the file in the
                // background. String.valueOf turns a still-null nazione into the text "null" in
                // the update.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("colore",colore);
                editor.apply();
                // single quotes are doubled so they cannot close the SQL literals
                String stringa = "update utenti set nome='" + nuovoNomeUtente.getText().toString().replace("'", "''") + "', id_nazione='" + String.valueOf(nazione).replace("'", "''") + "', num_nazione='"+ numNazione+"' where id=" + idUser;
                // Uri.encode percent-escapes the whole SQL text, so its spaces, quotes and equals
                // signs travel as one query parameter. The request runs in the background while
                // MainActivity starts without waiting for it.
                new eseguiStringa().execute("https://www.game-server.example/paperrace/eseguistringa.asp?pwd=PASSWORD_PLACEHOLDER&stringa="+Uri.encode(stringa));
                Intent intent = new Intent(Setup.this, MainActivity.class);
                startActivity(intent);
            }
        });

        //BOTTOM NAVIGATION
        BottomNavigationView bottomNavigationView;
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Marks this screen's tab as current; choosing that tab again launches a new Setup on top
        // of this one.
        bottomNavigationView.getMenu().findItem(R.id.page_5).setChecked(true);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            Intent intent;
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.page_1:
                        click.start();
                        if (idUser>0) {
                            intent = new Intent(Setup.this, MainActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.page_3:
                        click.start();
                        intent = new Intent(Setup.this, Istruzioni1.class);
                        startActivity(intent);
                        break;
                    case R.id.page_4:
                        click.start();
                        intent = new Intent(Setup.this, HallOfFame.class);
                        startActivity(intent);
                        break;
                    case R.id.page_5:
                        click.start();
                        intent = new Intent(Setup.this, Setup.class);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });

        nazioni = findViewById(R.id.nazioni);
        // The list holds the 250 names that Countries.run returns for indices 0 to 249. A spinner
        // position is the number later stored as num_nazione.
        String[] nazioniTesto = new String[250];
        for(int i=0;i<250;i++)
            nazioniTesto[i]=new Countries().run(i);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,  android.R.layout.simple_spinner_dropdown_item, nazioniTesto);
        nazioni.setAdapter(adapter);
        nazioni.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also fires when setSelection changes the position after the server answers,
                // which is how nazione and numNazione come to match the loaded country.
                nazione = (String) parent.getItemAtPosition(position);
                numNazione = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        RadioGroup sceltaColore = findViewById(R.id.sceltaColore);
        final RadioButton blu = findViewById(R.id.blue);
        final RadioButton verde = findViewById(R.id.green);
        final RadioButton nero = findViewById(R.id.black);
        final RadioButton giallo = findViewById(R.id.yellow);
        final RadioButton arancione = findViewById(R.id.orange);
        // A stored value outside 1 to 5 leaves every button unchecked until the user picks one.
        if (colore==1)
            sceltaColore.check(R.id.blue);
        if (colore==2)
            sceltaColore.check(R.id.green);
        if (colore==3)
            sceltaColore.check(R.id.black);
        if (colore==4)
            sceltaColore.check(R.id.yellow);
        if (colore==5)
            sceltaColore.check(R.id.orange);

        sceltaColore.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id i is ignored; each button is tested in turn, and colore keeps its
                // old value if none is checked.
                if (blu.isChecked())
                    colore=1;
                else if (verde.isChecked())
                    colore=2;
                else if (nero.isChecked())
                    colore=3;
                else if (giallo.isChecked())
                    colore=4;
                else if (arancione.isChecked())
                    colore=5;
            }
        });
    }

    /**
     * Every screen change started here, including those from the navigation bar and the confirm
     * button, uses the fade-in/fade-out animation pair, and finish below does the same.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        click.release();
    }

    private class NomeUtente extends AsyncTask<String, Void, String> { //valore è l'url della pagina

        @Override
        protected String doInBackground(String... valori) {

            return new Connessione().ScaricaTesto(valori[0]);
        }
        protected void onPostExecute(String result) {
            try {
                // The first element of the "dati" array supplies nome and idNazione. If parsing
                // fails, both fields keep their previous values, so nomeUtente stays null.
                JSONObject root = new JSONObject(result);
                JSONArray jsonArray=root.getJSONArray("dati");
                JSONObject o = jsonArray.getJSONObject(0);
                nomeUtente=o.getString("nome");
                // The idNazione field is treated as country name text: the loop below compares it
                // with each spinner entry.
                nazione=o.getString("idNazione");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String[] nazioniTesto = new String[250];
            // idNazione becomes the last index whose name equals nazione. With no match it stays
            // 0, which selects the first entry.
            for(int i=0;i<250;i++) {
                Countries country = new Countries();
                nazioniTesto[i] = country.run(i);
                if (country.run(i).equals(nazione))
                    idNazione=i;
            }
            nuovoNomeUtente.setText(nomeUtente);
            nazioni.setSelection(idNazione);
        }
    }

    private class eseguiStringa extends AsyncTask<String, Void, String> { //valore è l'url della pagina

        @Override
        protected String doInBackground(String... valori) {

            return new Connessione().ScaricaTesto(valori[0]);
        }
        /**
         * The server's reply to the update is not used.
         */
        protected void onPostExecute(String result) {


        }
    }

}
