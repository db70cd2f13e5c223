package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/*
 * Stand-in for the cocos2d-android class CCNode (not the real engine). A tree node with position,
 * anchor, content size, scale, visibility, z order and tag. It draws nothing: once a frame the
 * director calls the scheduled selectors and then draw(GL10) on every visible node of the
 * running scene (see CCDirector).
 */
public class CCNode {

	protected List<CCNode> children_ = new ArrayList<CCNode>();
	protected boolean visible_ = true;
	protected final CGPoint anchor_ = new CGPoint();
	protected boolean relativeAnchor_ = true;	// false for layers: their anchor does not move them
	private CCNode parent_;
	private boolean running_;
	private int zOrder_;
	private int tag_ = -1;
	private final CGPoint position_ = new CGPoint();
	private final CGSize size_ = new CGSize();
	private float scaleX_ = 1, scaleY_ = 1;
	private final LinkedHashMap<String, Method> selectors_ = new LinkedHashMap<String, Method>();

	public CCNode() {
	}

	public static CCNode node() {
		return new CCNode();
	}

	public void addChild(CCNode child) {
		addChild(child, 0);
	}

	public void addChild(CCNode child, int z) {
		if (child.parent_ != null) throw new IllegalStateException("child already has a parent");
		child.parent_ = this;
		child.zOrder_ = z;
		children_.add(child);
		if (running_) child.onEnter();
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || child.parent_ != this) return;
		children_.remove(child);
		child.detach(cleanup);
	}

	private void detach(boolean cleanup) {
		parent_ = null;
		if (running_) onExit();
		if (cleanup) cleanup();
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null) parent_.removeChild(this, cleanup);
	}

	/** Removes every child; cleanup is called on the children only, never on this node. */
	public void removeAllChildren(boolean cleanup) {
		List<CCNode> old = new ArrayList<CCNode>(children_);
		children_.clear();
		for (CCNode child : old) child.detach(cleanup);
	}

	/** Sets the z order and moves the child last among equal z; no onExit, no cleanup. */
	public void reorderChild(CCNode child, int z) {
		if (child.parent_ != this) return;
		children_.remove(child);
		children_.add(child);
		child.zOrder_ = z;
	}

	/** Unschedules all selectors of this node and cleans up the children; the node stays usable. */
	public void cleanup() {
		selectors_.clear();
		for (CCNode child : new ArrayList<CCNode>(children_)) child.cleanup();
	}

	public void onEnter() {
		running_ = true;
		for (CCNode child : new ArrayList<CCNode>(children_)) child.onEnter();
	}

	public void onExit() {
		for (CCNode child : new ArrayList<CCNode>(children_)) child.onExit();
		running_ = false;
	}

	/** True while the node is part of the director's running scene. */
	public boolean isRunning() {
		return running_;
	}

	public void draw(GL10 gl) {
	}

	/** Calls public void selector(float dt) once a frame while the node is in the running scene. */
	public void schedule(String selector, float interval) {
		try {
			// The interval is ignored, so the selector runs every frame. CCNode calls it once per
			// interval.
			selectors_.put(selector, getClass().getMethod(selector, float.class));
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(selector, e);
		}
	}

	public void unschedule(String selector) {
		selectors_.remove(selector);
	}

	/* Frame work, run by CCDirector: nodes with selectors, then selectors, then the draw walk. */
	void collectScheduled(List<CCNode> out) {
		if (!selectors_.isEmpty()) out.add(this);
		for (CCNode child : children_) child.collectScheduled(out);
	}

	void tick(float dt) {
		for (String name : new ArrayList<String>(selectors_.keySet())) {
			Method m = selectors_.get(name);
			// skips what left the running scene or was unscheduled earlier in this frame
			if (running_ && m != null) callSelector(m, this, dt);
		}
	}

	void visit() {
		if (!visible_) return;
		// Overrides get null for the GL10 here, while CCNode passes the live GL object, so an
		// override must not use it.
		draw(null);
		List<CCNode> sorted = new ArrayList<CCNode>(children_);
		sorted.sort((a, b) -> Integer.compare(a.zOrder_, b.zOrder_));	// stable: ties keep insertion order
		for (CCNode child : sorted) {
			if (child.parent_ == this && child.running_) child.visit();
		}
	}

	protected static void callSelector(Method m, Object target, Object arg) {
		try {
			m.invoke(target, arg);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes the world point (x,y) in this node's space, undoing every ancestor's transform. */
	public void convertToNodeSpace(float x, float y, CGPoint out) {
		if (parent_ != null) {
			parent_.convertToNodeSpace(x, y, out);
		} else {
			out.x = x;
			out.y = y;
		}
		out.x = (out.x - position_.x) / scaleX_ + (relativeAnchor_ ? anchor_.x * size_.width : 0);
		out.y = (out.y - position_.y) / scaleY_ + (relativeAnchor_ ? anchor_.y * size_.height : 0);
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position_.x = x;
		position_.y = y;
	}

	public CGPoint getPosition() {
		return CGPoint.make(position_.x, position_.y);
	}

	public void setAnchorPoint(CGPoint p) {
		anchor_.x = p.x;
		anchor_.y = p.y;
	}

	/** The unscaled size. */
	public CGSize getContentSize() {
		return CGSize.make(size_.width, size_.height);
	}

	public void setContentSize(CGSize s) {
		size_.width = s.width;
		size_.height = s.height;
	}

	public void setScale(float s) {
		scaleX_ = s;
		scaleY_ = s;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	public boolean getVisible() {
		return visible_;
	}

	/** The live child list in insertion order (reorderChild moves a child to the end). */
	public List<CCNode> getChildren() {
		return children_;
	}

	public CCNode getParent() {
		return parent_;
	}

	public int getZOrder() {
		return zOrder_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public int getTag() {
		return tag_;
	}
}
