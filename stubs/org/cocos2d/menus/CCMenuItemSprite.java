package org.cocos2d.menus;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/*
 * Stand-in for the cocos2d-android class CCMenuItemSprite (not the real engine). The images are
 * child nodes anchored at (0,0), kept where the caller put them; exactly one shows: disabled when
 * not enabled and there is a disabled image, else selected after selected(), else normal. The
 * content size is the normal image's unscaled size; the item's anchor is its centre.
 */
public class CCMenuItemSprite extends CCNode {

	protected CCNode normalImage_;
	private CCNode selectedImage_;
	private CCNode disabledImage_;
	protected boolean isEnabled_ = true;
	private boolean selected_;
	private final CCNode target_;
	private final String selector_;

	protected CCMenuItemSprite(CCNode normal, CCNode selected, CCNode disabled, CCNode target, String selector) {
		normalImage_ = normal;
		selectedImage_ = selected;
		disabledImage_ = disabled;
		target_ = target;
		selector_ = selector;
		anchor_.x = 0.5f;
		anchor_.y = 0.5f;
		setContentSize(normal.getContentSize());
		for (CCNode image : new CCNode[] { normal, selected, disabled }) {
			if (image != null) {
				image.setAnchorPoint(CGPoint.make(0, 0));
				addChild(image);
			}
		}
		showImage();
	}

	/* isEnabled_ may be written directly, so the image is chosen again every frame. */
	private void showImage() {
		boolean disabled = !isEnabled_ && disabledImage_ != null;
		boolean selected = !disabled && selected_ && selectedImage_ != null;
		normalImage_.setVisible(!disabled && !selected);
		if (selectedImage_ != null) selectedImage_.setVisible(selected);
		if (disabledImage_ != null) disabledImage_.setVisible(disabled);
	}

	@Override
	public void draw(GL10 gl) {
		showImage();
	}

	public CCNode getNormalImage() {
		return normalImage_;
	}

	public CCNode getSelectedImage() {
		return selectedImage_;
	}

	public void selected() {
		selected_ = true;
		showImage();
	}

	public void unselected() {
		selected_ = false;
		showImage();
	}

	public boolean getSelected() {
		return selected_;
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
		showImage();
	}

	/** The item's rectangle in its parent's space. */
	public void rect(CGRect out) {
		CGPoint p = getPosition();
		CGSize s = getContentSize();
		out.origin.x = p.x - s.width * anchor_.x;
		out.origin.y = p.y - s.height * anchor_.y;
		out.size.width = s.width;
		out.size.height = s.height;
	}

	/** Calls the target's public void selector(Object sender) at once, with this item as sender. */
	public void activate() {
		try {
			callSelector(target_.getClass().getMethod(selector_, Object.class), target_, this);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(selector_, e);
		}
	}
}
