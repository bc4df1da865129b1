/*
 * Builds lookup tables of java.awt.Color for four colour schemes and maps numbers onto them. The
 * constructor fixes the model and a value range and fills a 256-entry table. setMaxColors
 * reallocates the table and setColorModel refills the existing one, each through the generator for
 * the current model. colorFor scales a value from the min to max range onto a table index, while
 * getColorMap hands out the table itself for use as a palette. No generator reads min or max, so
 * the range only affects colorFor.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import java.awt.Color;

   /**
      A class to create various color maps
   */

public final class ColorMap {

    public static enum ColorModel { HSV, RAINBOW, FERMI, GRAY };
    private ColorModel theModel;
    private double min, max;
    private int maxColors;
    private Color[] colorTable;

    public ColorMap() {
        this( ColorModel.RAINBOW, 0.0, 1.0 );
    }

    public ColorMap( ColorModel model ) {
        this( model, 0.0, 1.0 );
    }

    public ColorMap( double l, double u ) {
        this( ColorModel.RAINBOW, l, u );
    }

    public ColorMap( ColorModel model, double l, double u ) {
        theModel = model;
        min = l;
        max = u;
        // The table is still null in the constructor, so every instance starts with 256 colours
        // through setMaxColors.
        if ( colorTable == null ) setMaxColors( 256 );
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /**
     * Changes only the range used by colorFor; the table is not regenerated.
     */
    public void setMinMax( double l, double u ) {
        min = l;
        max = u;
    }

    public int getMaxColors() {
        return maxColors;
    }

    /**
     * Allocates a new table of n entries and fills it for the current model; an array obtained
     * earlier from getColorMap keeps the old colours.
     */
    public void setMaxColors( int n ) {
        maxColors = n;
        colorTable = new Color[maxColors];
        switch ( theModel ) {
            case HSV:
                generateHSV();
                break;
            case RAINBOW:
                generateRainbow();
                break;
            case FERMI:
                generateFermi();
                break;
            case GRAY:
                generateGray();
                break;
        }
    }

    /**
     * Refills the current table in place at its current size, so an array obtained earlier from
     * getColorMap sees the new colours.
     */
    public void setColorModel( ColorModel model ) {
        theModel = model;
        switch ( theModel ) {
            case HSV:
                generateHSV();
                break;
            case RAINBOW:
                generateRainbow();
                break;
            case FERMI:
                generateFermi();
                break;
            case GRAY:
                generateGray();
                break;
        }
    }

    /**
     * Returns the internal array, not a copy, so changes made by the caller alter this map.
     */
    public Color[] getColorMap() {
        return colorTable;
    }

    /**
     * Scales the value linearly onto an index and clamps it: with min 0, max 100 and 256 colours,
     * 50 gives floor(128.0) = 128, 100 gives 256 and is clamped to 255, and -5 gives a negative
     * index that is clamped to 0.
     */
    public Color colorFor( double in ) {
        int i = (int)Math.floor( (in - min) * maxColors/(max - min) );
        if ( i < 0 ) i = 0;
        else if ( i >= colorTable.length ) i = colorTable.length - 1;
        return colorTable[i];
    }

   /**
    * Clamps a channel value to 0..255 and floors it, so the generators can compute values outside
    * that span.
    */
   private int fix_rgb( double in ) {
      if ( in < 0.0 ) return 0;
      if ( in > 255. ) return 255;
      return (int)Math.floor( in );
   }

   /**
    * Builds one green profile in aux over p = 6n entries (rise n, plateau 2n, descent n, zero 2n)
    * and reads red and blue from the same profile, shifted by 2n and 4n with wraparound. With 256
    * colours n = 42 and p = 252, so entry 0 gets red aux[84] = 255, green aux[0] = 0 and blue
    * aux[168] = 0, which is pure red. Entries from p to maxColors - 1 read green from the
    * unwritten, zero-filled tail of aux.
    */
   private void generateHSV() {
      int i, red, green, blue;

      // Auxilary arrays
      int[] aux = new int[maxColors + 3];

      int n = ( maxColors - 1 )/6;  // 1/6th of available colours
      int p = 6*n;                  // how many entries are used in aux
      double increment = 255./n;    // rate of change of r/g/b

      // hue order is:  angle 0  red  red .. orange .. yellow .. green .. cyan .. blue .. magenta .. red
      i = 0;
      // rise in green
      for ( int k = 0; k < n; k++ ) aux[i++] = (int)(k*increment);
      // peak in green
      for ( int k = 0; k < n; k++ ) aux[i++] = 255;
      // peak in green
      for ( int k = 0; k < n; k++ ) aux[i++] = 255;
      // descent in green
      for ( int k = 0; k < n; k++ ) aux[i++] = (int)(255. - k*increment);
      // zero in green
      for ( int k = i; k < p; k++ ) aux[k] = 0;
      
      i = 2*n;  // index for red
      int j = 4*n;  // index from blue
      // fill the colortable
      for ( int k = 0; k < maxColors; k++ ) {
         green = aux[k];  red = aux[i]; blue = aux[j];
         colorTable[k] = new Color( red, green, blue );
         if ( ++i >= p ) i = 0;  // if hits end of aux, then wrap to beginning
         if ( ++j >= p ) j = 0;
      }
   }

   /**
    * t runs from 0 to 1 across the table. Red is |2t - 0.5| scaled and clamped: 127 at t = 0, 0 at
    * t = 0.25 and 255 from t = 0.75 on. Green peaks at t = 0.5, and blue falls from 255 to 0.
    */
   private void generateRainbow() {
      double t = 0., inc = 1./(maxColors - 1);
      for ( int i = 0; i < maxColors; i++ ) {
         int red = fix_rgb( Math.abs( 2.0*t - 0.5 )*255. );
         int green = fix_rgb( Math.sin( Math.PI*t )*255. );
         int blue = fix_rgb( Math.cos( 0.5*Math.PI*t )*255. );
         colorTable[i] = new Color( red, green, blue );
         t += inc;
      }
   }

   /**
    * Fills the table from the top index down in bands of sectionWidth entries, so the highest
    * values are white: then magenta, red, yellow, green, cyan and blue, and a last band down to
    * index 0. With 256 colours sectionWidth is 42 and rate is 256/42, about 6.1, so the varying
    * channel of each band moves about 250 over its 42 entries; the last band covers only indices 3
    * down to 0.
    */
   private void generateFermi() {
      double ncolors = 6.;
      int regionWidth = maxColors - 1;
      int sectionWidth = (int)Math.floor( regionWidth/ncolors );

      // rate of change for color
      double rate = maxColors/(double)sectionWidth;

      double x = 0.0;  // white to magenta
      for ( int i = regionWidth; i > regionWidth - sectionWidth; i-- ) {
         int red = 255;
         int green = fix_rgb( Math.floor(255. - x) );
         int blue = 255;
         colorTable[i] = new Color( red, green, blue );
         x += rate;
      }

      x = 0.0;  // magenta to red
      for ( int i = regionWidth - sectionWidth; i > regionWidth - 2*sectionWidth; i-- ) {
         int red = 255;
         int green = 0;
         int blue = fix_rgb( Math.floor(255. - x) );
         colorTable[i] = new Color( red, green, blue );
         x += rate;
      }

      x = 0.0;  // red to yellow
      for ( int i = regionWidth - 2*sectionWidth; i > regionWidth - 3*sectionWidth; i-- ) {
         int red = 255;
         int green = fix_rgb( Math.floor(x) );
         int blue = 0;
         colorTable[i] = new Color( red, green, blue );
         x += rate;
      }

      x = 0.0;  // yellow to green
      for ( int i = regionWidth - 3*sectionWidth; i > regionWidth - 4*sectionWidth; i-- ) {
         int red = fix_rgb( Math.floor(255. - x) );
         int green = 255;
         int blue = 0;
         colorTable[i] = new Color( red, green, blue );
         x += rate;
      }

      x = 0.0;  // green to cyan
      for ( int i = regionWidth - 4*sectionWidth; i > regionWidth - 5*sectionWidth; i-- ) {
         int red = 0;
         int green = 255;
         int blue = fix_rgb( Math.floor(x) );
         colorTable[i] = new Color( red, green, blue );
         x += rate;
      }

      x = 0.0;  // cyan to blue
      for ( int i = regionWidth - 5*sectionWidth; i > regionWidth - 6*sectionWidth; i-- ) {
         int red = 0;
         int green = fix_rgb( Math.floor(255. - x) );
         int blue = 255;
         colorTable[i] = new Color( red, green, blue );
         x += rate;
      }

      x = 0.0;  // blue to black
      for ( int i = regionWidth - 6*sectionWidth; i >= 0; i-- ) {
         int red = 0;
         int green = 0;
         int blue = fix_rgb( Math.floor(255. - x) );
         colorTable[i] = new Color( red, green, blue );
         x += rate;
      }

   }

   /**
    * Gray levels run from black at index 0 to white at the last index, using the float Color
    * constructor with j from 0 to 1.
    */
   private void generateGray() {
      for ( int i = 0; i < maxColors; i++ ) {
         float j = (float)i/((float)maxColors - 1.0f);
         colorTable[i] = new Color ( j, j, j );
    }
   }


}
