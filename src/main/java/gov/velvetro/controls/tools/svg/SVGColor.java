package gov.velvetro.controls.tools.svg;

import gov.velvetro.controls.tools.svgtools.SVGColorNames;

import java.awt.Color;

/**
 * Class SVGColor reads SVG color values.
 *
 * <p>Title: SVGColor</p>
 *
 */
public class SVGColor {

  private SVGColor() {
  }

  /**
   * Parses an SVG color: a color keyword ("red", any case), "#rgb", "#rrggbb" or
   * "rgb(r,g,b)" with numbers 0-255 or percentages. Returns null for anything else.
   */
  public static Color parseColor(String text) {
    if (text == null) return null;
    String s = text.trim();
    try {
      if (s.startsWith("#") && s.length() == 4) {
        int v = Integer.parseInt(s.substring(1), 16);
        return new Color(((v >> 8) & 0xf) * 17, ((v >> 4) & 0xf) * 17, (v & 0xf) * 17);
      }
      if (s.startsWith("#") && s.length() == 7) {
        return new Color(Integer.parseInt(s.substring(1), 16));
      }
      if (s.toLowerCase().startsWith("rgb(") && s.endsWith(")")) {
        String[] parts = s.substring(4, s.length() - 1).split(",");
        int[] c = new int[3];
        for (int i = 0; i < 3; i++) {
          String p = parts[i].trim();
          c[i] = p.endsWith("%") ? Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f) : Integer.parseInt(p);
          c[i] = Math.max(0, Math.min(255, c[i]));
        }
        return new Color(c[0], c[1], c[2]);
      }
    } catch (RuntimeException e) {
      return null;
    }
    return SVGColorNames.lookupColor(s.toLowerCase());
  }
}
