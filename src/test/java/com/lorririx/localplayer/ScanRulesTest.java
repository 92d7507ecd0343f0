/*
 * Checks which files the media scan admits to the library and how folder counts change, by writing
 * files to emulated storage, running TestSupport.scan() and reading results back through MediaDao.
 * found() and folders() turn query results into sorted strings, so assertions do not depend on
 * query order. Changes to files or settings show up only after the next scan().
 */
package com.lorririx.localplayer;

import android.media.MediaMetadataRetriever;

import com.lorririx.smart.common.util.FileUtils;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.FolderListItem;
import com.lorririx.smart.playsdk.settings.PlaySettings;
import com.lorririx.smart.scan.db.MediaDao;
import com.lorririx.smart.scan.db.ScanSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

import static com.lorririx.localplayer.TestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {
	MediaDao dao;

	@Before
	public void setUp() {
		mountStorage();
		dao = MediaDao.getInstance(app());
	}

	/**
	 * Appends ":duration" only when the stored duration is positive, so a file without metadata
	 * appears as its bare name; long.mp4 with 40000 renders as "long.mp4:40000".
	 */
	private String found() {
		TreeSet<String> names = new TreeSet<String>();
		for (FileListItem i : dao.queryItems(false, null)) {
			names.add(i.getName() + (i.getDuration() > 0 ? ":" + i.getDuration() : ""));
		}
		return names.toString();
	}

	/**
	 * Writes a 10-byte file; a non-null ms is registered as that path's duration metadata, which
	 * the scan then reads.
	 */
	private File video(String path, String ms) throws Exception {
		File f = file(path, 10);
		if (ms != null) {
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
		}
		return f;
	}

	@Test
	public void extensionsFoldersAndVanishedFiles() throws Exception {
		File a = video("Movies/a.mp4", null);
		video("Movies/b.MKV", null);
		video("Movies/c.txt", null);
		video("Movies/d", null);
		video("Music/e.mp3", null);
		video(".hidden/f.mp4", null);
		video("Android/data/g.mp4", null);
		video("baofeng/.download/x/h.mp4", null);
		new File(FileUtils.getPrivateFolder(app()), "p.mp4").createNewFile();
		// Extension matching ignores case (b.MKV), while c.txt, the extensionless d, e.mp3, the
		// hidden folder, Android/data and the private folder stay out; baofeng/.download is
		// scanned despite its leading dot.
		scan();
		assertEquals("[a.mp4, b.MKV, h.mp4]", found());
		PlaySettings.getInstance(app()).setScanAndroid(true);
		dao.insertExtension(" .XYZ", "v");
		video("i.xyz", null);
		a.delete();
		// The rescan adds g.mp4 now that Android scanning is on, and i.xyz because " .XYZ" was
		// accepted as its extension; it drops a.mp4 because that file is gone.
		scan();
		assertEquals("[b.MKV, g.mp4, h.mp4, i.xyz]", found());
	}

	@Test
	public void filterTime() throws Exception {
		video("m/long.mp4", "40000");
		video("m/short.mp4", "10000");
		video("m/unknown.mp4", null);
		scan();
		assertEquals("[long.mp4:40000, short.mp4:10000, unknown.mp4]", found());
		ScanSettings.getInstance(app()).setVideoFilterTime(30000);
		scan();
		// A 30000 filter drops both the 10000 file and the file with no duration.
		assertEquals("[long.mp4:40000]", found());
	}

	@Test
	public void folderCounts() throws Exception {
		video("Movies/a.mp4", null);
		File b = video("Movies/b.mp4", null);
		video("DCIM/c.mp4", null);
		video("baofeng/.download/x/d.mp4", null);
		video("baofeng/.download/y/e.mp4", null);
		scan();
		// Each entry reads "name files/new"; every freshly scanned file counts as new, and the
		// files in x and y are both counted under .download.
		assertEquals("[.download 2/2, DCIM 1/1, Movies 2/2]", folders());
		FileListItem item = dao.queryByFolder(b.getParent(), false, null).get(1);
		dao.savePlayRecord(item, 1000);
		// A play record clears the new mark of that one item.
		assertEquals(1, dao.getNewFileCount(b.getParent()));
		item.setPrivateMode(true);
		dao.updatePrivateMode(item, app());
		dao.clearKeyDir(b.getParentFile().getParentFile().getPath() + "/DCIM");
		// Private mode takes the item out of Movies' counts, and clearKeyDir zeroes DCIM's new
		// count while keeping its file count.
		assertEquals("[.download 2/2, DCIM 1/0, Movies 1/1]", folders());
	}

	private String folders() {
		TreeSet<String> s = new TreeSet<String>();
		List<FolderListItem> list = dao.queryFolders(false, MediaDao.FOLDERS_BY_RECENT);
		for (FolderListItem f : list) {
			s.add(f.getFolderItem().getName() + " " + f.getFileCount() + "/" + f.getNewCount());
		}
		return s.toString();
	}
}
