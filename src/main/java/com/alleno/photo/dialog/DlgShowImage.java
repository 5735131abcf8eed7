/*
 * Shows one image from a URL in a full-screen dialog, loaded by Picasso into an ImageTouchView.
 * The image is first scaled to the screen width, keeping its aspect ratio. A load error shows a
 * toast and closes the dialog; a successful load shows the image and hides the loading spinner.
 */
package com.alleno.photo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.ui.ImageTouchView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class DlgShowImage extends Dialog {
	/**
	 * It is cast to Activity to read the screen width, so the dialog must be built with an
	 * Activity context.
	 */
	Context mContext;
	
	String m_strUrl;
	
	public DlgShowImage(Context context, String strUrl) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		mContext = context;
		m_strUrl = strUrl;
	}
	
	/** Scales the image to the screen width, keeping its aspect ratio */
	private Transformation matchWidthTransformation = new Transformation() {
	    int targetWidth;

	    // Example: on a 1080-pixel-wide screen, a 2000x1500 source has a ratio of 0.75, so the
	    // scaled bitmap is 1080x810.
	    @Override
	    public Bitmap transform(Bitmap source) {
	        targetWidth = Utils.getScreenWidth((Activity)mContext);
	        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
	        int targetHeight = (int) (targetWidth * aspectRatio);
	        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
	        // Picasso's Transformation contract requires recycling the source when a new bitmap is
	        // returned; if the source is returned unchanged, it must not be recycled.
	        if (result != source) {
	            source.recycle();
	        }
	        return result;
	    }

	    // The key includes the current screen width, so Picasso's cache keeps separate results for
	    // different widths, such as after a rotation.
	    @Override
	    public String key() {
	        targetWidth = Utils.getScreenWidth((Activity)mContext);
	        return "matchWidthTransformation" + String.valueOf(targetWidth);
	    }
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dlg_showimage);
        
        Picasso.with(mContext).load(m_strUrl).transform(matchWidthTransformation).into((ImageTouchView)findViewById(R.id.imgPhoto), new Callback(){
			@Override
			public void onError() {
				Toast.makeText(mContext, "\uc774\ubbf8\uc9c0\ub97c \ub85c\ub4dc\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
				DlgShowImage.this.dismiss();
			}

			@Override
			public void onSuccess() {
				findViewById(R.id.imgPhoto).setVisibility(View.VISIBLE);
				findViewById(R.id.progLoading).setVisibility(View.GONE);
			}
        });
    }
	
}
