package cn.garrilix.motu.jigsaw;

/**
 * One album photo of the jigsaw photo list: its media type.
 */
public class ImageUriInfo {
	public int type;
}
