/*
 * A PopupWindow subclass with two ways to build it. One builds an empty wrap-content popup that is
 * touchable and can be touched outside. The other wraps a given view and is also made focusable.
 * Both set a background drawable, which PopupWindow needs before touches outside the window can
 * dismiss it on older platform versions. The show methods take an extra flag that chooses between
 * the default animation and no animation.
 */
package com.alleno.photo.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class MyPopUpWindow extends PopupWindow{

    private final Context mCntx;
    private int type;
    public final static int TYPE_BOBOLIST = 0;
    public final static int TYPE_SHARE = 1;
    public final static int TYPE_COMPANY = 2;
    public final static int TYPE_CLOUD_MEDIA = 3;
    public final static int TYPE_FLOWER_NUM = 4;
    public final static int TYPE_FLOWER_COUNT = 5;
    public final static int TYPE_FEEDBACK = 6;
    public final static int TYPE_SERCH = 7;
    
    public static MyPopUpWindow MyPopUp;
    
    public MyPopUpWindow(Context context, int popup_style) {
        super(context);
        
        mCntx = context;
        
        setView(popup_style);
        // Both dimensions are set to wrap content, so the popup sizes itself to its content.
        setWindowLayoutMode(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
    }
    public static MyPopUpWindow Instance(){
    	return MyPopUp;
    }
    
    /**
     * Unlike the first constructor, this one sizes the window from the given content view and also
     * makes it focusable.
     */
    public MyPopUpWindow(Context context, View view, int popup_style){
        super(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        
        mCntx = context;
        
        setEvent(popup_style);
    }
    private void setEvent(int popup_style){
    	setTouchable(true);
        
        this.setFocusable(true);

        this.setOutsideTouchable(true);

        setBackgroundDrawable(new BitmapDrawable());
    }
    private void setView(int popup_style){
    	// The content is explicitly null, so a popup built this way shows nothing until a caller
    	// sets content.
    	this.setContentView(null);
    }
    public void showAsDropDown (View anchor, int xoff, int yoff, boolean isAnimationStyle){
        // If the popup is already showing, the call is ignored, so repeated taps on an anchor do
        // not stack windows.
        if (isShowing())
            return;

        try {
            super.showAsDropDown(anchor, xoff, yoff);
            if(isAnimationStyle)
            	this.setAnimationStyle(-1);
            else
            	this.setAnimationStyle(0);
        } catch (Exception ex) {
        	// Any exception raised while showing is swallowed, and the popup simply stays hidden.
        	return;
        }
    }

    public void showAtLocation(View anchor, int gravity, int x, int y, boolean isAnimationStyle) {

        // Unlike showAsDropDown, this method has no already-showing check and no exception
        // handling.
        super.showAtLocation(anchor, gravity, x, y);
        if(isAnimationStyle)
        	this.setAnimationStyle(-1);
        else
        	this.setAnimationStyle(0);
    }
    @Override
	public void update (View anchor, int xoff, int yoff, int width, int height){
    	
        super.update(anchor, xoff, yoff, width, height);
	}
}
