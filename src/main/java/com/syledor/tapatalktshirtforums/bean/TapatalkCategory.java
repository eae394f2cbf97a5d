package com.syledor.tapatalktshirtforums.bean;

import java.util.ArrayList;

/**
 * Directory category tree node: name, value, icon URL, forum count, id and child categories.
 */
public class TapatalkCategory extends BaseBean {

	public ArrayList<TapatalkCategory> getChildCat() {
		throw new UnsupportedOperationException();
	}

	public void addChildCat(TapatalkCategory child) {
		throw new UnsupportedOperationException();
	}

	public String getIconURL() {
		throw new UnsupportedOperationException();
	}

	public void setIconURL(String iconURL) {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		throw new UnsupportedOperationException();
	}

	public void setName(String name) {
		throw new UnsupportedOperationException();
	}

	public int getNumberOfForums() {
		throw new UnsupportedOperationException();
	}

	public void setNumberOfForums(int numberOfForums) {
		throw new UnsupportedOperationException();
	}

	public void setId(String id) {
		throw new UnsupportedOperationException();
	}

	public void setValue(String value) {
		throw new UnsupportedOperationException();
	}
}
