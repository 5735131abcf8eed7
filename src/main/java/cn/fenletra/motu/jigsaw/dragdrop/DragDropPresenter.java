package cn.fenletra.motu.jigsaw.dragdrop;

/**
 * The screen that hosts a DragController and hears when drags start and end.
 */
public interface DragDropPresenter {
	boolean isDragDropEnabled();

	void onDragStarted(DragSource source);

	void onDropCompleted(DropTarget target, boolean success);
}
