package org.cocos2d.utils.pool;

/* Stand-in for the cocos2d-android class OneClassPool (not the real engine): get() makes a new object, free() drops it. */
public abstract class OneClassPool<T> {

	protected abstract T allocate();

	/**
	 * Freed objects are never reused here, while OneClassPool hands them back from get().
	 */
	public T get() {
		return allocate();
	}

	public void free(T object) {
	}
}
