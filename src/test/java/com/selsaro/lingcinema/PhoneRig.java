package com.selsaro.lingcinema;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.Phone;
import stubs.ShadowLingSensor;
import stubs.UpdateServer;

/** The phone's part for the tests: device, update server, frames, and time passing. */
public abstract class PhoneRig {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected final Application app = RuntimeEnvironment.getApplication();
	protected UpdateServer server;
	private HttpServer dropping;

	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Phone 5");
		ShadowLingSensor.reset();
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		if (dropping != null) {
			dropping.stop(0);
		}
	}

	/** The address of a file whose download breaks off after its first 5000 bytes. */
	protected String droppingUrl(String name) throws IOException {
		dropping = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		dropping.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[5000]);
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
		dropping.start();
		return "http://127.0.0.1:" + dropping.getAddress().getPort() + "/" + name;
	}

	/** Starts the update server with these data lines (tab-separated), apk files beside them. */
	protected File startServer(String... lines) throws Exception {
		File data = new File(tmp.newFolder(), "updates.tsv");
		Files.write(data.toPath(), Arrays.asList(lines));
		server = new UpdateServer(data);
		server.start();
		return data.getParentFile();
	}

	/** A calibration is saved, so the guide does not open the calibration screen. */
	protected void saveCalibration() {
		app.getSharedPreferences("calibrationValue", 0).edit().putFloat("calibration1", 0.5f).commit();
	}

	protected GuideActivity startGuide(boolean gyroscope, int glEsVersion) {
		Phone.giveDevice(app, gyroscope, glEsVersion);
		return Robolectric.buildActivity(GuideActivity.class).setup().get();
	}

	/** Lets time pass on the main looper and the app's threads until done, failing after 20 s. */
	protected static void passUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Lets ms pass on the main looper and the app's threads. */
	protected static void pass(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		passUntil(() -> System.currentTimeMillis() > end);
	}

	/** A video file with a frame of the given size at the middle of its 60 seconds. */
	protected static File video(File dir, String name, int width, int height) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		Phone.giveFrame(file.getAbsolutePath(), width, height);
		return file;
	}
}
