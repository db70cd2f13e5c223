/*
 * Brings up the pattern overlay by zeroing the blind timer and reads its expected node sequence by
 * reflection. A trace ending on a wrong node leaves the same overlay up, while tracing the whole
 * sequence removes it and restarts the timer.
 */
package com.cysavik.jelly2;

import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;

import static com.cysavik.jelly2.ResultTest.*;
import static org.junit.Assert.*;

public class PatternTest extends GameTest {

	@Test
	public void wrongNodeResetsTheBlindAndTheTracedPatternClosesIt() throws Exception {
		play(this, 1, 24);
		set(layer(), "blindTime", 0);
		frames(30);	// the overlay paints in
		PatternLayer p = pattern();
		Field f = PatternLayer.class.getDeclaredField("aPattern");
		f.setAccessible(true);
		char[] pat = (char[]) f.get(p);
		int wrong = 1;
		while (wrong == pat[0] || wrong == pat[1]) wrong++;
		send(MotionEvent.ACTION_DOWN, x(pat[0]), y(pat[0]));
		send(MotionEvent.ACTION_MOVE, x(wrong), y(wrong));
		send(MotionEvent.ACTION_UP, x(wrong), y(wrong));
		frames(12);
		assertSame(p, pattern());

		int n = 0;
		send(MotionEvent.ACTION_DOWN, x(pat[0]), y(pat[0]));
		while (pat[++n] != 0) send(MotionEvent.ACTION_MOVE, x(pat[n]), y(pat[n]));
		send(MotionEvent.ACTION_UP, x(pat[n - 1]), y(pat[n - 1]));
		frames(12);
		assertNull(pattern());
		assertTrue((int) get(layer(), "blindTime") > 0);	// the blind timer restarted
	}

	private PatternLayer pattern() {
		for (CCNode n : layer().getChildren()) if (n instanceof PatternLayer) return (PatternLayer) n;
		return null;
	}

	/* the 3x3 nodes, 1..9 row by row, 180 apart around (320, 534) */
	private static float x(int node) {
		// For example, node 5 is column (4 % 3) = 1, so x is 320, and row 4 / 3 = 1, so y is 534.
		return 140 + (node - 1) % 3 * 180;
	}

	private static float y(int node) {
		return 354 + (node - 1) / 3 * 180;
	}
}
