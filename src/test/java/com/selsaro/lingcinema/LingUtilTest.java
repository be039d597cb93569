/*
 * Exercises LingUtil's file and device helpers on Robolectric's external storage. It covers
 * building the cache folder path level by level, naming downloaded files after their url, and
 * listing a folder's files. It also covers reading an app's version, checking the OpenGL ES level,
 * and cropping a video frame to a 4:5 thumbnail. size, shared with other tests, reads a PNG's
 * dimensions.
 */
package com.selsaro.lingcinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import com.selsaro.lingdownload.model.FileModel;
import com.selsaro.lingdownload.util.LingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LingUtilTest extends PhoneRig {

	@Test
	public void rootFileBuildsEachLevelAndReplacesAPlainFile() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		// A plain file sits where the first folder should go, so getRootFile must put a folder in
		// its place.
		Files.write(new File(ext, "selsaro").toPath(), new byte[] { 1 });
		File root = LingUtil.getRootFile(LingUtil.getOnLineVideoPosterPath());
		assertEquals(new File(ext, "selsaro/lingcinema/cache"), root);
		assertTrue(root.isDirectory());
		// An empty list of levels gives null.
		assertNull(LingUtil.getRootFile(new ArrayList<FileModel>()));
	}

	@Test
	public void fileIsNamedByUrlAndTypeAndReusedAsItIs() throws Exception {
		// The name is the url's last segment, abc, with the type as its extension.
		File file = LingUtil.getFile(LingUtil.getShortVideo(), "http://updates.example/v/abc", "mp4");
		assertEquals(new File(Environment.getExternalStorageDirectory(), "selsaro/lingcinema/trailers/video/abc.mp4"), file);
		Files.write(file.toPath(), "kept".getBytes());
		assertEquals("kept", new String(Files.readAllBytes(
				LingUtil.getFile(LingUtil.getShortVideo(), "abc", "mp4").toPath())));
	}

	@Test
	public void pathAllFileListsFilesOnlyAndMissingPathGivesNull() throws Exception {
		File dir = tmp.newFolder();
		// The folder is left out even with a dot in its name; only clip.mp4 is listed, with its
		// extension cut from the name.
		new File(dir, "sub.dir").mkdir();
		Files.write(new File(dir, "clip.mp4").toPath(), new byte[] { 1 });
		List<FileModel> files = LingUtil.getPathAllFile(dir.getPath());
		assertEquals(1, files.size());
		assertEquals("clip " + new File(dir, "clip.mp4"), files.get(0).name + " " + files.get(0).path);
		assertNull(LingUtil.getPathAllFile(new File(dir, "missing").getPath()));
	}

	@Test
	public void appVersionOfAMissingPackageIsZero() {
		assertEquals("0", LingUtil.getAppVersion(app, "com.selsaro.missing"));
	}

	@Test
	public void openGlEs2AndUpPassTheCheck() {
		// Each case pairs a reqGlEsVersion with the expected result: 3.0 and 2.0 give 1, and
		// 0x1ffff, just under 2.0, gives 3.
		int[][] cases = { { 0x30000, 1 }, { 0x20000, 1 }, { 0x1ffff, 3 } };
		for (int[] c : cases) {
			ConfigurationInfo gl = new ConfigurationInfo();
			gl.reqGlEsVersion = c[0];
			shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
			assertEquals(Integer.toHexString(c[0]), c[1], LingUtil.getOpenGlVersion(app));
		}
	}

	@Test
	public void videoThumbnailIsCroppedToFourByFive() throws Exception {
		File dir = tmp.newFolder();
		String thumb = LingUtil.createVideoThumbnail(video(dir, "tall.mp4", 200, 300).getPath(),
				new File(dir, "tall.png").getPath());
		// The 200x300 frame keeps its full width and gets a 4:5 height: 200 * 5 / 4 = 250.
		assertEquals("200x250", size(new File(thumb)));
		// A missing video yields no thumbnail and returns null.
		assertNull(LingUtil.createVideoThumbnail(new File(dir, "none.mp4").getPath(), new File(dir, "none.png").getPath()));
	}

	static String size(File png) throws Exception {
		java.awt.image.BufferedImage image = ImageIO.read(png);
		return image.getWidth() + "x" + image.getHeight();
	}
}
