/*
 * Groups every image in the external media store into one entry per calendar month, newest month
 * first, and lists the entries. Because the query sorts by DATE_ADDED descending, all images of
 * one month arrive together, so a single pass starts a new GalleryMonthData whenever the year or
 * month changes. Each entry carries a title, an image count, numbers for laying out a calendar and
 * one thumbnail path per day. Tapping a day reads year, month and day tags from the tapped view
 * and asks the host activity to show that day's images.
 */
package com.alleno.photo.gallery;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.motu.CommonUtils;
import com.alleno.photo.R;
import com.alleno.photo.album.AlbumGalleryActivity;
import com.alleno.photo.gallery.utils.GalleryMonthData;
import com.alleno.photo.gallery.utils.GalleryMonthListAdapter;
import com.alleno.photo.gallery.utils.ImageClickCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(13)
public class GalleryMonthsFrament  extends Fragment implements View.OnClickListener {

	View 	mParentView;

	FrameLayout		mFrameContainer;

	ListView	    mListView;
	GalleryMonthListAdapter mAdapter;

	int				mSelCount;

	int				SCREEN_WIDTH = 0;
	int				MARGIN_SIZE = 0;
	int				CELL_SIZE   = 0;


	List<GalleryMonthData>	mListData = new ArrayList<GalleryMonthData>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.fragment_gallery_month, container, false);

		getDisplaySize();
		mListView = (ListView)mParentView.findViewById(R.id.listMonth);
	    setGridView();

		return mParentView;
	}

	private void getDisplaySize()
	{
		SCREEN_WIDTH = (int)CommonUtils.getDisplaySize(getActivity()).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// With three 3dp gaps across four cells, a 1080px screen at density 3 gives (1080 - 27) /
		// 4 = 263 pixels.
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE*3)/4;
	}

	private void setGridView()
	{
        ImageClickCallBack        callback = new ImageClickCallBack(){
            public void clickImage(View v)
            {
                // The adapter must tag each clickable view with all three Integer values, or the
                // unboxing here fails.
                int     selYear  = (Integer)v.getTag(R.string.key_param1);
                int     selMonth = (Integer)v.getTag(R.string.key_param2);
                int     selDay   = (Integer)v.getTag(R.string.key_param3);

                FragmentActivity    activity = getActivity();
                // Hosts other than these two activities make the tap do nothing.
                if( activity instanceof GalleryAllActivity )
                    ((GalleryAllActivity)activity).showImagesOfMonth(selYear, selMonth, selDay);
                else if( activity instanceof AlbumGalleryActivity )
                    ((AlbumGalleryActivity)activity).showImagesOfMonth(selYear, selMonth, selDay);
            }
        };

        mAdapter = new GalleryMonthListAdapter(getActivity(), mListData, CELL_SIZE, callback);
		mListView.setAdapter(mAdapter);
        // Called after the adapter is set, because loadData ends by notifying it.
        loadData();
	}

	private void loadData()
	{
		 String[] 				projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED,  MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};

	     Cursor 				cur = this.getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
	     GalleryMonthData       curMonthData = null;

	     int 					columnIndex = cur.getColumnIndex(MediaStore.Images.Media._ID);
	     int 					pathiIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA);
	     int 					dateiIndex = cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

	     int 					totalCount = cur.getCount();
	     cur.moveToFirst();

	     // Starting at zero makes the first row open a new month entry.
	     int     curYear    = 0;
	     int     curMonth   = 0;
         int     curDay     = 0;

	     for(int i=0; i<totalCount; i++)
	     {
             String         tmpPath = cur.getString(pathiIndex);
             // DATE_ADDED is in seconds; multiplying by 1000 gives the milliseconds Calendar
             // expects, read in the device's time zone.
             long           tmpTime = (long)cur.getLong(dateiIndex)*1000;
             Calendar        tmpCal = Calendar.getInstance();
             tmpCal.setTimeInMillis(tmpTime);

             int             tmpYear  = tmpCal.get(Calendar.YEAR);
             int             tmpMonth = tmpCal.get(Calendar.MONTH);
             int             tmpDay   = tmpCal.get(Calendar.DAY_OF_MONTH);

             if( curYear == tmpYear && curMonth == tmpMonth )
             {
                 curMonthData.count++;
                 // curDay follows the previous image's day, so only the newest image of each day
                 // fills its slot. The slots run 0 to 30, so thumbFilepaths needs at least 31 entries.
                 if( curDay != tmpDay )
                 {
                    curMonthData.thumbFilepaths[tmpDay-1] = tmpPath;
                    curDay = tmpDay;
                 }
             } else
             {
                 curMonthData   = new GalleryMonthData();
                 curMonthData.count = 1;

                 String strTitle = getActivity().getResources().getString(R.string.month_title);
                 // Calendar.MONTH is 0-based, so 1 is added for display. The resource string
                 // decides how month and year are placed.
                 curMonthData.strDate = String.format(strTitle, tmpMonth+1, tmpYear);
                 curMonthData.year  = tmpYear;
                 curMonthData.month = tmpMonth;

                 curMonthData.dayCnt = tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                 curMonthData.weekdays = tmpCal.get(Calendar.WEEK_OF_MONTH);

                 // The final weekdays value is the number of week rows the month spans. With
                 // Sunday as the first day of the week, a 31-day month starting on Saturday has
                 // day 1 in week 1 and day 31 in week 6, giving 6.
                 tmpCal.set(Calendar.DAY_OF_MONTH, 1);
                 int startDay = tmpCal.get(Calendar.WEEK_OF_MONTH);
                 tmpCal.add(Calendar.MONTH, 1);
                 tmpCal.add(Calendar.DATE, -1);
                 int endDay = tmpCal.get(Calendar.WEEK_OF_MONTH);
                 curMonthData.weekdays = endDay - startDay + 1;

                 mListData.add(curMonthData);

                 // tmpCal was moved to the month's last day above, so a fresh calendar is set from
                 // the image time. Adding -1 month clamps the day, so March 31 becomes the last
                 // day of February.
                 tmpCal = Calendar.getInstance();
                 tmpCal.setTimeInMillis(tmpTime);
                 tmpCal.add(Calendar.MONTH, -1);
                 curMonthData.prevWeekEnd = tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                 tmpCal.set(Calendar.DAY_OF_MONTH, curMonthData.prevWeekEnd);
                 // DAY_OF_WEEK minus 1 gives 0 for Sunday through 6 for Saturday. If the previous
                 // month ends on Wednesday the 30th, the value is 3 and prevWeekStart is 30 - 3 -
                 // 1 = 26.
                 int tmpDayOfWeek = tmpCal.get(Calendar.DAY_OF_WEEK) - 1;
                 if( tmpDayOfWeek == 6)
                     curMonthData.prevWeekStart = curMonthData.prevWeekEnd;
                 else
                    curMonthData.prevWeekStart = curMonthData.prevWeekEnd - tmpDayOfWeek - 1;

                 // first image of a new month always gives that day's thumbnail
                 curMonthData.thumbFilepaths[tmpDay-1] = tmpPath;

                 // Tracking the day lets later images of the same day leave this slot unchanged.
                 curDay     = tmpDay;
                 curYear    = tmpYear;
                 curMonth   = tmpMonth;
             }

	    	 cur.moveToNext();
	     }
	     cur.close();

	     // Entries are only appended here, so a second load would add to the ones already listed.
	     mAdapter.notifyDataSetChanged();
	}



	@Override
	public void onClick(View v) {

	}
}
