/*
 * Event object whose public field holds the updated UserInfo instance.
 */
package com.renvirel.android.open.feed.eventbus;

import com.renvirel.android.open.feed.api.model.UserInfo;

public class UserInfoUpdatedEvent {
	public UserInfo userInfo;

	public UserInfoUpdatedEvent(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
