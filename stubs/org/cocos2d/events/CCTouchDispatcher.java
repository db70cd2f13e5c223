package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;

/*
 * Stand-in for the cocos2d-android class CCTouchDispatcher (not the real engine). A touch-down is
 * offered to the registered layers that are in the running scene, in registration order; the
 * first whose ccTouchesBegan answers true claims the touch and alone gets its Moved, Ended or
 * Cancelled. Priority and swallowing are not kept (the game always passes 0 and true).
 */
public class CCTouchDispatcher {

	private static final CCTouchDispatcher shared_ = new CCTouchDispatcher();
	private final List<CCLayer> delegates_ = new ArrayList<CCLayer>();
	private CCLayer claimed_;

	public static CCTouchDispatcher sharedDispatcher() {
		return shared_;
	}

	public void addTargetedDelegate(CCLayer delegate, int priority, boolean swallowsTouches) {
		if (!delegates_.contains(delegate)) delegates_.add(delegate);
	}

	public void removeDelegate(CCLayer delegate) {
		delegates_.remove(delegate);
	}

	/** Takes the view's ACTION_DOWN, MOVE, UP and CANCEL events. */
	public void dispatch(MotionEvent event) {
		CCLayer d = claimed_;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			claimed_ = null;
			for (CCLayer layer : new ArrayList<CCLayer>(delegates_)) {
				if (live(layer) && layer.ccTouchesBegan(event)) {
					claimed_ = layer;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (live(d)) d.ccTouchesMoved(event);
			break;
		case MotionEvent.ACTION_UP:
			claimed_ = null;
			if (live(d)) d.ccTouchesEnded(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			claimed_ = null;
			if (live(d)) d.ccTouchesCancelled(event);
			break;
		}
	}

	private boolean live(CCLayer layer) {
		return layer != null && delegates_.contains(layer) && layer.isRunning();
	}
}
