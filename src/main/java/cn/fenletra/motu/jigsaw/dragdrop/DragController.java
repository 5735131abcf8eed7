package cn.fenletra.motu.jigsaw.dragdrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.DragEvent;
import android.view.View;

@SuppressLint("NewApi")
public class DragController implements View.OnDragListener {
	

	private Context context;

	private DragDropPresenter mPresenter;

	private DragSource mDragSource; // where the drag originated
	private DropTarget mDropTarget; // the current target

	private boolean mDragging;
	private boolean mDropSuccess;

	public ImageCell selImageCell = null;

	public DragController(Context context, DragDropPresenter presenter) {
		
		this.context = context;
		
		this.mPresenter = presenter;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onDrag(View v, DragEvent event) {

		DragSource dragSource = null;
		DropTarget dropTarget = null;
		boolean validDropTarget = false;
		// While the presenter reports drag-drop disabled, every event is refused, including
		// DRAG_STARTED. This view then gets no more events for that drag.
		if (mPresenter != null && !mPresenter.isDragDropEnabled()) {
			return false;
		}

		// A failed cast leaves the local null, so the same listener serves views that are a
		// source, a target, both or neither.
		try {
			dragSource = (DragSource) v;
		} catch (ClassCastException e) {
		}

		try {
			dropTarget = (DropTarget) v;
			validDropTarget = true;
		} catch (ClassCastException e) {
		}

		ImageCell imgView = null;

		// Views that are not an ImageCell leave imgView null and refuse ENTERED and DROP below.
		try { 
			imgView = (ImageCell) v;
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			// DRAG_STARTED reaches every listening view, so the flag makes the presenter hear
			// about the start once per drag.
			if (!mDragging) {
				mDragging = true;
				mDropSuccess = false;
				// notify drag-started
				if (mPresenter != null) {
					mPresenter.onDragStarted(mDragSource);
				}
			}

			// Returning true keeps this view subscribed to the rest of the drag.
			return true;
		case DragEvent.ACTION_DRAG_ENTERED:
			if (imgView == null) {
				return false;
			}

			if (imgView.getItemType() == ItemType.ITEM_JIGSWA) { 

				Intent intent = new Intent();
				// action与接收器相同
				intent.setAction("com.inity.lguplusprint.enter.image");
				intent.putExtra("indexId", imgView.getIndexId());
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			 
			}

			// the view becomes the current target if it is a drop target
			if (validDropTarget) {
				dropTarget.onDragEnter(mDragSource);
				mDropTarget = dropTarget;

				return true;
			}

			break;

		case DragEvent.ACTION_DRAG_EXITED:

			// notify the drop-target that we have departed for other climes...
			if (validDropTarget) {
				mDropTarget = null;
				dropTarget.onDragExit(mDragSource);

				return true;
			}

			break;
		case DragEvent.ACTION_DROP:

			if (imgView == null) {
				return false;
			}

			if (imgView.getItemType() == ItemType.ITEM_JIGSWA) {

				Intent intent = new Intent();
				// action与接收器相同
				intent.setAction("com.inity.lguplusprint.drop.image");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}

			// if the drag ended on a valid target, inform them and them...
			if (validDropTarget) {
				// A refused drop is still consumed (true), but mDropSuccess stays false and the
				// target is not recorded.
				if (dropTarget.allowDrop(mDragSource)) {
					dropTarget.onDrop(mDragSource);
					mDropTarget = dropTarget;
					mDropSuccess = true;
				}
				return true;
			}
 
			// and then there was nothing...
			return false;

		case DragEvent.ACTION_DRAG_ENDED:
			boolean handled = true;
			// DRAG_ENDED also reaches every view. The first one reports and clears mDragging, so
			// later views return false without notifying again.
			if (mDragging) {
				// notify the drop source that the drop is complete:
				if (mDragSource != null) {
					mDragSource.onDropCompleted(mDropTarget, mDropSuccess);
				}

				// notify the presenter that the drag has concluded
				if (mPresenter != null) {
					mPresenter.onDropCompleted(mDropTarget, mDropSuccess);
				}
			} else {
				// something else ended this loop, so just wrap it up:
				handled = false;
			}

			// Reset on every DRAG_ENDED, so the next drag starts clean even if nothing was
			// reported.
			mDragging = false;
			mDragSource = null;
			mDropTarget = null;

			return handled;
		default:
			// ignore anything else
			break;
		}

		return false;
	}

	@SuppressLint("NewApi")
	public boolean startDrag(View view) {

		try {
			selImageCell = (ImageCell) view;
		} catch (ClassCastException e) {
		}

		// Only an ImageCell that is also a DragSource and allows dragging can start a drag.
		if (selImageCell == null) {
			return false;
		}

		boolean anonymousDragSource = true;
		DragSource dragSource = null;
		// gotta be a DragSource
		try {
			dragSource = (DragSource) view;
			anonymousDragSource = false;
		} catch (ClassCastException e) {
		}
		if (anonymousDragSource) {
			return false;
		}

		// ask the source whether dragging is allowed.
		if (!dragSource.allowDrag()) {
			return false;
		}

		// mDragging stays false here so the first DRAG_STARTED event notifies the presenter.
		mDragging = false;
		mDropSuccess = false;
		mDragSource = dragSource;
		mDropTarget = null;

		// Instantiate the object deriving various drag and drop information
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

		// Start drag and drop
		view.startDrag(dragSource.clipDataForDragDrop(), // data to be carried
				shadowBuilder, // drag shadow builder
				null, // no need to use other necessary objects
				0); // flags (not currently used)

		return true;
	}

   
 
}
