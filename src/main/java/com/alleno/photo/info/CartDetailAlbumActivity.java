package com.alleno.photo.info;

import com.alleno.photo.R;

/**
 * Detail of one carted or ordered item of this kind; see CartDetailPrintActivity.
 */
public class CartDetailAlbumActivity extends CartDetailPrintActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_cart_detail_album;
	}

	@Override
	protected String getTitleText() {
		return "포토북 상세";
	}
}
