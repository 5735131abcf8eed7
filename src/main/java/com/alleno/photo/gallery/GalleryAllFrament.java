/*
 * Lists every image in the device's external media store, newest first, as a grid of square
 * thumbnails, and mirrors each one's selection state held by the hosting BaseGalleryActivity.
 * onCreateView measures the screen, then builds the adapter and loads the cursor rows into
 * mListData, which the adapter renders directly. Tapping an unselected cell, or calling selectAll,
 * asks the activity whether the photo may be added, adds it through the activity, and then
 * re-reads every item's selNo from the activity so the numbers stay in step. The all-selected
 * checkbox on the activity is updated after loading and after each single tap that adds a photo.
 */
package com.alleno.photo.gallery;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseGalleryActivity;
import com.alleno.photo.R;
import com.alleno.photo.album.AlbumGalleryActivity;
import com.alleno.photo.gallery.utils.GalleryImageData;
import com.alleno.photo.gallery.utils.GalleryImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen show all photos on devices.
 *
 */
@TargetApi(13)
public class GalleryAllFrament extends Fragment implements View.OnClickListener {

    /**
     * Parent view
     */
    View mParentView;

    /**
     * Grid view
     */
    GridView mGridView;

    /**
     * Host activity, cast once in onCreateView; every selection query and change goes through it.
     */
    BaseGalleryActivity activityParent;
    FrameLayout mFrameContainer;
    GalleryImageGridAdapter mAdapter;
    /**
     * Reset to 0 by loadData and decremented by deselectOne; nothing in this class increments it.
     */
    int mSelCount;
    RelativeLayout mLayoutBack;
    /**
     * Pixel sizes filled by getDisplaySize; CELL_SIZE must be set before setGridView, because it
     * is passed to the adapter.
     */
    int SCREEN_WIDTH, MARGIN_SIZE, CELL_SIZE;
    /**
     * Backing list shared with the adapter by reference, so loadData clears and refills it in
     * place rather than replacing it.
     */
    List<GalleryImageData> mListData = new ArrayList<GalleryImageData>();

    public GalleryAllFrament() {
        mSelCount = 0;
        SCREEN_WIDTH = MARGIN_SIZE = CELL_SIZE = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_gallery_all, container, false);
        activityParent = (BaseGalleryActivity) getActivity();
        // Must run before setGridView, which hands CELL_SIZE to the adapter.
        getDisplaySize();
        mGridView = (GridView) mParentView.findViewById(R.id.gridGallery);
        setGridView();
        return mParentView;
    }

    /**
     * Get size of device.
     */
    private void getDisplaySize() {
        SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(getActivity()).x;
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is a 3dp gap converted to pixels.
        MARGIN_SIZE = (int) TypedValue.applyDimension(1, 3, getResources().getDisplayMetrics());
        // Four columns share the width left after three gaps; for example a 1080px screen at
        // density 3 gives a 9px margin and (1080 - 27) / 4 = 263.25, truncated to 263px.
        CELL_SIZE = (int) (((float) (SCREEN_WIDTH - (3 * MARGIN_SIZE)) / 4.0));
    }

    /**
     * Set grid view.
     */
    private void setGridView() {
        // The adapter keeps this same mListData instance, so later notifyDataSetChanged calls show
        // in-place edits to the items.
        mAdapter = new GalleryImageGridAdapter(getActivity(), mListData, CELL_SIZE);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos,
                                    long id) {
                // Taps on cells that already carry a selection number are ignored here;
                // deselection reaches this screen through deselectOne.
                if (mListData.get(pos).selNo == -1) {
                    addPhotoToListAnimation(view, pos);
                }
            }
        });

        // Runs after the adapter is attached, because loadData finishes by calling
        // mAdapter.notifyDataSetChanged.
        loadData();
    }

    /**
     * Add select data to list in action view.
     *
     * @param view    Selected view
     * @param iSelPos Position
     */
    private void addPhotoToListAnimation(View view, final int iSelPos) {
        Rect rect = new Rect();
        // The grid's on-screen rectangle, offset by the tapped cell's position inside the grid,
        // gives the cell's on-screen bounds for the activity's add animation.
        mGridView.getGlobalVisibleRect(rect);
        rect.left = (int) view.getX() + rect.left;
        rect.top = (int) view.getY() + rect.top;
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();

        ImageView thumb = (ImageView) view.findViewById(R.id.img_thumb);

        // The result decides the branch: 0 stops with no change, 1 adds the photo, and any other
        // value removes it through removeOneSelect.
        int nTag = activityParent
                .checkAddAvailable(mListData.get(iSelPos).thumbid);
        if (nTag == 0) {
            return;
        } else if (nTag == 1) {

            // Only AlbumGalleryActivity can report that adding this photo needs a further page;
            // other hosts add it straight away.
            if (activityParent instanceof AlbumGalleryActivity) {
                boolean bNextPageAdd = ((AlbumGalleryActivity) activityParent).isNextPageAddPage(rect, null,
                        mListData.get(iSelPos).thumbid, mListData.get(iSelPos).filepath, mListData.get(iSelPos).folderid);

                if (bNextPageAdd) {

                    // The confirmation dialog appears only while m_bAdd2PageAlarm is true; once
                    // shown, later taps that need a new page add without asking.
                    if (activityParent.m_bAdd2PageAlarm) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activityParent, 3);
                        dialog.setMessage("사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?").setCancelable(false)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Adding only on the positive button means a cancel leaves
                                        // both the activity's selection and this grid unchanged.
                                        activityParent.addPhotoToListAnimation(rect, null,
                                                mListData.get(iSelPos).thumbid, mListData.get(iSelPos).filepath, mListData.get(iSelPos).folderid);

                                        // check all or not
                                        boolean bIsAll = true;
                                        // Every item's number is re-read from the activity because
                                        // adding can change the positions of others; bIsAll ends
                                        // true only if no item is left at -1.
                                        for (int i = 0; i < mListData.size(); i++) {
                                            GalleryImageData oneItem = mListData.get(i);
                                            oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
                                            if (oneItem.selNo == -1) {
                                                bIsAll = false;
                                            }
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        activityParent.setAllCheckbox(bIsAll);
                                    }
                                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                        // Cleared as soon as the dialog is shown, whichever button the user later
                        // presses.
                        activityParent.m_bAdd2PageAlarm = false;
                    } else {
                        // Same add and refresh as the confirmed path, run without asking because
                        // the dialog was already shown once.
                        activityParent.addPhotoToListAnimation(rect, null,
                                mListData.get(iSelPos).thumbid, mListData.get(iSelPos).filepath, mListData.get(iSelPos).folderid);

                        // check all or not
                        boolean bIsAll = true;
                        for (int i = 0; i < mListData.size(); i++) {
                            GalleryImageData oneItem = mListData.get(i);
                            oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
                            if (oneItem.selNo == -1) {
                                bIsAll = false;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        activityParent.setAllCheckbox(bIsAll);
                    }
                } else {
                    activityParent.addPhotoToListAnimation(rect, null,
                            mListData.get(iSelPos).thumbid, mListData.get(iSelPos).filepath, mListData.get(iSelPos).folderid);

                    // check all or not
                    boolean bIsAll = true;
                    for (int i = 0; i < mListData.size(); i++) {
                        GalleryImageData oneItem = mListData.get(i);
                        oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
                        if (oneItem.selNo == -1) {
                            bIsAll = false;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    activityParent.setAllCheckbox(bIsAll);
                }

            } else {
                activityParent.addPhotoToListAnimation(rect, null,
                        mListData.get(iSelPos).thumbid, mListData.get(iSelPos).filepath, mListData.get(iSelPos).folderid);

                // check all or not
                boolean bIsAll = true;
                for (int i = 0; i < mListData.size(); i++) {
                    GalleryImageData oneItem = mListData.get(i);
                    oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
                    if (oneItem.selNo == -1) {
                        bIsAll = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
                activityParent.setAllCheckbox(bIsAll);
            }


        } else {
            // Reached for check results other than 0 and 1, handing the photo to the activity for
            // removal.
            activityParent.removeOneSelect(mListData.get(iSelPos).thumbid, mListData.get(iSelPos).folderid);
        }
    }

    /**
     * Load all data.
     */
    private void loadData() {
        // Rebuilds the list from scratch, so calling it again does not duplicate entries.
        mSelCount = 0;
        mListData.clear();
        String[] projection = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID};
        // No selection arguments, so every external image is returned, sorted by DATE_ADDED newest
        // first.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        int columnIndexID = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int columnIndexData = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        int columnFolder = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int columnSize = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);

        // The cursor is read by a count-driven loop from the first row, advancing once per item.
        int count = cursor.getCount();
        cursor.moveToFirst();
        boolean bAllSelect = true;
        for (int i = 0; i < count; i++) {
            GalleryImageData oneItem = new GalleryImageData();
            oneItem.thumbid = cursor.getInt(columnIndexID);
            oneItem.filepath = cursor.getString(columnIndexData);
            oneItem.folderid = cursor.getString(columnFolder);
            oneItem.filesize = cursor.getLong(columnSize);
            // getPosForItem returns -1 for photos the activity has not selected; any other value
            // is stored as the item's selection number.
            oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
            if (oneItem.selNo == -1) {
                bAllSelect = false;
            }
            mListData.add(oneItem);
            cursor.moveToNext();
        }
        cursor.close();
        mAdapter.notifyDataSetChanged();
        // Checked only when every loaded photo is already selected; an empty result also leaves
        // bAllSelect true.
        activityParent.setAllCheckbox(bAllSelect);
    }

    /**
     * Clears the first item whose thumbid matches, then re-reads every item's number from the
     * activity, since removal can shift the numbers of the rest.
     */
    public void deselectOne(long thumbId) {
        for (int i = 0; i < mListData.size(); i++) {
            GalleryImageData oneItem = mListData.get(i);
            if (oneItem.thumbid == thumbId) {
                oneItem.selNo = -1;
                mSelCount--;
                break;
            }
        }

        for (int i = 0; i < mListData.size(); i++) {
            GalleryImageData oneItem = mListData.get(i);
            oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when every unselected photo was added in this call; returns false when an
     * add is refused or when a confirmation dialog is shown instead.
     */
    public boolean selectAll() {

        boolean bAll = true;
        int iSelCount = 0;
        // First pass only counts how many unselected photos the activity would accept, so the
        // album host can decide whether a page must be added.
        for (int i = 0; i < mListData.size(); i++) {
            GalleryImageData oneItem = mListData.get(i);
            if (oneItem.selNo == -1) {
                int nTag = activityParent
                        .checkAddAvailable(mListData.get(i).thumbid);
                if (nTag == 1) {
                    iSelCount++;
                }
            }
        }

        if (activityParent instanceof AlbumGalleryActivity) {
            boolean bAdd2Page = ((AlbumGalleryActivity) activityParent).isAddPage(iSelCount);

            if (bAdd2Page) {

                // When a page is needed, the adding is deferred to the positive button, and this
                // method returns false at once without changing anything.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activityParent, 3);
                dialog.setMessage("사진을 더 선택하시려면 페이지가 추가됩니다. 추가하시겠습니까?").setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Adds unselected photos in list order, re-checking before each
                                // one, because every add can change what the activity accepts; the
                                // first refusal stops the loop.
                                for (int i = 0; i < mListData.size(); i++) {
                                    GalleryImageData oneItem = mListData.get(i);
                                    if (oneItem.selNo == -1) {
                                        int nTag = activityParent
                                                .checkAddAvailable(mListData
                                                        .get(i).thumbid);
                                        if (nTag != 1) {
                                            break;
                                        }
                                        activityParent.addPhoto(oneItem.thumbid, oneItem.filepath, oneItem.folderid);
                                        oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                // Re-reads all numbers afterwards so items added earlier in the
                                // loop reflect positions changed by later adds.
                                for (int i = 0; i < mListData.size(); i++) {
                                    GalleryImageData oneItem = mListData.get(i);
                                    oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
                                }

                                mAdapter.notifyDataSetChanged();

                                // After the activity's list is refreshed, the album's select-all
                                // checkbox is set to checked.
                                activityParent.refreshList();

                                ((AlbumGalleryActivity) activityParent).mSelectAll.setChecked(true);
                            }
                        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                return false;
            } else {
                // Same add loop as the confirmed dialog path, but here a refusal also marks the
                // result false.
                for (int i = 0; i < mListData.size(); i++) {
                    GalleryImageData oneItem = mListData.get(i);
                    if (oneItem.selNo == -1) {
                        int nTag = activityParent
                                .checkAddAvailable(mListData.get(i).thumbid);
                        if (nTag != 1) {
                            bAll = false;
                            break;
                        }
                        activityParent.addPhoto(oneItem.thumbid, oneItem.filepath, oneItem.folderid);
                        oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // Final pass re-syncs every number with the activity before redrawing.
                for (int i = 0; i < mListData.size(); i++) {
                    GalleryImageData oneItem = mListData.get(i);
                    oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
                }
                mAdapter.notifyDataSetChanged();

                activityParent.refreshList();
            }
        } else {
            for (int i = 0; i < mListData.size(); i++) {
                GalleryImageData oneItem = mListData.get(i);
                if (oneItem.selNo == -1) {
                    int nTag = activityParent
                            .checkAddAvailable(mListData.get(i).thumbid);
                    if (nTag != 1) {
                        bAll = false;
                        break;
                    }
                    activityParent.addPhoto(oneItem.thumbid, oneItem.filepath, oneItem.folderid);
                    oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
                    mAdapter.notifyDataSetChanged();
                }
            }

            for (int i = 0; i < mListData.size(); i++) {
                GalleryImageData oneItem = mListData.get(i);
                oneItem.selNo = activityParent.getPosForItem(oneItem.thumbid, oneItem.filepath);
            }
            mAdapter.notifyDataSetChanged();

            activityParent.refreshList();
        }


        return bAll;
    }

    /**
     * Asks the activity to remove each item that has a selection number; this method leaves the
     * local selNo values as they are.
     */
    public void removeAll() {
        for (int i = 0; i < mListData.size(); i++) {
            GalleryImageData oneItem = mListData.get(i);
            if (oneItem.selNo != -1) {
                activityParent.removeOneSelect(oneItem.thumbid, oneItem.folderid);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
