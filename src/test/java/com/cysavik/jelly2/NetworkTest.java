package com.cysavik.jelly2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cysavik.jelly2.util.Const;
import com.cysavik.jelly2.util.EventView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rank, web page, giftcon and point services, through the stand-in server. */
public class NetworkTest extends GameTest {

	/** The device name the game sends: the Wi-Fi MAC, lower-cased without colons. */
	private String device() {
		// Throws if the MAC is null, so a test that clears the MAC must not call this.
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress().toLowerCase().replace(":", "");
	}

	@Test
	public void infinityGameOverUploadsTheNewDailyBest() throws Exception {
		// A fixed seed makes the board repeatable, and with it the swipe count and the daily score
		// of 20 asserted below.
		Const.RAND.setSeed(7);
		frames(20);
		touch(328, 346);	// endless
		touch(320, 600);	// skip the tip
		frames(12);
		touch(490, 855);	// equip popup: start
		frames(90);	// popup out, blinders, ready, go
		touch(474, 910);	// hint: links a pair
		frames(30);
		// The bound of 30 swipes turns a board that never overflows into a failed assert instead
		// of a hang. The daily score stays 0 until game over.
		for (int i = 0; i < 30 && data().dailyScore == 0; i++) {
			swipe(320, 400, 320, 700);	// drop the top line until the board overflows
			frames(10);
		}
		assertEquals(20, data().dailyScore);
		try (InputStream in = new URL(Const.URL_RANK).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The rank page holds one record a line as "device score combo". The newlines on both
			// sides stop a longer device or score from matching.
			assertTrue(page, page.contains("\n" + device() + " 20 " + data().dailyCombo + "\n"));
		}
	}

	@Test
	public void rankingAndInfoOpenTheirPages() {
		data().dailyScore = 1000;
		data().dailyCombo = 12;
		frames(20);	// the menu panel slides in
		touch(325, 631);	// ranking
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The query does not carry the raw 1000 and 12. These are the values the game sends for
		// them.
		assertEquals(Const.SERVER + "/jelly2_rank/rank.php?device=" + device() + "&score=1650&combo=1430", intent.getStringExtra("URL"));
		touch(108, 808);	// info
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The version and OS are fixed in this URL, so a version change must change this string
		// too.
		assertEquals(Const.SERVER + "/jelly2_rank/info.php?ver=1.0.7&os=android", intent.getStringExtra("URL"));
	}

	/** Without a MAC address, Wi-Fi on or off and not to be turned on: the ranking opens with no device, and the daily record stays here. */
	@Test
	@Config(shadows = AskedWifiManager.class)
	public void noMacAddressOpensTheRankingAndKeepsTheDailyRecord() throws Exception {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// With a null MAC the game must not throw, and it sends an empty device.
		shadowOf(info).setMacAddress(null);
		shadowOf(wifi).setConnectionInfo(info);
		frames(20);	// the menu panel slides in
		for (boolean wifiOn : new boolean[] { true, false }) {
			// First pass: Wi-Fi is on but there is no MAC. Second pass: Wi-Fi is off and cannot be
			// turned on.
			wifi.setWifiEnabled(wifiOn);
			shadowOf(wifi).setWifiModifiable(wifiOn);
			touch(325, 631);	// ranking
			String url = shadowOf(activity).getNextStartedActivity().getStringExtra("URL");
			assertTrue(url, url.startsWith(Const.URL_RANK + "?device=&score="));
			// A different score each pass shows that each pass's own write reached the local
			// table.
			data().setDailyScore(wifiOn ? 4321 : 4322);
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("jelly2.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
					Cursor c = db.rawQuery("select dscore from tb_daily", null)) {
				assertTrue(c.moveToFirst());
				assertEquals(data().dailyScore, c.getInt(0));
			}
			// The game leaves the Wi-Fi state as it found it.
			assertEquals(wifiOn, wifi.isWifiEnabled());
		}
		try (InputStream in = new URL(Const.URL_RANK).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Without a device, neither score may reach the server.
			assertFalse(page, page.contains(" 4321 ") || page.contains(" 4322 "));
		}
	}

	/** Wi-Fi that fails the test when asked after a thousand times, where a wait for it would spin on. */
	@Implements(WifiManager.class)
	public static class AskedWifiManager extends ShadowWifiManager {
		/**
		 * Counts across both passes of the test.
		 */
		private int asked;

		@Implementation
		@Override
		protected boolean isWifiEnabled() {
			// Thrown inside the game's wait, this turns an endless spin on Wi-Fi into a test
			// failure.
			if (++asked > 1000) throw new AssertionError("still waiting for Wi-Fi");
			return super.isWifiEnabled();
		}
	}

	@Test
	public void webPageAlertsCloseDialMailOrLoad() {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(activity, WebViewActivity.class).putExtra("URL", Const.URL_INFO)).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview_webview);
		assertEquals(Const.URL_INFO, shadowOf(view).getLastLoadedUrl());
		alert(view, "tel://010-1234-5678");
		Intent intent = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals(Uri.parse("tel:01012345678"), intent.getData());
		alert(view, "mailto://help@example.com");
		intent = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals(Uri.parse("mailto:help@example.com"), intent.getData());
		alert(view, Const.URL_RANK);
		assertEquals(Const.URL_RANK, shadowOf(view).getLastLoadedUrl());
		assertFalse(web.isFinishing());
		alert(view, "close");
		assertTrue(web.isFinishing());
	}

	private static void alert(WebView view, String message) {
		// The chrome client must answer the alert itself; true from onJsAlert means no dialog is
		// shown.
		JsResult result = new JsResult(r -> { });
		assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "http://page", message, result));
	}

	@Test
	public void giftconFormChecksThePhoneAndPostsIt() throws Exception {
		EventView form = Robolectric.buildActivity(EventView.class).setup().get();
		EditText phone = (EditText) form.findViewById(R.id.event_edittext);
		Button agree = (Button) form.findViewById(R.id.event_agree_btn);
		agree.performClick();
		// Agreement is checked before the phone number.
		assertEquals("정보 제공에 동의하여 주세요", latestMessage());
		((RadioButton) form.findViewById(R.id.event_radio_0)).setChecked(true);
		agree.performClick();
		assertEquals("휴대폰 번호를 입력해 주세요.", latestMessage());
		// Five digits are rejected as not a full phone number.
		phone.setText("01012");
		agree.performClick();
		assertEquals("정확한 휴대폰 번호를 입력해 주세요.", latestMessage());
		phone.setText("01012345678");
		agree.performClick();
		// the post is not made on the UI thread: the click returns before the answer, which the UI thread then shows
		assertEquals("정확한 휴대폰 번호를 입력해 주세요.", latestMessage());
		// Waits up to 200 × 50 ms = 10 s for the answer. idle() runs what the post left on the UI
		// thread.
		for (int i = 0; i < 200 && !latestMessage().startsWith("010"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("01012345678 번호로 응모되었습니다.", latestMessage());
		assertFalse(form.isFinishing());
		// The positive button finishes the form once the looper runs its click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());

		form = Robolectric.buildActivity(EventView.class).setup().get();
		((RadioButton) form.findViewById(R.id.event_radio_1)).setChecked(true);	// disagree
		assertTrue(form.isFinishing());
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void pointModuleReportsOnceAndShowsTheMessage() throws Exception {
		SharedPreferences prefs = activity.getSharedPreferences("appang", Context.MODE_PRIVATE);
		awaitPointReport();
		// -999 tells "never written" apart from any stored value.
		int saved = prefs.getInt("save", -999);
		assertTrue("save " + saved, saved == 1 || saved == 2);	// reported at start (2: this JVM's server knew the device)

		// a new device and a fresh install: the service credits it once
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("tnet-device");
		// commit() writes at once, so the restarted activity sees no stored "save".
		prefs.edit().clear().commit();
		restartMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("앱팡", shadowOf(dialog).getTitle().toString());
		assertEquals("포인트가 적립되었습니다.", shadowOf(dialog).getMessage().toString());
		assertEquals(1, prefs.getInt("save", -999));

		// the next start sends nothing: a send would store the service's 2
		restartMain();
		assertEquals(1, prefs.getInt("save", -999));
		// No new dialog was shown on this start.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	private void restartMain() throws Exception {
		// The old activity is destroyed before the new one is built, as on a real restart.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		awaitPointReport();
	}

	/** Waits for the point module's background work (AsyncTask runs one at a time), then delivers its result. */
	private static void awaitPointReport() throws Exception {
		// Queued behind the point module's task on the serial executor, so it completes only after
		// that task. The 10 s timeout fails instead of hanging.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(10, TimeUnit.SECONDS);
		// Runs the task's result on the main looper, where the dialog and prefs are written.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
