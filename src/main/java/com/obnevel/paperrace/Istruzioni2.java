/*
 * A tutorial screen with a fixed layout whose arrow is visible from the start. Each tap on it
 * opens Istruzioni3. The bottom navigation matches the other screens, and every launch and close
 * uses the fade transition.
 */
package com.obnevel.paperrace;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Istruzioni2 extends AppCompatActivity {

	ImageView freccia;
	float dimxscreen, dimyscreen;
	MediaPlayer click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_istruzioni2);
		click = MediaPlayer.create(this, R.raw.click);
		freccia = findViewById(R.id.freccia);
		// The arrow shows from the start: nothing else on this screen would show it.
		freccia.setVisibility(View.VISIBLE);
		freccia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.start();
				// Each tap starts Istruzioni3 with the fade from the startActivity override below.
				Intent intent = new Intent(Istruzioni2.this, Istruzioni3.class);
				startActivity(intent);
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		dimxscreen = size.x;
		dimyscreen = size.y;

		final RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);

		final BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
		bottomNavigationView.getMenu().findItem(R.id.page_3).setChecked(true);
		bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId()) {
					case R.id.page_1:
						click.start();
						Intent intent2 = new Intent(Istruzioni2.this, MainActivity.class);
						startActivity(intent2);
						break;
					case R.id.page_3:
						click.start();
						// The tutorial item opens Istruzioni1, the first tutorial screen, rather
						// than this one.
						Intent intent3 = new Intent(Istruzioni2.this, Istruzioni1.class);
						startActivity(intent3);
						break;
					case R.id.page_4:
						click.start();
						Intent intent4 = new Intent(Istruzioni2.this, HallOfFame.class);
						startActivity(intent4);
						break;
					case R.id.page_5:
						click.start();
						Intent intent5 = new Intent(Istruzioni2.this, Setup.class);
						startActivity(intent5);
						break;
				}
				return true;
			}
		});
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The fade is applied after every launch, including bottom-navigation ones.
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
		// Releases the click player created in onCreate.
		click.release();
	}

}
