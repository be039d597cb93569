/*
 * Runs MainActivity end to end. Videos written under a test folder in /storage/ are scanned and
 * listed with thumbnails cropped to the phone's stored screen ratio. USB mount or eject broadcasts
 * trigger rescans that add or drop rows. row and hasThumb read the adapter's rows, where a thumb
 * of "" means it is not made yet. removeVideos deletes what the tests wrote.
 */
package com.selsaro.lingcinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PhoneRig {

	/** The scan reads /storage/ itself, so the videos go there, in a folder of this test's own. */
	private final File storage = new File("/storage/lingcinematest" + System.nanoTime());

	@After
	public void removeVideos() throws Exception {
		// Files come before their folders and the test folder comes last, because File.delete
		// removes only empty folders.
		for (File file : new File[] { new File(storage, "usbstick/trip.avi"), new File(storage, "usbstick/party.mp4"), new File(storage, "usbstick"),
				new File(storage, "films/concert.mkv"), new File(storage, "films"), new File(storage, "holiday.mp4"), storage }) {
			file.delete();
		}
	}

	/** The row of the named video, or null. */
	private static Map<?, ?> row(MainActivity main, String name) {
		ListView list = main.findViewById(R.id.mVideoLists);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			if (name.equals(row.get("name"))) {
				return row;
			}
		}
		return null;
	}

	private static boolean hasThumb(MainActivity main, String name) {
		return row(main, name) != null && !"".equals(row(main, name).get("thumb"));
	}

	@Test
	public void enterListsStorageVideosWithThumbnailsCroppedToThePhonesRatio() throws Exception {
		video(storage, "holiday.mp4", 480, 270);
		video(new File(storage, "films"), "concert.mkv", 320, 240);
		// The server's size for Acme Phone 5 is 1080x1920, a 9:16 ratio.
		startServer("phone\tAcme\tPhone 5\t1080\t1920");
		saveCalibration();
		GuideActivity guide = startGuide(true, 0x30000);
		// MainActivity reads the stored size in onCreate, so the answer must be saved before enter
		// is clicked.
		passUntil(() -> new LocalVideoDao(app).getPhoneHeightWidth("height").equals("1920"));
		guide.findViewById(R.id.enter_btn).performClick();
		assertTrue(guide.isFinishing());
		Intent enter = shadowOf(guide).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, enter).setup().get();
		passUntil(() -> hasThumb(main, "holiday.mp4") && hasThumb(main, "concert.mkv"));
		File thumb = new File((String) row(main, "holiday.mp4").get("thumb"));
		assertEquals(new File(main.getCacheDir(), "holiday.mp4.png"), thumb);
		// The 480x270 frame keeps its height: 270 * 9 / 16 = 151.875, cut to 151.
		assertEquals("151x270", LingUtilTest.size(thumb));
		// The 320x240 frame likewise keeps its height: 240 * 9 / 16 = 135.
		assertEquals("135x240", LingUtilTest.size(new File((String) row(main, "concert.mkv").get("thumb"))));
	}

	@Test
	public void usbStickMountedOrEjectedRescans() throws Exception {
		video(storage, "holiday.mp4", 480, 270);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		passUntil(() -> hasThumb(main, "holiday.mp4"));
		// Written after the first scan, so only a rescan can list it.
		video(new File(storage, "usbstick"), "trip.avi", 320, 240);
		// Robolectric registers the manifest's receivers by their actions alone.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		passUntil(() -> hasThumb(main, "trip.avi"));
		// Deleted before the eject, so the rescan no longer finds it.
		new File(storage, "usbstick/trip.avi").delete();
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT));
		passUntil(() -> row(main, "trip.avi") == null);
		assertTrue(hasThumb(main, "holiday.mp4"));
		// A rescan whose videos are all new still reports each thumbnail.
		new File(storage, "holiday.mp4").delete();
		video(new File(storage, "usbstick"), "party.mp4", 320, 240);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		passUntil(() -> hasThumb(main, "party.mp4"));
	}
}
