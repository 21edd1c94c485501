/*
 * Event object whose public field holds the updated Broadcast instance.
 */
package com.renvirel.android.open.feed.eventbus;

import com.renvirel.android.open.feed.api.model.Broadcast;

public class BroadcastUpdatedEvent {
	public Broadcast broadcast;

	public BroadcastUpdatedEvent(Broadcast broadcast) {
		this.broadcast = broadcast;
	}
}
