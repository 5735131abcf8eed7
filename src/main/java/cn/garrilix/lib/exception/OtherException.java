package cn.garrilix.lib.exception;

/**
 * An image could not be opened or saved for a reason other than a full card.
 */
public class OtherException extends Exception {
	private static final long serialVersionUID = 1L;

	public OtherException(String message) {
		super(message);
	}
}
