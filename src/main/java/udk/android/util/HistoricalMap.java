/*
 * Keeps values in a hash map and their keys in a linked list in insertion order, so a value can be
 * read or removed by key, by position (0 is the oldest), or from either end. Both collections must
 * change together, and size is read from the list.
 */
package udk.android.util;

import java.util.HashMap;
import java.util.LinkedList;

@SuppressWarnings("unchecked")
public class HistoricalMap<K , V> {

	private HashMap   map  = new HashMap();
	private LinkedList keys = new LinkedList();

	public void clear() {
		map.clear();
		keys.clear();
	}

	/**
	 * On an empty map this call and the other end lookups throw from LinkedList.
	 */
	public V getFirst() {
		return getFromKey((K) keys.getFirst());
	}

	public V getFromKey(K key) {
		return (V) this.map.get(key);
	}

	public V getFromLocation(int seq) {
		return getFromKey((K) this.keys.get(seq));
	}

	public V getLast() {
		return getFromKey((K) this.keys.getLast());
	}

	public V put(K key, V value) {
		boolean present = this.map.containsKey(key);
		V o = (V) this.map.put(key, value);
		// A key that is already present moves to the end of the order.
		if (present) {
			this.keys.remove(key);
		}
		this.keys.add(key);
		return o;
	}

	public V removeFirst() {
		return removeFromKey((K) this.keys.getFirst());
	}

	public V removeFromKey(K key) {
		this.keys.remove(key);
		return (V) this.map.remove(key);
	}

	public V removeFromLocation(int seq) {
		return removeFromKey((K) this.keys.get(seq));
	}

	public V removeLast() {
		return removeFromKey((K) this.keys.getLast());
	}

	public int size() {
		return this.keys.size();
	}
}
