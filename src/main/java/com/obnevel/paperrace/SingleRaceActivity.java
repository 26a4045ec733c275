/*
 * Hosts one single-player race. It goes full screen, loads a banner ad, reads the circuit, user
 * and chapter from the launching intent, and starts a looping theme. The race itself is a
 * GaraSingola view built with this activity and added to relativeLayout; the emergency brake
 * button forwards its clicks to it. The close icon and the menu button return to ScegliGaraSingola
 * with the user id, and the again button relaunches this activity for the same circuit. The theme
 * pauses when the activity leaves the foreground and restarts when it returns; both players are
 * released on destroy.
 */
package com.obnevel.paperrace;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class SingleRaceActivity extends AppCompatActivity {
    TextView scoreTextView, testoArrivo;
    TextView again, menu, speedText, nuovaSpeedText, recordTime, recordExtra, wrecordExtra, wrecordTime;
    ImageView emergencyBrake, brakeBig, ics;
    RelativeLayout relativeLayout, layoutArrivo;
    GaraSingola garaSingola;
    float dimxscreen, dimyscreen;
    Boolean nuovaGara;
    int idCircuito, capitolo, idUser;
    private AdView mAdView;
    Boolean emergencyPremuto=false;
    MediaPlayer click, tema;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_single_race);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
        layoutArrivo = findViewById(R.id.layoutArrivo);
        testoArrivo = findViewById(R.id.testoArrivo);
        layoutArrivo.setVisibility(View.INVISIBLE);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        scoreTextView = findViewById(R.id.score);
        emergencyBrake = findViewById(R.id.emergencyBrake);
        again = findViewById(R.id.again);
        menu = findViewById(R.id.menu);
        relativeLayout = findViewById(R.id.relativeLayout);
        speedText = findViewById(R.id.speed);
        brakeBig = findViewById(R.id.brakeBig);
        nuovaSpeedText = findViewById(R.id.nuovaSpeed);
        recordTime=findViewById(R.id.recordTime);
        recordExtra=findViewById(R.id.recordExtra);
        wrecordExtra=findViewById(R.id.wrecordExtra);
        wrecordTime=findViewById(R.id.wrecordTime);
        nuovaGara=true;
        // GONE, unlike INVISIBLE, also takes the big brake image out of the layout's space.
        brakeBig.setVisibility(View.GONE);

        // getInt returns 0 for a missing key. The again button's intent carries no capitolo, so a
        // restarted race reads chapter 0.
        Bundle extras = getIntent().getExtras();
        idCircuito=extras.getInt("idCircuito");
        idUser=extras.getInt("idUser");
        capitolo=extras.getInt("capitolo");
        tema = MediaPlayer.create(this,R.raw.happyrock);
        tema.setLooping(true);
        tema.start();

        Display display = getWindowManager().getDefaultDisplay();
        Point receptacle = new Point();
        // Fills receptacle with the display size in pixels.
        display.getSize(receptacle);
        dimxscreen=receptacle.x;
        dimyscreen=receptacle.y;

        garaSingola= new GaraSingola(this, SingleRaceActivity.this);
        // Elevation 30, against the race view's 5, keeps the brake button drawn above the race
        // view, which is added later and would otherwise cover it.
        emergencyBrake.setElevation(30);
        emergencyBrake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The brake behaviour lives in the race view; this listener only forwards the
                // click.
                garaSingola.emergencyBrakePremuto();
            }
        });

        relativeLayout.addView(garaSingola);
        garaSingola.setElevation(5);

        ics = findViewById(R.id.ics);
        click = MediaPlayer.create(this,R.raw.click);
        ics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.start();
                Intent intent = new Intent(SingleRaceActivity.this, ScegliGaraSingola.class);
                intent.putExtra("idUser", idUser);
                startActivity(intent);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.start();
                Intent intent = new Intent(SingleRaceActivity.this, ScegliGaraSingola.class);
                intent.putExtra("idUser", idUser);
                startActivity(intent);
            }
        });
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.start();
                // The restart passes the same circuit and user so the new instance loads the same
                // race.
                Intent intent = new Intent(SingleRaceActivity.this, SingleRaceActivity.class);
                intent.putExtra("idCircuito", idCircuito);
                intent.putExtra("idUser", idUser);
                startActivity(intent);
            }
        });
    }
    /**
     * Applies the fade animation pair to every screen change started here; finish below does the
     * same when leaving.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    @Override
    public void onStop() {
        super.onStop();
        tema.pause();
    }
    @Override
    public void onPause() {
        super.onPause();
        tema.pause();
    }
    /**
     * Restarts the theme from its paused position whenever the activity returns to the foreground,
     * including right after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        tema.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop ends playback before release frees the players' resources; neither player can be
        // used afterwards.
        tema.stop();
        tema.release();
        click.release();
    }
}
