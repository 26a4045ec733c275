/*
 * Home screen: starts the background theme, downloads the introduction text into its text view,
 * and on first run registers a guest player with the server. The user id lives in default
 * SharedPreferences under a key taken from a string resource, with 0 meaning none yet. TrovaUtente
 * derives a new id from the server's latest user, stores it, then sends the insert through
 * eseguiStringa. Each download runs on AsyncTask's background thread, and its result is handled
 * back on the main thread. The two chapter buttons save the chosen chapter in the same preferences
 * before opening ScegliGaraSingola.
 */
package com.obnevel.paperrace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {

    TextView titolo, capitolo1, capitolo2, testoIntroduzione;
    /**
     * idUser is 0 until a user id is stored; capitolo is the chapter picked by the last chapter
     * button.
     */
    int idUser, capitolo, idNazione;
    String nomeUtente;

    /**
     * click serves every tap sound; temaMain is the background theme, paused and resumed with the
     * activity's lifecycle.
     */
    MediaPlayer click, temaMain;

    float dimyscreen, dimxscreen;
    SharedPreferences sharedPreferences;

    /**
     * Guest suffix from 0 to 999999, set when a new user is registered.
     */
    int random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        click = MediaPlayer.create(this, R.raw.click);
        temaMain = MediaPlayer.create(this, R.raw.happyrock);

        titolo = findViewById(R.id.titolo);
        capitolo1 = findViewById(R.id.capitolo1);
        capitolo2 = findViewById(R.id.capitolo2);
        testoIntroduzione = findViewById(R.id.testoIntroduzione);

        temaMain.start();


        // Recupero l'ID utente da SharedReference
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        idUser = sharedPreferences.getInt(getString(R.string.idUser), 0);      // 0 valore di default, non esiste

        String uri;

        // Only a device with no stored id looks up the server's users; the id is written back only
        // after that task finishes, so a restart before then repeats the lookup.
        if(idUser == 0) {
            uri = "https://www.game-server.example/paperrace/recuperaUtente.asp?pwd=PASSWORD_PLACEHOLDER";
            new TrovaUtente().execute(uri);
        }

        uri = "https://www.game-server.example/paperrace/testointroduzione.html";
        // The introduction text is fetched on every creation, whether or not a user exists.
        new TestoIntroduzione().execute(uri);

        // Barra inferiore
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.getMenu().findItem(R.id.page_1).setChecked(false);
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.page_1:
                                click.start();
                                // Home re-opens this screen only once idUser is positive, so
                                // before registration completes the tab just plays the click.
                                if(idUser > 0) {
                                    Intent nuovoIntent = new Intent(MainActivity.this, MainActivity.class);
                                    startActivity(nuovoIntent);
                                }
                                break;
                            case R.id.page_3:
                                click.start();
                                Intent nuovoIntent3 = new Intent(MainActivity.this, Istruzioni1.class);
                                startActivity(nuovoIntent3);
                                break;
                            case R.id.page_4:
                                click.start();
                                Intent nuovoIntent4 = new Intent(MainActivity.this, HallOfFame.class);
                                startActivity(nuovoIntent4);
                                break;
                            case R.id.page_5:
                                click.start();
                                Intent nuovoIntent5 = new Intent(MainActivity.this, Setup.class);
                                startActivity(nuovoIntent5);
                                break;
                        }
                        return true;
                    }
                }
        );

        Display myDisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        myDisplay.getSize(size);
        dimxscreen = size.x;
        dimyscreen = size.y;

        capitolo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capitolo = 1;
                click.start();
                Intent nuovoIntent = new Intent(MainActivity.this, ScegliGaraSingola.class);
                // Inserisco il capitolo su sharedReference
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the value is readable right away through the same preferences.
                editor.putInt("capitolo", capitolo);
                editor.apply();
                startActivity(nuovoIntent);
            }
        });

        capitolo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capitolo = 2;
                click.start();
                Intent nuovoIntent = new Intent(MainActivity.this, ScegliGaraSingola.class);
                // Inserisco il capitolo su SharedReference
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("capitolo", capitolo);
                editor.apply();
                startActivity(nuovoIntent);
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * onStop and onPause both pause the theme; calling pause on an already paused player is a
     * valid call.
     */
    @Override
    public void onStop() {
        super.onStop();
        temaMain.pause();
    }
    @Override
    public void onPause() {
        super.onPause();
        temaMain.pause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so start is called twice on a fresh launch;
        // start on a player that is already started is a valid call.
        temaMain.start();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The theme is stopped before it is released, and both players are released after
        // super.onDestroy.
        temaMain.stop();
        temaMain.release();
        click.release();
    }




    /**
     * Registers a guest: downloads the latest user record, takes its id plus one as this device's
     * id and saves it, then inserts a guest row.
     */
    private class TrovaUtente extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return new Connessione().ScaricaTesto(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // Expects an object whose dati array holds the latest user first; for example an
                // id of 41 there gives this device idUser 42.
                JSONObject risultato = new JSONObject(result);
                JSONArray dati = risultato.getJSONArray("dati");
                JSONObject ultimoUtente = dati.getJSONObject(0);

                idUser = ultimoUtente.getInt("id") + 1;

                // Inserisco l'id_utente su sharedReference
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(getString(R.string.idUser), idUser);
                editor.apply();

                // Math.random is in [0, 1), so the cast yields 0 to 999999 for the guest name.
                random = (int)(Math.random() * 1000000);

                // Recupero la data
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
                String dataRegistrazione = sdf.format(new Date());

                // The row names the guest GUEST_ followed by the random number, stores zero in
                // both nation columns and records the registration time.
                String query = "insert into utenti (nome, id_nazione, num_nazione, registrazione) values ('GUEST_" + random + "', 0, 0, '" + dataRegistrazione + "')";
                String uri = "https://www.game-server.example/paperrace/eseguistringa.asp?pwd=PASSWORD_PLACEHOLDER&stringa=" + query;
                // The server's reply to the insert is ignored by eseguiStringa.
                new eseguiStringa().execute(uri);

            } catch (JSONException e) {
                // Only the JSON parsing can throw here, so a parse error skips the id update, the
                // save and the insert alike, and idUser keeps its previous value.
                e.printStackTrace();
            }

        }
    }


    private class NomeUtente_inutile extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return new Connessione().ScaricaTesto(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                JSONObject risultato = new JSONObject(result);
                JSONArray dati = risultato.getJSONArray("dati");
                JSONObject utente = dati.getJSONObject(0);


                nomeUtente = utente.getString("nome");
                idNazione = utente.getInt("idNazione");
                idNazione = 77;


                new Countries();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }




    private class TestoIntroduzione extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return new Connessione().ScaricaTesto(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the view can be set directly from the
            // download result.
            testoIntroduzione.setText(result);
        }
    }


    private class eseguiStringa extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return new Connessione().ScaricaTesto(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

}
