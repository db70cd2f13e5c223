package com.cysavik.jelly2;

import com.cysavik.jelly2.util.CCButton;
import com.cysavik.jelly2.util.StageButton;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;

import static org.junit.Assert.*;

/** The stage select screen, reached from the menu through the tip. */
public class StageSelectTest extends GameTest {

	private StageSceneLayer open() {
		frames(20);	// the menu panel slides in
		touch(323, 169);
		assertTrue(layer() instanceof TipSceneLayer);
		touch(320, 480);	// skips the tip
		assertTrue(layer() instanceof StageSceneLayer);
		return layer();
	}

	private static int stars(StageButton node) throws Exception {
		int n = 0;
		for (CCSprite star : (CCSprite[]) get(node, "starSprite")) if (star.getVisible()) n++;
		return n;
	}

	private static boolean gift(StageButton node) throws Exception {
		return ((CCSprite) get(node, "giftSprite")).getVisible();
	}

	@Test
	public void showsModesPagesAndStageNodes() throws Exception {
		data().saveRank(0, 1, 3);
		StageSceneLayer s = open();
		StageButton[] node = get(s, "btn_stage");
		CCButton[] tab = get(s, "btn_mode");
		assertTrue(tab[0].getSelected());
		assertTrue(node[0].isEnabled());
		// An open stage with no rank shows no stars but shows its number.
		assertEquals(0, stars(node[0]));
		assertFalse(((CCNode) get(node[0], "numNode")).getChildren().isEmpty());
		assertTrue(node[1].isEnabled());
		assertEquals(3, stars(node[1]));
		assertFalse(node[2].isEnabled());
		assertFalse(gift(node[3]));
		assertFalse(node[4].isEnabled());
		assertTrue(gift(node[4]));	// easy gifts: stages 5, 10, ...

		touch(556, 220);	// crazy tab
		assertTrue(tab[3].getSelected());
		assertFalse(tab[0].getSelected());
		// Eight nodes a page: 1..8, 9..16, 17..20.
		assertEquals(3, ((CCNode) get(s, "pageNode")).getChildren().size());	// 20 stages
		assertTrue(node[0].isEnabled());
		assertFalse(node[1].isEnabled());
		assertTrue(gift(node[1]));	// crazy gifts: stages 2, 4, ...
		assertFalse(gift(node[4]));

		touch(63, 782);	// left from the first page wraps to the last
		// Nine frames for the page slide.
		frames(9);
		assertEquals(2, (int) get(s, "selPage"));
		assertTrue(node[3].getVisible());
		assertFalse(node[4].getVisible());	// stages 17..20 only

		swipe(500, 450, 300, 450);	// to the next page, wrapping to the first
		frames(9);
		assertEquals(0, (int) get(s, "selPage"));
		assertTrue(node[4].getVisible());
		assertTrue(layer() instanceof StageSceneLayer);
	}

	@Test
	public void touchingAnOpenStageStartsIt() throws Exception {
		data().saveRank(0, 1, 0);
		open();
		touch(384, 359);	// stage 3, locked
		assertTrue(layer() instanceof StageSceneLayer);
		touch(253, 359);	// stage 2
		assertTrue(layer() instanceof GameSceneLayer);
		assertEquals(0, data().selMode);
		// selStage counts from 0, so stage 2 is 1.
		assertEquals(1, data().selStage);
	}
}
