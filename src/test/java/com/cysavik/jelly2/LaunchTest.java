/*
 * Boots the game the way its launcher does, following each logo activity to the next through the
 * intent it starts. It then checks that MainActivity reaches the menu scene and prints the buttons
 * it finds, each at a design position with y measured down from the top, within the nested layers
 * that hold them.
 */
package com.cysavik.jelly2;

import android.content.Intent;
import android.os.Looper;

import com.cysavik.jelly2.util.CCButton;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Starts the game from its launcher and prints what it reached. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Kept so that stop can tear the activity down; it stays null when the test fails before
	 * MainActivity starts.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void stop() {
		if (main != null) main.pause().stop().destroy();
	}

	@Test
	public void launcherReachesTheMenuScene() throws Exception {
		GameServer.start();
		LogoCysavikActivity logo = Robolectric.buildActivity(LogoCysavikActivity.class).setup().get();
		Intent next = waitForNextActivity(logo);
		assertEquals(LogoIbkActivity.class.getName(), next.getComponent().getClassName());

		LogoIbkActivity ibk = Robolectric.buildActivity(LogoIbkActivity.class, next).setup().get();
		next = waitForNextActivity(ibk);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		CCNode layer = CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
		assertTrue(layer instanceof MenuSceneLayer);
		System.out.println("running scene: " + layer.getClass().getSimpleName());
		printButtons(layer, "");
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 s of real time, because a thread outside the main
	 * looper makes the switch. Both the started intent and the finishing flag must be seen before
	 * it returns.
	 */
	private static Intent waitForNextActivity(android.app.Activity activity) throws InterruptedException {
		// the logo's timer thread starts the next activity, then finishes its own
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(activity).peekNextStartedActivity();
			if (intent != null && activity.isFinishing()) return intent;
			Thread.sleep(50);
		}
		fail("no activity started by " + activity.getClass().getSimpleName());
		return null;
	}

	private static void printButtons(CCNode node, String indent) {
		for (CCNode child : node.getChildren()) {
			if (child instanceof CCButton) {
				// The engine's y grows upward, so 960 minus y gives the top-down design coordinate
				// that touch takes.
				System.out.println(indent + "button at (" + child.getPosition().x + ", " + (960 - child.getPosition().y) + ")");
			} else if (child instanceof SceneLayer) {
				System.out.println(indent + "layer " + child.getClass().getSimpleName() + ":");
				printButtons(child, indent + "  ");
			}
		}
	}
}
