package com.calterix.android.maps;

/**
 * A thread carrying a tag, e.g. the key of the tile it loads.
 */
class TaggedThread extends Thread {
	private final Object tag;

	public TaggedThread(Runnable runnable, Object tag) {
		super(runnable);
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
