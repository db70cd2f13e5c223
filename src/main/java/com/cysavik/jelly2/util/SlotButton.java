/*
 * Item slot button that shows an item icon, an optional hint count and a cooldown mask. setType
 * swaps the icon and decides whether the slot is active and enabled. setLock shows the mask and,
 * for active items, starts a delay from itemDelayArray. decreaseDelay counts that delay down,
 * uncovering the mask, and unlocks the slot with a vibration when it reaches zero. The mask is
 * created lazily in setType, so setLock and decreaseDelay need setType to have run first.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.MainActivity;
import com.cysavik.jelly2.SceneLayer;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGRect;

public class SlotButton extends CCButton implements Const
{
	private CCSprite	mask = null;
	private CCSprite	item = null;
	private CCNode		hint = null;
	
	public int			type = ITEMTYPE_NONE;
	public boolean		bActive;
	public boolean		bDelayDown;
	public int			delay;

	protected SlotButton(CCNode normal, CCNode selected, CCNode disabled, CCNode target, String selector)
	{
        super(normal,selected,disabled,target,selector);
	}

    /**
     * The pressed image is scaled to 0.9 and offset by 5% of its size on each axis.
     */
    public static SlotButton buttonDisableFromNormalImage(String normalImage, String disableImage, CCNode target, String selector)
    {
		CCSprite normal = CCSprite.sprite(normalImage);
		CCSprite selected = CCSprite.sprite(normalImage);
		selected.setScale(0.9f);
		selected.setPosition(selected.getContentSize().width*0.05f, selected.getContentSize().height*0.05f);
		CCSprite disable = CCSprite.sprite(disableImage);
		return new SlotButton(normal, selected, disable, target, selector);
		
    }
    
    public static SlotButton buttonFromNormalImage(String normalImage, String selectedImage, CCNode target, String selector)
    {
    	// A null selected image reuses the normal one, and no disabled node is given.
    	if (selectedImage == null)
    		selectedImage = normalImage;
		return new SlotButton(CCSprite.sprite(normalImage), CCSprite.sprite(selectedImage), null, target, selector);
    }
    
    /**
     * Removes any previous icon and hint before adding the new icon at z 1. Shuffle, bomb and
     * remove types become active. Delay, blind and score types are disabled. Lock, hint and any
     * unlisted type stay enabled but inactive, and unlisted types get no icon.
     */
    public void setType(int type)
    {
    	if (mask == null)
    	{
			mask = CCSprite.sprite("game_slot_mask.png");
			mask.setAnchorPoint(SceneLayer.ccp_a(0, 1));
			mask.setPosition(SceneLayer.ccp_p_r(this, 0, 90));
			addChild(mask, 2);

			mask.setVisible(false);
    	}
    	
		this.type = type;
		bActive = false;
		// Reset to true first so only the disabling cases clear it before setIsEnabled applies it.
		isEnabled_ = true;
		if (item != null)
		{
			item.removeFromParentAndCleanup(true);
			item = null;
		}
		if (hint != null)
		{
			hint.removeFromParentAndCleanup(true);
			hint = null;
		}
    	switch (type)
    	{
    		case ITEMTYPE_SHFFLE:
    	    	item = CCSprite.sprite("item0_1.png");
    	    	item.setPosition(SceneLayer.ccp_p_r(this, 52, 42));
    	    	addChild(item, 1);
    			bActive = true;
    			break;
    		case ITEMTYPE_BOMB:
    	    	item = CCSprite.sprite("item1_1.png");
    	    	item.setPosition(SceneLayer.ccp_p_r(this, 52, 42));
    	    	addChild(item, 1);
    			bActive = true;
    			break;
    		case ITEMTYPE_REMOVE:
    	    	item = CCSprite.sprite("item2_1.png");
    	    	item.setPosition(SceneLayer.ccp_p_r(this, 52, 42));
    	    	addChild(item, 1);
    			bActive = true;
    			break;
    		case ITEMTYPE_DELAY:
    	    	item = CCSprite.sprite("item3_1.png");
    	    	item.setPosition(SceneLayer.ccp_p_r(this, 52, 42));
    	    	addChild(item, 1);
    	    	isEnabled_ = false;
    			break;
    		case ITEMTYPE_BLIND:
    	    	item = CCSprite.sprite("item4_1.png");
    	    	item.setPosition(SceneLayer.ccp_p_r(this, 52, 42));
    	    	addChild(item, 1);
    	    	isEnabled_ = false;
    			break;
    		case ITEMTYPE_SCORE:
    	    	item = CCSprite.sprite("item5_1.png");
    	    	item.setPosition(SceneLayer.ccp_p_r(this, 52, 42));
    	    	addChild(item, 1);
    	    	isEnabled_ = false;
    			break;
    		case ITEMTYPE_LOCK:
    	    	item = CCSprite.sprite("item_lock.png");
    	    	item.setPosition(SceneLayer.ccp_p_r(this, 52, 42));
    	    	addChild(item, 1);
    			break;
    		case ITEMTYPE_HINT:
    	    	item = CCSprite.sprite("item_hint.png");
    	    	item.setPosition(SceneLayer.ccp_p_r(this, 52, 42));
    	    	addChild(item, 1);
    			break;
    	}
		setIsEnabled(isEnabled_);
    }
    
    /**
     * Replaces any earlier count label with "x"+num from makeNumNode style 1 at offset (66,62).
     */
    public void setHintNum(int num)
    {
		MainActivity del = (MainActivity)CCDirector.sharedDirector().getActivity();
		if (hint != null)
		{
			hint.removeFromParentAndCleanup(true);
			hint = null;
		}
	    hint = del.makeNumNode(1, "x"+num);
		hint.setPosition(SceneLayer.ccp_p_r(this, 66, 62));
		addChild(hint,1);    	
    }
    
    public void setLock(boolean isLock)
    {
    	mask.setVisible(isLock);
    	this.isLock = isLock;
    	if (isLock)
    	{
    		if (bActive)
    		{
    			// bDelayDown cuts the delay to 80% with integer division; a base of 50 gives 40.
    			if (bDelayDown)
    				delay = itemDelayArray[this.type]*80/100;
    			else
    				delay = itemDelayArray[this.type];
    			// temp is how far the mask's top edge is cut: a full base delay gives 0 and the
    			// full 91-high rect, while delay 40 of base 50 gives 40-32=8, rect (0,8,110,83).
    			// An inactive slot gets the full mask and no delay.
    			int temp = 40 - delay*40/itemDelayArray[this.type];
    			mask.setTextureRect(CGRect.make(0,temp,110,91-temp));
    		}
    		else
    			mask.setTextureRect(CGRect.make(0,0,110,91));
    	}
    }
    
    /**
     * Does nothing unless locked. Each call subtracts temp. At or below zero it clamps to 0,
     * vibrates and calls setLock(false) to hide the mask. Otherwise it recrops the mask: delay 20
     * of base 50 gives 40-16=24, rect (0,24,110,67).
     */
    public void decreaseDelay(int temp)
    {
		if (isLock)
		{
			delay -= temp;
			if (delay <= 0)
			{
		 		MainActivity del = (MainActivity)CCDirector.sharedDirector().getActivity();
		 		del.vibrate();
				delay = 0;
				setLock(false);
			}
			else
			{
				temp = 40 - delay*40/itemDelayArray[type];
				mask.setTextureRect(CGRect.make(0,temp,110,91-temp));
			}
		}
    }
}
