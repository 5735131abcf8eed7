package cn.garrilix.motu.jigsaw;

import android.net.Uri;

/**
 * One album photo of the jigsaw photo list: its uri and its media type.
 */
public class ImageUriInfo {
	public Uri uri;
	public int type;

	public ImageUriInfo(Uri uri, int type) {
		this.uri = uri;
		this.type = type;
	}
}
