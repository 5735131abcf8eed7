/*
 * Builds its whole screen in code: a Cancel/OK bar, the text field, bold and italic boxes, a
 * two-column font grid and a three-column background grid. Taps in the grids write straight into
 * mInfo, while the text and the two boxes are read only when OK is pressed. mInfo comes from the
 * intent or from newTextInfo, and loadFonts marks the selected font from its fontIndex, so mInfo
 * must be set before loadFonts runs.
 */
package com.alleno.photo.print;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.collage.ui.WorkSpace;
import com.alleno.photo.edit.utils.TempEditText;
import com.alleno.photo.edit.utils.TextBackAdapter;
import com.alleno.photo.edit.utils.TextFontAdapter;
import com.alleno.photo.edit.utils.TextFontInfo;
import com.alleno.photo.edit.utils.TextStickerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text entry for a text sticker: the text, its font, bold and italic, and its background. With
 * "isdata" the TextStickerInfo in "data" is edited; OK returns the result in "data" with
 * RESULT_OK. Empty text is not returned.
 */
public class ActivityInputText extends BaseActivity {
	private TempEditText mEditText;
	private CheckBox mChkBold, mChkItalic;
	private TextFontAdapter mAdapterFont;
	private List<TextFontInfo> mListFontData = new ArrayList<TextFontInfo>();
	private TextStickerInfo mInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An absent "data" extra leaves mInfo null, and the defaults of newTextInfo are used.
		if (getIntent().getBooleanExtra("isdata", false)) {
			mInfo = (TextStickerInfo) getIntent().getSerializableExtra("data");
		}
		if (mInfo == null) {
			mInfo = newTextInfo();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout buttons = new LinearLayout(this);
		Button btnCancel = new Button(this);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button btnOk = new Button(this);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOk();
			}
		});
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		mEditText = new TempEditText(this);
		// A received sticker may carry null text, which is shown as an empty field.
		mEditText.setText(mInfo.text == null ? "" : mInfo.text);
		// Whatever key TempEditText reports here closes the screen through onBackPressed; no
		// result is set on that path.
		mEditText.setOnKeyPreImeListener(new TempEditText.EditTextKeyDelegate() {
			@Override
			public void onKeyPreImeListener(int keyCode, android.view.KeyEvent event) {
				onBackPressed();
			}
		});
		root.addView(mEditText);

		LinearLayout styles = new LinearLayout(this);
		mChkBold = new CheckBox(this);
		mChkBold.setText("B");
		mChkBold.setChecked(mInfo.isBold);
		mChkItalic = new CheckBox(this);
		mChkItalic.setText("I");
		mChkItalic.setChecked(mInfo.isItalic);
		styles.addView(mChkBold);
		styles.addView(mChkItalic);
		root.addView(styles);

		// A quarter of the screen width, used only as the cell size of the background grid.
		int cell = getResources().getDisplayMetrics().widthPixels / 4;
		GridView gridFonts = new GridView(this);
		gridFonts.setNumColumns(2);
		loadFonts();
		mAdapterFont = new TextFontAdapter(this, mListFontData);
		gridFonts.setAdapter(mAdapterFont);
		gridFonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Exactly one font ends up marked. fontIndex is the grid position, not an index
				// into WorkSpace.fontNames: if fontNames[1] is missing from the assets and
				// fontNames[2] is present, position 1 is fontNames[2].
				for (int i = 0; i < mListFontData.size(); i++) {
					mListFontData.get(i).isSelect = (i == position);
				}
				mAdapterFont.notifyDataSetChanged();
				TextFontInfo font = mListFontData.get(position);
				mInfo.fontIndex = position;
				mInfo.fontType = font.type;
				mInfo.fontName = font.path;
			}
		});
		root.addView(gridFonts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		GridView gridBack = new GridView(this);
		gridBack.setNumColumns(3);
		gridBack.setAdapter(new TextBackAdapter(this, cell));
		gridBack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The background is stored only as the tapped position; this grid marks no
				// selection.
				mInfo.backPos = position;
			}
		});
		root.addView(gridBack, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
	}

	/** The system font, then the fonts of WorkSpace.fontNames that the assets hold. */
	private void loadFonts() {
		TextFontInfo font = new TextFontInfo();
		font.name = "Default";
		font.path = "";
		font.type = 0;
		mListFontData.add(font);
		List<String> assetFonts = new ArrayList<String>();
		try {
			// If listing the assets fails, assetFonts stays empty and only the Default entry is
			// offered.
			assetFonts = Arrays.asList(getAssets().list("fonts"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Index 0 of fontNames is skipped; the Default entry holds position 0 instead.
		for (int i = 1; i < WorkSpace.fontNames.length; i++) {
			if (assetFonts.contains(WorkSpace.fontNames[i])) {
				TextFontInfo font1 = new TextFontInfo();
				font1.name = "";
				font1.path = WorkSpace.fontNames[i];
				font1.type = 1;
				mListFontData.add(font1);
			}
		}
		// A fontIndex at or past the list's size leaves no font marked.
		for (int i = 0; i < mListFontData.size(); i++) {
			mListFontData.get(i).isSelect = (i == mInfo.fontIndex);
		}
	}

	/** The look a new text sticker starts with. */
	private static TextStickerInfo newTextInfo() {
		TextStickerInfo info = new TextStickerInfo();
		info.text = "";
		info.fontName = "";
		// Colours are ARGB: opaque white text and shadow, and an opaque black border; alpha 1.0 is
		// fully opaque.
		info.fontColor = 0xFFFFFFFF;
		info.shadowColor = 0xFFFFFFFF;
		info.borderColor = 0xFF000000;
		info.alpha = 1.0f;
		info.backAlpha = 1.0f;
		return info;
	}

	private void onOk() {
		String text = mEditText.getText().toString();
		// Blank or whitespace-only text does nothing and the screen stays open; other text is
		// stored untrimmed.
		if (text.trim().length() == 0) {
			return;
		}
		mInfo.text = text;
		mInfo.isBold = mChkBold.isChecked();
		mInfo.isItalic = mChkItalic.isChecked();
		Intent data = new Intent();
		data.putExtra("data", mInfo);
		setResult(RESULT_OK, data);
		finish();
	}
}
