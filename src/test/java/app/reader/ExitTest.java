/*
 * Checks that Exit ends the MIDlet and stops the calculator's background work: after exit, neither
 * the nisab field's blink state nor the ticker's x may change over 600 ms, longer than one 500 ms
 * blink.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ui.Item;
import ui.NumberField;
import ui.TickerItem;

public class ExitTest extends MidletTestBase {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		MainScreen menu = start();
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		command("Exit");
		assertNull(MIDletBridge.getMIDletContext(midlet));

		// the calculator's fields stop blinking and its ticker stops scrolling
		Object calculator = field(menu, "calculator");
		NumberField nisab = ((NumberField[]) field(calculator, "fields"))[0];
		Item[] items = (Item[]) field(calculator, "items");
		TickerItem ticker = (TickerItem) items[items.length - 1];
		// The short wait lets a tick already running at exit pass before the values are sampled.
		Thread.sleep(100);
		Object blink = field(nisab, "blinkState");
		int position = ticker.getX();
		Thread.sleep(600);
		assertEquals(blink, field(nisab, "blinkState"));
		assertEquals(position, ticker.getX());
	}
}
