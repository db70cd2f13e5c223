package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

/*
 * Stand-in for the cocos2d-android class CCScene (not the real engine): the root node that
 * CCDirector runs.
 */
public class CCScene extends CCNode {

	public static CCScene node() {
		return new CCScene();
	}
}
