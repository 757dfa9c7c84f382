package ui;

import javax.microedition.lcdui.Graphics;

public interface Listener {
  /**
   * NumberField treats the visible band as running from getViewTop to getViewHeight when it
   * decides whether to paint or whether it is fully visible.
   */
  public int getViewHeight();

  public int getViewTop();

  public void onUpdate();
  /**
   * Callback invoked on enter key pressed.
   */
  void onEnter();

  /**
   * Callback invoked when item state changes.
   * 
   * @param time time value passed by the item
   * @param item item that changed state.
   */
  void onChanged(long time, Item item);


  public Graphics getGraphics();
}
