package org.cocos2d.nodes;

import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/*
 * Stand-in for the cocos2d-android class CCLabel (not the real engine). Draws no text; its content
 * size is the given dimensions.
 */
public class CCLabel extends CCSprite {

	public enum TextAlignment { RIGHT, CENTER }

	public static CCLabel makeLabel(String string, CGSize dimensions, TextAlignment alignment, String fontname, float fontSize) {
		// Text, font and alignment are ignored here, while CCLabel renders the string with them.
		CCLabel label = new CCLabel();
		label.setContentSize(dimensions);
		return label;
	}

	public void setColor(ccColor3B color) {
	}
}
