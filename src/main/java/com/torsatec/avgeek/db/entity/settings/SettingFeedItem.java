package com.torsatec.avgeek.db.entity.settings;

import com.google.gson.annotations.SerializedName;

/**
 * A feed the user may subscribe to (checked) and get notifications of (notifOn). The server sends
 * id and name; the two flags are the user's choice, kept in Preferences.
 */
public class SettingFeedItem {

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	@SerializedName("checked")
	private boolean checked;

	@SerializedName("notif_on")
	private boolean notifOn;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isNotifOn() {
		return notifOn;
	}

	public void setNotifOn(boolean notifOn) {
		this.notifOn = notifOn;
	}
}
