package ui;

import javax.microedition.lcdui.Graphics;

/**
 * Defines protocol for items that can be added to a form.
 * <p>
 * Implemented by TextItem, NumberField, SeparatorItem, TickerItem <br>
 * <br>
 * Items draw themselves directly on a graphics context.
 * </p>
 */
public interface Item extends Toggleable {
  /**
   * Default spacing between components.
   */
  int DEFAULT_SPACING = 20;

  /**
   * Default preferred width.
   * <p>
   * Prefer setWidth() for new functionality.
   * </p>
   */
  int DEFAULT_WIDTH = 40;

  /**
   * Paint item at coordinates using correct colours, fonts and sizes.
   * 
   * @param g graphics context
   * @param x horizontal coordinate
   * @param y vertical coordinate
   */
  void paint(Graphics g, int x, int y);

	/**
	 * Coordinates from the last paint call. TickerItem returns its scroll offset for x instead.
	 */
	public int getX();

	  public int getY();
	  
  /**
   * This may return null: TextItem and NumberField return null, SeparatorItem and TickerItem
   * return names.
   */
  public String getTypeName();

  public int getWidth();

  /**
   * For SeparatorItem and TickerItem, this height does not control how much is drawn.
   */
  public int getHeight();
  /**
   * Set preferred width of component.
   * 
   * @param width new width
   */
  void setWidth(int width);

  /**
   * Set height of component.
   * 
   * @param height desired preferred height
   */
  void setHeight(int height);

  /**
   * Return true if item can be selected and accept input.
   * 
   * @return true if item can be selected otherwise false
   */
  boolean isSelectable();

  /**
   * Paint component in selected state.
   * 
   * @param g graphics
   */
  void paintSelected(Graphics g);

  /**
   * Paint component in normal (unselected) state.
   * 
   * @param g graphics context
   */
  void paintNormal(Graphics g);

  /**
   * Set event listener for item.
   * 
   * @param listener to attach
   */
  void setListener(Listener listener);

  /**
   * 
   * @return listener or null
   */
  Listener getListener();

  /**
   * 
   * @return true if visible
   */
  boolean isVisible();

/**
 * The meaning of the return value differs by item. TextItem always returns true. NumberField
 * returns true only for up or down actions with negative key codes. The separator and ticker
 * return false.
 */
public boolean handleKey(int keyCode, int action);
}
