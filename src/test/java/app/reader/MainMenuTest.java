/*
 * Exercises the main menu through the emulator: the selection bar's pixels, each entry opening its
 * screen with Back returning, a tap choosing an entry, and the about menu's forms in order. The
 * menu instance is shared across tests, so the @Before shows it again and presses UP four times to
 * reset the selection.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest extends MidletTestBase {

	private static final int UP = -1, DOWN = -2, FIRE = -5;

	private static MainScreen menu;

	@BeforeClass
	public static void startMidlet() throws Exception {
		menu = start();
	}

	// every test starts on the main menu with the first entry selected
	@Before
	public void toMainMenu() throws Exception {
		display.setCurrent(menu);
		await(MainScreen.class);
		keys(UP, UP, UP, UP);
	}

	@Test
	public void startShowsTheMainMenu() throws Exception {
		int[] pixels = paint(menu);
		// the selection bar lies on the first entry, below the title
		int line = AppResources.font.getHeight();
		// Entry 1's bar covers rows line + 1 up to 2 * line + 1, and entry 2's band must hold no
		// grey.
		assertTrue(count(pixels, menu.getWidth(), 0, line + 1, menu.getWidth(), 2 * line + 1, 0xcccccc) > 0);
		assertEquals(0, count(pixels, menu.getWidth(), 0, 2 * line + 2, menu.getWidth(), 3 * line, 0xcccccc));
	}

	@Test
	public void eachEntryOpensItsScreenAndBackReturns() throws Exception {
		keys(FIRE);
		await(ZakatCalc.class);
		command("Back");
		await(MainScreen.class);

		// KEY_NUM5 and 10 are the codes MainScreen opens an item with besides FIRE.
		keys(DOWN, Canvas.KEY_NUM5);
		await(ReaderMidlet.class);
		command("Back");
		await(MainScreen.class);

		keys(DOWN, 10);
		await(AboutMenu.class);
		command("Back");
		await(MainScreen.class);
	}

	@Test
	public void tapSelectsTheEntryUnderIt() throws Exception {
		int line = AppResources.font.getHeight();
		// firstItemY + 2 * line + 2 lies inside the third row, About.
		menu.pointerPressed(10, line + 1 + 2 * line + 2);
		keys(FIRE);
		await(AboutMenu.class);
	}

	@Test
	public void aboutEntriesOpenTheirFormsAndBackReturns() throws Exception {
		keys(DOWN, DOWN, FIRE);
		await(AboutMenu.class);
		String[] titles = { "About Zakat Calculator", "Legal Rights", "Earn $$", "More Softwares",
				"Promote sample.example", "Support sample.example", "Suggestions" };
		for (int i = 0; i < titles.length; i++) {
			// 13 opens the focused about entry; the DOWN after each Back moves to the next one.
			keys(13);
			Form form = await(Form.class);
			assertEquals(titles[i], form.getTitle());
			if (i == 0) {
				// Only the first form is checked for its image and the version text.
				assertNotNull(((ImageItem) form.get(0)).getImage());
				assertTrue(((StringItem) form.get(1)).getText().contains("v" + AppResources.version));
			}
			command("Back");
			await(AboutMenu.class);
			keys(DOWN);
		}
		command("Back");
		await(MainScreen.class);
	}
}
