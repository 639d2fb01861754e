/*
 * Device stand-in: the phone that runs SpaceCarom is Robolectric; this class does what Robolectric
 * does not: the GL thread, the touch screen, the accelerometer and the app's lifecycle. It creates
 * no game class itself: SpaceCarom creates and joins them. The tests use it too.
 *
 * Run by stubs/start (main below): commands one a line, from standard input or a file:
 *   tap X Y | drag X1 Y1 X2 Y2 | tilt X Y Z | wait SECONDS | pause | resume | restart
 *   dialog WORD | state | quit
 * After each command it prints what a player would see: the scene, score, high score (and in a
 * game the level, damage and mode), then each intent started and each dialog shown since.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.obrevex.spacecarom.GLView;
import com.obrevex.spacecarom.GameController;
import com.obrevex.spacecarom.SpaceCarom;
import com.obrevex.spacecarom.scenes.AbstractGameScene;
import com.obrevex.spacecarom.scenes.OnePlayerGameScene;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Device {
	static final long FRAME_MS = 16;

	public final int width, height, dpi;
	public final StringBuilder log = new StringBuilder();
	private PrintStream out = System.out;
	private ActivityController<SpaceCarom> controller;
	private ExecutorService glThread;
	private GLSurfaceView.Renderer renderer;
	private Sensor accelerometer;
	private float[] tilt = {0f, 0f, 9.81f};
	private boolean resumed;
	private long lastFrame;
	private int dialogsSeen;

	/** A landscape screen of width x height pixels at dpi dots per inch. */
	public Device(int width, int height, int dpi) {
		this.width = width;
		this.height = height;
		this.dpi = dpi;
	}

	/** The app's process starts: screen, accelerometer, then SpaceCarom through its lifecycle. */
	public Device start() {
		newProcess();
		ShadowBitmapFactory.setAllowInvalidImageData(false);	// a file that isn't there decodes to null, as on a phone
		RuntimeEnvironment.setQualifiers("w" + width * 160 / dpi + "dp-h" + height * 160 / dpi + "dp-land-" + dpi + "dpi");
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (accelerometer == null) {
			accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			shadowOf(sm).addSensor(accelerometer);
		}
		glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));
		controller = Robolectric.buildActivity(SpaceCarom.class).create().start().resume().visible();
		renderer = (GLSurfaceView.Renderer) field(GLView.class, "renderer", glView());
		resumed = true;
		surface();
		return this;
	}

	public SpaceCarom activity() { return controller.get(); }

	public GameController game() { return GameController.sharedGameController(); }

	GLView glView() { return (GLView) field(SpaceCarom.class, "glview", activity()); }

	/** A new GL surface: created, then sized to the screen. */
	private void surface() {
		onGlThread(() -> {
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, width, height);
		});
		lastFrame = System.currentTimeMillis();
	}

	private void onGlThread(Runnable job) {
		Future<?> done = glThread.submit(job);
		while (true) {
			try {
				done.get(5, TimeUnit.MILLISECONDS);
				break;
			} catch (java.util.concurrent.TimeoutException e) {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Exception e) {
				throw new RuntimeException(e.getCause());
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Time runs: a frame about every 16 ms, the main looper in between. */
	public void runFor(double seconds) {
		long end = System.currentTimeMillis() + Math.round(seconds * 1000);
		while (System.currentTimeMillis() < end) frame();
	}

	/** One frame, if the surface is there, after the sensor's reading. */
	void frame() {
		if (resumed) {
			sendTilt();
			onGlThread(() -> renderer.onDrawFrame(null));
		}
		long sleep = lastFrame + FRAME_MS - System.currentTimeMillis();
		if (sleep > 0) {
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		long now = System.currentTimeMillis();
		ShadowSystemClock.advanceBy(Duration.ofMillis(now - lastFrame));	// the looper's clock keeps pace
		lastFrame = now;
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sendTilt() {
		SensorManager sm = (SensorManager) activity().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(tilt.clone()).setTimestamp(System.nanoTime()).build());
	}

	/** Runs one command line; returns false on quit. */
	public boolean command(String line) {
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
		case "": case "#": return true;
		case "tap": touch(f(w[1]), f(w[2]), f(w[1]), f(w[2])); break;
		case "drag": touch(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
		case "tilt": tilt = new float[] {f(w[1]), f(w[2]), f(w[3])}; if (resumed) sendTilt(); break;
		case "wait": runFor(Double.parseDouble(w[1])); break;
		case "pause": pause(); break;
		case "resume": resume(); break;
		case "restart": restart(); break;
		case "dialog": pressDialogButton(w[1]); break;
		case "state": say(game().toString()); break;
		case "quit": return false;
		default: say("unknown command: " + line);
		}
		report();
		return true;
	}

	public void pause() {
		if (!resumed) return;
		resumed = false;
		controller.pause();
	}

	public void resume() {
		if (resumed) return;
		controller.resume();
		resumed = true;
		surface();
	}

	/** The app's process dies in the background and a new one starts, with the same app files. */
	public void restart() {
		pause();
		controller.stop().destroy();
		glThread.shutdownNow();
		start();
	}

	/** The app's static singletons reset, as in a new process (Robolectric keeps them from test to test). */
	static void newProcess() {
		for (String c : new String[] {"com.obrevex.spacecarom.GameController",
				"com.obrevex.library.graphics.rendering.TextureManager",
				"com.obrevex.library.graphics.labels.BitmapFontManager",
				"com.obrevex.library.graphics.accelopot.AcceloPot"}) {
			setStatic(c, "singleton", null);
		}
		setStatic("com.obrevex.spacecarom.Level", "levels", null);
		setStatic("com.obrevex.library.graphics.primitives.Quad", "currentTextureName", 0);
	}

	/** Down, moves, up, as MotionEvents dispatched to the GLView. */
	void touch(float x1, float y1, float x2, float y2) {
		GLView view = glView();
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		int steps = (x1 == x2 && y1 == y2) ? 0 : 10;
		for (int i = 1; i <= steps; ++i) {
			float t = (float) i / steps;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * FRAME_MS, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * t, y1 + (y2 - y1) * t, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + (steps + 1) * FRAME_MS, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	void pressDialogButton(String word) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
			Button button = dialog == null ? null : dialog.getButton(which);
			if (button != null && dialog.isShowing() && button.getText().toString().equalsIgnoreCase(word)) {
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		say("no dialog button " + word);
	}

	/** What a player sees now, then the intents and dialogs since the last report. */
	public String status() {
		AbstractGameScene scene = game().getCurrentScene();
		String s = (scene == null ? "none" : scene.getClass().getSimpleName());
		if (scene instanceof OnePlayerGameScene) {
			OnePlayerGameScene play = (OnePlayerGameScene) scene;
			s += " score " + play.getScore() + " high " + game().highScore + " level " + play.getLevelNumber()
					+ " damage " + ((com.obrevex.spacecarom.actors.SpaceShip) field(OnePlayerGameScene.class, "spaceShip", play)).getDamage()
					+ " mode " + play.getMode();
		} else {
			s += " score " + game().score + " high " + game().highScore;
		}
		return s;
	}

	void report() {
		say(status());
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			say("intent " + intent.getAction() + " " + intent.getDataString());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < shown.size(); ++dialogsSeen) {
			AlertDialog d = (AlertDialog) shown.get(dialogsSeen);
			List<String> words = new ArrayList<String>();
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
				if (d.getButton(which) != null) words.add(d.getButton(which).getText().toString());
			}
			say("dialog \"" + shadowOf(d).getTitle() + "\" \"" + shadowOf(d).getMessage() + "\" buttons " + words);
		}
	}

	void say(String line) {
		log.append(line).append('\n');
		out.println(line);
		out.flush();
	}

	/** Commands from a reader until quit or its end; frames run while none is waiting. */
	public void run(BufferedReader in) throws InterruptedException {
		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				for (String l; (l = in.readLine()) != null; ) lines.put(l);
			} catch (Exception e) {
				// the end of the input
			}
			lines.add("quit");
		}, "input");
		reader.setDaemon(true);
		reader.start();
		report();
		while (true) {
			String line = lines.poll();
			if (line == null) frame();
			else if (!command(line)) break;
		}
		pause();
		glThread.shutdownNow();
	}

	static float f(String s) { return Float.parseFloat(s); }

	static Object field(Class<?> c, String name, Object o) {
		try {
			Field fl = c.getDeclaredField(name);
			fl.setAccessible(true);
			return fl.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void setStatic(String c, String name, Object value) {
		try {
			Field fl = Class.forName(c).getDeclaredField(name);
			fl.setAccessible(true);
			fl.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Options: --screen WxH (landscape pixels, default 480x320), --dpi N (default 160), then a command file. */
	public static void main(String[] args) {
		System.setProperty("device.screen", "480x320");
		System.setProperty("device.dpi", "160");
		for (int i = 0; i < args.length; ++i) {
			if (args[i].equals("--screen")) System.setProperty("device.screen", args[++i]);
			else if (args[i].equals("--dpi")) System.setProperty("device.dpi", args[++i]);
			else System.setProperty("device.commands", args[i]);
		}
		Result result = new JUnitCore().run(Request.aClass(Session.class));
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The device's one session under Robolectric, started by main. */
	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void run() throws Exception {
			String[] size = System.getProperty("device.screen").split("x");
			String file = System.getProperty("device.commands");
			new Device(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Integer.parseInt(System.getProperty("device.dpi")))
					.start().run(new BufferedReader(file == null ? new InputStreamReader(System.in) : new FileReader(file)));
		}
	}
}
