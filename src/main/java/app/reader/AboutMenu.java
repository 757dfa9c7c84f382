package app.reader;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

// About Menu
public class AboutMenu extends Canvas implements CommandListener {

	private MainScreen mainScreen;

	private Form form = null;

	private String[] menuItems = { "About Us", "Legal Rights", "Earn $$",
	        "More Softwares", "Promotion", "Support", "Suggestions/Bugs" };

	/**
	 * This is the 1-based index into menuItems, matching the cases in openSelectedItem.
	 */
	private int selected = 1;

	private int scrollY = 0; // Y position of the selection bar

	private int firstItemY = 0; // Y pos of the first item

	int maxScrollY = 0; // Max value of scrollY

	String pendingText = null;

	// Dimensions of the canvas
	int screenHeight = 0, screenWidth = 0;

	String sectionTitle = "About Section";

	int titleWidth = 0;

	// MENU COMMANDS
	private final Command viewCommand = new Command("View", Command.SCREEN, 1);

	private final Command backCommand = new Command("Back", Command.BACK, 2);

	private final Command backFromFormCommand = new Command("Back",
	        Command.BACK, 1);

	// End Menu Commands

	int lineHeight = 0;

	public AboutMenu(MainScreen m) {
		mainScreen = m;
		this.screenHeight = mainScreen.getHeight();
		this.screenWidth = mainScreen.getWidth();
		lineHeight = AppResources.font.getHeight();
		// Set scrollY and max scrollY for paging
		firstItemY = AppResources.font.getHeight() + 1;
		// The bar sits half a line below the first item's top, less 4 pixels. With a 16-pixel
		// font, firstItemY is 17 and scrollY starts at 17 + 8 - 4 = 21.
		scrollY = firstItemY + (lineHeight >> 1) - 4;
		// This is the bar position of the last item. With 7 items and a 16-pixel line it is 21 +
		// 16 * 6 = 117, and it also bounds taps and the indexAt scan.
		maxScrollY = firstItemY + (lineHeight >> 1) - 4 + lineHeight
		        * (menuItems.length - 1);

		// Check title width
		titleWidth = AppResources.font.stringWidth(sectionTitle);

		// Set and add the menu items
		this.addCommand(viewCommand);
		this.addCommand(backCommand);

		// Set listeners
		this.setCommandListener(this);
	}

	protected void paint(Graphics g) {
		// Draw the screen background
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Draw the selection bar
		g.setColor(0xcccccc);
		g.fillRect(0, scrollY, screenWidth, lineHeight);

		// Set drawing color: black text
		g.setColor(0x000000);
		drawMenuItems(g);

		// Draw the title
		g.setColor(0x009910);
		g.setFont(AppResources.font);
		g.drawString(sectionTitle, (screenWidth - titleWidth) >> 1, 0, 0);
	} // paint

	// --------------------------------------------------------------------------
	public void commandAction(Command cmd, Displayable d) {
		// Back
		if (cmd == backCommand) {
			mainScreen.display.setCurrent(mainScreen);
		}

		// View Details
		else if (cmd == viewCommand) {
			openSelectedItem();
		}

		else if (cmd == backFromFormCommand) {
			mainScreen.display.setCurrent(this);
		}

	} // commandAction

	// --------------------------------------------------------------------------
	// Draw the items in the menu
	private void drawMenuItems(Graphics g) {
		int drawY = firstItemY;
		for (int i = 0; i < menuItems.length; i++) {
			g.drawString((i + 1) + ". " + menuItems[i], 5, drawY, 0);
			drawY += lineHeight;
		}
	}

	// --------------------------------------------------------------------------

	// userpress
	public final void keyPressed(int keyCode) {
		// Get game action value
		int gameAction = getGameAction(keyCode);

		// Raw key codes are checked first, so 5, line feed, carriage return, pound and star open the
		// item even where getGameAction maps them to something else.
		switch (keyCode) {
		case Canvas.KEY_NUM5:
		case 10: // '\n'
		case 13: // '\r'
		case 35: // '#'
		case 42: // '*'
			openSelectedItem();
			return;
		}

		switch (gameAction) {
		case Canvas.UP:
			// Both the bar position and the index are checked, so the bar never moves above the
			// first item and stays in step with selected.
			if (scrollY - lineHeight >= firstItemY + (lineHeight >> 1) - 4) {

				if (selected - 1 >= 1) {
					scrollY -= lineHeight;
					selected--;
					repaint();
				}
			}
			break;

		case Canvas.DOWN:
			// selected is 1-based, so it may reach menuItems.length but not exceed it.
			if (selected + 1 <= menuItems.length) {
				scrollY += lineHeight;
				selected++;
				repaint();
			}
			break;

		case Canvas.FIRE:
			openSelectedItem();
			break;
		}
	}

	// --------------------------------------------------------------------------
	public final void keyRepeated(int keyCode) {
		// Get game action value
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
		case Canvas.UP:
		case Canvas.DOWN:
			// Only UP and DOWN repeat, so holding a key scrolls but never reopens a form.
			keyPressed(keyCode);
			break;
		}
	}

	// --------------------------------------------------------------------------
	// Y position of the selection bar for the given item (1-based).
	// No boundary verification; assumes all items have lineHeight
	private int itemY(int item) {
		// This uses the same offset as the constructor, so itemY(1) equals the initial scrollY and
		// itemY(menuItems.length) equals maxScrollY.
		return (firstItemY + (lineHeight >> 1) - 4) + lineHeight * (item - 1);
	}

	// --------------------------------------------------------------------------
	// Maps a tapped Y position to a 1-based item index (the first row is the title)
	private int indexAt(int x, int y) {
		int currentY = 0;
		int index = 1;
		// This walks down in line-height bands from the top of the canvas. The title occupies the
		// first band, so a tap at y = 20 with a 16-pixel line falls in the second band, index 2.
		while (currentY <= maxScrollY) {
			if ((y < currentY) || (y > currentY + lineHeight)) {
				currentY += lineHeight;
				index++;
			} else
				break;
		}
		// One is taken off because band 1 is the title. A tap on the title gives 0, which matches
		// no case in openSelectedItem, so nothing opens.
		return index - 1;
	}

	// --------------------------------------------------------------------------
	public void pointerPressed(int x, int y) {
		// Taps on the title row or below the last item's band are ignored so selected stays
		// within 1 to the item count.
		if (y >= firstItemY && y < firstItemY + lineHeight * menuItems.length) {
			selected = indexAt(x, y);
			// The bar is recomputed from the index rather than the tap position, so it always
			// snaps to a row.
			scrollY = itemY(selected);
			repaint();
		}
	}

	private final void openSelectedItem() {
		// Cases must stay in the same order as menuItems, because the index is the only link
		// between them.
		switch (selected) {
		case 1: // About

			Image logo = null;

			try {
				// If the image fails to load, logo stays null and the ImageItem shows only its
				// label.
				logo = Image.createImage("/images/fileicon.png");
			} catch (IOException ioex) {
				// Show the form without the logo
			}

			form = new Form("About Zakat Calculator");
			ImageItem logoImage = new ImageItem("\u00a9 www.sample.example", logo,
			        ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER
			                | ImageItem.LAYOUT_NEWLINE_BEFORE, "");
			String appDetails = new String(
			        "Zakat Calculator v"
			                + AppResources.version
			                + "\nCalculate your Zakat with this convenient tool. Please read terms and conditions for more details.\nAll rights reserved. Property of www.sample.example\nThis copy expires on: "
			                + AppResources.expiryDate);
			TextField email = new TextField("Email:",
			        "support@sample.example", 22, TextField.EMAILADDR
			                | TextField.UNEDITABLE);
			TextField url = new TextField("URL:", "www.sample.example", 27,
			        TextField.URL | TextField.UNEDITABLE);

			form.append(logoImage);
			form.append(appDetails);
			form.append(email);
			form.append(url);

			// Each form routes its Back to this canvas, and commandAction then returns here rather
			// than to the main screen.
			form.addCommand(backFromFormCommand);
			form.setCommandListener(this);

			mainScreen.display.setCurrent(form);
			break;

		case 2: // Legal Rights
			form = new Form("Legal Rights");
			String warning =
			        "Sample Technologies reserve ALL rights to this software.\n\nBy using this software you agree to abide by the End User Lisense Agreement (EULA).\n\nFor more information please write to: support@sample.example";
			form.append(warning);

			form.addCommand(backFromFormCommand);
			form.setCommandListener(this);

			mainScreen.display.setCurrent(form);
			break;

		case 3: // Earn $$
			form = new Form("Earn $$");
			appDetails =
			        "Become an Affiliate!\n-------\nIf you are interested in earning some quick $$ and wouldn't mind promoting our products on your website, write to us at support@sample.example with details about your website/company and the average volume of visitors you receive per week and we'll provide you with more details. Your request will be considered and you'll receive a response shortly thereafter.\n";
			form.append(appDetails);

			form.addCommand(backFromFormCommand);
			form.setCommandListener(this);

			mainScreen.display.setCurrent(form);
			break;

		case 4: // More Softwares
			form = new Form("More Softwares");
			appDetails =
			        "We've got heaps of softwares and services such as Quran for Mobiles, Prayer Times for Mobiles etc. To find out more about these softwares, goto:";
			url = new TextField("URL:", "www.sample.example", 30,
			        TextField.URL | TextField.UNEDITABLE);
			form.append(appDetails);
			form.append(url);

			form.addCommand(backFromFormCommand);
			form.setCommandListener(this);

			mainScreen.display.setCurrent(form);
			break;

		case 5: // Promotion
			form = new Form("Promote sample.example");
			appDetails =
			        "Promote Al-MORAFIQ and other great products available at www.sample.example by telling your friends and family about them.";
			form.append(appDetails);

			form.addCommand(backFromFormCommand);
			form.setCommandListener(this);

			mainScreen.display.setCurrent(form);
			break;

		case 6: // Support
			form = new Form("Support sample.example");
			appDetails =
			        "Please make sincere dua for the teams at sample.example and remember us in your prayers. You can help us by buying the Professional version of this software.";
			form.append(appDetails);

			form.addCommand(backFromFormCommand);
			form.setCommandListener(this);

			mainScreen.display.setCurrent(form);
			break;

		case 7: // Suggesions
			form = new Form("Suggestions");
			appDetails =
			        "If you have any suggestions or would like to report a bug, please send an email to support@sample.example";
			form.append(appDetails);

			form.addCommand(backFromFormCommand);
			form.setCommandListener(this);

			mainScreen.display.setCurrent(form);
			break;
		}
	}

}
