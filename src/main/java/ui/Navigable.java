/*
 * Declares a view with a settable index, position, width, spacing and skin, that can move on,
 * repaint and clear.
 */
package ui;

import app.reader.Skin;

/**
 * Protocol for navigable component.
 * 
 */

public interface Navigable {
    
  void setIndex(int index);

  int getX();

  int getY();
	
  int getWidth();
	
  int getIndex();
	
  public void setWidth(int width);
	
  void repaint();
	
  void clear();

  public void moveNext();

  public Skin getSkin();

  public void setSpacing(int y_pos);

  public int getSpacing();
}
