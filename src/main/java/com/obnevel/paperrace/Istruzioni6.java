/*
 * Last instructions page: the arrow returns to the home screen, and the bottom bar offers the home
 * screen, the first instructions page, the hall of fame and setup. A single click player, released
 * in onDestroy, is shared by the listeners, and the overridden startActivity and finish make every
 * page change fade.
 */
package com.obnevel.paperrace;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Istruzioni6 extends AppCompatActivity {

    ImageView freccia, ics;
    MediaPlayer click;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window goes fullscreen and the support action bar is hidden before the layout is
        // set; this expects a theme with an action bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_istruzioni6);


        click = MediaPlayer.create(this, R.raw.click);

        freccia = findViewById(R.id.freccia);

        // The arrow ends the walkthrough by opening MainActivity on top of the stack; no
        // instruction page is finished, so the earlier ones stay beneath it.
        freccia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.start();
                Intent nuovoIntent = new Intent(Istruzioni6.this, MainActivity.class);
                startActivity(nuovoIntent);
            }
        });

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        // page_3 is kept checked so the instructions tab stays highlighted here.
        navigation.getMenu().findItem(R.id.page_3).setChecked(true);
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.page_1:
                                click.start();
                                Intent nuovoIntent = new Intent(Istruzioni6.this, MainActivity.class);
                                startActivity(nuovoIntent);
                                break;
                            // Choosing the instructions tab jumps back to the first page.
                            case R.id.page_3:
                                click.start();
                                Intent nuovoIntent21 = new Intent(Istruzioni6.this, Istruzioni1.class);
                                startActivity(nuovoIntent21);
                                break;
                            case R.id.page_4:
                                click.start();
                                Intent nuovoIntent3 = new Intent(Istruzioni6.this, HallOfFame.class);
                                startActivity(nuovoIntent3);
                                break;
                            case R.id.page_5:
                                click.start();
                                Intent nuovoIntent5 = new Intent(Istruzioni6.this, Setup.class);
                                startActivity(nuovoIntent5);
                                break;
                        }
                        // The method returns true for every id, which lets the bar show the chosen
                        // item as selected.
                        return true;
                    }
                }
        );
    }

    /**
     * Routing every launch through this override gives each one the fade transition, applied right
     * after the call as overridePendingTransition requires.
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
        click.release();
    }

}
