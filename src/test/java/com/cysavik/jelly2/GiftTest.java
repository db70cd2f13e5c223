package com.cysavik.jelly2;

import com.cysavik.jelly2.util.Const;
import com.cysavik.jelly2.util.EventView;

import org.junit.Test;

import static com.cysavik.jelly2.ResultTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GiftTest extends GameTest {

	@Test
	public void giftStageClearedWithRank5OffersABox() throws Exception {
		// Easy stage index 4 is a gift stage.
		play(this, 0, 4);
		clear(this);
		assertTrue(data().bGetGift);
		frames(60);	// stars, medal, then the gift layer
		touch(490, 680);	// Next waits for the gift
		assertTrue(layer() instanceof GameSceneLayer);
		int coin = data().coin;
		Const.RAND.setSeed(1);	// the first draw, 85 of 100, is the 300-coin prize
		touch(115, 480);	// the first box
		assertEquals(coin + 300, data().coin);
		assertFalse(data().isHaveGift(0, 4));
		// The gift leaves the tb_gift table as well as memory.
		assertEquals(0, query(this, "select count(*) from tb_gift where gamemode = ? and gamestage = ?", "0", "4"));
		frames(150);	// the boxes open and the layer closes
		touch(490, 680);
		assertTrue(layer() instanceof StageSceneLayer);
	}

	@Test
	public void giftconPrizeOpensTheClaimForm() throws Exception {
		play(this, 0, 4);
		clear(this);
		frames(60);
		int coin = data().coin;
		Const.RAND.setSeed(13);	// the first draw, 92 of 100, is the giftcon
		touch(115, 480);
		assertEquals(coin, data().coin);
		assertFalse(data().isHaveGift(0, 4));
		frames(150);
		// getNextStartedActivity consumes the intent, so each start can be read only once.
		assertEquals(EventView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(data().bGetGift);
	}
}
