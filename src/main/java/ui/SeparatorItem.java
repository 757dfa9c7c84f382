package ui;

import javax.microedition.lcdui.Graphics;

/**
 * A UI component that is drawn as a separator line between items.
 * <p>
 * Typically a horizontal line in UI layouts for visually separating
 * groups of related controls or items.
 * 
 */
public class SeparatorItem implements Item {

  /**
   * Preferred width of the separator line (in pixels).
   */
  private int width = 40;

  /**
   * Height of the separator line (in pixels).
   */
  private int height = 3;

  /**
   * Toggle state for the separator; kept for compatibility with other items.
   */
  private boolean enabled = false;

  /**
   * Whether the separator is visible; hidden separators will not be painted.
   */
  private boolean visible = true;

  /**
   * Current x position where the separator will be drawn.
   */
  private int posX;

  /**
   * Current y position where the separator will be drawn.
   */
  private int posY;

  /**
   * This field is never assigned. setListener discards its argument and getListener returns null.
   */
  private Listener listener;

  /**
   * Create a separator with default size and settings.
   */
  public SeparatorItem() {
    enabled = false;
  }

  /**
   * Get toggle state (kept for interface compatibility).
   * 
   * @return current toggle state
   */
  public boolean getChecked() {
    return enabled;
  }

  /**
   * Set toggle state (kept for interface compatibility).
   * 
   * @param enabled new toggle state
   */
  public void setChecked(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Set the width of the separator.
   * 
   * @param width width in pixels
   */
  public final void setWidth(int width) {
    this.width = width;
  }

  /**
   * Set the height (thickness) of the separator.
   * 
   * @param height height in pixels
   */
  public final void setHeight(int height) {
    this.height = height;
  }

  /**
   * Return the current width of the separator.
   * 
   * @return width in pixels
   */
  public final int getWidth() {
    return width;
  }

  /**
   * Return the current height of the separator.
   * 
   * @return height in pixels
   */
  public final int getHeight() {
    return height;
  }

  /**
   * Return whether the separator is visible.
   * 
   * @return true if visible
   */
  public final boolean isVisible() {
    return visible;
  }

  /**
   * Set whether the separator is visible.
   * 
   * @param visible true to show, false to hide
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Paint the separator at the given coordinates.
   * <p>
   * Draws three lines to create a 3-D look:
   * </p>
   * <ul>
   * <li>Light gray line</li>
   * <li>Mid gray line</li>
   * <li>Light gray line again</li>
   * </ul>
   * 
   * @param g graphics context
   * @param x top-left x coordinate
   * @param y top-left y coordinate
   */
  public void paint(Graphics g, int x, int y) {
    posX = x;
    posY = y;
    // The position is recorded even while the separator is hidden.
    if (visible) {
      g.setColor(0xE1E1E1);
      // The lines start at the x argument. The three lines cover posY to posY + 2 whatever the
      // height field holds.
      g.drawLine(posX, posY, posX + width, posY);
      g.setColor(0x999999);
      g.drawLine(posX, posY + 1, posX + width, posY + 1);
      g.setColor(0xE1E1E1);
      g.drawLine(posX, posY + 2, posX + width, posY + 2);
    }
  }

  /**
   * Paint in selected state (does nothing for separators).
   * 
   * @param g graphics context
   */
  public void paintSelected(Graphics g) {
  }

  /**
   * Paint in normal state (does nothing for separators).
   * 
   * @param g graphics context
   */
  public void paintNormal(Graphics g) {
  }

  /**
   * Set a listener for item events.
   * <p>
   * Separator ignores listeners; implemented for interface compliance.
   * </p>
   * 
   * @param listener event listener
   */
  public void setListener(Listener listener) {
  }

  /**
   * Return the attached listener.
   * <p>
   * Separator ignores listeners; implemented for interface compliance.
   * </p>
   * 
   * @return null
   */
  public Listener getListener() {
    return null;
  }

  /**
   * Return whether or not item can be selected.
   * 
   * @return false
   */
  public boolean isSelectable() {
    // paintSelected draws nothing and handleKey consumes nothing, so the separator takes no focus.
    return false;
  }

  /**
   * Only SeparatorItem and TickerItem return a type name; TextItem and NumberField return null.
   */
  public String getTypeName() {
    return "Separator";
  }

/**
 * Returning false tells the caller that the key was not consumed.
 */
public boolean handleKey(int keyCode, int action) {
	// Separator does nothing on key
	return false;
}

/**
 * Returns the x passed to the last paint call.
 */
public int getX() {
	return posX;
}

public int getY() {
	return posY;
}
}
