package org.cocos2d.types;

/* Stand-in for the cocos2d-android class CGPoint (not the real engine): a mutable point. */
public class CGPoint {

	public float x, y;

	public static CGPoint make(float x, float y) {
		CGPoint p = new CGPoint();
		p.x = x;
		p.y = y;
		return p;
	}
}
