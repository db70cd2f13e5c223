package com.cysavik.jelly2;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cysavik.jelly2.util.GameDataManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the game does, with the stand-in server on this machine, and drives it
 * by the frame clock and by touches at design positions (640x960, y down).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame() throws Exception {
		GameServer.start();
		// each test has a fresh database: forget the saved state that the last test loaded
		Field instance = GameDataManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs the work setup posted before the test starts.
		frames(1);
	}

	@After
	public void stopGame() {
		controller.pause().stop().destroy();
	}

	/** Runs the game for n frames of 1/30 s. */
	protected void frames(int n) {
		// n/30 s plus 1 ms, so the last frame's time is surely reached: 1 frame idles 34 ms, 30
		// frames 1001 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(n * 1000L / 30 + 1));
	}

	protected GameDataManager data() {
		return GameDataManager.sharedObject(activity);
	}

	/** The running scene's first layer. */
	@SuppressWarnings("unchecked")
	protected <T extends CCNode> T layer() {
		// The cast is unchecked; a wrong T throws ClassCastException where the result is used.
		return (T) CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	/** A private field of the game. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		// Only fields declared on the object's own class are found, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static void set(Object o, String name, int value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(o, value);
	}

	protected void touch(float x, float y) {
		send(MotionEvent.ACTION_DOWN, x, y);
		send(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** Taps board cell (c, r). */
	protected void cell(int c, int r) {
		// Cell centres are 70 apart: cell(3, 7) taps (283, 786).
		touch(73 + 70 * c, 296 + 70 * r);
	}

	protected void swipe(float x0, float y0, float x1, float y1) {
		send(MotionEvent.ACTION_DOWN, x0, y0);
		send(MotionEvent.ACTION_MOVE, x1, y1);
		send(MotionEvent.ACTION_UP, x1, y1);
		frames(1);
	}

	protected void send(int action, float x, float y) {
		float w = activity.gCCGLSurfaceView.getWidth(), h = activity.gCCGLSurfaceView.getHeight();
		// Scales design coordinates to the view's size; before layout the width is 0 and they pass
		// unchanged.
		float sx = w > 0 ? w / 640 : 1, sy = h > 0 ? h / 960 : 1;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
		activity.gCCGLSurfaceView.dispatchTouchEvent(event);
		// Recycled only after dispatch has used it.
		event.recycle();
	}
}
