package org.cocos2d.layers;

import org.cocos2d.types.ccColor4B;

/*
 * Stand-in for the cocos2d-android class CCColorLayer (not the real engine): a layer that would
 * fill the screen with a colour; it draws nothing.
 */
public class CCColorLayer extends CCLayer {

	/**
	 * The colour is ignored here. cocos2d-android's CCColorLayer keeps it.
	 */
	public static CCColorLayer node(ccColor4B color) {
		return new CCColorLayer();
	}
}
