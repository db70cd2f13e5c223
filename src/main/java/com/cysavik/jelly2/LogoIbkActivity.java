/*
 * Second splash screen: it shows the logo_ibk layout and, after one second, opens MainActivity and
 * finishes itself.
 */
package com.cysavik.jelly2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LogoIbkActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.logo_ibk);
		
		Timer timer = new Timer();
		// The task runs on the Timer's background thread.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Intent mainIntent= new Intent(LogoIbkActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
			}
		};

		timer.schedule(timerTask, 1000);		
	}
	/**
	 * The empty override keeps Back from leaving the splash.
	 */
	@Override
	public void onBackPressed() {	
	}
}
