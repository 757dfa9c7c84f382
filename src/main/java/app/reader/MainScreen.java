/*
 * Draws the main menu and turns keys, taps and soft-key commands into a choice of screen. The
 * selected field is the shared state: arrows and taps move it, paint draws the grey bar on its
 * row, and openSelectedItem maps it to the calculator, the reader, the about menu or exit. The
 * constructor builds all three screens at once, handing the reader the calculator and this menu,
 * so switching screens only sets the current displayable.
 */
package app.reader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Main Menu: opens the calculator, the guide and the about section
public class MainScreen extends Canvas implements CommandListener {

	public Display display;

	private MIDlet midlet;

	private ZakatCalc calculator;

	private ReaderMidlet reader;

	private AboutMenu about;

	private String[] menuItems = { "Zakat Calculator", "Guide on Zakat", "About", "Exit" };

	// 1-based index into menuItems
	private int selected = 1;

	private int firstItemY = 0;

	private int lineHeight = 0;

	String title = "Zakat Calculator";

	private final Command selectCommand = new Command("Select", Command.SCREEN, 1);

	private final Command exitCommand = new Command("Exit", Command.EXIT, 2);

	public MainScreen(MIDlet midlet, Display display) {
		this.midlet = midlet;
		this.display = display;
		lineHeight = AppResources.font.getHeight();
		// Rows are one font height tall; the first item starts one pixel below the title row.
		firstItemY = lineHeight + 1;

		this.addCommand(selectCommand);
		this.addCommand(exitCommand);
		this.setCommandListener(this);

		calculator = new ZakatCalc(this);
		reader = new ReaderMidlet(display, calculator, this);
		about = new AboutMenu(this);
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Draw the selection bar
		g.setColor(0xcccccc);
		// The bar covers row selected - 1: with a 14 pixel font, item 3 spans y 43 to 56.
		g.fillRect(0, firstItemY + lineHeight * (selected - 1), getWidth(), lineHeight);

		g.setColor(0x000000);
		g.setFont(AppResources.font);
		for (int i = 0; i < menuItems.length; i++) {
			g.drawString((i + 1) + ". " + menuItems[i], 5, firstItemY + lineHeight * i, 0);
		}

		// Draw the title
		g.setColor(0x009910);
		g.drawString(title, (getWidth() - AppResources.font.stringWidth(title)) >> 1, 0, 0);
	}

	public void commandAction(Command cmd, Displayable d) {
		if (cmd == exitCommand) {
			exit();
		} else if (cmd == selectCommand) {
			openSelectedItem();
		}
	}

	public final void keyPressed(int keyCode) {
		// Key 5, line feed and carriage return open the item directly, before any game action is
		// looked up.
		switch (keyCode) {
		case Canvas.KEY_NUM5:
		case 10: // '\n'
		case 13: // '\r'
			openSelectedItem();
			return;
		}

		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			// UP and DOWN clamp the selection to 1..4 without wrapping.
			if (selected > 1) {
				selected--;
				repaint();
			}
			break;
		case Canvas.DOWN:
			if (selected < menuItems.length) {
				selected++;
				repaint();
			}
			break;
		case Canvas.FIRE:
			openSelectedItem();
			break;
		}
	}

	// A tap selects the item under it; the title row selects nothing
	public void pointerPressed(int x, int y) {
		if (y >= firstItemY && y < firstItemY + lineHeight * menuItems.length) {
			// With firstItemY 15 and lineHeight 14, a tap at y 45 gives 30 / 14 + 1 = 3, the About
			// entry.
			selected = (y - firstItemY) / lineHeight + 1;
			repaint();
		}
	}

	private void openSelectedItem() {
		switch (selected) {
		case 1:
			display.setCurrent(calculator);
			break;
		case 2:
			display.setCurrent(reader);
			break;
		case 3:
			display.setCurrent(about);
			break;
		case 4:
			exit();
			break;
		}
	}

	// Ends the MIDlet and the calculator's threads with it
	void exit() {
		calculator.stop();
		// Under MIDP, notifyDestroyed does not call destroyApp, so exit is not entered a second
		// time.
		midlet.notifyDestroyed();
	}
}
