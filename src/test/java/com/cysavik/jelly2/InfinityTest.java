package com.cysavik.jelly2;

import android.app.AlertDialog;

import com.cysavik.jelly2.util.StageDataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.cysavik.jelly2.ResultTest.*;
import static org.junit.Assert.*;

public class InfinityTest extends GameTest {

	@Test
	public void breaksScoreAndTheClearScoreLevelsUp() throws Exception {
		play(this, 4, 0);
		link(this);
		frames(5);
		assertEquals(20, (int) get(layer(), "score"));	// 10 a jelly, no combo yet
		set(layer(), "score", 990);
		// 990 plus 10 reaches 1000, the Score of infinity stage 0.
		link(this);	// combo 1 gives 10: level 1 reached
		assertEquals(1, data().selStage);
		// Stage 1's Score is 2*(1000+50) = 2100.
		assertEquals(StageDataManager.sharedObject().dataArray.get(4).get(1).Score, (int) get(layer(), "clearScore"));
	}

	@Test
	public void gameOverContinuesForCoinsThenShowsTheResult() throws Exception {
		play(this, 4, 3);
		link(this);
		data().setCoin(400);
		overflow();
		assertEquals(20, data().maxScore);
		assertTrue(data().bNewRecord);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Continuing costs 500, more than 400.
		touch(490, 680);	// Yes, with too few coins
		assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(400, data().coin);
		data().setCoin(600);
		touch(490, 680);
		frames(80);	// popup out, blinders open, ready
		// 600 less the 500 continue.
		assertEquals(100, data().coin);
		assertEquals(3, data().selStage);
		assertEquals(20, (int) get(layer(), "score"));

		overflow();
		touch(150, 680);	// No
		frames(20);
		assertEquals(20, data().currScore);
		assertFalse(data().bNewRecord);	// no better than the best
		// Retry goes back to stage 0 with score 0.
		touch(490, 680);	// Retry starts from level 1
		frames(8);
		assertEquals(0, data().selStage);
		assertEquals(0, (int) get(layer(), "score"));
	}

	/** Drops the top line again and again until the stack overflows, then waits for the continue popup. */
	private void overflow() {
		for (int i = 0; i < 10; i++) {
			swipe(620, 700, 620, 500);
			frames(2);
		}
		frames(90);
	}
}
