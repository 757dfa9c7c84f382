/*
 * Draws a one-line label, followed by a value string in its own font and colour, at the position
 * given to paint. The constructors measure the text with the shared app font to set width and
 * height. paintSelected and paintNormal repaint at the last painted position, with or without a
 * highlight bar. Enter keys are passed to the listener, and visibility is judged against the width
 * the listener reports through a Navigable cast.
 */
package ui;

import app.reader.AppResources;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem implements Item {

  private int width = 40;

  private int fixedWidth = 40;

  private int height = 13;

  private boolean enabled = true;

  private boolean focused = false;

  private int posX;

  private int posY;

  private int color = 0;

  private int labelColor = 0;

  private Font font;

  private Font valueFont;

  private String text = null;

  private String value = "";

  private Image image = null;

  private Listener listener;

  public TextItem(String text) {
    this(text, null, -1);
  }

  public TextItem(String text, int fixedWidth) {
    this(text, null, fixedWidth);
  }

  public TextItem(String text, Image image) {
    this(text, image, -1);
  }

  public TextItem(String text, Image image, int fixedWidth) {
    font = AppResources.font;
    valueFont = font;
    this.text = text;
    this.image = image;
    this.width = font.stringWidth(text);
    // -1 means no fixed width was given, so the measured text width is used.
    if (fixedWidth == -1) {
      this.fixedWidth = width;
    } else {
      this.fixedWidth = fixedWidth;
    }
    this.height = font.getHeight();
  }

  public void setColor(int c) {
    color = c;
  }

  public void setLabelColor(int c) {
    labelColor = c;
  }

  public void setFont(Font font) {
    this.font = font;
    // Width and height are measured again for the new font, which overwrites any width from
    // setWidth.
    width = this.font.stringWidth(text);
    height = this.font.getHeight();
  }

  public void setValueFont(Font font) {
    valueFont = font;
  }

  public boolean getChecked() {
    return enabled;
  }

  public void setChecked(boolean enabled) {
    this.enabled = enabled;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setFixedWidth(int width) {
    fixedWidth = width;
  }

  public final void setHeight(int height) {
    this.height = height;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public void paint(Graphics g, int x, int y) {
    posX = x;
    posY = y;

    // do not draw beyond screen top
    if ((y + this.height) < 12) {
      return;
    }
    g.setFont(font);
    if (!focused)
      g.setColor(color);
    else
    {
      // The bar fills from posX - 1 using the fields just set, then white text is drawn over it.
      drawHighlight(g);
      g.setColor(0xFFFFFF);
    }
    if (this.text != null) {
      g.drawString(this.text, x, y, 0);
      g.setFont(valueFont);
      g.setColor(labelColor);
      int h = font.getHeight();
      int h2 = valueFont.getHeight();
      // Centres the value on the label line: a 16 px label and a 12 px value give y + 2.
      int y2 = y + ((h - h2) >> 1);
      g.drawString(this.value, x + this.width + 1, y2, 0);
    }
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public Listener getListener() {
    return listener;
  }

  public boolean isSelectable() {
    return true;
  }

  public void paintSelected(Graphics g) {
    focused = true;
    // Reuses the coordinates of the last paint call, which are 0 before any paint.
    paint(g, posX, posY);
  }

  private void drawHighlight(Graphics g) {
    g.setColor(0x333399);
    g.fillRect(posX - 1, posY, width + 1, height);
  }

  public void paintNormal(Graphics g) {
    focused = false;
    if (g != null) {
      paint(g, posX, posY);
    }
  }

  public boolean handleKey(int keyCode, int action) {
    if (keyCode == -5 || keyCode == 13 || keyCode == 10) {
      if (listener != null) {
        listener.onEnter();
      }
    }
    // Returns true for every key, including the ones it ignores.
    return true;
  }

  public String toString() {
    return text;
  }

  public void setValue(String s)
  {
    if(s!=null)
    value = s;
  }

public boolean isVisible() {
	boolean r = true;
	// With listener width 200 and height 13, posY 190 gives 203 >= 200, so false; posY 18 or less
	// is also false; with no listener always true.
	if (listener != null && ((posY + this.getHeight() >= ((Navigable)listener).getWidth()) || posY <= 18)) r = false;
	return r;
}

public String getTypeName() {
	return null;
}

public int getX(){return posX;
}

public int getY(){return posY;
}
}
