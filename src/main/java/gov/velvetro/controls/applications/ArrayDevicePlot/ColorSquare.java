package gov.velvetro.controls.applications.ArrayDevicePlot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon that previews a plot or background colour: a 12 by 12 square of the colour with a black
 * outline, as shown beside the colour names of the menus.
 */
public class ColorSquare implements Icon {

  private static final int SIZE = 12;

  private final Color color;

  public ColorSquare(Color color) {
    this.color = color;
  }

  public int getIconWidth() {
    return SIZE;
  }

  public int getIconHeight() {
    return SIZE;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    Color oldColor = g.getColor();
    g.setColor(color);
    g.fillRect(x, y, SIZE, SIZE);
    g.setColor(Color.black);
    g.drawRect(x, y, SIZE - 1, SIZE - 1);
    g.setColor(oldColor);
  }
}
