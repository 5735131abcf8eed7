/*
 * Shows photobook page slots in a grid and edits the slot list that backs it. The slots live in
 * the static list AlbumContents.arrBunHalFiles, and one extra trailing cell acts as an add-page
 * button. The constructor sizes the thumbnails and calls setImageToArray, which places
 * AlbumContents.selectedFiles into the slots. addPage inserts two pages of empty slots ahead of
 * the epilogue slots, and removeEmptyPage removes trailing pairs of pages that are fully empty.
 * Each edit stores the new added-page count in the application's book info and then calls
 * notifyDataSetChanged so the grid redraws from the shared list.
 */
package com.alleno.photo.album;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.utils.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Item views come from arrBunHalFiles directly, so getItem has no backing objects and returns
 * null.
 */
public class AlbumSelectedPhotoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context m_context = null;
	public static final int TYPE_ALBUM_GALLERY = 1;
	public static final int TYPE_ALBUM_IMAGE = 2;
	public static final int TYPE_ALBUM_EXTENAL = 3;
	
	private int type = TYPE_ALBUM_GALLERY;
	private DisplayImageOptions options;
	/**
	 * Holds 3 dp until the constructor turns it into pixels; every padding and slot-height step
	 * below is measured in this pixel value.
	 */
	private int paddingSize = 3;
	/**
	 * Square size in pixels passed to the image loader for each thumbnail.
	 */
	private int ITEM_WIDTH = 60;
	
	public AlbumSelectedPhotoAdapter(Context c, int newType) {
		m_context = c;
		inflater = LayoutInflater.from(c);
		type = newType;
		if ((AlbumGalleryActivity) m_context != null){
			// Splits the screen width across the grid columns, minus one spacing per gap including
			// both outer edges; for example, a 1080 px screen with 8 px spacing and 4 columns
			// gives (1080 - 8*5) / 4 = 260.
			ITEM_WIDTH = 
					(Utils.getScreenWidth((AlbumGalleryActivity) m_context) -
					(m_context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing) * (m_context.getResources().getInteger(R.integer.file_grid_col_count)+1)))
					/ m_context.getResources().getInteger(R.integer.file_grid_col_count);
		} else{
			ITEM_WIDTH = 90;
		}
		
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.stub)
        .showImageForEmptyUri(R.drawable.no_image_camera)
        .showImageOnFail(R.drawable.no_image_camera)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
		
		// Must run before setImageToArray and before any getView, because both padding and slot
		// heights read this converted value.
		paddingSize = Utils.convertDipToPixels(m_context, paddingSize);	
		
		setImageToArray();		
	}

	@Override
	public int getCount() {
		// The extra item is the add-page cell, drawn when index equals the list size.
		return AlbumContents.arrBunHalFiles.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		ViewHolder holder;

		// Recycled views keep their holder, so each branch below resets every listener, padding
		// and visibility that the other branch may have set.
		if (view == null) {
			view = inflater.inflate(R.layout.collage_col_selected_photo_new, null);
			
			holder = new ViewHolder();
			holder.li_frame = (LinearLayout)view.findViewById(R.id.li_frame);
			holder.reImageFrame = (RelativeLayout) view.findViewById(R.id.reImageFrame);
			holder.imvThumbnail = (ImageView) view.findViewById(R.id.imv_collage);
			holder.imgDel = (ImageView) view.findViewById(R.id.imgThumbDelete);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);
			holder.tvName.setText(null);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}		
		
		// The last cell is the "add page" button
		if ( index == AlbumContents.arrBunHalFiles.size() ) {
			
			holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp);
			holder.li_frame.setPadding(paddingSize*2, 0, paddingSize*2, 0);
			holder.reImageFrame.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
			holder.imvThumbnail.setImageResource(R.drawable.btn_add_page);
			holder.imvThumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addPage();
				}
			});
			holder.imgDel.setVisibility(View.GONE);
			// The label shows that one tap adds two pages, matching the two templates that addPage
			// inserts.
			holder.tvName.setText("2P");
						
		} else {
			AlbumContents.BookPageImageInfo selectFile = AlbumContents.arrBunHalFiles.get(index);
			// Clears the add-page listener that a recycled add cell may still carry.
			holder.imvThumbnail.setOnClickListener(null);
			holder.imvThumbnail.setClickable(false);
			
			// posType sets the frame for the slot's place on the spread: 0 gets a full border, 1
			// the left piece, 2 the center and 3 the right, with padding halved where neighbouring
			// slots meet.
			if(selectFile.getPosType() == 0) {
				holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp);
				holder.li_frame.setPadding(paddingSize*2, 0, paddingSize*2, 0);
				holder.reImageFrame.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
			} else if(selectFile.getPosType() == 1) {
				holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp_left);
				holder.li_frame.setPadding(paddingSize*2, 0, 0, 0);
				holder.reImageFrame.setPadding(paddingSize, paddingSize, paddingSize/2, paddingSize);	
			} else if(selectFile.getPosType() == 3) {		
				holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp_right);
				holder.li_frame.setPadding(0, 0, paddingSize*2, 0);
				holder.reImageFrame.setPadding(paddingSize/2, paddingSize, paddingSize, paddingSize);	
			} else if(selectFile.getPosType() == 2) {		
				holder.reImageFrame.setBackgroundResource(R.drawable.border_red_2dp_center);
				holder.li_frame.setPadding(0, 0, 0, 0);
				holder.reImageFrame.setPadding(paddingSize/2, paddingSize, paddingSize/2, paddingSize);	
			}
			if ( selectFile.haveImage() ) {
				MyImageLoader.loadImageWithPicasso(m_context, (ImageView) view.findViewById(R.id.imv_collage), "file://"+selectFile.m_strLocalPath, 
						R.drawable.no_image, R.drawable.no_image, true, ITEM_WIDTH, ITEM_WIDTH);
				holder.imgDel.setVisibility(View.VISIBLE);		
				// The listener reads the position from the tag when it is clicked, so a recycled
				// view deletes the slot it currently shows and not the one it was built for.
				holder.imgDel.setTag(index);
				
				holder.imgDel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
		
						long lLocalThumbId = AlbumContents.arrBunHalFiles.get(index).m_lLocalThumbId;
						String strLocalPath = AlbumContents.arrBunHalFiles.get(index).m_strLocalPath;
						((AlbumGalleryActivity)m_context).removeOneSelect(lLocalThumbId, strLocalPath);												
					}
				});
			}
			else {
				holder.imvThumbnail.setImageResource(R.color.white);
				holder.imgDel.setVisibility(View.GONE);
			}
			
			holder.tvName.setVisibility(View.VISIBLE);
			// Page types 1, 2 and 4 get fixed labels, while all others show a one-based page
			// number taken from the zero-based getPageNum.
			if (selectFile.getPageType() == 1)
				holder.tvName.setText("커버");
			else if (selectFile.getPageType() == 2)
				holder.tvName.setText("프롤로그");
			else if (selectFile.getPageType() == 4)
				holder.tvName.setText("에필로그");
			else {
				holder.tvName.setText(null);
				holder.tvName.setText(Integer.toString(selectFile.getPageNum()+1)+"p");
			}
			
		}
		return view;
	}

	class ViewHolder {
		LinearLayout li_frame;
		RelativeLayout reImageFrame;
		ImageView imvThumbnail;
		ImageView imgDel;
		TextView tvName;
	}
	
	/**
	 * Returns true only when the small-selection branch ran and reset the added pages; either way
	 * every slot is cleared first and then filled from selectedFiles.
	 */
	public boolean setImageToArray(){	
		
		boolean ret0 = false;
		// Runs when there are no more selected photos than the minimum image count and the book
		// has more slots than that count.
		if(AlbumContents.selectedFiles.size() <= AlbumContents.m_nMinImageCount_bunhal && AlbumContents.arrBunHalFiles.size() > AlbumContents.m_nMinImageCount_bunhal) {
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++) {	
				if(AlbumContents.arrBunHalFiles.size() <= i) break;
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 3
						&& AlbumContents.arrBunHalFiles.get(i).getPageNum() >= AlbumContents.m_nMinPages_bunhal) {
					// Drops slots of type 3 whose page number is at or beyond the minimum page
					// count; the decrement keeps i on the element that moved into this index.
					AlbumContents.arrBunHalFiles.remove(i);
					i--;					
				}	
				else					
					AlbumContents.arrBunHalFiles.get(i).deleteImage();
			}	
			for(int i = 0; i < AlbumContents.selectedFiles.size(); i++){
				AlbumContents.AlbumUnionSelectInfo selectedInfo = AlbumContents.selectedFiles.get(i);
				// Selections are renumbered in order, so photo i lands in slot i, and any photo
				// beyond the last slot keeps its new index but gets no slot.
				selectedInfo.m_nPageIndex = i;
				if(i < AlbumContents.arrBunHalFiles.size())
					AlbumContents.arrBunHalFiles.get(i).setUnionSelectInfo(selectedInfo);
			}	
			AlbumContents.m_nAddPages_bunhal = 0;
			
			GlobalStat app = (GlobalStat)m_context.getApplicationContext();
			GlobalStat.SelectPhotoBookInfo selectInfo = app.getBunhalSelectBookInfo();
						
			selectInfo.setAddPage(AlbumContents.m_nAddPages_bunhal);
			// Each update in this class nulls this field before it calls setBunhalSelectBookInfo,
			// here and in addPage and removeEmptyPage.
			app.m_strBunhalSelectPhotoBookInfo = null;
			app.setBunhalSelectBookInfo(selectInfo);
			
			ret0 = true;			
		}
		else {
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++)
				AlbumContents.arrBunHalFiles.get(i).deleteImage();		
			
			for(int i=0; i<AlbumContents.selectedFiles.size(); i++) {
				AlbumContents.AlbumUnionSelectInfo selectedInfo = AlbumContents.selectedFiles.get(i);
				
				// Out of range indexes, including negative ones, are skipped, so those photos get
				// no slot on this pass.
				if(selectedInfo.m_nPageIndex >= 0 && selectedInfo.m_nPageIndex < AlbumContents.arrBunHalFiles.size())
					AlbumContents.arrBunHalFiles.get(selectedInfo.m_nPageIndex).setUnionSelectInfo(selectedInfo);			
			}
		}
		
		return ret0;
	}

	public void addPage(){		
		int paddingPX = paddingSize;
		int marginPX = Utils.convertDipToPixels(m_context, 42);
		
		GlobalStat app = (GlobalStat)m_context.getApplicationContext();
		GlobalStat.SelectPhotoBookInfo selectInfo = app.getBunhalSelectBookInfo();
		
		// Epilogue slots sit at the end of the list, so the entry just before them is the last
		// body slot, and its page, image and template numbers continue from there.
		int nEpilogCount = app.getBunhalTemplateInfo("epil").getPagePosList().size();
		int CurrentHeight = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).m_nPos;
		int CurrentPageNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).getPageNum();
		int CurrentImgNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).getImageUniqueNum();
		int CurrentTemplateNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).getTemplateNum();
		
		// With a max page of 30, a last body page number of 29 already fails 29+1 >= 30, so no
		// pages are added.
		if((CurrentPageNum+1) >= selectInfo.getMaxPage()) {	
			String strMessage = String.format("최대 %s페이지 이상 추가하실 수 없습니다.", String.valueOf(selectInfo.getMaxPage()));			
			Toast.makeText(m_context, strMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		
		ArrayList<GlobalStat.BunhalPhotobookTemplate> list = app.getBunhalTemplatePageList();
		
		int addPosition = 0; 
		int nStartNum = CurrentTemplateNum + 1;
		
		// Picks the next template pair and wraps to 0 when the pair would run past the list; with
		// 8 templates, template 5 leads to 6 and 7, and template 6 wraps to 0 and 1; with 7
		// templates, template 4 already wraps, so the last template never starts a pair.
		if(list.size() % 2 == 1 && CurrentTemplateNum+2 >= list.size()-1) 
			nStartNum = 0;
		else if(list.size() % 2 != 1 && CurrentTemplateNum+2 >= list.size()) 
			nStartNum = 0;
						
		for(int i=nStartNum; i < nStartNum + 2; i++) { // 페이지 2번 추가
			int nPageNum = ++CurrentPageNum;
			GlobalStat.BunhalPhotobookTemplate Template = list.get(i);
				
			for(int j=0; j < Template.getPagePosList().size(); j++) {
				int posType=0;
				// Even templates are left pages, whose first slot is type 1, and odd templates are
				// right pages, whose last slot is type 3; all the other slots are type 2.
				if(i % 2 == 0) {
					if(j == 0)
						posType = 1;
					else
						posType = 2;				
				} else {
					if(j == Template.getPagePosList().size() - 1)
						posType = 3;
					else
						posType = 2;	
				} 
				
				CurrentImgNum++;
				AlbumContents.BookPageImageInfo imageInfo = new AlbumContents.BookPageImageInfo();
				imageInfo.setPageType(3);
				imageInfo.setPageNum(nPageNum);
				imageInfo.setPosType(posType);
				imageInfo.setImageUniqueNum(CurrentImgNum);
				imageInfo.setNumInPage(j);			
				imageInfo.setTemplateNum(i);	
				imageInfo.setPosInfo((GlobalStat.TemplatePagePosInfo) Template.getPagePosList().get(j));
				imageInfo.setHaveImage(false);
				
				if(posType == 1){
					// Each new slot's m_nPos adds to the running total from the last body slot;
					// with 9 px padding and a 126 px margin, a type 1 slot adds 18+9+4+126 = 157.
					CurrentHeight += paddingPX * 2 + paddingPX + paddingPX/2 + marginPX;
					imageInfo.m_nPos = CurrentHeight;
				} else if(posType == 3){
					CurrentHeight += paddingPX * 2 + paddingPX/2 + paddingPX + marginPX;
					imageInfo.m_nPos = CurrentHeight;
				} else if(posType == 2){
					CurrentHeight += paddingPX/2 + paddingPX/2 + marginPX;
					imageInfo.m_nPos = CurrentHeight;
				}
				
				addPosition++;
				// Inserting at size minus nEpilogCount keeps the epilogue slots last and puts the
				// new slots in order just before them.
				AlbumContents.arrBunHalFiles.add(AlbumContents.arrBunHalFiles.size()-nEpilogCount, imageInfo);	
			}		
		}
		
		// Move epilogue images to the newly added slots and shift epilogue positions
		for(int i=0; i < nEpilogCount; i++) {
			// Epilogue slot i sits at size-nEpilogCount+i, and stepping back addPosition places
			// gives the i-th new slot, so any epilogue photo moves into the new pages and its own
			// slot is cleared.
			if(AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).haveImage) {
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-addPosition-nEpilogCount+i).m_lLocalThumbId = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).m_lLocalThumbId;
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-addPosition-nEpilogCount+i).m_strFolderId = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).m_strFolderId;
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-addPosition-nEpilogCount+i).m_strLocalPath = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).m_strLocalPath;			
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-addPosition-nEpilogCount+i).setHaveImage(true);
									
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).m_lLocalThumbId = 0;
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).m_strFolderId = "";
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).m_strLocalPath = "";
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).setHaveImage(false);	
			}
			
			if(i == 0) {
				// The first epilogue slot's m_nPos continues from the last new slot, and each
				// later epilogue slot steps on by padding plus margin.
				CurrentHeight += (paddingPX * 2) * 2 + (paddingPX * 2) + marginPX;
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).m_nPos = CurrentHeight;				
			} else {
				CurrentHeight += paddingPX + marginPX;
				AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount+i).m_nPos = CurrentHeight;	
			}			
		}
		
		notifyDataSetChanged();	
		// The count goes up by two to match the two templates inserted above.
		AlbumContents.m_nAddPages_bunhal = AlbumContents.m_nAddPages_bunhal+2;
		
		selectInfo.setAddPage(AlbumContents.m_nAddPages_bunhal);
		app.m_strBunhalSelectPhotoBookInfo = null;
		app.setBunhalSelectBookInfo(selectInfo);
	}
	
	public void removeEmptyPage(){
		GlobalStat app = (GlobalStat)m_context.getApplicationContext();
		GlobalStat.SelectPhotoBookInfo selectInfo = app.getBunhalSelectBookInfo();
		
		ArrayList<GlobalStat.BunhalPhotobookTemplate> list = app.getBunhalTemplatePageList();
		// Rounds the template count down to even, so 7 templates give 6; the wrap below then stays
		// on whole left and right pairs.
		int nCurrentTemplateNum = list.size() - list.size() % 2;
		int nEpilogCount = app.getBunhalTemplateInfo("epil").getPagePosList().size();
		int CurrentPageNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).getPageNum();
		
		Log.d("TAG", "CurrentPageNum=" + String.valueOf(CurrentPageNum) + " MinPage=" + selectInfo.getMinPage());
		
		// Nothing is removed unless the last body page is past the minimum page count.
		if(CurrentPageNum > selectInfo.getMinPage()) {
			int nPageNum = -1;
			int nPageNum2 = -1;

			int nPageWidth2 = -1;	
			int nImageCount = -1;
			// Walk backwards; drop a spread when both of its pages are entirely empty
			for(int i=AlbumContents.arrBunHalFiles.size()-1; i >= 0; i--) {
				AlbumContents.BookPageImageInfo imageInfo = AlbumContents.arrBunHalFiles.get(i);
					
				if(imageInfo.getPageType() == 3) {
					int nNowTemplate = imageInfo.getTemplateNum();
			
					// Walking backwards, the right page of a pair comes first and then its left
					// page; both count empty slots, and each count restarts when the page number
					// changes.
					if(nNowTemplate % 2 == 0) {
						if(nPageNum != imageInfo.getPageNum()) {
							nPageNum = imageInfo.getPageNum();
							nImageCount = 0;
						}
						if(!imageInfo.haveImage()) {
							nImageCount++;
						}
					}
					else {		
						if(nPageNum2 != imageInfo.getPageNum()) {
							// When a new right page starts, the pair just counted is checked using
							// its templates, found by stepping two templates on and wrapping as
							// addPage does; with 8 templates, template 7 gives 1, and the left
							// partner is one less.
							nNowTemplate = nNowTemplate + 2;	
							
							if(nNowTemplate >= nCurrentTemplateNum)
								nNowTemplate = nNowTemplate - nCurrentTemplateNum;
							int nNowTemplate2 = nNowTemplate - 1;
							
							if(nNowTemplate == 0)
								nNowTemplate2 = nCurrentTemplateNum-1;
											
							// The pair goes only if every slot on both pages is empty, by each
							// template's image count, and its left page is at or past the minimum
							// page count.
							if(nPageWidth2 == list.get(nNowTemplate).getImgCnt() && nImageCount == list.get(nNowTemplate2).getImgCnt()
									&& nPageNum >= AlbumContents.m_nMinPages_bunhal) {
								for(int y=0; y < nPageWidth2 + nImageCount; y++) {									
									// The pair's slots follow index i without a gap, so removing
									// at i+1 repeatedly takes the left page's slots and then the
									// right page's.
									AlbumContents.arrBunHalFiles.remove(i+1);
								}
													
								for(int y = i+1; y < AlbumContents.arrBunHalFiles.size(); y++) {
									if(AlbumContents.arrBunHalFiles.get(y).getPageType() == 3) {
										// Later added pages move back by two, so page numbers stay
										// contiguous after the removal.
										int nTemp = AlbumContents.arrBunHalFiles.get(y).getPageNum()-2;
										AlbumContents.arrBunHalFiles.get(y).setPageNum(nTemp);
									}
								}	
								
								AlbumContents.m_nAddPages_bunhal = AlbumContents.m_nAddPages_bunhal-2;
								
								selectInfo.setAddPage(AlbumContents.m_nAddPages_bunhal);
								app.m_strBunhalSelectPhotoBookInfo = null;
								app.setBunhalSelectBookInfo(selectInfo);		
							}
															
							// The pair check must come before these resets, because it reads the
							// counts from the pair that was just walked.
							nPageNum2 = imageInfo.getPageNum();
							nPageWidth2 = 0;
						}
						if(!imageInfo.haveImage()) {
							nPageWidth2++;			
						}					
					}					
				}			
			}			
		}
		notifyDataSetChanged();					
	}
}
