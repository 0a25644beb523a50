package com.melvavik.hekashow.view;

/**
 * Reports a tapped item by its name (for example "color"), not by an index.
 */
public interface ItemSelectedCallback {
	void itemSelected(String filterName,Object obj);
}
