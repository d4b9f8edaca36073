/*
 * Node in a tree of outline entries, each also a Link, where a null parent marks the root. The
 * kids list is created on first add, and needLookupKids reports a node that has kids not yet
 * loaded.
 */
package udk.android.reader.pdf;

import java.util.ArrayList;
import java.util.List;

public class Outline extends Link {

	private Outline parent;
	private List<Outline> kids;
	private String title;
	private boolean kidsExists;
	private boolean kidsExpanded;

	public Outline(Outline parent) {
		this.parent = parent;
	}

	public void addKid(Outline kid) {
		if (kids == null) {
			kids = new ArrayList<Outline>();
		}
		kids.add(kid);
	}

	public int getDepth() {
		// The root is -1, so its direct kids are depth 0 and theirs depth 1.
		return isRoot() ? -1 : (parent.getDepth() + 1);
	}

	/**
	 * Builds the kid positions from the root down: the second kid of the root's first kid gives
	 * [0, 1]. A node missing from its parent's kids list adds -1.
	 */
	public List<Integer> getIndexMap() {
		List<Integer> list;
		if (isRoot()) {
			list = new ArrayList<Integer>();
		} else {
			list = parent.getIndexMap();
			list.add(parent.kids.indexOf(this));
		}
		return list;
	}

	public List<Outline> getKids() {
		return kids;
	}

	public Outline getParent() {
		return parent;
	}

	public String getTitle() {
		return title;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isKidsExists() {
		return kidsExists;
	}

	public boolean isKidsExpanded() {
		return kidsExpanded;
	}

	public boolean needLookupKids() {
		return kidsExists && kids == null;
	}

	public void setKids(List<Outline> list) {
		kids = list;
	}

	public void setKidsExists(boolean input) {
		kidsExists = input;
	}

	public void setKidsExpanded(boolean input) {
		kidsExpanded = input;
	}

	public void setParent(Outline input) {
		parent = input;
	}

	public void setTitle(String input) {
		title = input;
	}
}
