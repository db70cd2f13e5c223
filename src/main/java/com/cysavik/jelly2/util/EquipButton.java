/*
 * Button for one purchasable item, extending CCButton with an item type, a price and two hidden
 * overlays. setType builds both overlays and replaces any left from an earlier call. One is a
 * detail layer with a click marker and the item's text image; the other is a price layer showing
 * either a free tag or a coin icon with the amount. showPrice and showDetail only toggle
 * visibility, so setType has to run before them.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.MainActivity;
import com.cysavik.jelly2.SceneLayer;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class EquipButton extends CCButton
{
	public int type;
	public int price;
	
	private CCNode priceNode = null;			/// 가격 노드
	private CCNode detailNode = null;			/// 디테일 노드
	
	protected EquipButton(CCNode normalSprite, CCNode selectedSprite, CCNode disabledSprite, CCNode target, String selector) {
		super(normalSprite, selectedSprite, disabledSprite, target, selector);
	}
	
	/**
	 * Hides CCButton's factories, so calls through EquipButton create an EquipButton.
	 */
	public static EquipButton buttonFromSingleImage(String value, CCNode target, String selector) {
		CCSprite sprn = CCSprite.sprite(value);
		CCSprite spri = CCSprite.sprite(value);
		spri.setScale(0.9f);
		spri.setPosition(spri.getContentSize().getWidth() * 0.05f, spri.getContentSize().getHeight() * 0.05f);
		return new EquipButton(sprn, spri, null, target, selector);
	}

	public static EquipButton buttonFromNormalImage(String value, String value2, CCNode target, String selector) {
		String spr2s = value2;
		if (value2 == null) {
			spr2s = value;
		}
		return new EquipButton(CCSprite.sprite(value), CCSprite.sprite(spr2s), null, target, selector);
	}
	
	public void setType(int Type, int Price)
	{
		type = Type;
		price = Price;
		
		if (detailNode != null) {
			detailNode.removeFromParentAndCleanup(true);
		}
		detailNode = CCNode.node();
		
		CCSprite spr = CCSprite.sprite("item_click.png");
		spr.setPosition(SceneLayer.ccp_p_r(this, 38, 50));
		detailNode.addChild(spr);
		addChild(detailNode);
		// The text image name follows the type, so type 3 loads item3_txt.png.
		spr = CCSprite.sprite("item" + type + "_txt.png");
		spr.setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
		spr.setPosition(SceneLayer.ccp_p_r(this, 40, 10));
		detailNode.addChild(spr);
		detailNode.setVisible(false);
		
		if (priceNode != null) {
			priceNode.removeFromParentAndCleanup(true);
		}
		priceNode = CCNode.node();
		
		// A price of 0 shows the free image alone; any other price shows the coin icon plus the
		// amount from makeNumNode at 45% scale.
		if (price == 0) {
			spr = CCSprite.sprite("item_free.png");
			spr.setPosition(SceneLayer.ccp_p_r(this, 38, 90));
			priceNode.addChild(spr);
		} else {
			spr = CCSprite.sprite("item_coin.png");
			spr.setPosition(SceneLayer.ccp_p_r(this, 10, 90));
			priceNode.addChild(spr);
			
			MainActivity del = (MainActivity)CCDirector.sharedDirector().getActivity();
			CCNode pNum = del.makeNumNode(0, "" + price);
			pNum.setScale(0.45f);
			pNum.setPosition(SceneLayer.ccp_p_r(this, 50, 90));
			priceNode.addChild(pNum);
		}
		addChild(priceNode);
		priceNode.setVisible(false);
	}
	
	@Override
	public void onExit()
	{
		// Both overlays are removed and nulled on exit, so calling showPrice or showDetail after
		// re-entry needs a fresh setType.
		if (detailNode != null) {
			detailNode.removeFromParentAndCleanup(true);
		}
		if (priceNode != null) {
			priceNode.removeFromParentAndCleanup(true);
		}
		priceNode = null;
		detailNode = null;
		super.onExit();
	}
	
	public void showPrice(boolean bShow)
	{
		priceNode.setVisible(bShow);
	}
	
	public boolean isClicked;
	
	public void showDetail(boolean bShow)
	{
		// isClicked mirrors whether the detail overlay is visible.
		isClicked = bShow;
		detailNode.setVisible(bShow);
	}
}
