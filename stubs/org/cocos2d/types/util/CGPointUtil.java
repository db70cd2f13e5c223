package org.cocos2d.types.util;

import org.cocos2d.types.CGPoint;

/* Stand-in for the cocos2d-android class CGPointUtil (not the real engine). */
public class CGPointUtil {

	/** Sets the point to (0,0) in place. */
	public static void zero(CGPoint p) {
		p.x = 0;
		p.y = 0;
	}
}
