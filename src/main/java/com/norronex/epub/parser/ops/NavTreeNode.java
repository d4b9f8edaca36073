/*
 * Pairs a target href with a display value and holds a mutable children list, which
 * NavigationLoader fills in place through getChildren.
 */
package com.norronex.epub.parser.ops;

import java.util.ArrayList;

public class NavTreeNode {
    private ArrayList<NavTreeNode> children = new ArrayList<NavTreeNode>();
    private String href = "";
    private String value = "";

    public NavTreeNode(String href, String value) {
        this.href = href;
        this.value = value;
    }

    public ArrayList<NavTreeNode> getChildren() {
        return children;
    }

    public String getValue() {
        return value;
    }

    public String getHref() {
        return href;
    }

    @Override
    public String toString() {
        String result = "";
        result += "href : " + this.href + "\n";
        result += "value : " + this.value + "\n";
        for (int i = 0; i < children.size(); i++) {
            result += "sub " + i + "\n" + children.get(i).toString();
        }
        return result;
    }
}
