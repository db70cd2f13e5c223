package org.cocos2d.nodes;

import org.cocos2d.types.CGRect;

/*
 * Stand-in for the cocos2d-android class CCSprite (not the real engine). Draws nothing; a sprite
 * made from an asset PNG takes that image's size as content size, new CCSprite() is 0x0.
 * The default anchor is the centre.
 */
public class CCSprite extends CCNode {

	public CCSprite() {
		anchor_.x = 0.5f;
		anchor_.y = 0.5f;
	}

	public static CCSprite sprite(String file) {
		CCSprite sprite = new CCSprite();
		sprite.setContentSize(CCTextureCache.sharedTextureCache().sizeOf(file));
		return sprite;
	}

	/** Nothing is drawn, so the opacity is not kept. */
	public void setOpacity(int opacity) {
	}

	/** Crops: the content size becomes the rectangle's size. */
	public void setTextureRect(CGRect rect) {
		// The rect's origin is ignored here, while CCSprite crops the texture from that origin.
		setContentSize(rect.size);
	}
}
