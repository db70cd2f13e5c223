package com.cysavik.jelly2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cysavik.jelly2.util.GameDataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlayStore;

import static org.junit.Assert.*;

/** Buying coin packs and the slot pack in the shop. */
public class ShopTest extends GameTest {

	/** A touch at the menu's Shop button, through the engine's view and touch dispatch, opens the shop. */
	@Before
	public void openShop() {
		frames(20);	// the menu panel slides in
		touch(327, 501);
		assertTrue(layer() instanceof ShopSceneLayer);
	}

	/** Touches a shop button and confirms its dialog. */
	private void buy(float x, float y) {
		touch(x, y);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One frame lets the purchase result reach the coins and slots.
		frames(1);
	}

	@Test
	public void unpaidPackLeavesCoins() {
		buy(220, 324);
		assertEquals(1000, data().coin);
		// A fresh GameDataManager reads what was saved, which checks the store as well as memory.
		assertEquals(1000, new GameDataManager().coin);
	}

	@Test
	public void paidPackAddsCoinsAndIsSaved() {
		PlayStore.payNext();
		buy(420, 324);	// button 2
		assertEquals(1000 + 4600, data().coin);
		assertEquals(1000 + 4600, new GameDataManager().coin);
	}

	@Test
	public void paidSlotPackUnlocksSlotAndHidesItsButton() {
		assertEquals(6, data().slot[2]);
		PlayStore.payNext();
		buy(220, 624);	// button 7
		assertNotEquals(6, data().slot[2]);
		assertNotEquals(6, new GameDataManager().slot[2]);
		assertEquals(1000, data().coin);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// The hidden button takes no touch, here and after the shop is opened again. No dialog
		// newer than the last one appears.
		touch(220, 624);
		touch(320, 782);	// menu, and the shop again
		frames(20);
		touch(327, 501);
		touch(220, 624);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}
}
