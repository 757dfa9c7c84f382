package app.reader;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts ZakatMidlet in MicroEmulator without a window and drives its screens as a user would
public abstract class MidletTestBase {

	protected static MIDlet midlet;

	protected static Display display;

	private static Thread eventThread;

	protected interface Steps {
		void run() throws Exception;
	}

	// The record store lives on disk, as in MicroEmulator's window, in a home of this run's own
	protected static MainScreen start() throws Exception {
		if (!System.getProperty("user.home").contains("zakat-home")) {
			System.setProperty("user.home", Files.createTempDirectory("zakat-home").toString());
		}
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "app.reader.ZakatMidlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		return await(MainScreen.class);
	}

	// Waits until the display shows a screen of the type
	protected static <T> T await(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 250 && !type.isInstance(display.getCurrent()); i++) {
			Thread.sleep(20);
		}
		assertTrue("showing " + display.getCurrent() + ", not a " + type.getSimpleName(),
				type.isInstance(display.getCurrent()));
		return type.cast(display.getCurrent());
	}

	// Runs the steps on the emulator's event thread, between its own paints and keys, and waits for them
	protected static void serially(Steps steps) throws Exception {
		if (Thread.currentThread() == eventThread) {
			steps.run();
			return;
		}
		Exception[] failure = new Exception[1];
		CountDownLatch done = new CountDownLatch(1);
		display.callSerially(() -> {
			eventThread = Thread.currentThread();
			try {
				steps.run();
			} catch (Exception e) {
				failure[0] = e;
			}
			// after the screens that the steps set current
			display.callSerially(done::countDown);
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	protected static void keys(int... codes) throws Exception {
		Method keyPressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
		keyPressed.setAccessible(true);
		for (int code : codes) {
			serially(() -> keyPressed.invoke(display.getCurrent(), code));
		}
	}

	// Presses the soft key of the current screen's command with the label
	protected static void command(String label) throws Exception {
		Displayable current = display.getCurrent();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(current)) {
			if (((Command) command).getLabel().equals(label)) {
				((CommandListener) listener.invoke(current)).commandAction((Command) command, current);
				return;
			}
		}
		fail("no command " + label + " on " + current);
	}

	// Paints the canvas into an image of its size and returns its pixels
	protected static int[] paint(Canvas canvas) throws Exception {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		serially(() -> paint.invoke(canvas, image.getGraphics()));
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	protected static int count(int[] pixels, int width, int left, int top, int right, int bottom, int rgb) {
		int found = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if ((pixels[y * width + x] & 0xFFFFFF) == rgb) {
					found++;
				}
			}
		}
		return found;
	}

	protected static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
