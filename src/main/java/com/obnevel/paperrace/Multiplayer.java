/*
 * Screen with only a bottom navigation bar: its items open the home screen, the first instructions
 * page, the hall of fame or setup, each with a click sound and, through the overridden
 * startActivity and finish, a fade. The click player is created in onCreate and released in
 * onDestroy.
 */
package com.obnevel.paperrace;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Multiplayer extends AppCompatActivity {

    MediaPlayer click;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen and the hidden support action bar are set up before the layout is inflated;
        // the theme must supply an action bar for the hide call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_multiplayer);

        click = MediaPlayer.create(this, R.raw.click);

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        // Unlike the instructions pages, the home tab is the one marked checked here.
        navigation.getMenu().findItem(R.id.page_1).setChecked(true);
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            // Home launches MainActivity on top of this screen, which is not
                            // finished and so stays on the back stack.
                            case R.id.page_1:
                                click.start();
                                Intent nuovoIntent7 = new Intent(Multiplayer.this, MainActivity.class);
                                startActivity(nuovoIntent7);
                                break;
                            case R.id.page_3:
                                click.start();
                                Intent nuovoIntent = new Intent(Multiplayer.this, Istruzioni1.class);
                                startActivity(nuovoIntent);
                                break;
                            case R.id.page_4:
                                click.start();
                                Intent nuovoIntent3 = new Intent(Multiplayer.this, HallOfFame.class);
                                startActivity(nuovoIntent3);
                                break;
                            case R.id.page_5:
                                click.start();
                                Intent nuovoIntent5 = new Intent(Multiplayer.this, Setup.class);
                                startActivity(nuovoIntent5);
                                break;
                        }
                        // Returning true for every id lets the bar display the tapped item as
                        // selected.
                        return true;
                    }
                }
        );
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        click.release();
    }

}
