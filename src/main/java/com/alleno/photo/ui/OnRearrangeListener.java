/*
 * A callback that receives an item's old index and new index when items are rearranged.
 */
package com.alleno.photo.ui;

public interface OnRearrangeListener {
	public abstract void onRearrange(int oldIndex, int newIndex);
}
