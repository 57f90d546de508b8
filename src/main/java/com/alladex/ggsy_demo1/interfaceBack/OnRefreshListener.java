/*
 * Listener with one hook for a refresh and one for loading more.
 */
package com.alladex.ggsy_demo1.interfaceBack;

public interface OnRefreshListener {
	public void onRefresh();

	public void onLoadMoring();
}
