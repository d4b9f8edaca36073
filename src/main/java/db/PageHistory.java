package db;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Pages visited by jumps, with a current position to go back and forward. Adding drops the
 * entries after the current one; beyond the maximum size the oldest entry goes. The state
 * subject tells whether going back is possible after each change.
 */
public class PageHistory {

	private final List<Object> entries = new ArrayList<Object>();
	private final BehaviorSubject<Boolean> stateSubject = BehaviorSubject.createDefault(false);
	private int currentIndex = -1;
	private int maxSize = Integer.MAX_VALUE;

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public synchronized void add(Object entry) {
		while (entries.size() > currentIndex + 1) {
			entries.remove(entries.size() - 1);
		}
		entries.add(entry);
		while (entries.size() > maxSize) {
			entries.remove(0);
		}
		currentIndex = entries.size() - 1;
		stateSubject.onNext(hasBack());
	}

	/**
	 * The entry at the index, or null outside the history.
	 */
	public synchronized Object get(int index) {
		return index >= 0 && index < entries.size() ? entries.get(index) : null;
	}

	public synchronized int getCurrentIndex() {
		return currentIndex;
	}

	public synchronized boolean hasBack() {
		return currentIndex > 0;
	}

	public synchronized boolean hasForward() {
		return currentIndex < entries.size() - 1;
	}

	public synchronized Object back() {
		if (!hasBack()) {
			return null;
		}
		currentIndex--;
		stateSubject.onNext(hasBack());
		return entries.get(currentIndex);
	}

	public synchronized Object forward() {
		if (!hasForward()) {
			return null;
		}
		currentIndex++;
		stateSubject.onNext(hasBack());
		return entries.get(currentIndex);
	}

	public BehaviorSubject<Boolean> getStateSubject() {
		return stateSubject;
	}
}
