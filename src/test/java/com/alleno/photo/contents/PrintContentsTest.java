/*
 * Tests the static print selection in PrintContents: which path each file uploads from, the sizes
 * refreshed from those paths, upload progress, and the selection counts per folder. Before each
 * test, setUp empties both static lists and creates the temp directory for processed images. The
 * first test points four files at one 3000-byte original and writes processed PNGs named after a
 * thumbnail id or an external id. The second test adds files under several folder ids and checks
 * the counts and the names taken from the path.
 */
package com.alleno.photo.contents;

import com.alleno.photo.ShopTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.contents.PrintContents.PrintDir;
import com.alleno.photo.contents.PrintContents.PrintFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;


import java.io.File;
import java.io.FileOutputStream;

/** The shared print selection: which file gets uploaded, its size, and the selection counted per folder. */
@RunWith(ShopTestRunner.class)
public class PrintContentsTest {

    @Before
    public void setUp() {
        // Both lists are static and shared across tests, so they are emptied first.
        PrintContents.lstPrintFiles.clear();
        PrintContents.printDirs.clear();
        new File(GlobalConst.PRINTTEMP_DIR).mkdirs();
    }

    /**
     * Writes zero bytes of the given length; only the file's size matters to these tests.
     */
    private static File write(String path, int bytes) throws Exception {
        File f = new File(path);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    /**
     * The thumbnail id, or the external id when the thumbnail id is 0, names the processed PNG
     * that is looked for in the temp directory.
     */
    private static PrintFile file(String path, long thumbId, String extId) {
        PrintFile f = new PrintFile();
        f.setImagePathInfo(path);
        f.m_lThumbnailId = thumbId;
        f.m_strExtId = extId;
        return f;
    }

    @Test
    public void uploadUsesTheProcessedImageWhenThereIsOneAndCountsItsSize() throws Exception {
        // The original is kept outside the temp directory, so it is never taken for a processed
        // image.
        String original = write(GlobalConst.PRINTTEMP_DIR + "/../orig.jpg", 3000).getPath();
        PrintFile local = file(original, 42, "");
        PrintFile external = file(original, 0, "ext7");
        PrintFile plain = file(original, 43, "");
        PrintFile skipped = file(original, 44, "");
        skipped.m_nPrintCount = 0;
        write(GlobalConst.PRINTTEMP_DIR + "/42.png", 2048);
        write(GlobalConst.PRINTTEMP_DIR + "/ext7.png", 1500);
        // skipped has a processed file, but its print count of 0 keeps the size refresh from
        // touching it.
        write(GlobalConst.PRINTTEMP_DIR + "/44.png", 10);
        PrintContents.lstPrintFiles.add(local);
        PrintContents.lstPrintFiles.add(external);
        PrintContents.lstPrintFiles.add(plain);
        PrintContents.lstPrintFiles.add(skipped);

        assertEquals(GlobalConst.PRINTTEMP_DIR + "/42.png", local.getRealPrintFilePath());
        assertEquals(GlobalConst.PRINTTEMP_DIR + "/ext7.png", external.getRealPrintFilePath());
        // File 43 has no PNG, so the original's path is used.
        assertEquals(original, plain.getRealPrintFilePath());

        PrintContents.refreshRealUploadFileSize();
        assertEquals(2048, local.m_lSize);
        // 2048 bytes format as "2KB".
        assertEquals("2KB", local.m_strFomartedSize);
        assertEquals(1500, external.m_lSize);
        assertEquals(3000, plain.m_lSize);
        assertEquals(0, skipped.m_lSize);
        assertNull(skipped.m_strFomartedSize);

        local.setUploadSize(512);
        // 512 of 2048 bytes is 25 percent.
        assertEquals(25, local.m_nUpPercent);
        local.setUploadSize(4096);
        // A reported 4096 bytes still shows the file's 2KB total on both sides.
        assertEquals("2KB / 2KB", local.getUploadByteString());
    }

    @Test
    public void selectionIsCountedPerFolderAndEachFileNamedFromItsPath() {
        PrintDir dcim = new PrintDir();
        dcim.m_nId = 1;
        // The count of 9 set beforehand is replaced, not added to, giving 2.
        dcim.m_nSelFileCnt = 9;
        PrintDir shots = new PrintDir();
        shots.m_nId = 2;
        PrintContents.printDirs.add(dcim);
        PrintContents.printDirs.add(shots);
        // Folder id 5 has no PrintDir, so its file is counted nowhere.
        for (int dir : new int[] {1, 1, 2, 5}) {
            PrintFile f = file("/sdcard/DCIM/a.jpg", 1, "");
            f.m_nDirId = dir;
            PrintContents.lstPrintFiles.add(f);
        }
        PrintContents.calSelectedFilesByAllDirs();
        assertEquals(2, dcim.m_nSelFileCnt);
        assertEquals(1, shots.m_nSelFileCnt);

        PrintFile f = PrintContents.lstPrintFiles.get(0);
        // The name is taken from the path's last segment and the folder from the segment before
        // it.
        assertEquals("a.jpg", f.m_strName);
        assertEquals("DCIM", f.m_strFolderName);
    }
}
