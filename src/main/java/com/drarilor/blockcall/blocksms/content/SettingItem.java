/*
 * Holds one settings row's icon and check-image resource ids and its title, fixed at construction;
 * there are no setters.
 */
package com.drarilor.blockcall.blocksms.content;

/**
 * One row of the settings list: its icon, its title and the check image shown at its end.
 */
public final class SettingItem {
	private int icon;
	private String title;
	private int checkIcon;

	public SettingItem(int icon, String title, int checkIcon) {
		this.icon = icon;
		this.title = title;
		this.checkIcon = checkIcon;
	}

	public final int getIcon() {
		return icon;
	}

	public final String getTitle() {
		return title;
	}

	public final int getCheckIcon() {
		return checkIcon;
	}
}
