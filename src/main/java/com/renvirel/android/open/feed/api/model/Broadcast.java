package com.renvirel.android.open.feed.api.model;

import java.util.List;

/**
 * One post in an activity's feed.
 */
public class Broadcast {
	public long id;
	public User user;
	public String text;
	public List<String> images;
	public String time;
}
