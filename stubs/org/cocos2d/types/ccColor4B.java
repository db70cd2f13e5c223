package org.cocos2d.types;

/* Stand-in for the cocos2d-android class ccColor4B (not the real engine): an RGBA colour. */
public class ccColor4B {

	public int r, g, b, a;

	public static ccColor4B ccc4(int r, int g, int b, int a) {
		ccColor4B c = new ccColor4B();
		c.r = r;
		c.g = g;
		c.b = b;
		c.a = a;
		return c;
	}
}
