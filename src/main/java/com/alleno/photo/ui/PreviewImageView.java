/*
 * Shows a bitmap scaled to fit the view and centered, with the outline of a crop box of a given
 * aspect ratio drawn over it. init works out the fitted image rect, the largest X_ASPECT:Y_ASPECT
 * box that fits the scaled image, and the stroke and paint, and it keeps a scaled copy of the
 * bitmap. onDraw then paints that copy and four lines placed from the crop center and half sizes.
 */
package com.alleno.photo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class PreviewImageView extends ImageView {


	Paint pnt;
	int rotate = 0;

	Bitmap bitmap = null;

	// draw Area info
	float m_nViewWidth = 0;
	float m_nViewHeight = 0;

	//view image rect
	float m_fImageLeft = 0;
	float m_fImageTop = 0;
	float m_fImageRight = 0;
	float m_fImageBottom = 0;

	float m_fScaleWidth = 0;	// width of bitmap after scaling
	float m_fScaleHeight = 0;	// height of bitmap after scaling

	public float X_ASPECT = 3.0f;
	public float Y_ASPECT = 5.0f;

	//crop rect info
	float m_fCropWidthHalf;
	float m_fCropHeightHalf;
	float m_fCropCenterX;	// x coordinate of CropRect center
	float m_fCropCenterY;	// y coordinate of CropRect center

    float m_fCropLeft;
    float m_fCropRight;
    float m_fCropTop;
    float m_fCropBottom;


    int m_nStrokeWidth = 3; // stroke width for cropping area drawing
    float m_fHalfStrokeWidth = 3.0f;
    boolean m_bBorderOn = false;
    Context m_context;


	public PreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run after layout: it reads getWidth and getHeight, and while the stored size is zero
	 * onDraw draws nothing. The passed bitmap is recycled when a scaled copy replaces it, so
	 * callers must not use it afterwards.
	 */
	public void init(Context context, Bitmap bmp, float aspectX, float aspectY, boolean BorderOn)
	{
		X_ASPECT = aspectX;
		Y_ASPECT = aspectY;

		if ( this.bitmap != null ) {
			this.bitmap.recycle();
			this.bitmap = null;
		}

	    m_nViewWidth = getWidth();
	    m_nViewHeight = getHeight();

	    m_bBorderOn = BorderOn;
    	if ( m_bBorderOn ) {
    		// A 640-pixel-wide view gets a 20-pixel stroke with the border on and a 4-pixel stroke
    		// without it.
    		m_nStrokeWidth = (int)(m_nViewWidth / 32.0f);
    	} else {
    		m_nStrokeWidth = (int)(m_nViewWidth / 150.0f);
    	}

    	m_fHalfStrokeWidth = (float)m_nStrokeWidth / 2.0f;

	    m_context = context;

	    m_fCropCenterX = m_nViewWidth / 2.0f; // default position to center
	    m_fCropCenterY = m_nViewHeight / 2.0f; // default position to center

	    // Compares aspect ratios to fit the bitmap inside the view. For example, a 600x800 view
	    // (0.75) with a 1000x1000 bitmap (1.0) takes the else branch: width 600, height 600, top
	    // 100, bottom 700.
	    if ( m_nViewWidth / m_nViewHeight > (float)bmp.getWidth() / (float)bmp.getHeight() ) {
	    	m_fScaleHeight = m_nViewHeight;
	    	m_fScaleWidth = (float)bmp.getWidth() / (float)bmp.getHeight() * m_fScaleHeight;

	    	m_fImageLeft = (m_nViewWidth - m_fScaleWidth) / 2.0f;
	    	m_fImageTop = 0.0f;
	    	m_fImageRight = (m_nViewWidth + m_fScaleWidth) / 2.0f;
	    	m_fImageBottom = m_nViewHeight;
	    } else {
	    	m_fScaleWidth = m_nViewWidth;
	    	m_fScaleHeight = (float)bmp.getHeight() / (float)bmp.getWidth() * m_fScaleWidth;

	    	m_fImageLeft = 0.0f;
	    	m_fImageTop = (m_nViewHeight - m_fScaleHeight) / 2.0f;
	    	m_fImageRight = m_nViewWidth;
	    	m_fImageBottom = (m_nViewHeight + m_fScaleHeight) / 2.0f;
	    }

	    // With 3:5 on a 600x600 image, 600*5/3=1000 is not below 600, so the half height is 300
	    // and the half width is 180.
	    if ( m_fScaleWidth * Y_ASPECT / X_ASPECT < m_fScaleHeight ) {
	    	m_fCropWidthHalf = m_fScaleWidth / 2.0f;
	    	m_fCropHeightHalf = m_fCropWidthHalf * Y_ASPECT / X_ASPECT;
	    } else {
	    	m_fCropHeightHalf = m_fScaleHeight / 2.0f;
	    	m_fCropWidthHalf = m_fCropHeightHalf * X_ASPECT / Y_ASPECT;
	    }

	    bitmap = Bitmap.createScaledBitmap(bmp, (int)m_fScaleWidth, (int)m_fScaleHeight, true);
	    // createScaledBitmap can return the source itself when the size already matches, and then
	    // it must stay alive.
	    if ( !bitmap.equals(bmp) ) bmp.recycle();

	    m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
	    m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
	    m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
	    m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;

	    pnt = new Paint();
    	if ( m_bBorderOn ) pnt.setColor(Color.WHITE);
    	else pnt.setColor(Color.RED);
    	pnt.setStrokeWidth(m_nStrokeWidth);
 	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if ( m_nViewWidth <= 0 || m_nViewHeight <= 0 ) return;	// if initializing is not completed


		canvas.drawBitmap(bitmap, m_fImageLeft, m_fImageTop, null);

		//calculating RECT of cropping area
		m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
		m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
		m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
		m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;

		// Each line is inset by half the stroke so the stroke lies inside the crop box. The
		// vertical lines stop a full stroke short of top and bottom so they do not paint over the
		// horizontal ones.
		canvas.drawLine(m_fCropLeft, m_fCropTop + m_fHalfStrokeWidth, m_fCropRight, m_fCropTop + m_fHalfStrokeWidth, pnt);
        canvas.drawLine(m_fCropRight - m_fHalfStrokeWidth, m_fCropTop + m_nStrokeWidth, m_fCropRight - m_fHalfStrokeWidth, m_fCropBottom - m_nStrokeWidth, pnt);
        canvas.drawLine(m_fCropLeft + m_fHalfStrokeWidth, m_fCropTop + m_nStrokeWidth, m_fCropLeft + m_fHalfStrokeWidth, m_fCropBottom - m_nStrokeWidth, pnt);
        canvas.drawLine(m_fCropLeft, m_fCropBottom - m_fHalfStrokeWidth, m_fCropRight, m_fCropBottom - m_fHalfStrokeWidth, pnt);

	}


	/**
	 * Encodes the given bitmap as JPEG at quality 100 in memory and returns the bytes.
	 */
	public byte[] bitmapToByteArray( Bitmap bitmap ) {

		  ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
		  bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream) ;
		  return stream.toByteArray();
		}
}
