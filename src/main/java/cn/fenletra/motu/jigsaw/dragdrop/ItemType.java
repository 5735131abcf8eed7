package cn.fenletra.motu.jigsaw.dragdrop;

/**
 * What an ImageCell shows: a slot of the jigsaw or a photo of the album strip.
 */
public enum ItemType {
	ITEM_JIGSWA, ITEM_ALBUM
}
