/*
 * Supplies fields shared by the beans: a loaded icon bitmap, cookies, a local icon URI, extra
 * text, a size and a time string, each with a getter and setter.
 */
package com.syledor.tapatalktshirtforums.bean;

import android.graphics.Bitmap;

public class BaseBean {
	private Bitmap icon;
	private String cookies;
	private String localIconUri = null;
	private String extra;
	/**
	 * Size starts at 1, so a bean that never calls setSize reports 1, not 0.
	 */
	private int size=1;
	private String timeString;
	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getCookies() {
		return cookies;
	}

	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	public String getLocalIconUri() {
		return localIconUri;
	}

	public void setLocalIconUri(String name) {
		this.localIconUri = name;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}
	
	public String getTimeString() {
		return timeString;
	}
}
