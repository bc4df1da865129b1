package gov.velvetro.controls.tools.svgtools;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
  * A class to to convert SVG color names to AWT colors (R,G,B = 0-255).
  */
  
public class SVGColorMap extends HashMap {
    
    /**
      * Creates a new SVGColorMap. 
      * <p>The SVG color names are looked up from a java properties file
      * named <i>gov.velvetro.controls.tools.svgtools.svgColors2RGB</i>
      * This file must have
      * lines in it for every svg color name used. Each line must
      * be of the following form:
      *
      * color name (=) , "red (0-255)", "green (0-255)", "blue (0-255)"
      * <br>Some Examples:
      * <br>aliceblue=,"240","248","255"
      * <br>forestgreen=,"34","139","34"
      */
    public SVGColorMap() {
	// A missing bundle is caught below, so the map is left empty and construction still succeeds.
	super();

        try {
	    ResourceBundle reader = ResourceBundle.getBundle("gov.velvetro.controls.tools.svgtools.svgColors2RGB");

	    // read in the key/value pairs 

	    Enumeration keys = reader.getKeys();

	    while(keys.hasMoreElements()) {
		String key = keys.nextElement().toString();
		String valString = reader.getString(key);
		// Quote, comma, space and tab are all delimiters, so the value ,"240","248","255" yields
		// the tokens 240, 248 and 255.
		StringTokenizer tokens = new StringTokenizer(valString, "\", \t");
		// An entry with fewer than three numbers, or a value outside 0-255, is skipped; the other
		// entries still load.
		try {
		    int r = Integer.parseInt(tokens.nextToken());
		    int g = Integer.parseInt(tokens.nextToken());
		    int b = Integer.parseInt(tokens.nextToken());
		    // Keys are stored lower-cased and trimmed, so lookups must use that form.
		    put(key.toLowerCase().trim(), new Color(r,g,b));
		} catch (Exception e) {
		    continue;
		}
	    }
	}
	catch (MissingResourceException mre) {
	  System.out.println("ReadingJobServlet exception: " + mre);
        }
    }
    
}
