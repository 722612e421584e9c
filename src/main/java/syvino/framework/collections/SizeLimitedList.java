package syvino.framework.collections;

import java.util.LinkedList;

/**
 * Data structure implementing a size-limited list logic.
 */
public final class SizeLimitedList<T>
{
	private int maxSize = 150;
	private LinkedList<T> data = new LinkedList<T>();
	
	/**
	 * Appends new data to the internal list.
	 * @param element New data to be added to the list.
	 */
	public final void add(T element)
	{
		// add new element at the end of the list; if list has reached its max size, remove the first element
		if(data.size() >= maxSize)
		{
			// At capacity the oldest element is dropped first, so size never exceeds 150; the
			// 151st add evicts the first.
			data.removeFirst();
		}
		
		data.addLast(element);
	}
}
