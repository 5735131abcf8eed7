/*
 * A view that is both a drag source and a drop target. Its drag payload is the plain-text form of
 * its uri, and whether it accepts a drop depends only on its item type. The owner sets its index,
 * type, uri and drag flag; the drag callbacks here do nothing.
 */
package cn.fenletra.motu.jigsaw.dragdrop;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that takes part in drag and drop: album photos are dragged (when allowed) and carry
 * their uri; jigsaw slots accept the drop.
 */
public class ImageCell extends ImageView implements DragSource, DropTarget {
	/**
	 * Defaults to an album photo, so a cell refuses drops until it is set to ITEM_JIGSWA.
	 */
	private ItemType mItemType = ItemType.ITEM_ALBUM;
	private int mIndexId = -1;
	/**
	 * Off by default, so a new cell cannot be dragged until setAllowDrag(true) is called.
	 */
	private boolean mAllowDrag = false;
	private Uri mItemUri;

	public ImageCell(Context context) {
		super(context);
	}

	public ImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemType getItemType() {
		return mItemType;
	}

	public void setItemType(ItemType itemType) {
		mItemType = itemType;
	}

	public int getIndexId() {
		return mIndexId;
	}

	public void setIndexId(int indexId) {
		mIndexId = indexId;
	}

	public void setAllowDrag(boolean allowDrag) {
		mAllowDrag = allowDrag;
	}

	public Uri getItemUri() {
		return mItemUri;
	}

	public void setItemUri(Uri uri) {
		mItemUri = uri;
	}

	@Override
	public boolean allowDrag() {
		return mAllowDrag;
	}

	@Override
	public ClipData clipDataForDragDrop() {
		// A null uri gives an empty text payload, so every cell can still produce clip data.
		return ClipData.newPlainText("uri", mItemUri == null ? "" : mItemUri.toString());
	}

	@Override
	public void onDropCompleted(DropTarget target, boolean success) {
	}

	@Override
	public void onDragEnter(DragSource source) {
	}

	@Override
	public void onDragExit(DragSource source) {
	}

	@Override
	public boolean allowDrop(DragSource source) {
		return mItemType == ItemType.ITEM_JIGSWA;
	}

	@Override
	public void onDrop(DragSource source) {
	}
}
