package com.cysavik.jelly2;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cysavik.jelly2.util.Block;
import com.cysavik.jelly2.util.Const;

import org.junit.Test;

import static org.junit.Assert.*;

/** Stage clear and rank, time out, the result popup; its helpers also serve GiftTest, InfinityTest and PatternTest. */
public class ResultTest extends GameTest {

	@Test
	public void stageClearSavesTheRankAndTheResultRetriesAndGoesNext() throws Exception {
		play(this, 0, 0);
		clear(this);
		assertEquals(5, data().rankArray[0][0]);
		assertEquals(0, data().rankArray[0][1]);	// the next stage is open
		// 1000 to start, plus rank 5 × 2 = 1010.
		assertEquals(1010, data().coin);	// 2 coins per rank step gained
		assertEquals(5, query(this, "select stagerank from tb_rank where gamemode = ? and gamestage = ?", "0", "0"));
		assertEquals(0, query(this, "select stagerank from tb_rank where gamemode = ? and gamestage = ?", "0", "1"));

		touch(150, 680);	// Retry
		frames(15);
		start(this);
		clear(this);
		// Only a rank better than the stored one pays.
		assertEquals(1010, data().coin);	// the same rank again gives nothing
		touch(490, 680);	// Next
		assertTrue(layer() instanceof StageSceneLayer);
		assertEquals(1, data().selStage);
	}

	@Test
	public void timeRunningOutEndsInGameOverAndTheResult() throws Exception {
		play(this, 0, 0);
		set(layer(), "limitTime", 100);
		frames(60);	// game over, then the result popup with Menu and Retry
		assertEquals(0, data().rankArray[0][0]);
		assertEquals(-1, data().rankArray[0][1]);	// the next stage stays closed
		touch(150, 680);	// Menu
		assertTrue(layer() instanceof MenuSceneLayer);
	}

	/** Starts a stage through the equip popup, ready and go. */
	static void play(GameTest t, int mode, int stage) {
		Const.RAND.setSeed(1);
		t.data().selMode = mode;
		t.data().selStage = stage;
		t.activity.changeScene(GameSceneLayer.Scene());
		t.frames(10);
		start(t);
	}

	static void start(GameTest t) {
		t.touch(490, 855);	// equip Next
		t.frames(75);
	}

	/** Breaks a pair, made the target colour with the target at 1; the result popup is up after. */
	static void clear(GameTest t) throws Exception {
		// Making the pair the target colour, with the target at 1, lets this single break clear
		// the stage.
		t.data().targetType = link(t);
		set(t.layer(), "target", 1);
		t.frames(60);
	}

	/**
	 * Taps a settled jelly and its settled right or upper neighbour of the same type, with nothing
	 * above them to fall and link on its own, and returns their type. They break 4 frames later.
	 */
	static int link(GameTest t) throws Exception {
		Block[][] board = get(t.layer(), "board");
		// y stops at 1 so board[y - 1] stays in range. Pairs in row 0 are never tried.
		for (int y = 7; y > 0; y--) {
			for (int x = 0; x < 8; x++) {
				Block a = board[y][x], up = board[y - 1][x];
				// The right neighbour is tried only when nothing is above a. Otherwise the upper
				// neighbour is tried.
				for (Block b : new Block[] { x < 7 && up == null ? board[y][x + 1] : null, up }) {
					if (a != null && b != null && a.status == 3 && b.status == 3 && a.type == b.type && (b.by == 0 || board[b.by - 1][b.bx] == null)) {
						// Cell centres are 70 apart from (73, 296). Column 2, row 7 is at (213,
						// 786).
						t.touch(73 + a.bx * 70, 296 + a.by * 70);
						t.touch(73 + b.bx * 70, 296 + b.by * 70);
						return a.type;
					}
				}
			}
		}
		fail("no pair");
		// Not reached after fail(), but the compiler needs a return.
		return 0;
	}

	static long query(GameTest t, String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(t.activity.getDatabasePath("jelly2.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.longForQuery(db, sql, args);
		} finally {
			db.close();
		}
	}
}
