package com.calsavan.favoriteswifibatterysave;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
