package ui;

import app.reader.AppResources;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import lib.math.fixed.FixedPoint;

/**
 * A simple NumberField component. <br>
 * <br>
 * Accepts the digits <code>0</code> ... <code>9</code> and a single decimal
 * point <code>'.'</code>; the integer part is shown grouped with
 * <code>','</code>.
 */
public class NumberField implements Item {

	/**
	 * A typeIndex of 0 makes the field always count as visible and fully visible.
	 */
	public int getTypeIndex() {
		return typeIndex;
	}

	/**
	 * Value parsed from the buffer after the last edit.
	 */
	private long value = 0;
    /**
     * padding is computed from origin only when the field is initialised, so changing origin
     * afterwards does not move the label.
     */
    private int origin = 0;

	/**
	 * Left padding for the label (in pixels).
	 */
	private int padding = origin + 3;

	/**
	 * Width of the label (in pixels).
	 */
	private int width = 40;

	/**
	 * Total allocated width including padding (in pixels).
	 */
	private int totalWidth = 40;

	/**
	 * Height of the component in pixels.
	 */
	private int height = 15;

	/**
	 * Toggle state of the item.
	 */
	private boolean enabled = true;

	/**
	 * Flag indicating a decimal point was entered; prevents adding multiple
	 * decimal separators.
	 */
	private boolean decimalEntered = false;

	/**
	 * Timer used to control the cursor blink animation.
	 */
	private Timer blinkTimer;

	/**
	 * Task scheduled on {@link #blinkTimer} to toggle the cursor blink state.
	 */
	private BlinkTask blinkTask;

	/**
	 * X coordinate of the component when last painted.
	 */
	private int x = 0;

	/**
	 * Y coordinate of the component when last painted.
	 */
	private int y = 0;

	/**
	 * Whether the component currently has focus (painted selected).
	 */
	private boolean focused = false;

	/**
	 * Color used to draw the border of the number field.
	 */
	private int borderColor = 0x555555;

	/**
	 * Fill color used when focused (selected).
	 */
	private int focusColor = 0xFFFFFF;

	/**
	 * Default fill color (normal, unselected state).
	 */
	private int fillColor = 0xFCFED4;

	/**
	 * Optional label drawn inside the field.
	 */
	private TextItem label = null;

	/**
	 * Maximum length (not checked on input).
	 */
	private int maxLength = 100;

	/**
	 * Unused.
	 */
	private int lastKey = -1;

	/**
	 * Unused.
	 */
	private long blinkPeriod = 800;

	/**
	 * Creation time in milliseconds.
	 */
	private long startTime = -1;

	/**
	 * Buffer holding the currently entered digits and optional '.'.
	 */
	private StringBuffer buffer = new StringBuffer("0");

	/**
	 * Unused.
	 */
	private String placeholder = "";

	/**
	 * Unused.
	 */
	private int selectionStart = 0;

	/**
	 * Unused.
	 */
	private int selectionEnd = 0;

	/**
	 * Unused.
	 */
	private int marginLeft = 0;

	/**
	 * Cursor X position, -1 until the field is first painted.
	 */
	private int cursorX = 0;

	/**
	 * Unused.
	 */
	private int scrollOffset = 0;

	/**
	 * Unused.
	 */
	private int anchor = 0;

	/**
	 * Height of the cursor in pixels (derived from label height).
	 */
	private int cursorHeight = 8;

	/**
	 * Set together with the cursor height; not read.
	 */
	private int cursorPad = 4;

	/**
	 * Unused.
	 */
	private boolean visibleCursor = false;

	/**
	 * Label index passed to the constructor; 0 also disables the visibility
	 * check when painting.
	 */
	private int typeIndex = 0;

	/**
	 * Current cursor blink state (true = draw alternate cursor).
	 */
	private boolean blinkState = false;

	/**
	 * Inset (in pixels) of the field frame.
	 */
	private int inset = 3;

	/**
	 * Listener to notify on changes and updates.
	 */
	private Listener listener;

	/**
	 * Default constructor.
	 * <p>
	 * Starts a blink timer which periodically toggles cursor appearance.
	 * </p>
	 */
	public NumberField() {
		startTime = System.currentTimeMillis();
		// -1 marks the cursor as not yet placed. The first paint sets it.
		cursorX = -1;

		// toggle blink state every 500 ms
		this.blinkTimer = new Timer();
		this.blinkTask = new BlinkTask(this, this);
		// The first tick runs at once on the timer thread, then every 500 ms, until stop. Each tick
		// calls notifyListener, which passes it on once a listener is attached.
		blinkTimer.scheduleAtFixedRate(blinkTask, 0, 500);
	}

	/**
	 * Ends the blink timer and its thread, for a field that is no longer used.
	 */
	public void stop() {
		blinkTimer.cancel();
	}

	/**
	 * Create a NumberField with a TextItem label.
	 * 
	 * @param text label displayed inside the field
	 */
	public NumberField(TextItem text) {
		this();
		label = text;
		label.setColor(0xaaaaaa);
		// For example, a 60 px label with the 3 px padding gives a totalWidth of 63.
		totalWidth = label.getWidth() + padding;
		this.width = label.getWidth();
		this.height = label.getHeight() + 2;
		// center cursor height relative to label height
		cursorHeight = (label.getHeight() - 2);
		cursorPad = cursorHeight;
	}

	/**
	 * Create a NumberField using a predefined label type.
	 * 
	 * @param type index into {@link AppResources#labels} for label text
	 */
	public NumberField(int type) {
		this();
		typeIndex = type;
		// type must be a valid index into AppResources.labels, or this throws.
		label = new TextItem(AppResources.labels[type]);
		label.setColor(0xaaaaaa);
		totalWidth = label.getWidth() + padding;
		this.width = label.getWidth();
		this.height = label.getHeight() + 2;
		// center cursor height relative to label height
		cursorHeight = (label.getHeight() - 2);
		cursorPad = cursorHeight;
	}

	/**
	 * Create number field with a TextItem label and maximum length.
	 * 
	 * @param label text label
	 * @param maxLength maximum number of characters
	 */
	public NumberField(TextItem label, int maxLength) {
		this(label);
		this.maxLength = maxLength;
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public Listener getListener() {
		return listener;
	}

	public boolean getChecked() {
		return enabled;
	}

	public void setChecked(boolean e) {
		enabled = e;
	}

	public void setWidth(int w) {
		this.totalWidth = w;
	}

	public final void setHeight(int h) {
		this.height = h;
	}

	public final int getWidth() {
		return totalWidth;
	}

	public final int getHeight() {
		return height;
	}

	public boolean isSelectable() {
		return true;
	}

	public void paint(Graphics g, int x, int y) {
		// check we are in view
		this.x = x;
		this.y = y;

		// The position is recorded before the view test, so later paintSelected and paintNormal
		// calls reuse it.
		if (!isVisibleAt(y)) {
			return;
		}

		if (cursorX == -1) {
			cursorX = this.x + padding;
		}
		if (!focused)
			g.setColor(fillColor);
		else
			g.setColor(focusColor);
		// The frame is inset 3 px on each side. For example, totalWidth 63 at x 0 gives a box from
		// x 3 that is 57 px wide.
		g.fillRect(inset + x, y, totalWidth - inset - inset, height);
		g.setColor(borderColor);
		g.drawRect(inset + x, y, totalWidth - inset - inset, height);
		// Lighten bevel...
		g.setColor(0xCCCCCC);
		g.drawLine(inset + x + 1, y + 1, x + totalWidth - 1 - inset, y + 1);
		g.drawLine(inset + x + 1, y + 1, inset + x + 1, y + height - 1);
		if (label != null) {

			label.setColor(0xaaaaaa);
			// Vertically centres the label. For example, height 15 and a 13 px label draw it at y
			// + 2.
			label.paint(g, inset + x + padding, y + ((height - label.getHeight() + 1) >> 1) + 1);
		}

		if (buffer != null && buffer.toString().trim().length() != 0) {

			g.setColor(0x000000);
			g.setFont(AppResources.font);
			String text = this.formatNumber(buffer.toString());
			// Right-aligns the number so that it ends one pixel before the cursor column at x +
			// totalWidth - inset - 4, centred by the height of the font it is drawn in.
			g.drawString(text, this.x + totalWidth - inset - 4
					- AppResources.font.stringWidth(text) - 1, y + ((height - AppResources.font.getHeight() + 1) >> 1),
					0);
		}
		if (focused) {
			drawBevel(g);
			if (blinkState)
				drawCursorAlt(g);
			else
				drawCursorLight(g);
		}
	}

	private boolean isVisibleAt(int y2) {
		if (typeIndex == 0)
			return true;
		boolean r = true;
		// The field is hidden when its top lies below getViewHeight or its bottom lies above
		// getViewTop. It is shown when no listener is attached.
		if (listener != null
				&& (y2 > listener.getViewHeight() || y2 + height < listener
						.getViewTop()))
			r = false;
		return r;
	}

	public boolean isFullyVisible() {
		if (typeIndex == 0)
			return true;
		boolean r = true;
		// This is stricter than isVisibleAt: the whole field must lie in the view and y must be
		// positive.
		if ((listener != null && y + height > listener.getViewHeight()) || y <= 0
				|| (listener != null && y < listener.getViewTop()))
			r = false;
		return r;
	}

	/**
	 * Groups integer digits in threes from the right and copies the fraction unchanged. For
	 * example, "1234567.89" becomes "1,234,567.89" and "1234" becomes "1,234".
	 */
	private String formatNumber(String in) {
		boolean decimals = false;
		int dotPos = in.indexOf(".");
		StringBuffer ret = new StringBuffer("");
		if (dotPos != -1) {
			int ctr = 0;
			for (int i = in.length() - 1; i >= 0; i--) {
				if (!decimals) {
					if (in.charAt(i) != '.') {
						ret.insert(0, in.charAt(i));

					} else {
						ret.insert(0, in.charAt(i));
						decimals = true;
					}
				} else {
					// A comma goes before the 4th, 7th and later integer digits counted from the
					// right, never before the first. No comma is placed before a '-'.
					if (ctr++ % 3 == 0 && ctr != 1 && in.charAt(i) != '-')
						ret.insert(0, ",");
					ret.insert(0, in.charAt(i));
				}
			}
		} else {
			int ctr = 0;
			for (int i = in.length() - 1; i >= 0; i--) {
				if (ctr++ % 3 == 0 && ctr != 1)
					ret.insert(0, ",");
				ret.insert(0, in.charAt(i));

			}
		}
		return ret.toString();
	}

	public void paintSelected(Graphics g) {
		focused = true;
		paint(g, x, y);
	}

	public void notifyListener() {
		// The blink timer calls this as well, also before a listener is attached.
		if (listener != null)
			listener.onUpdate();
	}

	private void drawCursorLight(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(x + totalWidth - inset - 4, y + ((height - cursorHeight) >> 1) + 1,
				2, cursorHeight);
		// The cursor is drawn at the right edge because digits are always appended at the end.
		cursorX = x + totalWidth - inset - 4;
	}

	private void drawCursorAlt(Graphics g) {
		g.setColor(0x33FF);

		g.fillRect(x + totalWidth - inset - 4, y + ((height - cursorHeight) >> 1) + 1,
				2, cursorHeight);
		cursorX = x + totalWidth - inset - 4;
	}

	private void drawBevel(Graphics g) {
		// focus frame
		g.setColor(0x3366); // dark
		g.drawRect(inset + x, y, totalWidth - inset - inset, height);
		g.setColor(0x3355AA);
		g.drawLine(inset + x, y - 1, x + 1 + totalWidth - inset, y - 1); // top colour
		 g.setColor(0x336699);
		 g.drawLine(inset + x, y - 1, x + totalWidth - inset, y - 1); // top light
		 g.setColor(0x3355AA); // right colour
		 g.drawLine(x + totalWidth - inset, y, x + totalWidth - inset, y + height);
		 g.setColor(0x3366);
		 g.drawLine(x + totalWidth + 1 - inset, y, x + totalWidth + 1 - inset, y
		 + height); // right dark
		 g.setColor(0x3355AA); // bottom colour
		 g.drawLine(inset + x, y + height, x + totalWidth - inset, y + height);
		 g.drawLine(inset + x, y + height + 1, x + totalWidth + 1 - inset, y + height +
		 1);
		 g.setColor(0x3366); // bottom dark
		 g.drawLine(inset + x, y + height + 1, x + totalWidth - inset, y + height + 1);
		 g.setColor(0x3355AA); // left colour
		 g.drawLine(inset + x - 1, y - 1, inset + x - 1, y + height + 1);
		 g.setColor(0x336699);
		 g.drawLine(inset + x - 1, y, inset + x - 1, y + height); // left light
	}

	/**
	 * Return NumberField to normal (unselected) state,
	 * ensuring buffer has at least a single '0' character.
	 * 
	 * @param g graphics context
	 */
	public void paintNormal(Graphics g) {
		focused = false;
		try {
			// A blank buffer is reset to "0" when the field loses focus.
			if (buffer.toString().trim().length() == 0) {
				buffer = new StringBuffer("0");
			}
		} catch (Exception e) {
		}
		try {
			if (g != null)
				paint(g, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set initial text to the buffer.
	 * 
	 * @param s initial string to place into the number buffer
	 */
	public void setText(String s) {
		if (s != null) {
			buffer = new StringBuffer(s);
			decimalEntered = s.indexOf('.') != -1;
		}
	}

	/**
	 * Return string containing current chars in the buffer.
	 * 
	 * @return current numeric string
	 */
	public String getText() {
		return buffer.toString();
	}

	public void clear(Graphics g) {
		buffer = new StringBuffer("0");
		decimalEntered = false;
		// Requires a listener. The Graphics argument is not used.
		listener.onChanged(0, this);
		notifyListener();
	}

	/**
	 * Handles key presses for numeric entry.
	 * <p>
	 * This method supports digits (0-9), the '*' character which is used for
	 * decimal point entry in this implementation, and delete keys.
	 * </p>
	 * 
	 * @param keyCode key code as given by the lcdui implementation
	 * @param action game action of the key
	 * @return true for negative key codes with the UP or DOWN action, false
	 *         otherwise
	 */
	public boolean handleKey(int keyCode, int action) {
		// negative key codes with the UP or DOWN action are not handled here
		if (keyCode < 0) {
			// Returns before any editing or notification, leaving up and down navigation to the
			// caller.
			if (action == Canvas.UP || action == Canvas.DOWN) {
				return true;
			}
		}

		if (keyCode >= '0' && keyCode <= '9') {
			int intVal = 0;
			// Maps the character code to its digit, the same as keyCode - '0'.
			switch (keyCode) {
			case '0':
				intVal = 0;
				break;
			case '1':
				intVal = 1;
				break;
			case '2':
				intVal = 2;
				break;
			case '3':
				intVal = 3;
				break;
			case '4':
				intVal = 4;
				break;
			case '5':
				intVal = 5;
				break;
			case '6':
				intVal = 6;
				break;
			case '7':
				intVal = 7;
				break;
			case '8':
				intVal = 8;
				break;
			case '9':
				intVal = 9;
				break;
			}
			if (!decimalEntered) {
				String tmp = buffer.toString();

				// A leading "0" or "ERR" is replaced by the first non-zero digit. Typing 0 there
				// returns false without notifying the listener.
				if (tmp.equals("0") || tmp.equals("ERR")) {
					if (intVal != 0) {
						buffer = new StringBuffer(String
								.valueOf(intVal));
						value = FixedPoint.parse(buffer.toString());
					} else {
						return false;
					}
				} else {
					buffer.insert(buffer.length(), String.valueOf(intVal));
					value = FixedPoint.parse(buffer.toString());
					// The buffer is capped at 10 characters before a decimal point. An 11th digit
					// is appended and then removed again, and value is parsed again.
					if (buffer.toString().length() > 10) {
						buffer.deleteCharAt(buffer.length() - 1);
						value = FixedPoint.parse(buffer.toString());
					}
				}
			} else {
				String tmp = buffer.toString();

				// The substring from '.' may hold at most 5 characters before a digit is added,
				// which allows 5 decimal places. For example, "12.1234" accepts a digit but
				// "12.12345" refuses one.
				if (tmp.length() < 15
						&& tmp.substring(tmp.indexOf(".")).length() <= 5) {
					buffer.insert(buffer.length(), String.valueOf(intVal));
					value = FixedPoint.parse(buffer.toString());
					// The digit is undone if the fixed-point value reaches Integer.MAX_VALUE.
					if (value >= FixedPoint.fromLong(Integer.MAX_VALUE)) {
						buffer.deleteCharAt(buffer.length() - 1);
						value = FixedPoint.parse(buffer.toString());
					}
				} else {
					return false;
				}

			}
		}
		// use '*' as decimal separator entry (single)
		if (keyCode == '*') {
			if (!decimalEntered) {
				decimalEntered = true;
				// Only one '.' is ever added. Further '*' presses change nothing but still notify
				// the listener.
				buffer.insert(buffer.length(), ".");
			}
		}

		// '#' or key code -8 deletes the last character
		if (keyCode == '#' || keyCode == -8) {
			if (buffer.toString().equals("ERR")) {
				buffer = new StringBuffer("0");
				value = 0;
				decimalEntered = false;
			}
			// Deleting the '.' allows '*' to add it again. A buffer of a single character becomes
			// "0", so "7" turns into "0".
			if (buffer.length() > 1) {

				if (buffer.charAt(buffer.length() - 1) == '.') {
					decimalEntered = false;
				}
				buffer.deleteCharAt(buffer.length() - 1);
				value = FixedPoint.parse(buffer.toString());
			} else {
				buffer = new StringBuffer("0");
				value = 0;
				decimalEntered = false;
			}
		}
		// Every key that reaches this point notifies the listener, including keys that changed
		// nothing.
		listener.onChanged(0, this);
		notifyListener();
		return false;
	}

	public String getTypeName() {
		return null;
	}

	public final void setLabel(String s) {
		// The new label keeps the default colour until paint sets it. Width, height and cursor
		// size are not recalculated.
		if (s != null)
			label = new TextItem(s);

	}

	/**
	 * Holds its owner field by reference and flips its blink state.
	 */
	static class BlinkTask extends TimerTask {

		private NumberField owner;
		private final NumberField outer;

		public BlinkTask(NumberField numberField, NumberField item) {
			outer = numberField;
			owner = item;
		}

		public void run() {
			// Runs on the timer thread every 500 ms. It switches which cursor colour paint draws
			// while the field is focused.
			owner.blinkState = !owner.blinkState;
			owner.notifyListener();
		}

	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setFillColor(int i) {
		fillColor = i;

	}

	/**
	 * Always true. paint uses isVisibleAt for the real view test.
	 */
	public boolean isVisible() {
		return true;
	}
}
