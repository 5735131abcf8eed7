/*
 * Lists the products of one order in up to six titled sections, and each row opens a detail screen
 * for that item. onCreate reads the order id and a parcelable list of Product_Item from the
 * intent. initVetors sorts that list into six vectors by group code and category. showList then
 * builds a section for each non-empty vector in a fixed order: prints, frames, accessories, simple
 * books, design books, flip books. A row's button passes its section's type constant and the
 * item's m_nIdx to startDetailShowActivity, which picks the target activity and a numeric type
 * extra.
 */
package com.alleno.photo.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;
import com.alleno.photo.info.OrderDetailActivity.Product_Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class OrderPrdDetailActivity extends BaseActivity {
    /**
     * One vector per section, filled once by initVetors and read by showList. Each item lands in
     * at most one of them, and within a vector items keep the order they had in the intent list.
     */
    Vector<Product_Item> m_vtPrintCarts, m_vtFrameCarts, m_vtAccessoryCarts,m_vtSimpleBookCarts, m_vtDesignBookCarts, m_vtFlipBookCarts;
    /**
     * This is the library's shared singleton, so its caches are shared with every other screen
     * that uses it.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener;
    DisplayImageOptions options;
    /**
     * The six type constants are also indexes into typeStringArray and the range that
     * startDetailShowActivity checks. Their values 0 to 5 must therefore stay contiguous and in
     * the same order as the titles.
     */
    private final int TYPE_PRINTCART = 0;
    private final int TYPE_FRAMECART = 1;
    private final int TYPE_ACCESSORYCART = 2;

    private final int TYPE_SIMPLEBOOKCART = 3;
    private final int TYPE_DESIGNBOOKCART = 4;
    private final int TYPE_FLIPBOOKCART = 5;
    private String m_strOrderId;
    /**
     * Section titles, looked up by addTopTitleView with a TYPE_ constant, so entry n must be the
     * title for type n.
     */
    private final String[] typeStringArray = {"사진인화", "액자상품", "사진소품", "간편 포토북", "편집 포토북", "고급 플립북"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(android.os.Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_order_prd_list);
        // If this id is an empty string, startDetailShowActivity ignores every button tap,
        // although the list is still shown.
        m_strOrderId = getIntent().getStringExtra("key_order_id");
        // The vectors must be filled before showList reads them at the end of onCreate.
        initVetors();
        initView();

        // The options and the listener are assigned before showList, because every row passes both
        // to displayImage. Images are cached in memory and on disc, so reopening the screen can
        // reuse them instead of fetching again.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        animateFirstListener = new AnimateFirstDisplayListener();
        showList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // The close button only finishes this activity and returns no result.
        findViewById(R.id.imgBtnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Splits the intent's item list into the six vectors. Group "100" goes to prints, "300" to
     * frames and "400" to accessories. Group "200" is split by category "100", "200" and "300"
     * into simple, design and flip books. Any other group or category is skipped and never shown.
     */
    private void initVetors(){
        m_vtPrintCarts = new Vector<Product_Item>();
        m_vtFrameCarts = new Vector<Product_Item>();
        m_vtSimpleBookCarts = new Vector<>();
        m_vtDesignBookCarts = new Vector<>();
        m_vtAccessoryCarts = new Vector<>();
        m_vtFlipBookCarts = new Vector<>();
        // The "product items" extra must be present, because its size is read with no null check.
        ArrayList<Product_Item> vtTmpCart = getIntent().getExtras().getParcelableArrayList("product items");
        for(int i = 0 ; i < vtTmpCart.size() ; i ++) {
            Product_Item info = vtTmpCart.get(i);
            // Example: an item with group "200" and category "300" ends up in m_vtFlipBookCarts,
            // while one with group "200" and category "400" is dropped.
            if(info.m_strGroupCode.equals("100")) {
                m_vtPrintCarts.add(info);
            } else if(info.m_strGroupCode.equals("200")) {
                if(info.m_strCategory.equals("100")) {
                    m_vtSimpleBookCarts.add(info);
                } else if(info.m_strCategory.equals("200")) {
                    m_vtDesignBookCarts.add(info);
                } else if(info.m_strCategory.equals("300")) {
                    m_vtFlipBookCarts.add(info);
                }
            }else if(info.m_strGroupCode.equals("300")) {
                m_vtFrameCarts.add(info);
            }else if(info.m_strGroupCode.equals("400")) {
                m_vtAccessoryCarts.add(info);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Rebuilds the whole list from the six vectors. Each section follows the same pattern: a
     * 20-pixel spacer (except before prints), a title row from addTopTitleView, then one row per
     * item. A section with no items adds nothing at all. Sections differ only in the label text
     * and the button caption.
     */
    private void showList() {
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Groups thousands with commas and shows no decimals, so a price of 12345 shows as
        // "12,345" and 0 shows as "0".
        DecimalFormat myFormatter = new DecimalFormat("#,##0");
        //==========================
        //출력상품
        //==========================
        LinearLayout containerLayout = (LinearLayout)findViewById(R.id.layoutPrdList);
        // Clearing first keeps a repeated call from adding the rows twice.
        containerLayout.removeAllViews();
        if(m_vtPrintCarts.size() > 0) {
            addTopTitleView(containerLayout, vi, TYPE_PRINTCART);
        }
        for (int i = 0; i < m_vtPrintCarts.size(); i++) {
            // The item is final so the click listener can capture it; its m_nIdx is read when the
            // button is tapped.
            final Product_Item infoPrint = m_vtPrintCarts.elementAt(i);
            View view = vi.inflate(R.layout.row_order_prd_list, null);
            // The last row of a section hides its divider and takes the bottom background. With
            // three items this is i == 2, and a single item is both the first and the last row.
            if(i == m_vtPrintCarts.size() - 1) {
                view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.cart_list_bottom);
            }
            ((TextView) view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strOption + " " + String.format("%d", infoPrint.m_nOrderCount) + "장\n" + myFormatter.format(infoPrint.m_lOrderPrice) + "원");
            ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
            // The load runs asynchronously. The listener fades the image in only the first time
            // its URL finishes loading.
            imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);
            containerLayout.addView(view);

            final Button button = (Button) view.findViewById(R.id.btn_showPrd);
            button.setText("사진보기");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap passes this section's type, not a key_type value;
                    // startDetailShowActivity translates one into the other.
                    startDetailShowActivity(TYPE_PRINTCART, infoPrint.m_nIdx);
                }
            });
        }
        //==========================
        //액자상품
        //==========================
        if(m_vtFrameCarts.size() > 0) {
            // The spacer is added whenever frames exist, even when no print section comes before
            // it, so the list can start with a gap.
            View view = new View(this); //빈공간 추가
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
            containerLayout.addView(view);
        }
        if(m_vtFrameCarts.size() > 0) {
            addTopTitleView(containerLayout, vi, TYPE_FRAMECART);
        }
        for (int i = 0; i < m_vtFrameCarts.size(); i++) {
            final Product_Item infoPrint = m_vtFrameCarts.elementAt(i);
            View view = vi.inflate(R.layout.row_order_prd_list, null);
            if(i == m_vtFrameCarts.size() - 1) {
                view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.cart_list_bottom);
            }
            ((TextView) view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strPrdName + " "  + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + myFormatter.format(infoPrint.m_lOrderPrice) + "원");
            ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
            imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);
            containerLayout.addView(view);

            final Button button = (Button) view.findViewById(R.id.btn_showPrd);
            button.setText("상세보기");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDetailShowActivity(TYPE_FRAMECART, infoPrint.m_nIdx);
                }
            });
        }
        //==========================
        //액세서리
        //==========================
        if(m_vtAccessoryCarts.size() > 0) {
            // The same spacer and title rule repeats for every later section.
            View view = new View(this); //빈공간 추가
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
            containerLayout.addView(view);
        }
        if(m_vtAccessoryCarts.size() > 0) {
            addTopTitleView(containerLayout, vi, TYPE_ACCESSORYCART);
        }
        for (int i = 0; i < m_vtAccessoryCarts.size(); i++) {
            final Product_Item infoPrint = m_vtAccessoryCarts.elementAt(i);
            View view = vi.inflate(R.layout.row_order_prd_list, null);
            if(i == m_vtAccessoryCarts.size() - 1) {
                view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.cart_list_bottom);
            }
            ((TextView) view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strPrdName + " "  + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + myFormatter.format(infoPrint.m_lOrderPrice) + "원");
            ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
            imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);
            containerLayout.addView(view);

            final Button button = (Button) view.findViewById(R.id.btn_showPrd);
            button.setText("상세보기");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDetailShowActivity(TYPE_ACCESSORYCART, infoPrint.m_nIdx);
                }
            });
        }
        //==========================
        //간편 포트북
        //==========================
        if(m_vtSimpleBookCarts.size() > 0) {
            View view = new View(this); //빈공간 추가
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
            containerLayout.addView(view);
        }
        if(m_vtSimpleBookCarts.size() > 0) {
            addTopTitleView(containerLayout, vi, TYPE_SIMPLEBOOKCART);
        }
        for (int i = 0; i < m_vtSimpleBookCarts.size(); i++) {
            final Product_Item infoPrint = m_vtSimpleBookCarts.elementAt(i);
            View view = vi.inflate(R.layout.row_order_prd_list, null);
            if(i == m_vtSimpleBookCarts.size() - 1) {
                view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.cart_list_bottom);
            }
            ((TextView) view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strOption + " " + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + infoPrint.m_strPrdName + "\n" + myFormatter.format(infoPrint.m_lOrderPrice) + "원");
            ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
            imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);
            containerLayout.addView(view);

            // Book sections use the same row layout; only the three-line label and the caption
            // differ.
            Button button = (Button) view.findViewById(R.id.btn_showPrd);
            button.setText("포토북 보기");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDetailShowActivity(TYPE_SIMPLEBOOKCART, infoPrint.m_nIdx);
                }
            });
        }
        //==========================
        //편집 포트북
        //==========================
        if(m_vtDesignBookCarts.size() > 0) {
            View view = new View(this); //빈공간 추가
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
            containerLayout.addView(view);
        }
        if(m_vtDesignBookCarts.size() > 0) {
            addTopTitleView(containerLayout, vi, TYPE_DESIGNBOOKCART);
        }
        for (int i = 0; i < m_vtDesignBookCarts.size(); i++) {
            final Product_Item infoPrint = m_vtDesignBookCarts.elementAt(i);
            View view = vi.inflate(R.layout.row_order_prd_list, null);
            if(i == m_vtDesignBookCarts.size() - 1) {
                view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.cart_list_bottom);
            }
            ((TextView) view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strOption + " " + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + infoPrint.m_strPrdName + "\n" + myFormatter.format(infoPrint.m_lOrderPrice) + "원");
            ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
            imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);
            containerLayout.addView(view);

            Button button = (Button) view.findViewById(R.id.btn_showPrd);
            button.setText("포토북 보기");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDetailShowActivity(TYPE_DESIGNBOOKCART, infoPrint.m_nIdx);
                }
            });
        }

        //==========================
        //플립북
        //==========================
        if(m_vtFlipBookCarts.size() > 0) {
            View view = new View(this); //빈공간 추가
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
            containerLayout.addView(view);
        }
        if(m_vtFlipBookCarts.size() > 0) {
            addTopTitleView(containerLayout, vi, TYPE_FLIPBOOKCART);
        }
        for (int i = 0; i < m_vtFlipBookCarts.size(); i++) {
            final Product_Item infoPrint = m_vtFlipBookCarts.elementAt(i);
            View view = vi.inflate(R.layout.row_order_prd_list, null);
            if(i == m_vtFlipBookCarts.size() - 1) {
                view.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.cart_list_bottom);
            }
            ((TextView) view.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strOption + " " + String.format("%d", infoPrint.m_nOrderCount) + "개\n" + infoPrint.m_strPrdName + "\n" + myFormatter.format(infoPrint.m_lOrderPrice) + "원");
            ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
            imageLoader.displayImage(infoPrint.m_strImageUrl, imageView, options, animateFirstListener);
            containerLayout.addView(view);

            Button button = (Button) view.findViewById(R.id.btn_showPrd);
            // Here the caption is set after the listener, and that order has no visible effect.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDetailShowActivity(TYPE_FLIPBOOKCART, infoPrint.m_nIdx);
                }
            });
            button.setText("포토북 보기");
        }
    }

    /**
     * Inflates a section title row and appends it to the container. nIdx must be a TYPE_ constant
     * from 0 to 5, or the array lookup throws ArrayIndexOutOfBoundsException.
     */
    public void addTopTitleView(LinearLayout containerLayout, LayoutInflater vi, int nIdx){
        View viewTopTitle = vi.inflate(R.layout.row_order_prd_list_top, null);
        ((TextView)viewTopTitle.findViewById(R.id.textTitle)).setText(typeStringArray[nIdx]);
        containerLayout.addView(viewTopTitle);
    }
    /**
     * Fades a thumbnail in over 500 ms the first time its URL loads successfully. Later loads of
     * the same URL appear without the animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static and synchronized, so the record of shown URLs is shared by every
         * instance and outlives this screen for the life of the process. Entries are only ever
         * added here, never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means no image was produced, so nothing is animated or recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    /**
     * Opens the detail screen for one item. A value outside 0 to 5, or an empty order id, returns
     * without doing anything. Prints, frames and accessories go to CartDetailPrintActivity with
     * key_type 0, 3 and 5. The three book kinds go to CartDetailAlbumActivity with 6, 7 and 8.
     * Example: tapping a frame row whose m_nIdx is 42 starts CartDetailPrintActivity with key_type
     * 3 and key_idx 42.
     */
    private void startDetailShowActivity(int with, int nIdx){
        if(with < 0 || with > 5 || m_strOrderId.equals(""))
            return;

        if(with == TYPE_PRINTCART) {
            //출력상품
            Intent intent = new Intent(this, CartDetailPrintActivity.class);
            intent.putExtra("key_order_id", m_strOrderId);
            // key_type is a separate code from the TYPE_ constants; only the print case happens to
            // use the same value, 0.
            intent.putExtra("key_type", 0);
            intent.putExtra("key_idx", nIdx);
            // Every intent also carries the order id, the item index and this origin marker.
            intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
            overridePendingTransition(0, 0);
            startActivity(intent);
        } else if(with == TYPE_FRAMECART) {
            //액자상품
            Intent intent = new Intent(this, CartDetailPrintActivity.class);
            intent.putExtra("key_order_id", m_strOrderId);
            intent.putExtra("key_idx", nIdx);
            intent.putExtra("key_type", 3);
            intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
            overridePendingTransition(0, 0);
            startActivity(intent);
        } else if(with == TYPE_ACCESSORYCART) {
            //사진소품
            Intent intent = new Intent(this, CartDetailPrintActivity.class);
            intent.putExtra("key_order_id", m_strOrderId);
            intent.putExtra("key_idx", nIdx);
            intent.putExtra("key_type", 5);
            intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
            overridePendingTransition(0, 0);
            startActivity(intent);
        } else if(with == TYPE_SIMPLEBOOKCART) {
            //간편 포토북
            Intent intent = new Intent(this, CartDetailAlbumActivity.class);
            intent.putExtra("key_order_id", m_strOrderId);
            intent.putExtra("key_idx", nIdx);
            intent.putExtra("key_type", 6);
            intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
            overridePendingTransition(0, 0);
            startActivity(intent);
        } else if(with == TYPE_DESIGNBOOKCART) {
            //편집 포토북
            Intent intent = new Intent(this, CartDetailAlbumActivity.class);
            intent.putExtra("key_order_id", m_strOrderId);
            intent.putExtra("key_idx", nIdx);
            intent.putExtra("key_type", 7);
            intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
            overridePendingTransition(0, 0);
            startActivity(intent);
        } else if (with == TYPE_FLIPBOOKCART) {
            //플립북
            Intent intent = new Intent(this, CartDetailAlbumActivity.class);
            intent.putExtra("key_order_id", m_strOrderId);
            intent.putExtra("key_idx", nIdx);
            intent.putExtra("key_type", 8);
            intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }
}
