/*
 * Shows a number beside a coin background: either the stored coin count from GameDataManager or a
 * score passed in. Each refresh replaces the previous number node. When isHighlight is set, a
 * refresh also arms a short flash of the reset sprite, which draw plays one step per rendered
 * frame, so the refresh methods and draw share frame and bReset. The activity is cast to
 * MainActivity, so the node must be created while that activity is current.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.MainActivity;
import com.cysavik.jelly2.SceneLayer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CoinNode extends CCNode
{
	private int frame;
	private MainActivity del;
	private CCNode num;
	private CCSprite reset;
	private boolean bReset;
	public boolean isHighlight;
	
	public CoinNode()
	{
		del = (MainActivity)CCDirector.sharedDirector().getActivity();
		
		CCSprite spr = CCSprite.sprite("coin_bg.png");
		addChild(spr);
		reset = CCSprite.sprite("coin_reset.png");
		addChild(reset);
		reset.setVisible(false);
		
		num = null;
		resetCoinNum();
		
		bReset = false;
		
		isHighlight = false;
	}
	
	@Override
	public void draw(GL10 gl)
	{
		if (bReset) {
			// Opacity falls by 20 per frame, from 255 at frame 0 to 155 at frame 5. The counter
			// then passes 5 and the sprite hides, giving six visible frames.
			reset.setOpacity(255 - frame * 20);
			reset.setVisible(true);
			
			frame++;
			if (frame > 5) {
				bReset = false;
				reset.setVisible(false);
			}
		}
	}
	
	public void resetCoinNum()
	{
		
		GameDataManager gdmanager = GameDataManager.sharedObject(del);

		// Only the constructor's call sees null. Later refreshes remove the old number node first,
		// so numbers never stack on top of each other.
		if(num != null)
		{
			num.removeFromParentAndCleanup(true);
		}
		
		num = del.makeNumNode(0, "" + gdmanager.coin);
		num.setAnchorPoint(SceneLayer.ccp_a(1.0f, 0.5f));
		num.setScale(0.6f);
		num.setPosition(SceneLayer.ccp_p_r(this, 75, 0));
		addChild(num);
		
		if (isHighlight) {
			bReset = true;
		}
		frame = 0;
	}
	
	public void setScoreMode()
	{
		CCSprite spr = CCSprite.sprite("coin_score.png");
		spr.setScale(1.5f);
		spr.setAnchorPoint(SceneLayer.ccp_a(1.0f, 0.5f));
		spr.setPosition(SceneLayer.ccp_p_r(this, -60, 0));
		addChild(spr);
	}
	
	public void resetScore(int score)
	{
		
		if(num != null)
		{
			num.removeFromParentAndCleanup(true);
		}
		
		num = del.makeNumNode(0, "" + score);
		num.setAnchorPoint(SceneLayer.ccp_a(1.0f, 0.5f));
		num.setScale(0.6f);
		num.setPosition(SceneLayer.ccp_p_r(this, 75, 0));
		addChild(num);
		
		if (isHighlight) {
			bReset = true;
		}
		frame = 0;
	}
}
