/*
 * Stands in for the phone: starts the app from its launcher activity under Robolectric, as
 * Android would, and prints what the front screen and any open dialog show.
 * It gives the device a gyroscope, OpenGL ES 3.0, mounted external storage, a bluetooth adapter
 * (off), the brand and model "Acme Phone 5", the manifest's permissions and a frame for each video
 * under /storage/; starts the update server's stand-in and points the app's HTTPS at it.
 * Arguments, in turn after the start:
 *   an R.id name     taps that view on the front dialog, or else on the front screen
 *   back             presses the back key
 *   wait=S           lets S more seconds pass
 *   connect=NAME     a bluetooth device named NAME connects (disconnect=NAME: it disconnects)
 *   mount=DIR        a USB stick holding the folder DIR is mounted: DIR appears as
 *                    /storage/<its name> (eject=DIR: it is ejected and goes again)
 * and, before the start: no-gyroscope, gles1 (OpenGL ES 1.1), bluetooth-on, stall (the headset's
 * sensor makes no progress).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsaro.lingcinema.CircleView;
import com.selsaro.lingcinema.GuideActivity;
import com.selsaro.lingdownload.util.Constants;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	public static void main(String[] args) {
		System.setProperty("phone.args", String.join("\n", args));
		Result result = JUnitCore.runClasses(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

	@Test
	public void run() throws Exception {
		List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("phone.args", "").split("\n")));
		steps.remove("");
		giveDevice(mApp, !steps.remove("no-gyroscope"), steps.remove("gles1") ? 0x10001 : 0x30000);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(steps.remove("bluetooth-on"));
		ShadowLingSensor.setStalled(steps.remove("stall"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Phone 5");
		shadowOf(mApp).grantPermissions(mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		UpdateServer server = new UpdateServer(new File("stubs/server/updates.tsv"));
		server.start();
		giveFrames(new File("/storage/"));

		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(mApp, GuideActivity.class));
		pass(3000);
		show();
		for (String step : steps) {
			if (mStack.isEmpty()) {
				break;
			}
			System.out.println("> " + step);
			String value = step.substring(step.indexOf('=') + 1);
			if (step.startsWith("wait=")) {
				pass((long) (Double.parseDouble(value) * 1000));
			} else if (step.startsWith("connect=") || step.startsWith("disconnect=")) {
				BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
				shadowOf(device).setName(value);
				mApp.sendBroadcast(new Intent(step.startsWith("connect=") ? BluetoothDevice.ACTION_ACL_CONNECTED
						: BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			} else if (step.startsWith("mount=") || step.startsWith("eject=")) {
				Path stick = Paths.get("/storage", new File(value).getName());
				if (step.startsWith("mount=")) {
					Files.createDirectories(stick.getParent());
					Files.createSymbolicLink(stick, Paths.get(value).toAbsolutePath());
					giveFrames(stick.toFile());
				} else {
					Files.deleteIfExists(stick);
				}
				// Robolectric registers the manifest's receivers by their actions alone, so the
				// broadcast goes without the stick's file: uri.
				mApp.sendBroadcast(new Intent(step.startsWith("mount=") ? Intent.ACTION_MEDIA_MOUNTED
						: Intent.ACTION_MEDIA_EJECT));
			} else if (step.equals("back") && frontDialog() != null) {
				frontDialog().onBackPressed();
			} else if (step.equals("back")) {
				front().get().onBackPressed();
			} else {
				tap(step);
			}
			pass(2000);
			show();
		}
		server.stop();
	}

	/** The device gets a gyroscope, if asked, and this OpenGL ES version. */
	public static void giveDevice(Application app, boolean gyroscope, int glEsVersion) {
		if (gyroscope) {
			shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		}
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = glEsVersion;
		shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
	}

	/** Each video file under dir gets a 480x270 frame. */
	private static void giveFrames(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			if (files[i].isDirectory() && !name.equals("emulated")) {
				giveFrames(files[i]);
			}
			for (String type : Constants.mVideoTypeLists) {
				if (name.endsWith(type)) {
					giveFrame(files[i].getAbsolutePath(), 480, 270);
				}
			}
		}
	}

	/** The video at path gets a plain frame of the given size at the middle of its 60 seconds. */
	public static void giveFrame(String path, int width, int height) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(40, 90, 160));
		ShadowMediaMetadataRetriever.addFrame(path, 30_000_000L, frame);
	}

	private void launch(Intent intent) {
		if (!mStack.isEmpty()) {
			front().pause().stop();
		}
		mStack.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> front() {
		return mStack.get(mStack.size() - 1);
	}

	/** Lets ms pass on the main thread and the app's own threads, starting and ending activities as asked. */
	private void pass(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !mStack.isEmpty();) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			for (Intent intent; (intent = shadowOf(mApp).getNextStartedActivity()) != null;) {
				if (intent.getComponent() != null && mApp.getPackageName().equals(intent.getComponent().getPackageName())) {
					launch(intent);
				} else {
					System.out.println("started " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType());
				}
			}
			for (int i = mStack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> controller = mStack.get(i);
				if (controller.get().isFinishing()) {
					boolean wasFront = controller == front();
					if (wasFront) {
						controller.pause();
					}
					controller.stop().destroy();
					mStack.remove(i);
					if (wasFront && !mStack.isEmpty()) {
						front().restart().resume();
					}
				}
			}
		}
		if (mStack.isEmpty()) {
			System.out.println("The app has closed.");
		}
	}

	/** The open dialog of the front screen, if any. */
	private Dialog frontDialog() {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Object context = dialog.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (dialog.isShowing() && context == front().get()) {
				found = dialog;
			}
		}
		return found;
	}

	private void tap(String idName) {
		int id = mApp.getResources().getIdentifier(idName, "id", mApp.getPackageName());
		Dialog dialog = frontDialog();
		View view = id == 0 ? null : (dialog != null ? dialog.findViewById(id) : front().get().findViewById(id));
		if (view == null) {
			System.out.println("No view " + idName + " to tap here.");
		} else {
			view.performClick();
		}
	}

	private void show() {
		if (mStack.isEmpty()) {
			return;
		}
		System.out.println("== " + front().get().getClass().getSimpleName());
		print(front().get().getWindow().getDecorView(), "  ");
		Dialog dialog = frontDialog();
		if (dialog != null) {
			System.out.println("   -- dialog --");
			print(dialog.getWindow().getDecorView(), "   | ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? "[" + mApp.getResources().getResourceEntryName(view.getId()) + "] " : "";
		if (view instanceof TextView) {
			System.out.println(indent + id + ((TextView) view).getText());
		} else if (view instanceof CircleView) {
			System.out.println(indent + id + "ring " + ReflectionHelpers.getField(view, "mProgress") + "%");
		} else if (view instanceof ProgressBar) {
			System.out.println(indent + id + "progress " + ((ProgressBar) view).getProgress() + "%");
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + id + list.getAdapter().getItem(i));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
