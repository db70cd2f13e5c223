package com.cysavik.jelly2;

import org.junit.Test;

import static org.junit.Assert.*;

public class EngineTouchTest extends GameTest {

	@Test
	public void touchOnShopButtonOpensTheShop() {
		frames(20);	// the menu panel slides in
		touch(327, 501);
		assertTrue(layer() instanceof ShopSceneLayer);
	}
}
