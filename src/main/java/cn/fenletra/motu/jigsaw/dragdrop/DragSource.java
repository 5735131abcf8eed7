package cn.fenletra.motu.jigsaw.dragdrop;

import android.content.ClipData;

/**
 * A view a drag can start from.
 */
public interface DragSource {
	boolean allowDrag();

	ClipData clipDataForDragDrop();

	void onDropCompleted(DropTarget target, boolean success);
}
