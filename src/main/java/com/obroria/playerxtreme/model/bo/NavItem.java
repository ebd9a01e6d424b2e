/*
 * Holds the icon resource id, title text and network-favourite flag for one navigation entry;
 * built with no arguments, the icon id stays -1 and the title empty.
 */
package com.obroria.playerxtreme.model.bo;

public class NavItem {

	private int iconResID = -1;
	private String titleText = "";
	private boolean isNetworkFavItem = false;

	public NavItem(){

	}

	public NavItem(int resID, String text, boolean isNetworkFavItem){
		iconResID = resID;
		titleText = text;
		this.isNetworkFavItem = isNetworkFavItem;
	}

	public int getIconResID() {
		return iconResID;
	}

	public void setIconResID(int iconResID) {
		this.iconResID = iconResID;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public boolean isNetworkFavItem() {
		return isNetworkFavItem;
	}

	public void setNetworkFavItem(boolean networkFavItem) {
		isNetworkFavItem = networkFavItem;
	}
}
