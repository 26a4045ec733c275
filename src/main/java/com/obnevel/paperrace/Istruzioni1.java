/*
 * Steps through a six-screen tutorial inside one activity. numeroIstruzione holds the current
 * step. Each tap on the arrow clears the container, then shows the next step's text and demo view.
 * Step 6 shows a brake image, and the tap after it opens the main screen.
 */
package com.obnevel.paperrace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Istruzioni1 extends AppCompatActivity {

	TextView istruzioni1;
	/**
	 * Current tutorial step, from 1 to 6; only the arrow handler reads and advances it.
	 */
	int numeroIstruzione = 1;
	Context context;
	ImageView freccia;
	float dimxscreen, dimyscreen;
	MediaPlayer click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_istruzioni1);
		click = MediaPlayer.create(context, R.raw.click);
		freccia = findViewById(R.id.freccia);
		// Stays hidden at the start; in this file, only the handler's steps 5 and 6 make it
		// visible again.
		freccia.setVisibility(View.INVISIBLE);
		istruzioni1 = findViewById(R.id.istruzioni1);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		dimxscreen = size.x;
		dimyscreen = size.y;

		// All five demo views are built up front with this activity passed in, and the handler
		// adds them to the container one at a time.
		GaraIstruzioni1 garaIstruzioni1 = new GaraIstruzioni1(this, Istruzioni1.this);
		GaraIstruzioni2 garaIstruzioni2 = new GaraIstruzioni2(context, Istruzioni1.this);
		GaraIstruzioni3 garaIstruzioni3 = new GaraIstruzioni3(context, Istruzioni1.this);
		GaraIstruzioni4 garaIstruzioni4 = new GaraIstruzioni4(context, Istruzioni1.this);
		GaraIstruzioni5 garaIstruzioni5 = new GaraIstruzioni5(context, Istruzioni1.this);
		final LinearLayout viewPerIstruzioni = findViewById(R.id.viewPerIstruzioni);

		viewPerIstruzioni.addView(garaIstruzioni1);
		garaIstruzioni1.setElevation(10);

		freccia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.start();
				// Each click hides the arrow and empties the container first. Only steps 5 and 6
				// show the arrow again here, so after clicks into steps 2 to 4 it stays hidden.
				freccia.setVisibility(View.INVISIBLE);
				viewPerIstruzioni.removeAllViews();
				// The checks run from step 6 down to 1 so that one click advances exactly one
				// step. From step 3, the third block sets 4, but the check for 4 has already run.
				// In rising order, one click would run through every step.
				if (numeroIstruzione == 6) {
					// After step 6 the tutorial ends on the main screen, and numeroIstruzione
					// stays 6.
					Intent intent = new Intent(Istruzioni1.this, MainActivity.class);
					startActivity(intent);
				}
				if (numeroIstruzione == 5) {
					numeroIstruzione = 6;
					// Step 6 shows a brake image instead of a demo view.
					ImageView brake = new ImageView(context);
					brake.setBackgroundResource(R.drawable.brake);
					viewPerIstruzioni.addView(brake);
					istruzioni1.setText(R.string.istruzioni_6);
					freccia.setVisibility(View.VISIBLE);
				}
				if (numeroIstruzione == 4) {
					numeroIstruzione = 5;
					istruzioni1.setText(R.string.istruzioni_5);
					viewPerIstruzioni.addView(garaIstruzioni5);
					freccia.setVisibility(View.VISIBLE);
				}
				if (numeroIstruzione == 3) {
					numeroIstruzione = 4;
					istruzioni1.setText(R.string.istruzioni_4);
					viewPerIstruzioni.addView(garaIstruzioni4);
				}
				if (numeroIstruzione == 2) {
					numeroIstruzione = 3;
					istruzioni1.setText(R.string.istruzioni_3);
					viewPerIstruzioni.addView(garaIstruzioni3);
				}
				if (numeroIstruzione == 1) {
					numeroIstruzione = 2;
					istruzioni1.setText(R.string.istruzioni_2);
					viewPerIstruzioni.addView(garaIstruzioni2);
				}
			}
		});

		final BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
		// Marks the tutorial item as current.
		bottomNavigationView.getMenu().findItem(R.id.page_3).setChecked(true);
		bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId()) {
					case R.id.page_1:
						click.start();
						Intent intent2 = new Intent(Istruzioni1.this, MainActivity.class);
						startActivity(intent2);
						break;
					case R.id.page_3:
						click.start();
						Intent intent3 = new Intent(Istruzioni1.this, Istruzioni1.class);
						startActivity(intent3);
						break;
					case R.id.page_4:
						click.start();
						Intent intent4 = new Intent(Istruzioni1.this, HallOfFame.class);
						startActivity(intent4);
						break;
					case R.id.page_5:
						click.start();
						Intent intent5 = new Intent(Istruzioni1.this, Setup.class);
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
