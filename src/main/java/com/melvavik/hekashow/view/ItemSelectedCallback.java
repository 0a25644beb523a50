package com.melvavik.hekashow.view;

/**
 * The position arrives as a String, not as an int index.
 */
public interface ItemSelectedCallback {
	void itemSelected(String position,Object obj);
}
