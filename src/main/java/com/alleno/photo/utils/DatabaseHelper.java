/*
 * Saves and restores the app's saved work in SQLite. It keeps a main table of saved entries, print
 * rows tied to an entry by mainId, and a photobook row whose pages and page images hang below it
 * by photobookId and photobookPageId. Writes copy fields from in-memory items into ContentValues:
 * PrintContents' shared print list, SelectPhotoBookInfo, and AlbumPageItem/AlbumImageItem. Reads
 * rebuild those objects by column position from SELECT *, so the column order in
 * createTableVersion1 must match every reader. Inserts go top-down so child rows can take their
 * parent's new id, and photobook deletes go bottom-up. Loading prints or photobook pages replaces
 * the contents of the static lists PrintContents.lstPrintFiles and AlbumContents.arrBunHalFiles.
 */
package com.alleno.photo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alleno.photo.GlobalStat.SelectPhotoBookInfo;
import com.alleno.photo.Utils;
import com.alleno.photo.album.AlbumContents;
import com.alleno.photo.album.AlbumContents.BookPageImageInfo;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.contents.PrintContents.PrintFile;
import com.alleno.photo.item.SaveItem;

import java.util.ArrayList;

/**
 * Every data method takes the SQLiteDatabase from its caller instead of opening one itself, so the
 * caller decides when the database is opened and closed and whether writes share a transaction.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private Context context;

	/**
	 * Log tag used only for table creation failures in createTableVersion1.
	 */
	private String ERROR_TAG = "DATABASE ERROR";

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file is first created, so the schema
	 * below is built at that point.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int olverVersion, int newVersion)
	{}

	/**
	 * Public so callers can also run table creation against an existing database; the IF NOT
	 * EXISTS clauses turn repeat runs into no-ops for tables already present.
	 */
	public void createTable(SQLiteDatabase db)
	{
		createTableVersion1(db);
	}

	public void createTableVersion1(SQLiteDatabase db)
	{
		// Each table has its own try, so one failed CREATE is logged and the remaining tables are
		// still attempted.
		try
		{
			// getAllMain reads these columns by position: 0 id, 1 type, 2 name, 3 day.
			db.execSQL("CREATE TABLE IF NOT EXISTS main ("
				+ "id integer primary key autoincrement, "
				+ "type integer, "
				+ "name text, "
				+ "day text)");
		}
		catch (SQLException e)
		{
			Log.d(ERROR_TAG, "main table cannot create.");
		}

		try
		{
			// getPrintByMainId reads these 19 columns by position 0 to 18, for example 10 isCroped
			// and 11 to 14 the crop edges as floats, so any new column must be appended at the
			// end.
			db.execSQL("CREATE TABLE IF NOT EXISTS print ("
				+ "id integer primary key autoincrement, "
				+ "mainId integer, "
				+ "thumbnailId integer, "
				+ "sizeId integer, "
				+ "filename text, "
				+ "fullPath text, "
				+ "printCount integer, "
				+ "lightIndex integer, "
				+ "retouchIndex integer, "
				+ "printOption integer, "
				+ "isCroped integer, "
				+ "left float, "
				+ "top float, "
				+ "right float, "
				+ "bottom float, "
				+ "rotation integer, "
				+ "isChanged integer, "
				+ "extId text, "
				+ "formatedSize text)");
		}
		catch (SQLException e)
		{
			Log.d(ERROR_TAG, "print table cannot create.");
		}

		try
		{
			// getPhotobookByMainId reads by position, with glossary at 14 although it is written
			// last in the insert; ContentValues maps by name, so only this CREATE order fixes the
			// indexes.
			db.execSQL("CREATE TABLE IF NOT EXISTS photobook ("
				+ "id integer primary key autoincrement, "
				+ "mainId integer, "
				+ "size text, "
				+ "price integer, "
				+ "addPrice integer, "
				+ "code text, "
				+ "albumName text, "
				+ "albumId integer, "
				+ "width integer, "
				+ "height integer, "
				+ "minPage integer, "
				+ "maxPage integer, "
				+ "addPage integer, "
				+ "pIdx integer, "
				+ "glossary integer, "
				+ "category integer, "
				+ "cover text, "
				+ "skinPath text)");
		}
		catch (SQLException e)
		{
			Log.d(ERROR_TAG, "photobook table cannot create.");
		}

		try
		{
			// getPhotobookPageAndImage reads columns 0 to 11 in this order, and deletePhotoBook
			// takes the page id from column 0.
			db.execSQL("CREATE TABLE IF NOT EXISTS photobookpage ("
				+ "id integer primary key autoincrement, "
				+ "photobookId integer, "
				+ "pageType integer, "
				+ "type text, "
				+ "code text, "
				+ "imgPath text, "
				+ "imgBackPath text, "
				+ "img text, "
				+ "imgback text, "
				+ "imgcnt integer, "
				+ "pageImgMPath text, "
				+ "pageImgSPath text)");
		}
		catch (SQLException e)
		{
			Log.d(ERROR_TAG, "photobook page table cannot create.");
		}

		try
		{
			// The 23 columns here are read back by position 0 to 22 in getPhotobookPageAndImage,
			// so their order must not change.
			db.execSQL("CREATE TABLE IF NOT EXISTS photobookImage ("
				+ "id integer primary key autoincrement, "
				+ "photobookPageId integer, "
				+ "localThumbId integer, "
				+ "externalId text, "
				+ "pageIndex integer, "
				+ "localPath text, "
				+ "originLocalPath text, "
				+ "pageType integer, "
				+ "pageNum integer, "
				+ "posType integer, "
				+ "haveImage integer, "
				+ "haveEdge integer, "
				+ "imageNum integer, "
				+ "x integer, "
				+ "y integer, "
				+ "w integer, "
				+ "h integer, "
				+ "trimX integer, "
				+ "trimY integer, "
				+ "trimWidth integer, "
				+ "trimHeight integer, "
				+ "isTrimming integer, "
				+ "rotation integer)");
		}
		catch (SQLException e)
		{
			Log.d(ERROR_TAG, "photobook image table cannot create.");
		}
	}

	public long insertMain(SQLiteDatabase db, int type, String name, String day)
	{
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("name", name);
		values.put("day", day);
		// Returns the new row id, or -1 if the insert fails; that id is the mainId passed later to
		// insertPrintProduct and insertPhotobookProduct.
		return db.insert("main", null, values);
	}

	public long updateMain(SQLiteDatabase db, long id, int type, String name, String day)
	{
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("name", name);
		values.put("day", day);
		// Returns the number of rows changed, widened to long, so 0 means no main row has this id.
		return db.update("main", values, "id=" + id, null);
	}

	public void deleteMain(SQLiteDatabase db, long id)
	{
		db.execSQL("DELETE FROM main WHERE id=" + id + ";");
		// The entry's id goes in as mainId, so deletePrint takes its mainId branch and removes
		// every print row of this entry.
		deletePrint(db, id, -1);
	}

	public ArrayList<SaveItem> getAllMain(SQLiteDatabase db)
	{
		// There is no ORDER BY, so the list follows whatever order SQLite returns the rows in.
		Cursor c = db.rawQuery("SELECT * FROM main", null);
		ArrayList<SaveItem> lst = new ArrayList<SaveItem>();
		while (c.moveToNext())
		{
			SaveItem item = new SaveItem();
			item.mId = c.getLong(0);
			item.mType = c.getInt(1);
			item.mName = c.getString(2);
			item.mDay = c.getString(3);
			lst.add(item);
		}
		c.close();
		return lst;
	}

	public long insertPrintProduct(SQLiteDatabase db, long mainId, int position)
	{
		// position indexes the shared static print list; a position outside it throws
		// IndexOutOfBoundsException before anything is written.
		PrintFile item = PrintContents.lstPrintFiles.get(position);

		ContentValues values = new ContentValues();
		values.put("mainId", mainId);
		values.put("thumbnailId", item.m_lThumbnailId);
		values.put("sizeId", item.m_nSizeId);
		values.put("filename", item.m_strName);
		values.put("fullPath", item.m_strFullPath);
		values.put("printCount", item.m_nPrintCount);
		values.put("lightIndex", item.m_nLightIndex);
		values.put("retouchIndex", item.m_nRetouchIndex);
		values.put("printOption", item.m_nPrintOption);
		// Booleans are stored as 1 or 0; getPrintByMainId turns back only the value 1 into true.
		if (item.m_bCroped == true)
		{
			values.put("isCroped", 1);
		}
		else
		{
			values.put("isCroped", 0);
		}
		values.put("left", item.m_nCropLeft);
		values.put("top", item.m_nCropTop);
		values.put("right", item.m_nCropRight);
		values.put("bottom", item.m_nCropBottom);
		values.put("rotation", item.m_nRotation);
		if (item.m_bChanged == true)
		{
			values.put("isChanged", 1);
		}
		else
		{
			values.put("isChanged", 0);
		}
		values.put("extId", item.m_strExtId);
		values.put("formatedSize", item.m_strFomartedSize);
		// The returned row id is not written onto the PrintFile here; it is the id that
		// updatePrintProduct needs later, and getPrintByMainId sets mDatabaseId from it when the
		// list is reloaded.
		return db.insert("print", null, values);
	}

	/**
	 * Writes the same column mapping as insertPrintProduct, so both must be changed together.
	 * mainId is rewritten as well, which can move the row to another entry.
	 */
	public long updatePrintProduct(SQLiteDatabase db, long mainId, long id, int position)
	{
		PrintFile item = PrintContents.lstPrintFiles.get(position);

		ContentValues values = new ContentValues();
		values.put("mainId", mainId);
		values.put("thumbnailId", item.m_lThumbnailId);
		values.put("sizeId", item.m_nSizeId);
		values.put("filename", item.m_strName);
		values.put("fullPath", item.m_strFullPath);
		values.put("printCount", item.m_nPrintCount);
		values.put("lightIndex", item.m_nLightIndex);
		values.put("retouchIndex", item.m_nRetouchIndex);
		values.put("printOption", item.m_nPrintOption);
		if (item.m_bCroped == true)
		{
			values.put("isCroped", 1);
		}
		else
		{
			values.put("isCroped", 0);
		}
		values.put("left", item.m_nCropLeft);
		values.put("top", item.m_nCropTop);
		values.put("right", item.m_nCropRight);
		values.put("bottom", item.m_nCropBottom);
		values.put("rotation", item.m_nRotation);
		if (item.m_bChanged == true)
		{
			values.put("isChanged", 1);
		}
		else
		{
			values.put("isChanged", 0);
		}
		values.put("extId", item.m_strExtId);
		values.put("formatedSize", item.m_strFomartedSize);
		return db.update("print", values, "id=" + id, null);
	}

	public void deletePrint(SQLiteDatabase db, long mainId, long id)
	{
		// -1 chooses the mode. For example, deletePrint(db, 5, -1) removes all print rows of entry
		// 5, and deletePrint(db, -1, 12) removes only print row 12.
		if (mainId != -1)
		{
			db.execSQL("DELETE FROM print WHERE mainId=" + mainId + ";");
		}
		else
		{
			db.execSQL("DELETE FROM print WHERE id=" + id + ";");
		}
	}

	public void getPrintByMainId(SQLiteDatabase db, long mainId)
	{
		Cursor c = db.rawQuery("SELECT * FROM print WHERE mainId=" + mainId, null);
		// The shared list is emptied first, so it ends up holding exactly this entry's rows and is
		// left empty when none match.
		PrintContents.lstPrintFiles.clear();
		while (c.moveToNext())
		{
			PrintFile printFile = new PrintFile();
			printFile.mDatabaseId = c.getLong(0);
			printFile.mDatabaseMainId = c.getLong(1);
			printFile.m_lThumbnailId = c.getLong(2);
			printFile.m_nSizeId = c.getInt(3);
			printFile.m_strName = c.getString(4);
			printFile.m_strFullPath = c.getString(5);
			printFile.m_nPrintCount = c.getInt(6);
			printFile.m_nLightIndex = c.getInt(7);
			printFile.m_nRetouchIndex = c.getInt(8);
			printFile.m_nPrintOption = c.getInt(9);
			int croped = c.getInt(10);
			if (croped == 1)
			{
				printFile.m_bCroped = true;
			}
			else
			{
				printFile.m_bCroped = false;
			}
			printFile.m_nCropLeft = c.getFloat(11);
			printFile.m_nCropTop = c.getFloat(12);
			printFile.m_nCropRight = c.getFloat(13);
			printFile.m_nCropBottom = c.getFloat(14);
			printFile.m_nRotation = c.getInt(15);
			int changed = c.getInt(16);
			if (changed == 1)
			{
				printFile.m_bChanged = true;
			}
			else
			{
				printFile.m_bChanged = false;
			}
			printFile.m_strExtId = c.getString(17);
			printFile.m_strFomartedSize = c.getString(18);
			// Read only the image dimensions, without decoding the pixels
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// The file on disk is opened here, so the width and height describe the image at
			// fullPath now, not values saved in the row.
			BitmapFactory.decodeFile(printFile.m_strFullPath, opt);
			printFile.m_nWidth = opt.outWidth;
			printFile.m_nHeight = opt.outHeight;
			// The starting rotation comes from the file's EXIF orientation, while the saved user
			// rotation stays in m_nRotation.
			printFile.m_nInitRotation = Utils.GetExifOrientation(printFile.m_strFullPath);
			// The selected size index starts out equal to the stored sizeId.
			printFile.m_nPrintSizeIndex = printFile.m_nSizeId;

			PrintContents.lstPrintFiles.add(printFile);
		}
		c.close();
	}

	/**
	 * mainId comes from the caller, normally the id returned by insertMain; the returned photobook
	 * id is the photobookId that insertPhotobookPage needs.
	 */
	public long insertPhotobookProduct(SQLiteDatabase db, long mainId, SelectPhotoBookInfo info)
	{
		ContentValues values = new ContentValues();
		values.put("mainId", mainId);
		values.put("size", info.getSize());
		values.put("price", info.getPrice());
		values.put("addPrice", info.getAddPrice());
		values.put("code", info.getCode());
		values.put("albumName", info.getAlbumName());
		values.put("albumId", info.getAlbumId());
		values.put("width", info.getWidth());
		values.put("height", info.getHeight());
		values.put("minPage", info.getMinPage());
		values.put("maxPage", info.getMaxPage());
		values.put("addPage", info.getAddPage());
		values.put("pIdx", info.getPidx());
		values.put("category", info.getCategory());
		values.put("cover", info.getCover());
		values.put("skinPath", info.skinPath);
		if (info.isGlossary() == true)
		{
			values.put("glossary", 1);
		}
		else
		{
			values.put("glossary", 0);
		}
		return db.insert("photobook", null, values);
	}

	/**
	 * The row is chosen by info.databaseId, and mainId is also taken from info;
	 * getPhotobookByMainId fills both.
	 */
	public long updatePhotobookProduct(SQLiteDatabase db, SelectPhotoBookInfo info)
	{
		ContentValues values = new ContentValues();
		values.put("mainId", info.mainId);
		values.put("size", info.getSize());
		values.put("price", info.getPrice());
		values.put("addPrice", info.getAddPrice());
		values.put("code", info.getCode());
		values.put("albumName", info.getAlbumName());
		values.put("albumId", info.getAlbumId());
		values.put("width", info.getWidth());
		values.put("height", info.getHeight());
		values.put("minPage", info.getMinPage());
		values.put("maxPage", info.getMaxPage());
		values.put("addPage", info.getAddPage());
		values.put("pIdx", info.getPidx());
		values.put("category", info.getCategory());
		values.put("cover", info.getCover());
		values.put("skinPath", info.skinPath);
		if (info.isGlossary() == true)
		{
			values.put("glossary", 1);
		}
		else
		{
			values.put("glossary", 0);
		}
		return db.update("photobook", values, "id=" + info.databaseId, null);
	}

	/**
	 * Inserts every page and then that page's images. Each image row takes the id returned by its
	 * page's insert as photobookPageId, so a page must be inserted before its images. The new ids
	 * are kept on the items, so a later udpatePhotobookPage finds these rows.
	 */
	public void insertPhotobookPage(SQLiteDatabase db, long photobookId, ArrayList<AlbumPageItem> pages)
	{
		for (int i = 0; i < pages.size(); i++)
		{
			AlbumPageItem page = pages.get(i);
			ContentValues values = new ContentValues();
			values.put("photobookId", photobookId);
			values.put("pageType", page.getPageType());
			values.put("type", page.getType());
			values.put("code", page.getCode());
			values.put("imgPath", page.getImgPath());
			values.put("imgBackPath", page.getImgBackPath());
			values.put("img", page.getImg());
			values.put("imgback", page.getImgBack());
			values.put("imgcnt", page.getImgCnt());
			values.put("pageImgMPath", page.getPageImgMPath());
			values.put("pageImgSPath", page.getPageImgSPath());

			long pageId = page.databaseId = db.insert("photobookpage", null, values);
			// Each image of the page becomes one photobookImage row pointing at the page id just
			// returned.
			for (int j = 0; j < page.getPageImageList().size(); j++)
			{
				AlbumImageItem image = (AlbumImageItem) page.getPageImageList().get(j);
				// A fresh ContentValues keeps the page's columns out of the image insert.
				values = new ContentValues();
				values.put("photobookPageId", pageId);
				values.put("localThumbId", image.m_lLocalThumbId);
				values.put("externalId", image.m_strExternalId);
				values.put("pageIndex", image.m_nPageIndex);
				values.put("localPath", image.m_strLocalPath);
				values.put("originLocalPath", image.m_strFullPath);
				values.put("pageType", image.pageType);
				values.put("pageNum", image.pageNum);
				values.put("posType", image.posType);
				if (image.haveImage == true)
				{
					values.put("haveImage", 1);
				}
				else
				{
					values.put("haveImage", 0);
				}
				if (image.haveEdge == true)
				{
					values.put("haveEdge", 1);
				}
				else
				{
					values.put("haveEdge", 0);
				}
				values.put("imageNum", image.imageNum);
				values.put("x", image.x);
				values.put("y", image.y);
				values.put("w", image.w);
				values.put("h", image.h);
				values.put("trimX", image.getTrimX());
				values.put("trimY", image.getTrimY());
				values.put("trimWidth", image.getTrimWidth());
				values.put("trimHeight", image.getTrimHeight());
				if (image.isTrimming() == true)
				{
					values.put("isTrimming", 1);
				}
				else
				{
					values.put("isTrimming", 0);
				}
				values.put("rotation", image.getRotation());
				image.pageId = pageId;
				image.databaseId = db.insert("photobookImage", null, values);
			}
		}
	}

	/**
	 * Only updates rows; each page and image is matched by its databaseId, so it must first have
	 * been stored by insertPhotobookPage or loaded by getPhotobookPageAndImage.
	 */
	public void udpatePhotobookPage(SQLiteDatabase db, long photobookId, ArrayList<AlbumPageItem> pages)
	{
		for (int i = 0; i < pages.size(); i++)
		{
			AlbumPageItem page = pages.get(i);
			// A page row is rewritten only when isPageChange is true. Its images are still checked
			// one by one below, even when the page itself is unchanged.
			if (page.isPageChange == true)
			{
				ContentValues values = new ContentValues();
				values.put("photobookId", photobookId);
				values.put("pageType", page.getPageType());
				values.put("type", page.getType());
				values.put("code", page.getCode());
				values.put("imgPath", page.getImgPath());
				values.put("imgBackPath", page.getImgBackPath());
				values.put("img", page.getImg());
				values.put("imgback", page.getImgBack());
				values.put("imgcnt", page.getImgCnt());
				values.put("pageImgMPath", page.getPageImgMPath());
				values.put("pageImgSPath", page.getPageImgSPath());

				db.update("photobookpage", values, "id=" + page.databaseId, null);
			}

			for (int j = 0; j < page.getPageImageList().size(); j++)
			{
				AlbumImageItem image = (AlbumImageItem) page.getPageImageList().get(j);
				if (image.isChanged == true)
				{
					ContentValues values = new ContentValues();
					// The parent link comes from image.pageId, which insertPhotobookPage and
					// getPhotobookPageAndImage set.
					values.put("photobookPageId", image.pageId);
					values.put("localThumbId", image.m_lLocalThumbId);
					values.put("externalId", image.m_strExternalId);
					values.put("pageIndex", image.m_nPageIndex);
					values.put("localPath", image.m_strLocalPath);
					values.put("originLocalPath", image.m_strFullPath);
					values.put("pageType", image.pageType);
					values.put("pageNum", image.pageNum);
					values.put("posType", image.posType);
					if (image.haveImage == true)
					{
						values.put("haveImage", 1);
					}
					else
					{
						values.put("haveImage", 0);
					}
					if (image.haveEdge == true)
					{
						values.put("haveEdge", 1);
					}
					else
					{
						values.put("haveEdge", 0);
					}
					values.put("imageNum", image.imageNum);
					values.put("x", image.x);
					values.put("y", image.y);
					values.put("w", image.w);
					values.put("h", image.h);
					values.put("trimX", image.getTrimX());
					values.put("trimY", image.getTrimY());
					values.put("trimWidth", image.getTrimWidth());
					values.put("trimHeight", image.getTrimHeight());
					if (image.isTrimming() == true)
					{
						values.put("isTrimming", 1);
					}
					else
					{
						values.put("isTrimming", 0);
					}
					values.put("rotation", image.getRotation());
					// The isChanged and isPageChange flags are left as they are here.
					db.update("photobookImage", values, "id=" + image.databaseId, null);
				}
			}
		}
	}

	/**
	 * If several rows share this mainId, the last one read wins. If none match, the new object
	 * comes back without any field set by this method.
	 */
	public SelectPhotoBookInfo getPhotobookByMainId(SQLiteDatabase db, long mainId)
	{
		Cursor c = db.rawQuery("SELECT * FROM photobook WHERE mainId=" + mainId, null);
		SelectPhotoBookInfo selectPhotoBookInfo = new SelectPhotoBookInfo();
		while (c.moveToNext())
		{
			selectPhotoBookInfo.databaseId = c.getLong(0);
			// mainId is taken from the argument rather than from column 1, which holds the same
			// value for every matched row.
			selectPhotoBookInfo.mainId = mainId;
			selectPhotoBookInfo.size = c.getString(2);
			selectPhotoBookInfo.price = c.getInt(3);
			selectPhotoBookInfo.addPrice = c.getInt(4);
			selectPhotoBookInfo.code = c.getString(5);
			selectPhotoBookInfo.albumName = c.getString(6);
			selectPhotoBookInfo.albumId = c.getLong(7);
			selectPhotoBookInfo.width = c.getInt(8);
			selectPhotoBookInfo.height = c.getInt(9);
			selectPhotoBookInfo.minPage = c.getInt(10);
			selectPhotoBookInfo.maxPage = c.getInt(11);
			selectPhotoBookInfo.addPage = c.getInt(12);
			selectPhotoBookInfo.pIdx = c.getInt(13);
			int glossary = c.getInt(14);
			if (glossary == 1)
			{
				selectPhotoBookInfo.glossary = true;
			}
			else
			{
				selectPhotoBookInfo.glossary = false;
			}
			selectPhotoBookInfo.category = c.getInt(15);
			selectPhotoBookInfo.cover = c.getString(16);
			selectPhotoBookInfo.skinPath = c.getString(17);
		}
		c.close();
		return selectPhotoBookInfo;
	}

	public ArrayList<AlbumPageItem> getPhotobookPageAndImage(SQLiteDatabase db, long photobookId)
	{
		// The shared list is rebuilt from scratch, with one entry per image across all pages, in
		// the order the pages and then their images are read.
		AlbumContents.arrBunHalFiles.clear();
		ArrayList<AlbumPageItem> arrPageItems = new ArrayList<AlbumPageItem>();
		arrPageItems.clear();

		Cursor c = db.rawQuery("SELECT * FROM photobookpage WHERE photobookId=" + photobookId, null);
		while (c.moveToNext())
		{
			AlbumPageItem item = new AlbumPageItem();
			item.databaseId = c.getLong(0);
			item.bookId = c.getLong(1);
			item.pageType = c.getInt(2);
			item.type = c.getString(3);
			item.code = c.getString(4);
			item.imgPath = c.getString(5);
			item.imgBackPath = c.getString(6);
			item.img = c.getString(7);
			item.imgback = c.getString(8);
			item.imgcnt = c.getInt(9);
			item.pageImgMPath = c.getString(10);
			item.pageImgSPath = c.getString(11);
			item.arrPageImage = new ArrayList<AlbumImageItem>();

			// Runs one nested query per page, so each page's images are attached to the item built
			// just above.
			Cursor cImage = db.rawQuery("SELECT * FROM photobookImage WHERE photobookPageId=" + item.databaseId, null);
			while (cImage.moveToNext())
			{
				AlbumImageItem imageItem = new AlbumImageItem();
				imageItem.databaseId = cImage.getLong(0);
				imageItem.pageId = cImage.getLong(1);
				imageItem.m_lLocalThumbId = cImage.getLong(2);
				imageItem.m_strExternalId = cImage.getString(3);
				imageItem.m_nPageIndex = cImage.getInt(4);
				imageItem.m_strLocalPath = cImage.getString(5);
				imageItem.m_strFullPath= cImage.getString(6);
				imageItem.pageType = cImage.getInt(7);
				imageItem.pageNum = cImage.getInt(8);
				imageItem.posType = cImage.getInt(9);
				int haveImage = cImage.getInt(10);
				if (haveImage == 1)
				{
					imageItem.haveImage = true;
				}
				else
				{
					imageItem.haveImage = false;
				}
				int haveEdge = cImage.getInt(11);
				if (haveEdge == 1)
				{
					imageItem.haveEdge = true;
				}
				else
				{
					imageItem.haveEdge = false;
				}
				imageItem.imageNum = cImage.getInt(12);
				imageItem.x = cImage.getInt(13);
				imageItem.y = cImage.getInt(14);
				imageItem.w = cImage.getInt(15);
				imageItem.h = cImage.getInt(16);
				imageItem.trimX = cImage.getInt(17);
				imageItem.trimY = cImage.getInt(18);
				imageItem.trimWidth = cImage.getInt(19);
				imageItem.trimHeight = cImage.getInt(20);
				int isTrimming = cImage.getInt(21);
				if (isTrimming == 1)
				{
					imageItem.isTrimming = true;
				}
				else
				{
					imageItem.isTrimming = false;
				}
				imageItem.rotation = cImage.getInt(22);
				item.arrPageImage.add(imageItem);

				BookPageImageInfo info = new BookPageImageInfo();
				info.m_lLocalThumbId = imageItem.m_lLocalThumbId;
				info.m_strExternalId = imageItem.m_strExternalId;
				info.m_nPageIndex = imageItem.m_nPageIndex;
				info.m_strLocalPath = imageItem.m_strLocalPath;
				info.m_strFullPath = imageItem.m_strFullPath;
				info.pageType = imageItem.pageType;
				info.pageNum = imageItem.pageNum;
				info.posType = imageItem.posType;
				// Each shared entry gets haveImage true, whatever the stored flag says, and trim
				// and rotation values are not copied into it.
				info.haveImage = true;
				info.x = imageItem.x;
				info.y = imageItem.y;
				info.w = imageItem.w;
				info.h = imageItem.h;
				AlbumContents.arrBunHalFiles.add(info);

			}
			cImage.close();

			arrPageItems.add(item);
		}
		c.close();
		return arrPageItems;
	}

	/**
	 * Deletes bottom-up: first the images, found through the page ids, then the pages, then the
	 * photobook. Deleting the pages first would lose the ids needed to find their images. The
	 * pages are located through the photobook found by mainId, or through id when mainId is -1.
	 */
	public void deletePhotoBook(SQLiteDatabase db, long mainId, long id)
	{
		// The lookup runs even when mainId is -1, and in that case its databaseId is replaced by
		// id on the next line. For example, deletePhotoBook(db, -1, 7) works on photobook row 7.
		SelectPhotoBookInfo info = getPhotobookByMainId(db, mainId);
		if (mainId == -1)
		{
			info.databaseId = id;
		}
		// The page ids are read before the pages are deleted, because the image rows can only be
		// found through them.
		Cursor c = db.rawQuery("SELECT * FROM photobookpage WHERE photobookId=" + info.databaseId, null);
		while (c.moveToNext())
		{
			db.execSQL("DELETE FROM photobookImage WHERE photobookPageId=" + c.getLong(0) + ";");
		}
		c.close();
		db.execSQL("DELETE FROM photobookpage WHERE photobookId=" + info.databaseId + ";");

		// The photobook row goes last, chosen in the same way as above: by mainId, or by id when
		// mainId is -1.
		if (mainId != -1)
		{
			db.execSQL("DELETE FROM photobook WHERE mainId=" + mainId + ";");
		}
		else
		{
			db.execSQL("DELETE FROM photobook WHERE id=" + id + ";");
		}
	}
}
