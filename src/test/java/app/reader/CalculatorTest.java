/*
 * Drives the calculator through the emulator as a user would. Before each test the menu is walked
 * to its first entry and opened, the focus reset to the nisab and the screen painted so items get
 * positions. Characters are sent as key codes, and fields and the result items' private value are
 * read through reflection. The last four tests call a NumberField directly for entry limits,
 * deletion, grouping and its blink timer.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ui.NumberField;
import ui.TextItem;

public class CalculatorTest extends MidletTestBase {

	/**
	 * Raw key codes handed to the current screen's keyPressed.
	 */
	private static final int UP = -1, DOWN = -2, CLEAR = -8;

	private ZakatCalc calc;

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	@Before
	public void openCalculator() throws Exception {
		// Three UPs reach the first entry from any of the four, then -5 opens it.
		keys(UP, UP, UP, -5);
		calc = await(ZakatCalc.class);
		// The calculator outlives each test, so the focus is put back on the nisab.
		calc.setIndex(0);
		paint(calc);
	}

	private void type(String text) throws Exception {
		for (int i = 0; i < text.length(); i++) {
			keys(text.charAt(i));
		}
	}

	private NumberField field(int index) throws Exception {
		return ((NumberField[]) field(calc, "fields"))[index];
	}

	private String shown(String item) throws Exception {
		return (String) field((TextItem) field(calc, item), "value");
	}

	@Test
	public void entryUpdatesTotalAndZakatDue() throws Exception {
		command("Clear");
		keys(DOWN);
		type("12500");
		assertEquals("12500", field(1).getText());
		assertEquals("12500", shown("total"));
		// After Clear the nisab is 0, so the due is 12500 / 40 = 312.5.
		assertEquals("312.5", shown("due"));
		type("*5");
		assertEquals("12500.5", shown("total"));
		// The two deletions remove the decimal digit and the point.
		keys('#', CLEAR);
		assertEquals("12500", field(1).getText());
		// Four DOWNs go from Cash past Gold & Silver, Shares and Trade goods to Debts.
		keys(DOWN, DOWN, DOWN, DOWN);
		type("500");
		// 12500 - 500 = 12000, and 12000 / 40 = 300 is due.
		assertEquals("12000", shown("total"));
		assertEquals("300", shown("due"));
		keys(UP, UP, UP, UP, UP);
		// A nisab of 12001 exceeds the net 12000, so nothing is due.
		type("12001");
		assertEquals("0", shown("due"));
	}

	@Test
	public void arrowsMoveTheFocusAndTheViewFollows() throws Exception {
		command("Clear");
		keys(DOWN, DOWN);
		assertEquals(2, calc.getIndex());
		type("7");
		assertEquals("7", field(2).getText());
		// past the debts the focus reaches the results and the fields scroll up under the title
		keys(DOWN, DOWN, DOWN, DOWN, DOWN);
		// From field 2, five DOWNs reach 3, 4, 5, skip the separator at 6, then 7 and 8, the zakat
		// due.
		assertEquals(8, calc.getIndex());
		paint(calc);
		assertTrue(field(0).getY() < calc.getViewTop());
		// The next DOWN skips the ticker and wraps to the nisab, scrolling the view back to the
		// top.
		keys(DOWN);
		assertEquals(0, calc.getIndex());
		paint(calc);
		assertEquals(calc.getViewTop(), field(0).getY());
	}

	@Test
	public void nisabComesBackAfterARestart() throws Exception {
		type("###85*5");
		// start() launches a new MIDlet in the same home, so the nisab returns from the record
		// store the calculator wrote on each nisab change.
		start();
		keys(-5);
		calc = await(ZakatCalc.class);
		assertEquals("85.5", field(0).getText());
		// the restored value already has its decimal point
		type("*2");
		assertEquals("85.52", field(0).getText());
	}

	@Test
	public void clearEmptiesTheFieldsAndBackReturns() throws Exception {
		keys(DOWN);
		type("40");
		command("Clear");
		for (NumberField field : (NumberField[]) field(calc, "fields")) {
			assertEquals("0", field.getText());
		}
		assertEquals("0", shown("total"));
		command("Back");
		await(MainScreen.class);
	}

	@Test
	public void numberFieldTakesDigitsOnePointAndFiveDecimals() throws Exception {
		NumberField field = new NumberField(1);
		field.setListener(calc);
		field.handleKey('0', 0);
		assertEquals("0", field.getText());
		// Thirteen digits typed, ten kept.
		type(field, "1234567890123");
		assertEquals("1234567890", field.getText());
		field.setText("0");
		// The second '*' is ignored and decimals stop at five.
		type(field, "12*3*456789");
		assertEquals("12.34567", field.getText());
		// DOWN returns true so the screen moves the focus, and the text is unchanged.
		assertTrue(field.handleKey(DOWN, 6));
		assertEquals("12.34567", field.getText());
	}

	@Test
	public void numberFieldDeletesAndGroups() throws Exception {
		NumberField field = new NumberField(1);
		field.setListener(calc);
		type(field, "1234567*8");
		field.handleKey('#', 0);
		field.handleKey(CLEAR, 0);
		assertEquals("1234567", field.getText());
		type(field, "*9");
		assertEquals("1234567.9", field.getText());
		Method format = NumberField.class.getDeclaredMethod("formatNumber", String.class);
		format.setAccessible(true);
		assertEquals("1,234,567.9", format.invoke(field, field.getText()));
		assertEquals("123", format.invoke(field, "123"));
		assertEquals("1,000", format.invoke(field, "1000"));
		field.setText("7");
		field.handleKey('#', 0);
		assertEquals("0", field.getText());
		// A digit returns false, so the screen does not move the focus.
		assertFalse(field.handleKey('5', 0));
	}

	@Test
	public void aFieldWithoutLabelOrListenerPaintsAndKeepsBlinking() throws Exception {
		NumberField field = new NumberField();
		field.setText("42");
		field.paint(Image.createImage(60, 20).getGraphics(), 0, 0);
		// the blink timer ticks at once and then every 500 ms
		Thread.sleep(750);
		Object blink = field(field, "blinkState");
		Thread.sleep(500);
		assertNotEquals(blink, field(field, "blinkState"));
		field.stop();
	}

	/**
	 * Sends characters straight to handleKey with game action 0, bypassing the emulator.
	 */
	private static void type(NumberField field, String text) {
		for (int i = 0; i < text.length(); i++) {
			field.handleKey(text.charAt(i), 0);
		}
	}
}
