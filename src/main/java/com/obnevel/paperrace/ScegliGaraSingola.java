/*
 * Lists the circuits of one chapter and starts a race on the one tapped. onCreate reads the
 * chapter and the player id from the default shared preferences. It then starts a background
 * download of the circuit table and wires up the bottom navigation. When the download ends,
 * onPostExecute adds one tappable row per circuit of that chapter. A tap passes the circuit,
 * player and chapter to SingleRaceActivity as extras. Every screen change goes through the
 * overridden startActivity, so each one gets the fade animation.
 */
package com.obnevel.paperrace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The circuits of the chapter chosen on the main screen; a tap starts the race on that circuit.
 */
public class ScegliGaraSingola extends AppCompatActivity {

    LinearLayout elencoCircuiti;
    int capitolo, idUser;
    MediaPlayer click;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_scegli_gara_singola);

        click = MediaPlayer.create(this, R.raw.click);
        elencoCircuiti = findViewById(R.id.elencoCircuiti);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Chapter 1 is used when none was stored. idUser is 0 when no player id was stored.
        capitolo = sharedPreferences.getInt("capitolo", 1);
        idUser = sharedPreferences.getInt(getString(R.string.idUser), 0);

        // The network call runs off the main thread. Rows are added only later, on the main thread
        // in onPostExecute, so the list is still empty right after onCreate.
        new DatiCircuito().execute("https://game-server.example/paperrace/datiCircuito.asp?pwd=YOUR_PASSWORD");

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.getMenu().findItem(R.id.page_1).setChecked(true);
        // Each handled item plays the click sound and opens its screen. Any other item id starts
        // nothing, yet returning true still lets the bar show it as selected.
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.page_1:
                                click.start();
                                Intent nuovoIntent = new Intent(ScegliGaraSingola.this, MainActivity.class);
                                startActivity(nuovoIntent);
                                break;
                            case R.id.page_3:
                                click.start();
                                Intent nuovoIntent3 = new Intent(ScegliGaraSingola.this, Istruzioni1.class);
                                startActivity(nuovoIntent3);
                                break;
                            case R.id.page_4:
                                click.start();
                                Intent nuovoIntent4 = new Intent(ScegliGaraSingola.this, HallOfFame.class);
                                startActivity(nuovoIntent4);
                                break;
                            case R.id.page_5:
                                click.start();
                                Intent nuovoIntent5 = new Intent(ScegliGaraSingola.this, Setup.class);
                                startActivity(nuovoIntent5);
                                break;
                        }
                        return true;
                    }
                }
        );
    }

    /**
     * idCircuito is final so the click listener can capture it. The extras also carry the player
     * and chapter read in onCreate.
     */
    private void aggiungiCircuito(final int idCircuito) {
        TextView circuito = new TextView(this);
        circuito.setText("Circuit " + idCircuito);
        circuito.setTextSize(20);
        circuito.setPadding(0, 24, 0, 24);
        circuito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.start();
                Intent intent = new Intent(ScegliGaraSingola.this, SingleRaceActivity.class);
                intent.putExtra("idCircuito", idCircuito);
                intent.putExtra("idUser", idUser);
                intent.putExtra("capitolo", capitolo);
                startActivity(intent);
            }
        });
        elencoCircuiti.addView(circuito);
    }

    /**
     * Also covers the navigation and list taps, since they call startActivity on this activity.
     */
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the click player created in onCreate.
        click.release();
    }

    private class DatiCircuito extends AsyncTask<String, Void, String> {
        /**
         * Only the first URL passed to execute is used.
         */
        protected String doInBackground(final String... url) {
            return new Connessione().ScaricaTesto(url[0]);
        }

        protected void onPostExecute(String result) {
            try {
                // An empty text from a failed download fails here with JSONException, so the list
                // stays empty.
                JSONObject jsonObj = new JSONObject(result);
                JSONArray ja0 = jsonObj.getJSONArray("dati");
                // Row i is circuit i + 1, as GaraSingola reads it
                for (int i = 0; i < ja0.length(); i++) {
                    // For example, with rows of chapter 1 and 2 and chapter 2 chosen, only
                    // "Circuit 2" is added. A row without an integer capitolo throws, and the rows
                    // after it are not shown.
                    if (ja0.getJSONObject(i).getInt("capitolo") == capitolo)
                        aggiungiCircuito(i + 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
