package app.reader;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Starts the Zakat Calculator on its main menu
public class ZakatMidlet extends MIDlet {

	private MainScreen menu = null;

	protected void startApp() {
		// After pauseApp the display keeps what was current
		if (menu == null) {
			Display display = Display.getDisplay(this);
			menu = new MainScreen(this, display);
			display.setCurrent(menu);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (menu != null) {
			menu.exit();
		} else {
			notifyDestroyed();
		}
	}
}
