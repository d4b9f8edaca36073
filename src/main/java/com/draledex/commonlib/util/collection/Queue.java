/*
 * First-in-first-out queue over a LinkedList. Every method synchronizes on the queue, so dequeue
 * checks for emptiness and removes in one step, returning null when empty.
 */
package com.draledex.commonlib.util.collection;

import java.util.LinkedList;

public class Queue {
	
	
	private LinkedList items;

	public Queue() {
	    items = new LinkedList();
	}
	
	public synchronized Object dequeue() {
	    return empty() ? null : items.removeFirst();
	}
	public synchronized boolean empty() {
	    return items.size() == 0;
	}
	public synchronized void enqueue(Object x) {
	    items.addLast(x);
	}
	public synchronized int search(Object o) {
	    return items.indexOf(o);
	}

}
