package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.types.CGSize;

/*
 * Stand-in for the cocos2d-android class CCTextureCache (not the real engine). Loads no textures;
 * it keeps the pixel size of each asset PNG, read from the director's activity assets.
 */
public class CCTextureCache {

	private static final CCTextureCache shared_ = new CCTextureCache();
	private final HashMap<String, CGSize> sizes_ = new HashMap<String, CGSize>();

	public static CCTextureCache sharedTextureCache() {
		return shared_;
	}

	public void removeAllTextures() {
		sizes_.clear();
	}

	CGSize sizeOf(String name) {
		CGSize size = sizes_.get(name);
		if (size == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(name)) {
				BitmapFactory.decodeStream(in, null, opts);
			} catch (IOException e) {
				throw new RuntimeException("asset " + name, e);
			}
			size = CGSize.make(opts.outWidth, opts.outHeight);
			sizes_.put(name, size);
		}
		return size;
	}
}
