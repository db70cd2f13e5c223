/*
 * Keeps twelve star sprites drifting diagonally around this node. Each star gets a random size,
 * speed and start point from -305 to 304 on each axis, and each draw moves it by its speed,
 * wrapping it back once it leaves the area.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.SceneLayer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class BonusStar extends CCNode implements Const {
	
	public final int MAX_STAR = 12;
	
	private CCSprite[] star = new CCSprite[MAX_STAR];
	private int[] speed = new int[MAX_STAR];
	private int[] px = new int[MAX_STAR], py = new int[MAX_STAR];
	
	public BonusStar() {
		for ( int i = 0; i < MAX_STAR; ++i ) {
			star[i] = CCSprite.sprite("game_bonus_star.png");
			// Scale is 1.0, 0.8, 0.6 or 0.4, and speed is 5 to 19 units per draw.
			star[i].setScale(1.0f - 0.2f * RAND.nextInt(4));
			speed[i] = RAND.nextInt(15) + 5;
			px[i] = RAND.nextInt(610) - 305;
			py[i] = RAND.nextInt(610) - 305;
			star[i].setAnchorPoint(SceneLayer.ccp_a(0, 1));
			star[i].setPosition(SceneLayer.ccp_p_r(this, px[i], py[i]));
			addChild(star[i]);
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		for ( int i = 0; i < MAX_STAR; ++i ) {
			px[i] -= speed[i];
			py[i] += speed[i];
			// x falls and y rises, so a star past x -377 restarts at 305 and one past y 360
			// restarts at -305.
			if ( px[i] < -377 ) px[i] = +305;
			if ( py[i] > 360 ) py[i] = -305;
			star[i].setPosition(SceneLayer.ccp_p_r(this, px[i], py[i]));
		}
	}

}
