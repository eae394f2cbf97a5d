/*
 * Holds one category of the forum directory and its subcategories as a tree. Each node owns its
 * list of children, and addChildCat appends to it.
 */
package com.syledor.tapatalktshirtforums.bean;

import java.util.ArrayList;

/**
 * Directory category tree node: name, value, icon URL, forum count, id and child categories.
 */
public class TapatalkCategory extends BaseBean {
	private String name;
	private String value;
	private String iconURL;
	private int numberOfForums;
	private String id;
	/**
	 * Starts empty, so a leaf returns an empty list rather than null.
	 */
	private ArrayList<TapatalkCategory> childCat = new ArrayList<TapatalkCategory>();

	/**
	 * Returns the node's own list, so changes made to it change the tree.
	 */
	public ArrayList<TapatalkCategory> getChildCat() {
		return childCat;
	}

	public void addChildCat(TapatalkCategory child) {
		childCat.add(child);
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumberOfForums() {
		return numberOfForums;
	}

	public void setNumberOfForums(int numberOfForums) {
		this.numberOfForums = numberOfForums;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
