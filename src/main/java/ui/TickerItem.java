package ui;

import app.reader.AppResources;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling ticker (marquee) item that displays a single line of text and
 * scrolls it horizontally.
 * <p>
 * This item runs a background thread that updates scrolling position every
 * 25 ms and notifies a {@link Listener} via {@link Listener#onUpdate()}.
 * </p>
 * 
 */
public class TickerItem implements Runnable, Item {

	/**
	 * Preferred width of the ticker area (in pixels).
	 */
	private int viewWidth = 40;

	/**
	 * Height of the ticker area (in pixels).
	 */
	private int height = 3;

	/**
	 * Toggle/enabled state for compatibility with other items.
	 */
	private boolean enabled = false;

	/**
	 * Visibility flag; invisible items are skipped during painting.
	 */
	private boolean visible = true;

	/**
	 * Current horizontal scroll position used for drawing the text.
	 */
	private int posX;

	/**
	 * Cached Y coordinate where the ticker was last painted.
	 */
	private int posY;

	/**
	 * Current text to display in the ticker.
	 */
	private String text = null;

	/**
	 * Width (in pixels) of the text when rendered with the current font.
	 */
	private int textWidth = 0;

	private Listener listener;

	/**
	 * Cleared by stop to end the scrolling thread.
	 */
	private volatile boolean running = true;

	/**
	 * Create a ticker with the given text and start the scrolling thread.
	 * 
	 * @param text initial text to display
	 */
	public TickerItem(String text) {
		this.text = text;
		this.enabled = false;
		// The text must be non-null because its width is measured here.
		textWidth = AppResources.font.stringWidth(text);

		// start scrolling background thread
		Thread t = new Thread(this);
		// The thread starts before any listener can be set, which is why run checks for null. The
		// loop runs until stop.
		t.start();
	}

	/**
	 * Scrolling loop executed in a background thread.
	 * <p>
	 * The loop updates {@link #posX} to animate the text horizontally and
	 * triggers a repaint via {@link Listener#onUpdate()} when available.
	 * </p>
	 */
	public void run() {
		while (running) {
			// Any exception, including one thrown from onUpdate, is printed and the loop keeps
			// going.
			try {
				// The text moves one pixel every 25 ms, which is about 40 px per second.
				Thread.sleep(25);
				posX--;
				// The text wraps once it has fully left the left edge. For example, with textWidth
				// 100, posX jumps back to viewWidth when it reaches -100.
				if (posX <= -textWidth) {
					posX = viewWidth;
				}
				// request parent to update
				if (listener != null) {
					listener.onUpdate();
				}
			} catch (Exception e) {
				// print and keep scrolling
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the scrolling thread, for a ticker that is no longer used.
	 */
	public void stop() {
		running = false;
	}

	/**
	 * Get toggle state for compatibility with other items.
	 * 
	 * @return current enabled/toggle state
	 */
	public boolean getChecked() {
		return enabled;
	}

	/**
	 * Set toggle state for compatibility with other items.
	 * 
	 * @param e new toggle state
	 */
	public void setChecked(boolean e) {
		enabled = e;
	}

	/**
	 * Set the preferred width of the ticker view.
	 * <p>
	 * Also resets the scroll position to the right edge so animation starts
	 * from the viewport width.
	 * </p>
	 * 
	 * @param width new width in pixels
	 */
	public final void setWidth(int width) {
		// Moving posX makes the text restart from the right edge of the new width.
		viewWidth = width;
		// reset scroll start
		posX = width;
	}

	/**
	 * Set the height of the ticker viewport.
	 * 
	 * @param height new height in pixels
	 */
	public final void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Return preferred width.
	 * 
	 * @return width in pixels
	 */
	public final int getWidth() {
		return viewWidth;
	}

	/**
	 * Return preferred height.
	 * 
	 * @return height in pixels
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * Return visibility flag.
	 * 
	 * @return true if visible
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Set new text for the ticker and reset scrolling so text starts from
	 * viewport width.
	 * 
	 * @param text new text
	 */
	public void setText(String text) {
		this.text = text;
		textWidth = AppResources.font.stringWidth(text);
		// reset scroll start
		posX = viewWidth;
	}

	/**
	 * Set visibility flag for the ticker.
	 * 
	 * @param visible true to show, false to hide
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Paint the ticker at coordinates.
	 * <p>
	 * The ticker clears its background area and draws the scrolling text at
	 * the current {@link #posX} position.
	 * </p>
	 * 
	 * @param g graphics context
	 * @param x desired x coordinate (unused)
	 * @param y y coordinate of the ticker area
	 */
	public void paint(Graphics g, int x, int y) {
		// posY is stored even while the ticker is hidden.
		posY = y;
		if (!visible) {
			return;
		}

		// Clear ticker area
		int h = AppResources.font.getHeight();
		g.setColor(0xFFFFFF);
		// Clears two font heights, whatever getHeight returns.
		g.fillRect(0, y, viewWidth, h << 1);

		// Border lines
		g.setColor(0xE1E1E1);
		g.drawLine(0, y, viewWidth, y);
		g.setColor(0x999999);
		g.drawLine(0, y + 1, viewWidth, y + 1);

		// Draw scrolling text
		g.setColor(0x00);
		// The x argument is ignored. The horizontal position comes only from the scroll offset
		// posX.
		g.drawString(text, posX, y + 1, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * No-op in ticker for selected state.
	 * 
	 * @param g graphics
	 */
	public void paintSelected(Graphics g) {
	}

	/**
	 * No-op for ticker normal state.
	 * 
	 * @param g graphics
	 */
	public void paintNormal(Graphics g) {
	}

	/**
	 * Set the listener to be notified on updates.
	 * 
	 * @param listener listener instance
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Return attached listener.
	 * 
	 * @return listener or null
	 */
	public Listener getListener() {
		return listener;
	}

	/**
	 * Ticker is selectable in this implementation.
	 * 
	 * @return true
	 */
	public boolean isSelectable() {
		return true;
	}

	/**
	 * Type name of the item.
	 * 
	 * @return type name string
	 */
	public String getTypeName() {
		return "Ticker";
	}

	public boolean handleKey(int keyCode, int action) {
		return false;
	}

	/**
	 * Returns the scroll offset, which can be negative, not a layout coordinate.
	 */
	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}
}
