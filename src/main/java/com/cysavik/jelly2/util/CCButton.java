/*
 * Menu-item button built on cocos2d's CCMenuItemSprite. Each static factory loads sprites from
 * image paths and passes them, with the target and selector the menu calls on activation, to the
 * protected constructor. The factories differ only in how the pressed and disabled images are
 * made, and setSelected switches the shown image directly.
 */
package com.cysavik.jelly2.util;

import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCButton extends CCMenuItemSprite {

	public int btnMode;
	public boolean isLock;
	public boolean isMute;
	
	protected CCButton(CCNode normalSprite, CCNode selectedSprite, CCNode disabledSprite,
			CCNode target, String selector) {
		super(normalSprite, selectedSprite, disabledSprite, target, selector);
	}

	public static CCButton buttonFromSingleImage(String value, CCNode target, String selector) {
		CCSprite sprn = CCSprite.sprite(value);
		CCSprite spri = CCSprite.sprite(value);
		// The pressed image is the same picture shrunk to 90% and shifted by 5% of its size on
		// each axis, which is half of the 10% lost. A 100x50 image therefore moves by (5, 2.5).
		spri.setScale(0.9f);
		spri.setPosition(spri.getContentSize().getWidth() * 0.05f, spri.getContentSize().getHeight() * 0.05f);
		return new CCButton(sprn, spri, null, target, selector);
	}

	public static CCButton buttonFromNormalImage(String value, String value2, CCNode target, String selector) {
		String spr2s = value2;
		// With no second path, both states show the same unscaled image.
		if (value2 == null) {
			spr2s = value;
		}
		return new CCButton(CCSprite.sprite(value), CCSprite.sprite(spr2s), null, target, selector);
	}

	public static CCButton buttonDisableFromNormalImage(String value, String value2, CCNode target, String selector) {
		CCSprite sprn = CCSprite.sprite(value);
		CCSprite spri = CCSprite.sprite(value);
		spri.setScale(0.9f);
		spri.setPosition(spri.getContentSize().getWidth() * 0.05f, spri.getContentSize().getHeight() * 0.05f);
		// value2 supplies the disabled image; the pressed one is derived from value as in
		// buttonFromSingleImage.
		CCSprite spri2 = CCSprite.sprite(value2);
		return new CCButton(sprn, spri, spri2, target, selector);
	}

	public void setBtnMode(int mode) {
		this.btnMode = mode;
	}

	/**
	 * This only swaps the displayed image through the parent's selected and unselected; the
	 * selector is not invoked here.
	 */
	public void setSelected(boolean bSel) {
		if (bSel) {
			this.selected();
		} else {
			this.unselected();
		}
	}

}
