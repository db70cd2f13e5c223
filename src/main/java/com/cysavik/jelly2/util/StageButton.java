/*
 * Stage selector button on the map. initNode builds overlays on the normal image: an open frame,
 * five stars, containers for the stage number and rank badge, and a gift icon. It then closes the
 * node. openNode enables the button and fills in the number, stars and badge. closeNode disables
 * it, hides the sprites and empties the containers. initNode must run before the other methods,
 * which all use its sprites.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.MainActivity;
import com.cysavik.jelly2.SceneLayer;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class StageButton extends CCButton implements Const
{
	private CCSprite	openSprite;
	private CCNode		numNode;
	private CCNode		rankNode;
	private CCSprite[]	starSprite;
	private CCSprite	giftSprite;

	protected StageButton(CCNode normal, CCNode selected, CCNode disabled, CCNode target, String selector)
	{
        super(normal,selected,disabled,target,selector);
	}

    public static StageButton buttonFromNormalImage(String normalImage, String selectedImage, CCNode target, String selector)
    {
    	if (selectedImage == null)
    		selectedImage = normalImage;
		return new StageButton(CCSprite.sprite(normalImage), CCSprite.sprite(selectedImage), null, target, selector);
    }

    public void initNode()
    {
		openSprite = CCSprite.sprite("stage_node_open.png");
		openSprite.setAnchorPoint(SceneLayer.ccp_a(0, 0));
		openSprite.setPosition(SceneLayer.ccp_p_r(this, 0, -3));
		// Overlays are children of the normal image only, so they show only while that image is
		// displayed.
		normalImage_.addChild(openSprite);

		starSprite = new CCSprite[5];
		for (int i=0; i<5; i++)
		{
			starSprite[i] = CCSprite.sprite("stage_node_star.png");
			// x steps by 21 from 12 to 96, and y alternates 114/125 to form a zigzag row.
			starSprite[i].setPosition(SceneLayer.ccp_p_r(this, 12+i*21, 114+(i%2)*11));
			normalImage_.addChild(starSprite[i]);
		}
		
		numNode = CCNode.node();
		normalImage_.addChild(numNode);
		
		rankNode = CCNode.node();
		normalImage_.addChild(rankNode);

		giftSprite = CCSprite.sprite("stage_gift.png");
		giftSprite.setPosition(SceneLayer.ccp_p_r(this, 54, 46));
		normalImage_.addChild(giftSprite);
		
		closeNode();
    }
    
    public void closeNode()
    {
    	isEnabled_ = false;
		openSprite.setVisible(false);
		for (int i=0; i<5; i++)
			starSprite[i].setVisible(false);
		numNode.removeAllChildren(true);
		rankNode.removeAllChildren(true);
		numNode.cleanup();
		rankNode.cleanup();
		giftSprite.setVisible(false);
    }
    
    public void openNode(int stage, int rank)
    {
    	isEnabled_ = true;
		openSprite.setVisible(true);

		// Emptying both containers first keeps repeated openNode calls from stacking labels.
		numNode.removeAllChildren(true);
		rankNode.removeAllChildren(true);
		numNode.cleanup();
		rankNode.cleanup();

		MainActivity del = (MainActivity)CCDirector.sharedDirector().getActivity();
		
		// stage is zero-based, so stage 4 shows "05"; %02d always gives at least two characters,
		// so the 0.7 scale applies to every stage.
		String text = String.format("%02d", stage+1);
		CCNode node = del.makeNumNode(0, text);
		node.setPosition(SceneLayer.ccp_p_r(this, 54, 58));
		if (text.length() > 1)
			node.setScale(0.7f);
		numNode.addChild(node);

		for (int i=0; i<5; i++)
			starSprite[i].setVisible(false);
		
		// Rank 0 shows no stars or badge. Rank n shows the first n stars and badge stage_rank_n at
		// one third scale, so n must not exceed 5.
		if (rank != 0)
		{
	 		for (int i=0; i<rank; i++)
	 			starSprite[i].setVisible(true); 
	 		CCSprite rank_node = CCSprite.sprite("stage_rank_"+rank+".png");
	 		rank_node.setPosition(SceneLayer.ccp_p_r(this, 8, 11));
	 		rank_node.setScale(0.33f);
	 		rankNode.addChild(rank_node);
		}
    }
    
    public void showGift(boolean isShow)
    {
    	giftSprite.setVisible(isShow);
    }

}
