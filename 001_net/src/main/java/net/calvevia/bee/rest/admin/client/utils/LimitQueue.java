/*
 * Keeps at most limit items in arrival order and drops the oldest when a new one arrives past
 * capacity. put and getAll share the instance lock, and getAll returns a copy.
 */
package net.calvevia.bee.rest.admin.client.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * 定长队列，满时丢弃最早的元素
 */
public class LimitQueue<T> {

	private final int limit;

	private final Deque<T> queue = new ArrayDeque<>();

	public LimitQueue(int limit) {
		this.limit = limit;
	}

	@SafeVarargs
	public final synchronized void put(T... items) {
		for (T item : items) {
			// With limit 3 holding a, b and c, put(d) polls a first, which leaves b, c and d.
			if (queue.size() >= limit) {
				queue.pollFirst();
			}
			queue.addLast(item);
		}
	}

	public synchronized List<T> getAll() {
		return new ArrayList<>(queue);
	}
}
