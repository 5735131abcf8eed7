package cn.garrilix.lib;

/**
 * The turns and mirrors ImageFile.rotateOrFlipImage applies.
 */
public enum RotateOrFlipType {
	ROTATE_LEFT, ROTATE_RIGHT, FLIP_HORIZONTAL, FLIP_VERTICAL
}
