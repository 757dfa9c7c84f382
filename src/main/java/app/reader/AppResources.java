package app.reader;

import javax.microedition.lcdui.Font;

// Resources shared by the screens and the ui items
public final class AppResources {

	// The font the menus and the calculator's items draw and measure with
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// Calculator field labels: the nisab first, then the kinds of wealth, the debts deducted last
	public static final String[] labels = { "Nisab", "Cash", "Gold & Silver", "Shares", "Trade goods", "Debts" };

	public static final String version = "1.0";

	public static final String expiryDate = "none";
}
