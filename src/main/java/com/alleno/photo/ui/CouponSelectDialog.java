/*
 * Shows the owning activity's coupon_List as a list. Tapping a coupon whose usegb is set and not
 * "N" reports its index through couponSelected and closes the dialog. Taps on other coupons do
 * nothing. The close button reports -2 instead. Rows are reused through a ViewHolder. Each row
 * shows the price with a unit picked by distype, plus name, date and condition text. Usable
 * coupons are drawn in dark text.
 */
package com.alleno.photo.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.photo.R;
import com.alleno.photo.info.InputCarryInfoActivity;

import java.util.ArrayList;

public class CouponSelectDialog extends Dialog implements android.view.View.OnClickListener {

	public Dialog d;
	public Button close;

	private CouponAdapter couponAdapter;
	private	InputCarryInfoActivity parent_Activity;

	public CouponSelectDialog(InputCarryInfoActivity a) {
		super(a);
		this.parent_Activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_select_dialog);
		
		close = (Button) findViewById(R.id.btn_close);
		close.setOnClickListener(this);
		ListView couponListView = (ListView)findViewById(R.id.listCouponSelect);
		// The adapter and the click handler read the same list object, so a clicked position
		// indexes the coupon that row shows.
		couponAdapter = new CouponAdapter(parent_Activity, parent_Activity.coupon_List);
		couponListView.setAdapter(couponAdapter);
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adpterview, View view, int position, long arg3) {
				InputCarryInfoActivity.Usable_Coupon_Item item = parent_Activity.coupon_List.get(position);
				// Same usability rule as the row colouring in getView, so only dark rows react to
				// taps.
				if(item.usegb != null && !item.usegb.equals("N")){
					view.setSelected(true);
					parent_Activity.couponSelected(position);
					dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			// -2 is never a list index, so the activity can tell a close apart from a selection.
			parent_Activity.couponSelected(-2);
			dismiss();
			break;
		}
	}

	private class CouponAdapter extends ArrayAdapter<InputCarryInfoActivity.Usable_Coupon_Item> {
		private ArrayList<InputCarryInfoActivity.Usable_Coupon_Item> mItemList;

		public CouponAdapter(Context context, ArrayList<InputCarryInfoActivity.Usable_Coupon_Item> ItemList) {
			super(context, 0, ItemList);
			mItemList = ItemList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated without a parent, and the holder is stored in the tag so recycled rows
				// skip the findViewById lookups.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_coupon_select, null);
				holder = new ViewHolder();

				holder.liCoupon = (LinearLayout)convertView.findViewById(R.id.liCoupon);
				holder.price_Text = (TextView)convertView.findViewById(R.id.tv_couponPrice);
				holder.name_Text = (TextView)convertView.findViewById(R.id.tv_couponName);
				holder.date_Text = (TextView)convertView.findViewById(R.id.tv_couponDate);
				holder.condition_Text = (TextView)convertView.findViewById(R.id.tv_couponCondition);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			InputCarryInfoActivity.Usable_Coupon_Item item = mItemList.get(position);
			// "W" shows realCost with the won sign; for example, 3000 gives "3000원". "R" shows it
			// as a percent, "10%". Any other value leaves the price text unchanged.
			if (item.distype.equals("W")) {
				holder.price_Text.setText(item.realCost+"원");
			}else if (item.distype.equals("R")) {
				holder.price_Text.setText(item.realCost+"%");
			}

			// Unusable coupons are shown greyed out
			if(item.usegb != null && !item.usegb.equals("N")){
				holder.name_Text.setTextColor(0xff202020);
				holder.date_Text.setTextColor(0xff202020);
				holder.condition_Text.setTextColor(0xff202020);
				holder.price_Text.setTextColor(0xff202020);
			}else{
				holder.name_Text.setTextColor(0xffe7e7e7);
				holder.date_Text.setTextColor(0xffe7e7e7);
				holder.condition_Text.setTextColor(0xffe7e7e7);
				holder.price_Text.setTextColor(0xffe7e7e7);
			}
			holder.name_Text.setText(item.couponName);
			holder.date_Text.setText(item.getDateText());
			holder.condition_Text.setText(item.getConditionText());

			return convertView;
		}
	}

	/**
	 * Holds the row's child views, looked up once per inflated row.
	 */
	private static class ViewHolder {
		public LinearLayout liCoupon;
		public TextView name_Text;
		public TextView date_Text;
		public TextView price_Text;
		public TextView condition_Text;
	}
}
