/*
 * Squashes and stretches a bonus coin: every two draws the inner coin cycles through scales of
 * 1.2, 1.6 by 0.8, 1.2, and 0.8 by 1.6.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.SceneLayer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCSprite;

public class BonusCoin extends CCSprite {

	private CCSprite coin;
	public int px, py, frame;
	
	public BonusCoin() {
		coin = CCSprite.sprite("game_bonus_coin.png");
		addChild(coin);
	}
	
	@Override
	public void draw(GL10 gl) {
		switch ( (frame / 2) % 4 ) {
		case 1: coin.setScaleX(0.8f * 2); coin.setScaleY(0.8f * 1); break;
		case 3: coin.setScaleX(0.8f * 1); coin.setScaleY(0.8f * 2); break;
		default: coin.setScaleX(0.8f * 1.5f); coin.setScaleY(0.8f * 1.5f); break;
		}
		frame++;
	}
	
	/**
	 * Moves the inner coin, not this node, and records the position in px and py.
	 */
	public void setPosition(int x, int y) {
		px = x;
		py = y;
		coin.setPosition(SceneLayer.ccp_p(x, y));
	}

}
