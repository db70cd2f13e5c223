/*
 * Empty Application subclass that adds nothing to android.app.Application.
 */
package com.cysavik.jelly2.util;

import android.app.Application;

public class MyApplication extends Application {
}
