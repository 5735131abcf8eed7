package cn.garrilix.lib.exception;

/**
 * The storage has no room left for the image being saved.
 */
public class SDCardFullException extends Exception {
	private static final long serialVersionUID = 1L;

	public SDCardFullException(String message) {
		super(message);
	}
}
