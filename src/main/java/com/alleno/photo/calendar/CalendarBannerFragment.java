/*
 * Builds a full-page image view for one banner. newInstance puts the server path into the fragment
 * arguments, and onCreateView reads it back, hashes it and decodes the file stored under that
 * hash.
 */
package com.alleno.photo.calendar;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alleno.photo.UtilsMe;

/**
 * One banner page of CalendarDetailActivity: shows the copy of a banner image that the activity
 * downloaded under the hash of its server path.
 */
public class CalendarBannerFragment extends Fragment {

	private static final String KEY_SERVER_PATH = "key_server_path";

	/**
	 * Keeping the path in the arguments rather than in a field lets Android restore it when it
	 * re-creates the fragment.
	 */
	public static CalendarBannerFragment newInstance(String serverPath) {
		CalendarBannerFragment fragment = new CalendarBannerFragment();
		Bundle args = new Bundle();
		args.putString(KEY_SERVER_PATH, serverPath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String serverPath = getArguments().getString(KEY_SERVER_PATH);
		// The file name is the decimal String.hashCode of the path, so a negative hash gives a
		// name starting with a minus sign. If decoding returns null, the view shows nothing.
		imageView.setImageBitmap(BitmapFactory.decodeFile(UtilsMe.getCalendarSizeImgLocalPath("" + serverPath.hashCode())));
		return imageView;
	}
}
