/*
 * Builds a hall-of-fame table from three downloads that must run in sequence. TrovaUtente reads
 * the highest user id to size the arrays. TrovaRecord turns each record row into points per user
 * and counts the current player's completed circuits and world records. TuttiUtenti joins names
 * and nations by user id and adds one table row per ranked player. The nested tasks share the
 * activity's fields, and each task starts the next from its onPostExecute. The bottom navigation
 * and the fade transitions match those on the tutorial screens.
 */
package com.obnevel.paperrace;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallOfFame extends AppCompatActivity {

	/**
	 * Click sound played on each navigation choice; it is created in onCreate and released in
	 * onDestroy.
	 */
	MediaPlayer click;
	Context context;
	/**
	 * Id of the current player, read from the default shared preferences with 0 when unset; the
	 * counts, the highlighted row and the rank all compare against it.
	 */
	int idUser;
	TextView completedCircuitsText, worldRecordsText, worldRankText;

	/**
	 * Size of both score arrays. It is replaced by the highest user id plus one once the user
	 * lookup parses, and stays at 1000 if it does not.
	 */
	int numeroUtenti = 1000;
	/**
	 * One row per user id before sorting: column 0 holds points and column 1 the user id, so each
	 * row keeps its owner after Arrays.sort reorders rows by points.
	 */
	int[][] matrice;
	/**
	 * Indexed by user id, not by rank: column 0 is the name, 1 idNazione and 2 numNazione. Column
	 * 2 stays null for ids absent from the user list, which keeps those ids off the table.
	 */
	String[][] nomiUtenti;
	String nomeUtente;
	/**
	 * valoreCircuito and valoreWR are the points per record: 1 for a plain run and 10 for one
	 * equal to the circuit's reference time. idCircuitoLetto and wrDelCircuito carry the current
	 * circuit across loop iterations.
	 */
	int circuitoCompletati = 0, worldRecord = 0, idCircuitoLetto = 0, valoreCircuito = 1, valoreWR = 10;
	float wrDelCircuito;
	TableLayout tabellaPunteggi;
	LinearLayout linearLayout;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_hall_of_fame);
		click = MediaPlayer.create(context, R.raw.click);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		idUser = prefs.getInt(getString(R.string.idUser), 0);

		completedCircuitsText = findViewById(R.id.completedCircuitsText);
		worldRecordsText = findViewById(R.id.worldRecordsText);
		linearLayout = findViewById(R.id.linearLayout);
		worldRankText = findViewById(R.id.worldRankText);
		tabellaPunteggi = findViewById(R.id.tabellaPunteggi);

		final BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
		// Marks the hall-of-fame item as current; choosing it again still starts a new HallOfFame
		// instance.
		bottomNavigationView.getMenu().findItem(R.id.page_4).setChecked(true);
		bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId()) {
					case R.id.page_1:
						click.start();
						Intent intent2 = new Intent(HallOfFame.this, MainActivity.class);
						startActivity(intent2);
						break;
					case R.id.page_3:
						click.start();
						Intent intent3 = new Intent(HallOfFame.this, Istruzioni1.class);
						startActivity(intent3);
						break;
					case R.id.page_4:
						click.start();
						Intent intent4 = new Intent(HallOfFame.this, HallOfFame.class);
						startActivity(intent4);
						break;
					case R.id.page_5:
						click.start();
						Intent intent5 = new Intent(HallOfFame.this, Setup.class);
						startActivity(intent5);
						break;
				}
				// Returning true for every item keeps the tapped item shown as selected.
				return true;
			}
		});

		// Starts the chain of three downloads. Each later one starts from the previous
		// onPostExecute, so the arrays exist before records fill them, and scores are sorted
		// before names are joined.
		new TrovaUtente().execute("https://www.scores.example/paperrace/recuperaUtente.asp?pwd=YOUR_PASSWORD");
	}

	private class TrovaUtente extends AsyncTask<String, Void, String>{
		protected String doInBackground(String... urls) {
			// Runs off the main thread; onPostExecute then receives the text on the main thread,
			// where views may be touched.
			return new Connessione().ScaricaTesto(urls[0]);
	}

		protected void onPostExecute(String response) {
			try {
				JSONObject rootObject = new JSONObject(response);
				JSONArray jsonArray = rootObject.getJSONArray("dati");
				JSONObject obj = jsonArray.getJSONObject(0);
				// Only the first element's id is read; adding 1 lets that id itself serve as an
				// array index.
				numeroUtenti = obj.getInt("id") + 1;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Built after the catch, so a failed parse still yields arrays of the default size and
			// the record download still starts.
			matrice = new int[numeroUtenti][2];
			nomiUtenti = new String[numeroUtenti][3];
			new TrovaRecord().execute("https://www.scores.example/paperrace/record.asp?pwd=YOUR_PASSWORD");
		}
	}

	private class TrovaRecord extends AsyncTask<String, Void, String>{
		protected String doInBackground(String... urls) {
			return new Connessione().ScaricaTesto(urls[0]);
		}

		protected void onPostExecute(String response) {

			try {
				// Lettura dati dalla risposta json
				JSONObject rootObject = new JSONObject(response);
				JSONArray jsonArray = rootObject.getJSONArray("dati");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);

					int idUtente = obj.getInt("idUtente");
					if (idUtente == idUser) {
						// Counts every record row of the current player, one per row returned.
						circuitoCompletati++;
					}
					// Relies on rows for a circuit arriving together with the best time first,
					// because the first row of each new circuit id sets the reference time.
					// Example: circuit 3 rows at 42.0 (user 5), 42.0 (user 7) and 45.5 (user 9)
					// give users 5 and 7 ten points each and user 9 one point.
					if (obj.getInt("idCircuito") != idCircuitoLetto) {
						wrDelCircuito = (float) obj.getDouble("tempo");
						idCircuitoLetto = obj.getInt("idCircuito");
					}
					// Both sides pass through the same double-to-float cast, so equal times in the
					// response compare equal and every tie with the best time counts as a record.
					if ((float) obj.getDouble("tempo") == wrDelCircuito) {
						if (idUtente == idUser) {
							worldRecord++;
						}
						// Storing the id here lets a row be traced back to its user after sorting;
						// untouched rows keep id 0 and 0 points.
						matrice[idUtente][1] = idUtente;
						matrice[idUtente][0] += valoreWR;
					} else {
						matrice[idUtente][1] = idUtente;
						matrice[idUtente][0] += valoreCircuito;
					}
				}
			} catch ( JSONException e) {
				e.printStackTrace();
			}

			completedCircuitsText.setText(String.valueOf(circuitoCompletati));
			worldRecordsText.setText(String.valueOf(worldRecord));
			// Orders rows by points, highest first, by swapping the arguments in the comparator.
			// Rows with equal points keep their id order, since sorting an object array is stable.
			Arrays.sort(matrice, (a, b) -> Integer.compare(b[0], a[0]));
			new TuttiUtenti().execute("https://www.scores.example/paperrace/tuttiutenti.asp?pwd=YOUR_PASSWORD");
		}
	}

	private class TuttiUtenti extends AsyncTask<String, Void, String>{
		protected String doInBackground(String... urls) {
			return new Connessione().ScaricaTesto(urls[0]);
		}

		protected void onPostExecute(String response) {
			try {
				JSONObject rootObject = new JSONObject(response);
				JSONArray jsonArray = rootObject.getJSONArray("dati");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);

					// Each user is stored at their own id, so names line up with matrice column 1
					// rather than with the sorted order.
					nomiUtenti[obj.getInt("id")][0] = obj.getString("nome");
					nomiUtenti[obj.getInt("id")][1] = obj.getString("idNazione");
					nomiUtenti[obj.getInt("id")][2] = obj.getString("numNazione");
				}
			} catch ( JSONException e) {
				e.printStackTrace();
			}
			// Width 0 with weights makes the columns share the row width as 1:2:2:1. Pos and
			// Points each take a sixth, and User and Nat a third each. The same params are reused
			// for every row, so all columns line up.
			TableRow.LayoutParams lp1 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
			lp1.width = 0;
			lp1.weight = 2;

			TableRow.LayoutParams lp2 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			lp2.width = 0;
			lp2.weight = 1;

			// Header row, added once above the ranked rows.
			TableRow tr = new TableRow(context);

			TextView classifica = new TextView(context);
			TextView nomeUtente = new TextView(context);
			TextView nazioneUtente = new TextView(context);
			TextView puntiUtente = new TextView(context);

			classifica.setTextSize(14);
			nomeUtente.setTextSize(14);
			nazioneUtente.setTextSize(14);
			puntiUtente.setTextSize(14);

			classifica.setText("Pos");
			nomeUtente.setText("User");
			nazioneUtente.setText("Nat");
			puntiUtente.setText("Points");

			classifica.setLayoutParams(lp2);
			nomeUtente.setLayoutParams(lp1);
			nazioneUtente.setLayoutParams(lp1);
			puntiUtente.setLayoutParams(lp2);

			tr.addView(classifica);
			tr.addView(nomeUtente);
			tr.addView(nazioneUtente);
			tr.addView(puntiUtente);
			tabellaPunteggi.addView(tr);

			// posizioneUtente stays 0 when the current user has no listed row, and that 0 is what the
			// rank text shows.
			int posizioneUtente = 0, posizioneClassifica = 0, posizione = 0;
			int puntiPosizione = 0;
			Countries countries = new Countries();
			for (int i = 0; i < numeroUtenti; i++) {
				// Only rows whose stored id is above 0, and whose user came in the user list, are
				// listed. This skips slots that never scored, user id 0, and unnamed players.
				if (matrice[i][1] > 0 && nomiUtenti[matrice[i][1]][2] != null) {
					// Dense ranking: equal points share a position, and the next distinct score
					// takes the next number. Example: points 30, 30, 21 give positions 1, 1, 2.
					if (i == 0) {
						puntiPosizione = matrice[i][0];
						posizione = 1;
						posizioneClassifica = 1;
					} else if (matrice[i][0] == puntiPosizione){
						posizioneClassifica = posizione;
					} else {
						posizione++;
						posizioneClassifica = posizione;
						puntiPosizione = matrice[i][0];
					}
					// Captures the current player's position for the rank text set after the loop.
					if (matrice[i][1] == idUser){
						posizioneUtente = posizioneClassifica;
					}
					TableRow tr2 = new TableRow(context);

					TextView classifica2 = new TextView(context);
					TextView nomeUtente2 = new TextView(context);
					TextView nazioneUtente2 = new TextView(context);
					TextView puntiUtente2 = new TextView(context);

                    classifica2.setTextColor(Color.BLACK);
                    nomeUtente2.setTextColor(Color.BLACK);
                    nazioneUtente2.setTextColor(Color.BLACK);
                    puntiUtente2.setTextColor(Color.BLACK);
					classifica2.setTextSize(14);
					nomeUtente2.setTextSize(14);
					nazioneUtente2.setTextSize(14);
					puntiUtente2.setTextSize(14);

					classifica2.setText(String.valueOf(posizioneClassifica));
					nomeUtente2.setText(nomiUtenti[matrice[i][1]][0]);
					// numNazione is parsed as an int and passed to Countries.run, and the result
					// is shown as the nation.
					nazioneUtente2.setText(countries.run(Integer.parseInt(nomiUtenti[matrice[i][1]][2])));
					puntiUtente2.setText(String.valueOf(matrice[i][0]));
					// The current player's row is set in bold italic. All four cells take the
					// typeface from nomeUtente2, so they match.
					if (matrice[i][1] == idUser) {
						nomeUtente2.setTypeface(nomeUtente2.getTypeface(), Typeface.BOLD_ITALIC);
						nomeUtente2.setTextSize(14);
						nazioneUtente2.setTypeface(nomeUtente2.getTypeface(), Typeface.BOLD_ITALIC);
						nazioneUtente2.setTextSize(14);
						puntiUtente2.setTypeface(nomeUtente2.getTypeface(), Typeface.BOLD_ITALIC);
						puntiUtente2.setTextSize(14);
						classifica2.setTypeface(nomeUtente2.getTypeface(), Typeface.BOLD_ITALIC);
						classifica2.setTextSize(14);
					}
					classifica2.setLayoutParams(lp2);
					nomeUtente2.setLayoutParams(lp1);
					nazioneUtente2.setLayoutParams(lp1);
					puntiUtente2.setLayoutParams(lp2);

					tr2.addView(classifica2);
					tr2.addView(nomeUtente2);
					tr2.addView(nazioneUtente2);
					tr2.addView(puntiUtente2);

					tabellaPunteggi.addView(tr2);
				}
			}
			worldRankText.setText(String.valueOf(posizioneUtente));
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	public void finish() {
		// Closing the screen uses the same fade.
		super.finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the click player created in onCreate.
		click.release();
	}
}
