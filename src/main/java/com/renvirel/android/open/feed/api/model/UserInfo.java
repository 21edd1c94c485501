package com.renvirel.android.open.feed.api.model;

/**
 * A user's profile as the feed shows it.
 */
public class UserInfo {
	public User user;
}
