package com.cysavik.jelly2;

import com.cysavik.jelly2.util.Block;

import java.util.List;

import org.junit.Test;

import static com.cysavik.jelly2.ResultTest.*;
import static org.junit.Assert.*;

/** Bonus time, push-up, map change, auto-link on landing and the shuffle and remove items. */
public class BoardTest extends GameTest {

	private GameSceneLayer g;
	private Block[][] board;

	private void open(int mode, int stage) throws Exception {
		play(this, mode, stage);
		g = layer();
		// board is indexed [row][column].
		board = get(g, "board");
	}

	private int playStatus() throws Exception {
		return get(g, "playStatus");
	}

	@Test
	public void twentiethComboStartsBonusTimeWithTapBreaksAndCoins() throws Exception {
		open(0, 0);
		set(g, "comboCnt", 20);
		link(this);	// the 21st link shows combo 20
		assertEquals(1, playStatus());
		Block b = null;
		// The test needs a block in row 6 with status 3, or cell() below throws on null.
		for (Block x : board[6]) if (x != null && x.status == 3) b = x;
		cell(b.bx, b.by);	// one tap breaks it
		assertEquals(7, b.status);
		int time = get(g, "limitTime"), coin = data().coin;
		// 280 frames is about 9.3 s, under grade 0's 10 s; the next 30 take it past.
		frames(280);	// frozen timer; grade 0 lasts 10 s
		assertEquals(time, (int) get(g, "limitTime"));
		assertEquals(1, playStatus() & 1);
		assertEquals(coin + 3, data().coin);	// the pair and the tapped block
		frames(30);
		assertEquals(0, playStatus() & 1);
		assertTrue((int) get(g, "limitTime") < time);
	}

	@Test
	public void pushUpRaisesTheBoardAndPastRowZeroEndsTheGame() throws Exception {
		open(1, 8);	// push-ups on; holes at (5,7) and (7,4)
		// Copied before the link so the old rows can be compared after the shift.
		Block[] bottom = ((Block[]) get(g, "bottomLine")).clone(), row7 = board[7].clone();
		link(this);
		frames(20);	// two rows left: one push-up is forced
		for (int c = 0; c < 8; c++) {
			assertSame(bottom[c], board[7][c]);
			// Blocks the link broke (status 7) are not expected to move up.
			if (row7[c].status != 7) assertSame(row7[c], board[6][c]);
		}
		assertEquals(4, board[7][5].status);	// entered on a hole
		for (int i = 0; i < 5; i++) {	// the push-up timer runs out five times: the stack reaches row 0
			set(g, "blockUpTime", 0);
			frames(3);
		}
		assertTrue(data().bDanger);
		set(g, "blockUpTime", 1000);
		frames(1);
		assertTrue(data().bNotice);
		frames(36);
		assertEquals(5, (int) get(g, "currStatus"));	// game over
	}

	@Test
	public void mapChangeSlidesTheHolesAndSwapsDisabledBlocks() throws Exception {
		open(1, 8);	// map 0 holes (5,7) (7,4), map 1 holes (5,4) (0,7)
		assertEquals(4, board[7][5].status);
		assertEquals(3, board[7][0].status);
		set(g, "mapChangeTime", 0);
		frames(5);
		assertEquals(4, playStatus());	// taps wait while the holes slide
		frames(5);
		assertEquals(1, (int) get(g, "currMap"));
		List<Block> holes = get(g, "currMapHole");
		assertEquals(2, holes.size());
		assertEquals(5, holes.get(0).bx);
		assertEquals(0, holes.get(1).bx);
		assertEquals(3, board[7][5].status);
		assertEquals(4, board[7][0].status);
	}

	@Test
	public void blockFallingOnASameColourNeighbourLinksAtOnce() throws Exception {
		open(0, 0);
		// types[0] is row 6 and types[1] row 7. (7,1) and (7,3) share type 1, so tapping both
		// empties them and the blocks above fall.
		int[][] types = { { 2, 0, 2, 4, 2, 2, 2, 2 }, { 3, 1, 0, 1, 5, 6, 7, 8 } };
		for (int r = 0; r < 2; r++) for (int c = 0; c < 8; c++) board[6 + r][c].setType(types[r][c]);
		Block fall = board[6][1], next = board[7][2], other = board[6][3];
		cell(1, 7);
		cell(3, 7);	// below the board; (6,1) lands by (7,2), (6,3) by nothing of its colour
		frames(40);
		assertEquals(7, fall.status);
		assertEquals(7, next.status);
		assertNotEquals(7, other.status);
		// The tapped pair and the link made on landing.
		assertEquals(2, (int) get(g, "comboCnt"));
	}

	@Test
	public void shuffleRearrangesAndRemoveBreaksTheBottomRows() throws Exception {
		data().slot[0] = 0;	// equipped last time: shuffle, remove
		data().slot[1] = 2;
		open(0, 0);
		// 1000 to start, less 100 and 150 for items 0 and 2.
		assertEquals(750, data().coin);
		Block[] row6 = board[6].clone(), row7 = board[7].clone();
		touch(82, 910);
		frames(60);
		// The used slot's item lies on the board as a block of type 9; tapping it uses it.
		Block item = find(9);
		cell(item.bx, item.by);
		assertEquals(7, item.status);
		boolean moved = false;
		for (int c = 0; c < 8; c++) for (Block b : new Block[] { row6[c], row7[c] }) {
			assertSame(b, board[b.by][b.bx]);	// all still in rows 6 and 7
			assertTrue(b.by >= 6);
			moved |= board[7][c] != row7[c];
		}
		assertTrue(moved);

		frames(30);	// the item's cell clears: two rows force a push-up
		touch(204, 910);
		frames(60);
		item = find(11);
		row6 = board[6].clone();
		row7 = board[7].clone();
		Block above = board[5][0];
		cell(item.bx, item.by);
		for (int c = 0; c < 8; c++) {
			assertEquals(7, row6[c].status);
			assertEquals(7, row7[c].status);
		}
		// Rows above the bottom two are left alone.
		assertNotEquals(7, above.status);
	}

	private Block find(int type) {
		for (Block[] row : board) for (Block b : row) if (b != null && b.type == type) return b;
		// fail throws; the return is only there for the method's type.
		fail("no item " + type);
		return null;
	}
}
