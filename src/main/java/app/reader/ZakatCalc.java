package app.reader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import lib.math.fixed.FixedPoint;
import ui.Item;
import ui.Listener;
import ui.Navigable;
import ui.NumberField;
import ui.SeparatorItem;
import ui.TextItem;
import ui.TickerItem;

// Zakat calculator: a NumberField for each of AppResources.labels, then the net wealth and the
// zakat due, recomputed after each change
public class ZakatCalc extends Canvas implements Listener, Navigable, CommandListener {

	private MainScreen menu;

	private Skin skin = new Skin();

	// fields[0] is the nisab, the last field the debts
	private NumberField[] fields;

	private TextItem total;

	private TextItem due;

	private Item[] items;

	// index into items of the focused item
	private int index = 0;

	private int spacing = Item.DEFAULT_SPACING;

	private int scrollY = 0;

	private int viewTop;

	private Graphics graphics = null;

	String title = "Zakat Calculator";

	private final Command clearCommand = new Command("Clear", Command.SCREEN, 1);

	private final Command backCommand = new Command("Back", Command.BACK, 2);

	public ZakatCalc(MainScreen menu) {
		this.menu = menu;
		viewTop = AppResources.font.getHeight() + 2;
		fields = new NumberField[AppResources.labels.length];
		items = new Item[fields.length + 4];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new NumberField(i);
			items[i] = fields[i];
		}
		total = new TextItem("Net wealth: ");
		due = new TextItem("Zakat due: ");
		items[fields.length] = new SeparatorItem();
		items[fields.length + 1] = total;
		items[fields.length + 2] = due;
		items[fields.length + 3] = new TickerItem("Digits enter an amount, * a decimal point, # deletes, arrows move");
		for (int i = 0; i < items.length; i++) {
			items[i].setListener(this);
		}
		setWidth(getWidth());

		Object[] nisab = RecordStorage.findRecord("nisab");
		if (nisab != null) {
			fields[0].setText((String) nisab[1]);
		}
		onChanged(0, null);

		addCommand(clearCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	protected void paint(Graphics g) {
		graphics = g;
		int width = getWidth();
		int height = getHeight();
		g.setColor(skin.background);
		g.fillRect(0, 0, width, height);

		// scroll so that the focused item and the one after it are in view
		int focusTop = viewTop + index * spacing;
		if (focusTop - scrollY < viewTop) {
			scrollY = focusTop - viewTop;
		}
		if (focusTop + 2 * spacing - scrollY > height) {
			scrollY = focusTop + 2 * spacing - height;
		}
		for (int i = 0; i < items.length; i++) {
			if (i != index) {
				items[i].paintNormal(null);
			}
			items[i].paint(g, 0, viewTop + i * spacing - scrollY);
			if (i == index) {
				items[i].paintSelected(g);
			}
		}

		g.setColor(skin.background);
		g.fillRect(0, 0, width, viewTop);
		g.setColor(skin.title);
		g.setFont(AppResources.font);
		g.drawString(title, (width - AppResources.font.stringWidth(title)) >> 1, 0, 0);
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (items[index].handleKey(keyCode, action)) {
			if (action == UP) {
				movePrevious();
			} else if (action == DOWN) {
				moveNext();
			}
		}
	}

	public void commandAction(Command cmd, Displayable d) {
		if (cmd == clearCommand) {
			clear();
		} else if (cmd == backCommand) {
			menu.display.setCurrent(menu);
		}
	}

	// The focus moves over the fields and the results; the separator and the ticker have a type
	// name and take no keys
	public void moveNext() {
		do {
			index = (index + 1) % items.length;
		} while (items[index].getTypeName() != null);
		repaint();
	}

	private void movePrevious() {
		do {
			index = (index + items.length - 1) % items.length;
		} while (items[index].getTypeName() != null);
		repaint();
	}

	public int getViewHeight() {
		return getHeight();
	}

	public int getViewTop() {
		return viewTop;
	}

	public void onUpdate() {
		repaint();
	}

	public void onEnter() {
		moveNext();
	}

	// Net wealth is the wealth less the debts; 2.5% of it is due when it reaches the nisab
	public void onChanged(long time, Item item) {
		long nisab = FixedPoint.parse(fields[0].getText());
		long net = 0;
		for (int i = 1; i < fields.length - 1; i++) {
			net += FixedPoint.parse(fields[i].getText());
		}
		net -= FixedPoint.parse(fields[fields.length - 1].getText());
		total.setValue(FixedPoint.toString(net));
		due.setValue(FixedPoint.toString(net >= nisab ? net / 40 : 0));
		if (item == fields[0]) {
			RecordStorage.saveValue("nisab", fields[0].getText());
		}
		repaint();
	}

	public Graphics getGraphics() {
		return graphics;
	}

	public void setIndex(int index) {
		this.index = index;
		repaint();
	}

	public int getIndex() {
		return index;
	}

	public int getX() {
		return 0;
	}

	public int getY() {
		return 0;
	}

	public void setWidth(int width) {
		for (int i = 0; i < items.length; i++) {
			// a TextItem draws its value right after its width
			if (!(items[i] instanceof TextItem)) {
				items[i].setWidth(width);
			}
		}
	}

	public void clear() {
		for (int i = 0; i < fields.length; i++) {
			fields[i].clear(graphics);
		}
	}

	// Ends the fields' blink timers and the ticker's thread when the MIDlet ends
	public void stop() {
		for (int i = 0; i < fields.length; i++) {
			fields[i].stop();
		}
		((TickerItem) items[items.length - 1]).stop();
	}

	public Skin getSkin() {
		return skin;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getSpacing() {
		return spacing;
	}
}
