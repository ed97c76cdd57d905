/*
 * Buffers patches under one key and hands them to a library one at a time. enqueue creates a group
 * named by the key once a second patch arrives; consume adds the head to the library and the
 * group, finish drops it unused, and both mark the queue done. When the last patch leaves while a
 * group exists, the group is added to the hotkey store.
 */
package com.melsatix.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MessageQueue
{
	private String key;
	private List<Patch> queue = new ArrayList<>();
	private PatchGroup group;
	private boolean done;

	public MessageQueue(String key)
	{
		this.key = key;
	}

	private void dropHead(Context context)
	{
		if (queue.size() > 0) {
			queue.remove(0);
			if ((queue.size() == 0) && (group != null)) {
				// Example: enqueue A and B, consume, then finish: the group holds only A when it
				// is stored.
				BillingApp.getHotkeyStore().addGroup(context, group);
			}
		}
	}

	public void consume(Context context, PatchLibrary library)
	{
		done = true;

		if (queue.size() > 0) {
			Patch patch = queue.get(0);
			library.addPatch(patch);
			if (group != null) {
				group.addPatch(patch.getName());
			}

			dropHead(context);
		}
	}

	public void enqueue(Patch patch)
	{
		queue.add(patch);
		if ((group == null) && (queue.size() > 1)) {
			group = new PatchGroup(key, false);
		}
	}

	// Without a group, returns the first item's name; otherwise the group's name
	public String currentKey()
	{
		if (group == null) {
			// Needs a queued patch when no group exists, since get(0) throws on an empty list.
			return queue.get(0).name;
		}

		return group.getName();
	}

	public Patch peek()
	{
		if (queue.size() == 0) {
			return null;
		}

		return queue.get(0);
	}

	public int size()
	{
		return queue.size();
	}

	public boolean isDone()
	{
		return done;
	}

	public void finish(Context context)
	{
		done = true;

		dropHead(context);
	}
}
