/*
 * Splash screen that shows the logo_cysavik layout and, after two seconds, opens LogoIbkActivity
 * and finishes itself.
 */
package com.cysavik.jelly2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LogoCysavikActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.logo_cysavik);
		
		Timer timer = new Timer();
		// The task runs on the Timer's background thread.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Intent mainIntent= new Intent(LogoCysavikActivity.this, LogoIbkActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
			}
		};
		timer.schedule(timerTask, 2000);	
	}
	/**
	 * The empty override stops Back from closing the splash.
	 */
	@Override
	public void onBackPressed() {	
	}
	
}
