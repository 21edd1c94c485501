package com.renvirel.android.open.feed.api.model;

/**
 * A feed author.
 */
public class User {
	public String uid;
	public String name;
}
