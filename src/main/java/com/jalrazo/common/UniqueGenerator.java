/*
 * Single shared counter whose synchronized get hands out 1, 2, 3 and so on, one value per call.
 */
package com.jalrazo.common;

public class UniqueGenerator {
	private int n = 0;

	private static final UniqueGenerator instance = new UniqueGenerator();

	private UniqueGenerator() {

	}

	public final static UniqueGenerator instance() {
		return instance;
	}

	public synchronized int get() {
		return ++n;
	}
}
