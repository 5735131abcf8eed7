/*
 * Groups every external image by the local calendar day it was added, newest first, into a list of
 * day headers followed by rows of up to maxRowCount thumbnails. loadData flattens the cursor into
 * mListData, where type 0 items are day headers whose count is the number of photos that day and
 * type 1 items are rows holding parallel arrays of ids, paths, folders and selection numbers. The
 * adapter reports taps through an ImageClickCallBack; the tapped view carries the photo's data in
 * tags, and the fragment asks the host BaseGalleryActivity whether to add or remove it.
 * deselectOne, called from outside, clears one slot and re-reads all selection numbers from the
 * activity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseGalleryActivity;
import com.alleno.photo.R;
import com.alleno.photo.album.AlbumGalleryActivity;
import com.alleno.photo.gallery.utils.GalleryDayData;
import com.alleno.photo.gallery.utils.GalleryDayListAdapter;
import com.alleno.photo.gallery.utils.ImageClickCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen show photos by days on devices.
 *
 */
@TargetApi(13)
public class GalleryDaysFrament extends Fragment implements View.OnClickListener {

    /**
     * Parent view
     */
    View mParentView;

    /**
     * List view
     */
    ListView mListView;

    BaseGalleryActivity activityParent;
    FrameLayout mFrameContainer;
    GalleryDayListAdapter mAdapter;
    int mSelCount;


    /**
     * Number of thumbnails per row; it is handed to the adapter and caps how many photos loadData
     * puts in each row item.
     */
    int maxRowCount = 4;
    int SCREEN_WIDTH, MARGIN_SIZE, CELL_SIZE;
    /**
     * Mixed list of header and row items in display order, shared by reference with the adapter.
     */
    List<GalleryDayData> mListData = new ArrayList<GalleryDayData>();

    public GalleryDaysFrament() {
        mSelCount = 0;
        SCREEN_WIDTH = MARGIN_SIZE = CELL_SIZE = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_gallery_day, container, false);
        activityParent = (BaseGalleryActivity) getActivity();

        // get size of device
        getDisplaySize();

        mListView = (ListView) mParentView.findViewById(R.id.listDay);
        // Load list for grid.
        setGridView();

        return mParentView;
    }

    /**
     * Get size of device.
     */
    private void getDisplaySize() {
        SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(getActivity()).x;
        MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Four columns across the screen width minus three 3dp gaps; on a 1080px screen at density
        // 3 this gives (1080 - 27) / 4, truncated to 263px.
        CELL_SIZE = (int) (((float) (SCREEN_WIDTH - (3 * MARGIN_SIZE)) / 4.0));
    }

    /**
     * Set grid view.
     */
    private void setGridView() {
        // The adapter has no tap handling of its own for thumbnails; each tap comes back here with
        // the tapped image view.
        ImageClickCallBack clickCallback = new ImageClickCallBack() {

            @Override
            public void clickImage(View view) {
                addPhotoToListAnimation(view);
            }


        };

        // Created before loadData runs, because loadData ends with mAdapter.notifyDataSetChanged.
        mAdapter = new GalleryDayListAdapter(getActivity(), mListData, CELL_SIZE, clickCallback, maxRowCount);
        mAdapter.activityParent = activityParent;
        mListView.setAdapter(mAdapter);

        loadData();
    }

    /**
     * Add select data to list in action view.
     *
     * @param view Selected view, contain photo data.
     */
    private void addPhotoToListAnimation(View view) {
        // The photo's id, path and folder are read from the view's tags under three resource keys;
        // these casts fail if a tag is missing or of another type.
        final long thumbid = (long) view.getTag(R.string.key_param1);
        final String filepath = (String) view.getTag(R.string.key_param2);
        final String folerid = (String) view.getTag(R.string.key_param3);

        Rect rect = new Rect();
        mListView.getGlobalVisibleRect(rect);
        rect.left = (int) view.getX() + rect.left;
        // The thumbnail sits inside a row view, so its vertical offset comes from the parent row's
        // Y within the list rather than from the view itself.
        rect.top = (int) ((View) view.getParent()).getY() + rect.top;
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();

        ImageView thumb = (ImageView) view;

        BaseGalleryActivity activityParent = (BaseGalleryActivity) getActivity();
        // A result of 0 stops, 1 adds the photo, and any other value removes it through
        // removeOneSelect.
        int nTag = activityParent.checkAddAvailable(thumbid);
        if (nTag == 0) {
            return;
        } else if (nTag == 1) {

            if (activityParent instanceof AlbumGalleryActivity) {
                // Only the album host can report that this photo needs a further page; other hosts
                // add it at once.
                boolean bNextPageAdd = ((AlbumGalleryActivity) activityParent).isNextPageAddPage(rect, null, thumbid, filepath, folerid);

                if (bNextPageAdd) {

                    // Asks for confirmation only the first time a new page is needed; the flag is
                    // cleared as soon as the dialog is shown.
                    if (activityParent.m_bAdd2PageAlarm) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activityParent, 3);
                        dialog.setMessage("사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?").setCancelable(false)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Adding waits for the positive button, so cancelling
                                        // leaves the selection untouched.
                                        activityParent.addPhotoToListAnimation(rect, null, thumbid, filepath, folerid);
                                    }
                                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                        activityParent.m_bAdd2PageAlarm = false;
                    } else {
                        activityParent.addPhotoToListAnimation(rect, null, thumbid, filepath, folerid);
                    }
                } else {
                    activityParent.addPhotoToListAnimation(rect, null, thumbid, filepath, folerid);

                    // refresh selection numbers
                    for (int i = 0; i < mListData.size(); i++) {
                        GalleryDayData oneItem = mListData.get(i);
                        // Six slots are scanned per item; a thumbid of 0 marks an empty slot and
                        // is skipped, and header items are skipped the same way when all their
                        // slots are 0.
                        for (int j = 0; j < 6; j++) {
                            if (oneItem.thumbids[j] != 0) {
                                oneItem.selids[j] = activityParent.getPosForItem(oneItem.thumbids[j], oneItem.filepaths[j]);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                activityParent.addPhotoToListAnimation(rect, null, thumbid, filepath, folerid);
            }


        } else {
            // Reached for check results other than 0 and 1.
            activityParent.removeOneSelect(thumbid, folerid);
        }
    }

    /**
     * Load all data.
     */
    private void loadData() {
        mSelCount = 0;
        mListData.clear();
        // DATE_ADDED is fetched in addition to the columns the all-photos grid reads, because it
        // drives the grouping by day.
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID};
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        int columnIndexID = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int columnIndexData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int columnTime = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
        int columnFolder = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int columnSize = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);

        int count = cursor.getCount();
        cursor.moveToFirst();
        // Starting at 0 guarantees the first photo opens a new day, since no real date has year 0.
        int prevYear = 0;
        int prevMonth = 0;
        int prevDay = 0;
        GalleryDayData dayItem = null;
        GalleryDayData rowItem = null;
        for (int i = 0; i < count; i++) {
            long thumbid = cursor.getLong(columnIndexID);
            String filepath = cursor.getString(columnIndexData);
            String folderid = cursor.getString(columnFolder);
            long datetime = cursor.getLong(columnTime);

            Calendar cal = Calendar.getInstance();
            // DATE_ADDED is in seconds since the epoch, so it is multiplied by 1000 for Calendar,
            // which then gives the date in the device's default time zone.
            cal.setTimeInMillis(datetime * 1000);
            int nYear = cal.get(Calendar.YEAR);
            int nMonth = cal.get(Calendar.MONTH);
            int nDay = cal.get(Calendar.DATE);

            // Rows arrive newest first, so a change in year, month or day starts a new header and
            // a fresh row holding this photo.
            if (prevYear != nYear || prevMonth != nMonth || prevDay != nDay) {
                dayItem = new GalleryDayData();
                dayItem.type = 0;
                dayItem.count = 1;
                // Calendar.MONTH is zero-based, so 1 is added; for example a photo added in March
                // passes month 3 to the day_title format.
                dayItem.strDate = String.format(getActivity().getResources().getString(R.string.day_title), (nMonth + 1), nDay);

                dayItem.strYear = String.valueOf(nYear);
                mListData.add(dayItem);

                rowItem = new GalleryDayData();
                rowItem.thumbids[0] = thumbid;
                rowItem.filepaths[0] = filepath;
                rowItem.folderids[0] = folderid;
                rowItem.count = 1;
                rowItem.type = 1;
                // Slots without a selection number keep whatever default selids holds; only
                // selected photos are counted in mSelCount.
                int nPos = activityParent.getPosForItem(thumbid, filepath);
                if (nPos != -1) {
                    rowItem.selids[0] = nPos;
                    mSelCount++;
                }
                mListData.add(rowItem);
            } else {
                // A full row is closed and a new one started; for example six photos on one day
                // produce a header with count 6 and rows holding 4 and 2.
                if (rowItem.count == maxRowCount) {
                    rowItem = new GalleryDayData();
                    rowItem.thumbids[0] = thumbid;
                    rowItem.filepaths[0] = filepath;
                    rowItem.folderids[0] = folderid;
                    rowItem.count = 1;
                    rowItem.type = 1;
                    int nPos = activityParent.getPosForItem(thumbid, filepath);
                    if (nPos != -1) {
                        rowItem.selids[0] = nPos;
                        mSelCount++;
                    }
                    mListData.add(rowItem);
                } else {
                    // The row's count is also the index of its next free slot.
                    int nSubIndex = rowItem.count;
                    rowItem.thumbids[nSubIndex] = thumbid;
                    rowItem.filepaths[nSubIndex] = filepath;
                    rowItem.folderids[nSubIndex] = folderid;
                    int nPos = activityParent.getPosForItem(thumbid,
                            filepath);
                    if (nPos != -1) {
                        rowItem.selids[nSubIndex] = nPos;
                        mSelCount++;
                    }
                    rowItem.count++;
                }
                // The header counts every photo of its day, including the first one set when the
                // header was created.
                dayItem.count++;
            }

            prevYear = nYear;
            prevMonth = nMonth;
            prevDay = nDay;
            cursor.moveToNext();
        }
        cursor.close();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Delete select data.
     *
     * @param thumbId Media ID
     */
    public void deselectOne(long thumbId) {
        // Stops at the first matching slot in the whole list, then re-reads every occupied slot
        // from the activity, since removal can renumber the remaining selections.
        boolean bFlagForDeselect = false;
        for (int i = 0; i < mListData.size(); i++) {
            GalleryDayData oneItem = mListData.get(i);
            bFlagForDeselect = false;
            for (int j = 0; j < 6; j++) {
                if (oneItem.thumbids[j] == thumbId) {
                    bFlagForDeselect = true;
                    mSelCount--;
                    oneItem.selids[j] = -1;
                    break;
                }
            }
            if (bFlagForDeselect) {
                break;
            }
        }

        // Empty slots, marked by thumbid 0, are left unchanged.
        for (int i = 0; i < mListData.size(); i++) {
            GalleryDayData oneItem = mListData.get(i);
            for (int j = 0; j < 6; j++) {
                if (oneItem.thumbids[j] != 0) {
                    oneItem.selids[j] = activityParent.getPosForItem(oneItem.thumbids[j], oneItem.filepaths[j]);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

}
