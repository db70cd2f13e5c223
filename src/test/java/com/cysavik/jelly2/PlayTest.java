package com.cysavik.jelly2;

import com.cysavik.jelly2.util.Block;
import com.cysavik.jelly2.util.Const;
import com.cysavik.jelly2.util.SlotButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/** Plays easy stage 1 on a board laid out by the test, and pauses it. */
public class PlayTest extends GameTest {

	/* rows 5..7: T the target colour, a..h eight other colours, '.' empty */
	private static final String[] ROWS = { "......gb", "ThbTcdef", "acdehfga" };
	/**
	 * Values of the game's currStatus as these tests see them.
	 */
	private static final int MAINSET = 0, PLAY = 2, PAUSE = 3;

	private GameSceneLayer g;
	private Block[][] board;

	/** Opens the stage, equips the items (equip list positions), touches Next, runs to play and lays ROWS. */
	private void play(int... items) throws Exception {
		// The seed fixes the bomb's column and the blocks that fall in.
		Const.RAND.setSeed(7);
		activity.changeScene(GameSceneLayer.Scene());
		g = layer();
		board = get(g, "board");
		frames(10);	// the equip popup slides in
		for (int i : items) {
			touch(108 + i * 106, 726);
			touch(108 + i * 106, 726);
		}
		touch(490, 855);
		frames(75);	// popup out, blinders open, ready / go
		assertEquals(PLAY, (int) get(g, "currStatus"));
		int t = data().targetType;
		for (int r = 0; r < 8; r++) for (int c = 0; c < 8; c++) {	// lays ROWS over the board
			// Rows 0..4 are cleared. Row 5 keeps only "gb" on the right, leaving an open lane for
			// routes.
			char ch = r < 5 ? '.' : ROWS[r - 5].charAt(c);
			if (ch == '.') {
				if (board[r][c] != null) board[r][c].removeFromParentAndCleanup(true);
				board[r][c] = null;
				continue;
			}
			if (board[r][c] == null) {
				board[r][c] = new Block();
				g.addChild(board[r][c], 2);
				board[r][c].setBoardPosition(c, r);
			}
			// 'a'..'h' give t+1..t+8 mod 9, never t. With t = 4, 'h' gives (4 + 8) % 9 = 3.
			board[r][c].setType(ch == 'T' ? t : (t + ch - 'a' + 1) % 9);
		}
	}

	private int status() throws Exception {
		return get(g, "currStatus");
	}

	@Test
	public void linkedPairBreaksAndBlockedPairDoesNot() throws Exception {
		play();
		// The board is indexed [row][column], while cell() takes column, then row.
		Block h1 = board[6][1], h2 = board[7][4], t1 = board[6][0], t2 = board[6][3];
		cell(1, 6);
		cell(4, 7);	// same colour, but no route of three lines: the selection moves
		// Status 3 is a settled jelly, 5 the selected one, 6 a linked one about to break.
		assertEquals(3, h1.status);
		assertEquals(5, h2.status);
		assertTrue(((List<?>) get(g, "linkPathNode")).isEmpty());
		cell(0, 6);
		cell(3, 6);	// up, along the empty row 5, down
		assertEquals(6, t1.status);
		assertEquals(6, t2.status);
		assertEquals(3, h2.status);
		frames(20);
		assertNull(board[6][0]);
		assertNull(board[6][3]);
		assertEquals(13, (int) get(g, "target"));
	}

	@Test
	public void secondLinkWithinComboTimeIsACombo() throws Exception {
		play();
		cell(0, 6);
		cell(3, 6);
		cell(0, 7);
		// The route leaves the board below row 7 and comes back.
		cell(7, 7);	// through the row under the board
		assertEquals(2, (int) get(g, "comboCnt"));
		assertEquals(1, (int) get(g, "maxCombo"));
		assertEquals(1, ((List<?>) get(g, "comboNode")).size());
		frames(20);
		assertNull(board[7][0]);
		assertEquals(13, (int) get(g, "target"));	// the second colour is not the target
	}

	@Test
	public void bombFromItemSlotBreaksTheSquareAroundIt() throws Exception {
		play(1);
		SlotButton slot = ((SlotButton[]) get(g, "itemSlot"))[0];
		assertEquals(1, slot.type);
		touch(82, 910);
		assertTrue(slot.isLock);
		// The column comes from the seeded RAND.
		frames(60);	// drops into a random column and lands
		Block bomb = null;
		for (Block[] row : board) for (Block b : row) if (b != null && b.type == 10) bomb = b;
		assertNotNull(bomb);
		List<Block> around = new ArrayList<Block>();
		for (int r = bomb.by - 1; r <= bomb.by + 1; r++) for (int c = bomb.bx - 1; c <= bomb.bx + 1; c++)
			if (r >= 0 && r < 8 && c >= 0 && c < 8 && board[r][c] != null) around.add(board[r][c]);
		// At least three neighbours, so the break shows the whole square and not the bomb alone.
		assertTrue(around.size() >= 3);
		cell(bomb.bx, bomb.by);
		// Status 7 marks a bomb break.
		for (Block b : around) assertEquals(7, b.status);
	}

	@Test
	public void hintLinksTheFirstLinkablePair() throws Exception {
		play();
		Block a1 = board[7][0], a2 = board[7][7];
		touch(474, 910);
		assertEquals(6, a1.status);
		assertEquals(6, a2.status);
		assertEquals(2, (int) get(g, "hint"));
	}

	@Test
	public void pauseThenResumeGoesOnPlaying() throws Exception {
		play();
		Block b = board[6][0];
		touch(588, 910);
		frames(17);	// blinders close, the popup drops in
		assertEquals(PAUSE, status());
		// This tap under the pause popup must not select; the assert on status 3 below checks it.
		cell(1, 6);	// the board takes no taps under the popup
		touch(322, 347);
		frames(17);
		assertEquals(PLAY, status());
		assertNull(get(g, "pauseLayer"));
		assertSame(b, board[6][0]);
		assertEquals(3, board[6][1].status);
		cell(0, 6);
		assertEquals(5, b.status);
	}

	@Test
	public void pauseThenRestartEquipsAgainOnANewBoard() throws Exception {
		play();
		touch(588, 910);
		frames(17);
		touch(322, 501);
		frames(10);
		assertEquals(MAINSET, status());
		assertNotNull(get(g, "equipLayer"));
		// Cell (row 5, column 6) exists only in ROWS. A rebuilt board has no block there.
		assertNull(board[5][6]);	// rebuilt: the stage starts with two rows
		assertNotNull(board[7][0]);
		touch(490, 855);
		frames(75);
		assertEquals(PLAY, status());
	}

	@Test
	public void pauseThenMenuOpensTheMenu() throws Exception {
		play();
		touch(588, 910);
		frames(17);
		touch(320, 652);
		assertTrue(layer() instanceof MenuSceneLayer);
	}
}
