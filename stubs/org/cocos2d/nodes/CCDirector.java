package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;

/*
 * Stand-in for the cocos2d-android class CCDirector (not the real engine). Runs one scene and a
 * frame loop on the main looper: each frame calls the scheduled selectors of the running scene's
 * nodes with the real elapsed time, then calls draw(GL10) (with null) on its visible nodes.
 */
public class CCDirector {

	private static CCDirector shared_;
	private final Handler handler_ = new Handler(Looper.getMainLooper());
	private final Runnable loop_ = new Runnable() {
		public void run() {
			frame();
		}
	};
	private Activity activity_;
	private View view_;
	private float width_ = 640, height_ = 960;
	private long intervalMs_ = 33;
	private long last_;
	private CCScene running_;

	public static CCDirector sharedDirector() {
		if (shared_ == null) shared_ = new CCDirector();
		return shared_;
	}

	/** The view's Context is the Activity that getActivity() answers from now on. */
	public void attachInView(View view) {
		view_ = view;
		activity_ = (Activity) view.getContext();
	}

	public Activity getActivity() {
		return activity_;
	}

	/** The design size; convertToGL maps the view onto it. */
	public void setScreenSize(float width, float height) {
		width_ = width;
		height_ = height;
	}

	public void setAnimationInterval(double seconds) {
		intervalMs_ = Math.max(1, Math.round(seconds * 1000));
	}

	/** View pixels (y down) to design units (y up); pixels count as design units while the view has no size. */
	public CGPoint convertToGL(CGPoint p) {
		float x = p.x, y = p.y;
		if (view_ != null && view_.getWidth() > 0 && view_.getHeight() > 0) {
			x = x * width_ / view_.getWidth();
			y = y * height_ / view_.getHeight();
		}
		return CGPoint.make(x, height_ - y);
	}

	public void runWithScene(CCScene scene) {
		replaceScene(scene);
		startLoop();
	}

	/** At once: the outgoing scene gets onExit and one cleanup, the new one onEnter. */
	public void replaceScene(CCScene scene) {
		// CCDirector makes the switch on its next frame. Here onExit, cleanup and onEnter all run
		// inside this call.
		CCScene old = running_;
		running_ = scene;
		if (old != null) {
			old.onExit();
			old.cleanup();
		}
		scene.onEnter();
	}

	public CCScene getRunningScene() {
		return running_;
	}

	public void onPause() {
		handler_.removeCallbacks(loop_);
	}

	public void onResume() {
		if (running_ != null) startLoop();
	}

	/** Stops the loop, ends the running scene and drops this director, so the next start is clean. */
	public void end() {
		handler_.removeCallbacks(loop_);
		CCScene old = running_;
		running_ = null;
		if (old != null) {
			old.onExit();
			old.cleanup();
		}
		if (shared_ == this) shared_ = null;
	}

	private void startLoop() {
		handler_.removeCallbacks(loop_);
		last_ = SystemClock.uptimeMillis();
		handler_.postDelayed(loop_, intervalMs_);
	}

	private void frame() {
		// Frames run on the main looper here, while CCDirector draws on the GL render thread.
		handler_.postDelayed(loop_, intervalMs_);
		long now = SystemClock.uptimeMillis();
		float dt = (now - last_) / 1000f;
		last_ = now;
		CCNode scene = running_;
		if (scene == null) return;
		List<CCNode> scheduled = new ArrayList<CCNode>();
		scene.collectScheduled(scheduled);
		for (CCNode node : scheduled) node.tick(dt);
		scene = running_;	// a selector may have replaced or ended the scene
		if (scene != null) scene.visit();
	}
}
