package app.reader;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

// The guide's index on screens other than the emulator's 176x176: two columns, and titles too wide
// for a row
public class IndexLayoutTest extends MidletTestBase {

	private static final int UP = -1, DOWN = -2, FIRE = -5;

	private static ReaderMidlet reader;

	@BeforeClass
	public static void openGuide() throws Exception {
		start();
		keys(UP, UP, UP, DOWN, FIRE);
		reader = await(ReaderMidlet.class);
	}

	// Resizes the screen, as MicroEmulator's window does, and lays the index out again
	private void indexOn(int width, int height) throws Exception {
		serially(() -> {
			((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayPaintable(new Rectangle(0, 0, width, height));
			Method sizeChanged = Displayable.class.getDeclaredMethod("sizeChanged", Display.class);
			sizeChanged.setAccessible(true);
			sizeChanged.invoke(reader, display);
			reader.initialized = false;
			reader.showIndex();
			paint(reader);
		});
	}

	// Presses DOWN on the index, whichever screen a chapter loading meanwhile shows
	private void down(int times) throws Exception {
		serially(() -> {
			for (int i = 0; i < times; i++) {
				reader.keyPressed(DOWN);
				paint(reader);
			}
		});
	}

	@Test
	public void twoColumnsOfTenRowsReachTheLastTitle() throws Exception {
		indexOn(360, 140);
		assertEquals(2, field(reader, "columns"));
		assertEquals(10, field(reader, "rowsPerPage"));
		// the left column holds the odd titles; the 21st is alone on the second page
		down(10);
		assertEquals(21, ReaderMidlet.selected);
		assertEquals(2, field(reader, "indexPage"));
		down(1);
		assertEquals(1, ReaderMidlet.selected);
	}

	@Test
	public void titlesWiderThanARowPageAsTheyAreDrawn() throws Exception {
		indexOn(128, 128);
		assertEquals(9, field(reader, "rowsPerPage"));
		assertEquals(3, field(reader, "pageGroupCount"));
		down(20);
		assertEquals(21, ReaderMidlet.selected);
		down(1);
		assertEquals(1, ReaderMidlet.selected);
		assertEquals(1, field(reader, "indexPage"));
		// a tap on the third row opens the third title
		int listTop = (Integer) field(reader, "listTop");
		serially(() -> reader.pointerPressed(40, listTop + 2 * reader.lineHeight + reader.lineHeight / 2));
		assertEquals(3, ReaderMidlet.selected);
	}
}
