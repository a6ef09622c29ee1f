package com.calterix.android.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Thread safe queue
 * 
 * @param <T>
 *            Type of the items in the queue
 */
class ImageTilesQueue<T>
{

	private Comparator<T> comparator = null;

	private ArrayList<T> items = new ArrayList<T>();

	public void setComparator(Comparator<T> comparator) {
		this.comparator = comparator;
	}
	
	/**
	 * Add an item last
	 * 
	 * @param item
	 */
	public synchronized void add(T item)
	{
		// Existing items are sorted first and the new item is then appended last. A new item is
		// only put in order by the next add.
		if (comparator != null) {
			Collections.sort(items, comparator);
		}
		items.add(item);
	}

	public synchronized void clear()
	{
		items.clear();
	}

	/**
	 * Remove the item from the queue
	 * 
	 * @param item
	 */
	public synchronized void remove(T item)
	{
		items.remove(item);
	}

	public synchronized boolean contains(T t)
	{
		return items.contains(t);
	}

	/**
	 * Removes the last item from the queue
	 */
	public synchronized void removeLast()
	{
		if (items.size() == 0) {
			return;
		}

		items.remove(items.size() - 1);
	}

	/**
	 * Removes the first item from the queue
	 */
	public synchronized T removeFirst()
	{
		// Returns null when the queue is empty, so a null item cannot be told apart from an empty
		// queue.
		if (items.size() > 0) {
			T t = items.get(0);
			items.remove(0);
			return t;
		}

		return null;
	}

	/**
	 * Get the length of the queue
	 * 
	 * @return
	 */
	public synchronized int size()
	{
		return items.size();
	}
}
