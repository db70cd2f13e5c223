package org.cocos2d.types.util;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.utils.pool.OneClassPool;

/* Stand-in for the cocos2d-android class PoolHolder (not the real engine): pools of points and rects. */
public class PoolHolder {

	private static final PoolHolder instance_ = new PoolHolder();
	private final OneClassPool<CGPoint> points_ = new OneClassPool<CGPoint>() {
		protected CGPoint allocate() {
			return new CGPoint();
		}
	};
	private final OneClassPool<CGRect> rects_ = new OneClassPool<CGRect>() {
		protected CGRect allocate() {
			return new CGRect();
		}
	};

	public static PoolHolder getInstance() {
		return instance_;
	}

	public OneClassPool<CGPoint> getCGPointPool() {
		return points_;
	}

	public OneClassPool<CGRect> getCGRectPool() {
		return rects_;
	}
}
