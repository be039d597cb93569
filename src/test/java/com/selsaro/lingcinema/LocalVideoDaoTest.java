/*
 * Tests LocalVideoDao's scan, thumbnail cropping, thumbnail reports and online poster cache. Each
 * createThumb report is appended to reports as movieId:previous+current, so one string shows the
 * order and values of all calls. The scan test seeds records before scanning and reads them back
 * from GetMyVideoList. The poster test fetches from the update server's folder and then deletes
 * every cached poster.
 */
package com.selsaro.lingcinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.selsaro.lingdownload.model.LocalVideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoDaoTest extends PhoneRig {

	private final StringBuilder reports = new StringBuilder();
	/**
	 * No scan-finish listener is given; only thumbnail reports are collected.
	 */
	private final LocalVideoDao dao = new LocalVideoDao(app, null,
			(movieId, previous, current) -> reports.append(movieId + ":" + previous + "+" + current + " "));

	private File file(File dir, String name, int bytes) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), new byte[bytes]);
		return file;
	}

	@Test
	public void scanListsEachVideoOnceWithItsRecordsAndSkipsHiddenPlaces() throws Exception {
		File root = tmp.newFolder("videos");
		File film = file(new File(root, "a"), "film.mp4", 5);
		file(root, "LOUD.MKV", 5);
		file(new File(root, "a"), "notes.txt", 5);
		// The scan must skip a zero-byte video, notes.txt, a dotted folder, and the emulated and
		// tencent folders.
		file(new File(root, "a"), "empty.mp4", 0);
		file(new File(root, "b.c"), "hidden.mp4", 5);
		file(new File(root, "emulated"), "phone.mp4", 5);
		file(new File(root, "tencent"), "chat.mp4", 5);
		// Play record and type are stored by path before the scan and must appear on the listed
		// model.
		dao.setLocalVideoPlayRecord(film.getAbsolutePath(), 4200L);
		dao.SetMovieType(film.getAbsolutePath(), 3);
		dao.getLocalVideos(root.getPath());
		// Scanning twice must not list a video twice.
		dao.getLocalVideos(root.getPath());
		StringBuilder listed = new StringBuilder();
		for (LocalVideoModel video : dao.GetMyVideoList()) {
			listed.append(video.name + " " + video.playRecord + " " + video.type + ";");
		}
		String text = listed.toString();
		assertEquals(text, 2, dao.GetMyVideoList().size());
		// The upper-case .MKV still counts; it has no record, so it shows 0 and 0.
		assertEquals(true, text.contains("film.mp4 4200 3;") && text.contains("LOUD.MKV 0 0;"));
	}

	@Test
	public void thumbnailIsCenterCroppedToThePosterRatio() throws Exception {
		File dir = tmp.newFolder();
		dao.SetPosterSize(300, 200);
		// createVideoThumbnail takes an index into this list, so one model must exist.
		dao.mVideoInfoLists.add(new LocalVideoModel());
		// The 300x200 poster is 3:2. A 4:3 frame of 384x288 keeps its width and cuts its height to
		// 384 * 2 / 3 = 256.
		assertEquals("384x256", LingUtilTest.size(new File(dao.createVideoThumbnail(0,
				video(dir, "narrow.mp4", 384, 288).getPath(), "narrow", 1))));
		// A 16:9 frame of 480x270 keeps its height and cuts its width to 270 * 3 / 2 = 405.
		assertEquals("405x270", LingUtilTest.size(new File(dao.createVideoThumbnail(0,
				video(dir, "wide.mp4", 480, 270).getPath(), "wide", 2))));
	}

	@Test
	public void sortIdsAreReportedInOrderAndSkippedOnesAtOnce() throws Exception {
		File dir = tmp.newFolder();
		for (int i = 1; i <= 5; i++) {
			dao.mVideoInfoLists.add(new LocalVideoModel());
			// v2.mp4 is never written, so its call finds no video.
			if (i != 2) {
				video(dir, "v" + i + ".mp4", 64, 48);
			}
		}
		String[] sorts = { "1", "2", "4", "5", "5" };
		for (String sort : sorts) {
			dao.createVideoThumbnail(0, new File(dir, "v" + sort + ".mp4").getPath(), "v" + sort, Integer.parseInt(sort));
		}
		// There is one report per call, in call order; the repeated sort 5 reports 6+0.
		assertEquals("-1:1+1 -1:2+2 -1:4+1 -1:5+1 -1:6+0 ", reports.toString());
		// The thumbnail is stored in the app's cache under the given name plus .png.
		assertTrue(new File(app.getCacheDir(), "v4.png").length() > 0);
	}

	@Test
	public void onlinePosterIsDownloadedOnceReusedAndDeletedWithTheRest() throws Exception {
		File served = new File(startServer(), "poster7.png");
		Files.write(served.toPath(), "poster one".getBytes());
		String url = "https://updates.example/play/apk/poster7.png";
		File cached = new File(app.getCacheDir(), "movie7.png");

		// The first save downloads the poster into the cache and records its path for the url.
		dao.saveOnLineVideoPoster(app, "300", "movie7", 0, url);
		assertEquals(cached.getPath(), dao.getOnLinePosterPath(url));
		Files.write(served.toPath(), "poster two".getBytes());
		dao.saveOnLineVideoPoster(app, "300", "movie7", 0, url);
		// With a cached copy in place, the changed server file is not fetched.
		assertEquals("poster one", new String(Files.readAllBytes(cached.toPath())));
		Files.write(cached.toPath(), new byte[0]);
		// An empty cached file counts as missing, so this save downloads again.
		dao.saveOnLineVideoPoster(app, "300", "movie7", 0, url);
		assertEquals("poster two", new String(Files.readAllBytes(cached.toPath())));
		dao.saveOnLineVideoPoster(app, "300", "movie8", 0, droppingUrl("poster8.png"));
		// A broken download leaves no file behind.
		assertFalse(new File(app.getCacheDir(), "movie8.png").exists());

		File old = file(new File(Environment.getExternalStorageDirectory(), "selsaro/lingcinema/cache"), "old.png", 5);
		// Deletion removes the files in the external cache folder and the app-cache poster, and
		// clears the url's poster key.
		dao.deleteOnLineVideoPoster();
		assertEquals("", dao.getOnLinePosterPath(url));
		assertFalse(old.exists());
		assertFalse(cached.exists());
		assertNull(dao.sp.getAll().get(url + "poster"));
	}
}
