package gov.velvetro.controls.tools.svgtools;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/** 
  * Convert between AWT colors and the svg names for colors.
  */
  
public class SVGColorNames {

    private SVGColorNames() {
    }
    
    /**
      * lookup color name from RGB int <tt>RGB</tt>
      */
    public static String lookupName( int RGB ) {
        return rgb2name.get(RGB);
    }
    
    /**
      * lookup name of color <tt>c</tt>
      */
    public static String lookupName( Color c ) {
        return color2name.get(c);
    }

    /**
      * lookup color of name <tt>name</tt>
      */
    public static Color lookupColor( String name ) {
        // Names are not lower-cased here, so the lookup is case-sensitive and must match the
        // bundle key exactly.
        return name2color.get(name);
    }

    /**
     * These initializers must stay above the static block. Static code runs in textual order, so
     * if they came after it they would replace the filled maps with empty ones.
     */
    private static Map<Integer,String> rgb2name = new HashMap<Integer,String>();
    private static Map<String,Color>   name2color = new HashMap<String,Color>();
    private static Map<Color, String>  color2name = new HashMap<Color, String>();

// Fill the lookup tables from the color resource bundle
    static {
    	// If the bundle is missing, all three maps stay empty and every lookup returns null.
    	try {
			ResourceBundle reader = ResourceBundle.getBundle("gov.velvetro.controls.tools.svgtools.svgColors2RGB");

			// read in the key/value pairs 

			Enumeration keys = reader.getKeys();

			while(keys.hasMoreElements()) {
				String key = keys.nextElement().toString().intern();
				String valString = reader.getString(key);
				StringTokenizer tokens = new StringTokenizer(valString, "\", \t");
				try {
					int r = Integer.parseInt(tokens.nextToken());
					int g = Integer.parseInt(tokens.nextToken());
					int b = Integer.parseInt(tokens.nextToken());
					Color c = new Color(r,g,b);
					// getRGB() includes the alpha byte, so the key for opaque red is 0xFFFF0000.
					// lookupName(0xFF0000) finds nothing.
					rgb2name.put( c.getRGB(), key);
					// When two names share one color, the later put wins in both reverse maps,
					// depending on the bundle's key order.
					name2color.put( key, c );
					color2name.put(c, key);
				} catch (Exception e) {
					continue;
				}
			}
        }
        catch (MissingResourceException mre) {
        }
    }
    
}
