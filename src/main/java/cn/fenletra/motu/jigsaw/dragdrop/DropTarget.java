package cn.fenletra.motu.jigsaw.dragdrop;

/**
 * A view a drag can end on.
 */
public interface DropTarget {
	void onDragEnter(DragSource source);

	void onDragExit(DragSource source);

	boolean allowDrop(DragSource source);

	void onDrop(DragSource source);
}
