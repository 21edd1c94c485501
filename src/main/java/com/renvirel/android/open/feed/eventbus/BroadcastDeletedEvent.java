/*
 * Event object that carries only the id of a deleted broadcast.
 */
package com.renvirel.android.open.feed.eventbus;

public class BroadcastDeletedEvent {
	public long broadcastId;

	public BroadcastDeletedEvent(long broadcastId) {
		this.broadcastId = broadcastId;
	}
}
