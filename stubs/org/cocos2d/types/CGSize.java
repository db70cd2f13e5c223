package org.cocos2d.types;

/* Stand-in for the cocos2d-android class CGSize (not the real engine): a mutable size. */
public class CGSize {

	public float width, height;

	public static CGSize make(float width, float height) {
		CGSize s = new CGSize();
		s.width = width;
		s.height = height;
		return s;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
