package com.android.motu.ui.jigsaw;

/**
 * Told which item of a picker was chosen.
 */
public interface ISelectCallback {
	void onSelectedIndex(int index);
}
