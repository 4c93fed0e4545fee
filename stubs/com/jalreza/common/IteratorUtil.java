/*
 * Stands in for the ad vendor's helper, which is not in the source: lets a for-each loop walk an
 * Iterator.
 */
package com.jalreza.common;

import java.util.Iterator;

public class IteratorUtil<T> implements Iterable<T> {
	private final Iterator<T> iterator;

	public IteratorUtil(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	@Override
	public Iterator<T> iterator() {
		return iterator;
	}
}
