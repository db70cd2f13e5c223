package com.cysavik.jelly2;

import android.app.AlertDialog;

import com.cysavik.jelly2.util.SlotButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

/** The equip popup of easy stage 1: items 0..4 cost 100, free, 150, 100, 200; slot 3 starts locked. */
public class EquipTest extends GameTest {

	private GameSceneLayer g;

	private EquipLayer open() throws Exception {
		activity.changeScene(GameSceneLayer.Scene());
		g = layer();
		frames(10);	// the popup slides in
		return get(g, "equipLayer");
	}

	private void item(int i) {
		// Item i's button sits at x 108 + 106*i: item 4 at 532.
		touch(108 + i * 106, 726);
	}

	@Test
	public void equipUnequipAndNextChargesTheTotal() throws Exception {
		EquipLayer e = open();
		item(0);	// the first touch shows the details only
		// -1 marks an empty slot; the third slot holds 6 from the start.
		assertArrayEquals(new int[] { -1, -1, 6 }, data().slot);
		item(0);
		item(2);
		item(2);
		assertArrayEquals(new int[] { 0, 2, 6 }, data().slot);
		// 100 for item 0 plus 150 for item 2.
		assertEquals(250, (int) get(e, "totalPrice"));
		item(3);
		item(3);	// no free slot left
		assertArrayEquals(new int[] { 0, 2, 6 }, data().slot);

		touch(287, 602);	// unequip slot 1: the rest moves up
		assertArrayEquals(new int[] { 2, -1, 6 }, data().slot);
		assertEquals(150, (int) get(e, "totalPrice"));

		touch(490, 855);
		// 1000 less the 150 of item 2.
		assertEquals(850, data().coin);
		frames(75);	// popup out, blinders open, ready / go
		assertEquals(2, (int) get(g, "currStatus"));
		assertEquals(2, ((SlotButton[]) get(g, "itemSlot"))[0].type);
	}

	@Test
	public void nextWithTooFewCoinsShowsTheDialogAndStays() throws Exception {
		data().setCoin(50);
		EquipLayer e = open();
		item(0);
		item(0);
		touch(490, 855);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		frames(30);
		assertEquals(50, data().coin);
		assertFalse(e.isDead);
		// The game never left status 0.
		assertEquals(0, (int) get(g, "currStatus"));
	}
}
