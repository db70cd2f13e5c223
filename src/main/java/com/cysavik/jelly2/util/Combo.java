/*
 * Floating combo counter. setNum builds the label and position, then each draw call advances one
 * animation step until isDead is set; removing the node is left to the code that holds it. Counts
 * that are multiples of 10 get a fixed-position special animation with six flash images, while
 * other counts appear at their block, scaled by the last digit. Opacity changes walk the whole
 * child tree, so nested sprites fade together.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.MainActivity;
import com.cysavik.jelly2.SceneLayer;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class Combo extends CCSprite
{
	public int frame;
	public int px, py;
	public boolean isDead;
	public boolean bSpecial;
	
	private boolean isSetNum; 
	private CCSprite[] effect = new CCSprite[6];
	private CCSprite text;
	
	@Override
	public void draw(GL10 gl)
	{
		// Nothing animates before setNum, and a dead combo stays frozen on its last step.
		if(isSetNum && !isDead)
		{
			if (bSpecial) {
				if (frame < 12) {
					for (int i = 0; i < 6; i++) {
						// frame / 2 picks the flash image, so each of the six images shows for two
						// frames: frames 0-1 show effect 0 and frames 10-11 show effect 5.
						if (frame / 2 == i) {
							effect[i].setVisible(true);
						} else {
							effect[i].setVisible(false);
						}
					}
					if (frame >= 8) {
						text.setVisible(true);
						if (frame >= 10) {
							text.setScale(1.2f);
						} else {
							text.setScale(1.0f);
						}
					}
				} else {
					text.setScale(1.0f);
					effect[5].setVisible(false);
					// The combo fades over frames 12 to 29, moving 6 units per frame. For example,
					// frame 12 gives 18*255/20 = 229 and frame 29 gives 12.
					setOpacityChildren((30 - frame) * 255 / 20);
					py -= 6;
					this.setPosition(SceneLayer.ccp_p(px, py));
				}
				
				frame++;
				if(frame >= 30)
				{
					isDead = true;
				}
			} else {
				// Frame 0 is fully opaque and frame 19 gives 12; the combo is dead after 20 steps.
				setOpacityChildren((20 - frame) * 255 / 20);
				py -= 6;
				this.setPosition(SceneLayer.ccp_p(px, py));
				
				frame++;
				if(frame >= 20)
				{
					isDead = true;
				}
			}
		}
	}
	
	@Override
	public void cleanup() 
	{
		removeAllChildren(true);
		super.cleanup();
	}
	
	/**
	 * 자식 객체에 적용
	 */
	public void setOpacity(int o, List<CCNode> ca) {
		if(ca!=null && ca.size()!=0) {
			for(int k=0;k<ca.size();k++) {
				// A node that is not a CCSprite fails the cast and is skipped by the catch, but
				// its children are still visited by the next line.
				this.setOpacity(ca.get(k), o);
				this.setOpacity(o, ca.get(k).getChildren());
			}
		}
	}

	public void setOpacity(CCNode n, int o) {
		try {
			((CCSprite)n).setOpacity(o);
		}catch(Exception ee) {
		
		}
	}
	
	public void setOpacityChildren(int o) {
		this.setOpacity(o);
		this.setOpacity(o, this.getChildren());
	}
	
	public void setNum(int num, Block block)
	{
		frame = 0;
		MainActivity del = (MainActivity)CCDirector.sharedDirector().getActivity();

		if (num % 10 == 0) {
			bSpecial = true;
			text = new CCSprite();
			
			CCNode numNode = del.makeNumNode(3, "" + num);
			numNode.setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
			text.addChild(numNode);
			
			CCSprite spr = CCSprite.sprite("game_scombo.png");
			spr.setAnchorPoint(SceneLayer.ccp_a(0.5f, 0));
			text.addChild(spr);
			
			this.addChild(text);
			text.setVisible(false);
			
			for (int i = 0; i < 6; i++) {
				effect[i] = CCSprite.sprite("game_scombo_" + i + ".png");
				addChild(effect[i]);
				effect[i].setVisible(false);
			}
			
			// 특수 콤보는 고정 위치에 표시
			px = 320;
			py = 350;
			this.setPosition(SceneLayer.ccp_p(px, py));
		} else {
			bSpecial = false;
			text = new CCSprite();
			
			CCNode numNode = del.makeNumNode(2, "" + num);
			numNode.setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
			text.addChild(numNode);
			
			CCSprite spr = CCSprite.sprite("game_combo.png");
			spr.setAnchorPoint(SceneLayer.ccp_a(0.5f, 0));
			text.addChild(spr);
			
			this.addChild(text);
			
			// block is read only on this path, so it must be non-null whenever num is not a
			// multiple of 10.
			px = block.px;
			py = block.py;
			this.setPosition(SceneLayer.ccp_p(px, py));
			// Scale grows with the last digit: 7 gives 0.5 + 7/20 = 0.85, so digits 1 to 9 map to
			// 0.55 to 0.95.
			this.setScale((0.5f) + (float)(num % 10) / 20);
		}
		
		isDead = false;
		isSetNum = true;
	}
}
