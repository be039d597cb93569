/*
 * Checks GuideActivity, the start screen, against a stubbed device and a local update server. It
 * covers the screen's labels and Bluetooth tip, and opening calibration only while none is saved.
 * It covers the dialog that stops phones lacking a gyroscope or OpenGL ES 2. It also follows the
 * update flow from offer through download to install. The server answers from tab-separated lines,
 * both for releases and for phone screen sizes. Most tests call saveCalibration so that the
 * calibration screen is not the next started activity. Dialogs are found with
 * ShadowDialog.getLatestDialog after passUntil has let background work finish.
 */
package com.selsaro.lingcinema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest extends PhoneRig {

	/**
	 * A release line holds type, package, version code 2, version name 1.1, apk file name and
	 * description. Code 2 is above the code-1 line that a later test treats as the installed
	 * release.
	 */
	private static final String NEWER = "release\tcom.selsaro.lingcinema\t2\t1.1\tlingcinema-1.1.apk\tFaster scans.";

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void guideShowsVersionTipButtonsAndOpensCalibrationOnlyWhileNoneIsSaved() {
		// 0x30000 is OpenGL ES 3.0 in reqGlEsVersion's encoding, with the major version in the
		// upper 16 bits.
		GuideActivity guide = startGuide(true, 0x30000);
		assertEquals("V1.0", text(guide, R.id.current_version_tv));
		assertEquals(guide.getString(R.string.guide_bluetooth_unconnected), text(guide, R.id.bluetooth_connect));
		assertEquals("Enter", text(guide, R.id.enter_btn));
		assertEquals("Calibrate Handbook About", text(guide, R.id.calibrate_tv) + " "
				+ text(guide, R.id.guide_tv) + " " + text(guide, R.id.about_tv));
		// No calibration is saved yet, so the guide starts CalibrationActivity on its own.
		assertEquals(CalibrationActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		saveCalibration();
		// Once calibration1 is saved, a new guide starts nothing.
		assertNull(shadowOf(startGuide(true, 0x30000)).getNextStartedActivity());
	}

	@Test
	public void deviceCheckStopsPhonesWithoutGyroscopeOrOpenGlEs2() throws Exception {
		startServer(NEWER);
		for (boolean gyroscope : new boolean[] { false, true }) {
			// 0x10001 is OpenGL ES 1.1, below the 2.0 that the check needs. The loop tries it
			// first without a gyroscope, then with one.
			GuideActivity guide = startGuide(gyroscope, 0x10001);
			passUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionLowDialog);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Without a gyroscope the dialog says attention2. With one, only the old OpenGL
			// remains and it says attention4.
			assertEquals(guide.getString(gyroscope ? R.string.attention4 : R.string.attention2), text(dialog, R.id.attention));
			assertEquals(guide.getString(R.string.quit), text(dialog, R.id.quit));
			dialog.findViewById(R.id.quit).performClick();
			assertTrue(guide.isFinishing());
			assertFalse(dialog.isShowing());
			// Cleared so that the next round's poll cannot match this round's dialog.
			ShadowDialog.reset();
		}
		// A third guide whose enter button is clicked at once must show no dialog within 1.5 s.
		startGuide(true, 0x10001).findViewById(R.id.enter_btn).performClick();
		pass(1500);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
		File dir = startServer(NEWER);
		// The server serves files beside its data file, so this becomes the release's apk.
		Files.write(new File(dir, "lingcinema-1.1.apk").toPath(), "apk 1.1".getBytes());
		// Saved so that the next started activity can only be the install request.
		saveCalibration();
		GuideActivity guide = startGuide(true, 0x30000);
		passUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(guide.getString(R.string.found_new_version), text(dialog, R.id.name));
		assertEquals("1.1", text(dialog, R.id.versionName));
		assertEquals("Faster scans.", text(dialog, R.id.desc));
		assertEquals(guide.getString(R.string.cannel) + "/" + guide.getString(R.string.immediately_update),
				text(dialog, R.id.cannel) + "/" + text(dialog, R.id.sure));

		dialog.findViewById(R.id.sure).performClick();
		// Confirming replaces the offer with a progress dialog.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.update_progress) != null);
		// Polled until the download ends and the install intent is started.
		passUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
		Intent install = shadowOf(guide).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "lingcinema.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The apk is saved to external storage as lingcinema.apk and opened by file URI with the
		// package-archive type. Its bytes must match the served file.
		assertEquals("file://" + apk, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals("apk 1.1".getBytes(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void brokenDownloadIsNotInstalled() throws Exception {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Any activity can host the update manager; the url breaks off after 5000 bytes, and the
		// version name is 1.1.
		new UpdateWorldCinemaManager(about, 2).update(droppingUrl("lingcinema.apk"), "", "", "", "1.1", "", null);
		passUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The wait ends when the progress dialog closes; the extra 200 ms lets a late install
		// request show up.
		passUntil(() -> !progress.isShowing());
		pass(200);
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void updateDialogOnlyForNewerReleasesAndEmptyUrlCannotInstall() throws Exception {
		saveCalibration();
		// Code 1 is not newer than what is installed, so no offer appears within 1.5 s.
		startServer("release\tcom.selsaro.lingcinema\t1\t1.0\t-\tThis one.");
		startGuide(true, 0x30000);
		pass(1500);
		assertNull(ShadowDialog.getLatestDialog());
		// Stopped so that the next startServer can take its place.
		server.stop();

		// The '-' apk field gives a release with no download address. Confirming it must show
		// install_invalid and start nothing.
		startServer("release\tcom.selsaro.lingcinema\t3\t1.2\t-\tNo apk.");
		GuideActivity guide = startGuide(true, 0x30000);
		passUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertEquals(guide.getString(R.string.install_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void serverErrorOrAbsenceShowsNoDialog() throws Exception {
		File dir = startServer(NEWER);
		// Without its data file the server cannot answer; afterwards the server is stopped
		// entirely.
		new File(dir, "updates.tsv").delete();
		saveCalibration();
		startGuide(true, 0x30000);
		server.stop();
		startGuide(true, 0x30000);
		pass(1500);
		assertNull(ShadowDialog.getLatestDialog());
		// Width still reads "0", so neither failure stored a phone size.
		assertEquals("0", new LocalVideoDao(app).getPhoneHeightWidth("width"));
	}

	@Test
	public void phoneSizeFromServerIsStored() throws Exception {
		// Only the second line matches the rig's Acme Phone 5, so its 1080x1920 is stored and
		// Phone 4's line is ignored.
		startServer("phone\tAcme\tPhone 4\t720\t1280", "phone\tAcme\tPhone 5\t1080\t1920");
		saveCalibration();
		startGuide(true, 0x30000);
		LocalVideoDao dao = new LocalVideoDao(app);
		// Height leaves "0" once the answer is stored.
		passUntil(() -> !dao.getPhoneHeightWidth("height").equals("0"));
		assertEquals("1080x1920", dao.getPhoneHeightWidth("width") + "x" + dao.getPhoneHeightWidth("height"));
	}

	@Test
	public void bluetoothTipFollowsAdapterAndController() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
		GuideActivity guide = controller.get();
		String connected = guide.getString(R.string.guide_bluetooth_connected);
		String unconnected = guide.getString(R.string.guide_bluetooth_unconnected);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		// Each step gives a device name, the broadcast, and the tip expected after it. SelsaRo and
		// LeVR count as controllers, while a disconnecting Headphones leaves the tip at connected.
		String[][] steps = { { "SelsaRo", BluetoothDevice.ACTION_ACL_CONNECTED, connected },
				{ "SelsaRo", BluetoothDevice.ACTION_ACL_DISCONNECTED, unconnected },
				{ "LeVR", BluetoothDevice.ACTION_ACL_CONNECTED, connected },
				{ "Headphones", BluetoothDevice.ACTION_ACL_DISCONNECTED, connected } };
		for (String[] step : steps) {
			shadowOf(device).setName(step[0]);
			app.sendBroadcast(new Intent(step[1]).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			// Idling the main looper delivers the broadcast to the guide's receiver.
			shadowOf(guide.getMainLooper()).idle();
			assertEquals(step[0] + " " + step[1], step[2], text(guide, R.id.bluetooth_connect));
		}
		shadowOf(adapter).setEnabled(false);
		// With the adapter off, pausing and resuming resets the tip to unconnected.
		controller.pause().resume();
		assertEquals(unconnected, text(guide, R.id.bluetooth_connect));
	}

	@Test
	public void handbookAndAboutOpenTheirScreens() {
		saveCalibration();
		GuideActivity guide = startGuide(true, 0x30000);
		guide.findViewById(R.id.guide_tv).performClick();
		Intent handbook = shadowOf(guide).getNextStartedActivity();
		assertEquals(HandbookActivity.class.getName(), handbook.getComponent().getClassName());
		assertTrue(texts(Robolectric.buildActivity(HandbookActivity.class, handbook).setup().get())
				.contains(guide.getString(R.string.attention_07)));
		guide.findViewById(R.id.about_tv).performClick();
		Intent about = shadowOf(guide).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertTrue(texts(Robolectric.buildActivity(AboutActivity.class, about).setup().get())
				.contains(guide.getString(R.string.about_content)));
	}

	/**
	 * Joins the text of each child of the layout's root group, one per line; every child is cast
	 * to TextView.
	 */
	private static String texts(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) content.getChildAt(0)).getChildCount(); i++) {
			texts.append(((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(i)).getText()).append('\n');
		}
		return texts.toString();
	}
}
