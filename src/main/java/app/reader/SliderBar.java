/*
 * Keeps a page count and a 1-based position and paints them as a grey track below top with a green
 * thumb. stepBack and stepForward keep the position within 1..total, while setTotal and
 * setPosition store values unchecked.
 */
package app.reader;

import javax.microedition.lcdui.Graphics;

// Vertical bar at the right edge of the reader showing the position among the index pages or the
// chapter pages
public class SliderBar {
	private int canvasWidth;
	private int canvasHeight;
	private int top;
	private int barWidth = 5;
	private int total = 1;
	private int position = 1;

	public SliderBar(int canvasWidth, int canvasHeight, int top) {
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		this.top = top;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void stepBack() {
		if (position > 1) {
			position--;
		}
	}

	public void stepForward() {
		if (position < total) {
			position++;
		}
	}

	public void paint(Graphics graphics) {
		int x = canvasWidth - barWidth;
		int height = canvasHeight - top;
		graphics.setColor(0xDDDDDD);
		graphics.fillRect(x, top, barWidth, height);
		if (total < 1) {
			return;
		}
		// The thumb is at least 4 pixels and travels over total - 1 steps: height 100, total 5,
		// position 5 gives thumb 20 at top + 80; the max of 1 avoids dividing by zero for a single
		// page.
		int thumbHeight = Math.max(height / total, 4);
		graphics.setColor(0x009910);
		graphics.fillRect(x, top + (height - thumbHeight) * (position - 1) / Math.max(total - 1, 1), barWidth, thumbHeight);
	}
}
