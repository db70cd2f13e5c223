package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;

/*
 * Stand-in for the cocos2d-android class CCLayer (not the real engine). A 0x0 node whose anchor
 * does not move it, and a touch delegate: setIsTouchEnabled(true) registers it through
 * registerWithTouchDispatcher(), false removes it. Only layers in the running scene get touches.
 * Leaving the running scene also removes it; entering again registers it again if touch is
 * still enabled.
 */
public class CCLayer extends CCNode {

	private boolean isTouchEnabled_;
	private boolean exitedEnabled_;	// removed from the dispatcher by onExit while touch was enabled

	public CCLayer() {
		relativeAnchor_ = false;
	}

	public void setIsTouchEnabled(boolean enabled) {
		if (isTouchEnabled_ == enabled) return;
		isTouchEnabled_ = enabled;
		exitedEnabled_ = false;
		if (enabled) {
			registerWithTouchDispatcher();
		} else {
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}
	}

	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		if (exitedEnabled_) {
			exitedEnabled_ = false;
			registerWithTouchDispatcher();
		}
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		exitedEnabled_ = isTouchEnabled_;
		super.onExit();
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}
}
