/*
 * Loads images from file paths or content uris with power-of-two downsampling, applies quarter
 * turns and mirrors through a Matrix, and writes bitmaps in the format chosen in SettingUtil.
 * openImage calls decode twice: first to read only the bounds, then to decode at the chosen sample
 * size. A saved file is then registered with the media store. Failures come back as
 * OtherException, FileNotFoundException or SDCardFullException.
 */
package cn.garrilix.lib;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opening, turning and saving the engine's images.
 */
public class ImageFile {

	public ImageFile() {
	}

	/**
	 * Decodes the image at uri, sampled down by powers of two while it stays at least
	 * width x height.
	 */
	public static Bitmap openImage(Context context, Uri uri, int width, int height) throws FileNotFoundException, OtherException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels. A non-image
		// leaves them at zero or below, which the next check rejects.
		options.inJustDecodeBounds = true;
		decode(context, uri, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new OtherException("not an image: " + uri);
		}
		int sampleSize = 1;
		// Doubles the sample size while halving again would still cover the target. For a
		// 4000x3000 image and a 1000x700 target, 1 becomes 2 and then 4, giving 1000x750. It stops
		// before 8, which would give 500x375.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		// The same options object is reused, so the second pass decodes real pixels at the chosen
		// sample size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(context, uri, options);
		if (bitmap == null) {
			throw new OtherException("cannot decode: " + uri);
		}
		return bitmap;
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		// A uri with no scheme or with the file scheme is read straight from its path. Any other
		// scheme goes through the content resolver, whose openInputStream raises
		// FileNotFoundException when the uri cannot be opened.
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			if (!new File(uri.getPath()).exists()) {
				throw new FileNotFoundException(uri.getPath());
			}
			return BitmapFactory.decodeFile(uri.getPath(), options);
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Turns or mirrors bitmap; the source is recycled when recycle is true. */
	public static Bitmap rotateOrFlipImage(RotateOrFlipType type, Bitmap bitmap, boolean recycle) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		switch (type) {
		case ROTATE_LEFT:
			matrix.setRotate(-90);
			break;
		case ROTATE_RIGHT:
			matrix.setRotate(90);
			break;
		case FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case FLIP_VERTICAL:
			matrix.setScale(1, -1);
			break;
		}
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// When createBitmap hands back the source object itself, recycling it would destroy the
		// result, so the identity check guards the recycle.
		if (recycle && result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * Writes bitmap into dir as fileName with the extension of the save type in SettingUtil, adds
	 * it to the media store and returns its file uri.
	 */
	public Uri saveImageByDefaultType(Context context, Bitmap bitmap, String dir, String fileName, int quality) throws OtherException, SDCardFullException {
		if (bitmap == null) {
			throw new OtherException("no image to save");
		}
		boolean png = SettingUtil.getSaveType() == SettingUtil.SAVE_TYPE_PNG;
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new OtherException("cannot create " + dir);
		}
		// Refuses when usable space is below a quarter of the raw pixel bytes. A 1000x1000
		// ARGB_8888 bitmap has 4,000,000 bytes, so at least 1,000,000 bytes must be free.
		if (folder.getUsableSpace() < (long) bitmap.getRowBytes() * bitmap.getHeight() / 4) {
			throw new SDCardFullException("no room in " + dir);
		}
		File file = new File(folder, fileName + (png ? ".png" : ".jpg"));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A false return from compress is turned into OtherException. The finally block below
			// still closes the stream.
			if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new OtherException("cannot write " + file);
			}
		} catch (IOException e) {
			throw new OtherException(e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
		try {
			// A failed media-store insert is only logged. The file stays written and its uri is
			// still returned.
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Uri.fromFile(file);
	}

	/** The last part of path, or null for a null path. */
	public static String getFileNameFromPath(String path) {
		if (path == null) {
			return null;
		}
		// With no slash, lastIndexOf gives -1, so the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
