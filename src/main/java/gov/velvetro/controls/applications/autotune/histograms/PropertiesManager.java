/*
 * Builds and keeps the property layers for a histogram display: a generic layer read from the
 * Histogram.properties resource plus system properties, a defaults layer, and one properties set
 * per panel. updateDefaults chains the layers so each panel falls back to the defaults and the
 * defaults fall back to the generics. The constructor, reload and both setters call it after
 * swapping defaults or panels, so lookups keep that chain.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertiesManager
{
	//
	// Properties defining generic characteristics of this histogram
	//
	private final Properties generics;
	private HistogramProperties defaults;
	private HistogramProperties[] panels;

	//
	// Static method to read in properties from file
	//
	private static Properties readProperties(Class<?> baseClass, String name)
	{
		//
		// Create a properties structure from the given resource name.
		//
		Properties properties = new Properties();
		// A missing resource leaves the table empty, so the result then holds only system
		// properties.
		InputStream is = baseClass.getResourceAsStream(name);
		if (is != null)
		{
			try
			{
				// Read the property definitions from the properties file.
				properties.load(is);
				is.close();
			}
			catch (IOException ie)
			{
				throw new RuntimeException(ie);
			}
		}
		//
		// Add system properties to overwrite/augment local properties.
		//
		properties.putAll(System.getProperties());
		return properties;
	}

	//
	// Static methods to extract generic properties
	//
	private static Properties getGenericProperties(String name, Properties p)
	{
		Properties defaults = new Properties();
		// Keys under "autotune.<name>." land in the returned table with that prefix removed, while
		// other "autotune." keys go to its backing defaults, so a getProperty lookup finds the
		// name-specific value first. For name "ring", "autotune.ring.markerSize" shadows
		// "autotune.markerSize" when looking up "markerSize".
		Properties properties = new Properties(defaults);
		name = "autotune." + name + ".";
		Iterator<Map.Entry<Object, Object>> iterator = p.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Object, Object> entry = iterator.next();
			String key = (String)entry.getKey();
			Object value = entry.getValue();
			if (key.startsWith(name))
				properties.put(key.substring(name.length()), value);
			else if (key.startsWith("autotune."))
				defaults.put(key.substring("autotune.".length()), value);
		}
		return properties;
	}

	//
	// Static methods to extract default and panel properties from given properties
	//
	private static HistogramProperties getDefaultProperties(Properties p)
	{
		HistogramProperties d = new HistogramProperties();
		// Numbered keys such as "autotune.3.class" belong to a panel and are skipped, while
		// "autotune.xMax" becomes "xMax" in the defaults.
		Pattern pattern = Pattern.compile("^autotune\\.[0-9]+\\.");
		Iterator<Map.Entry<Object, Object>> iterator = p.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Object, Object> entry = iterator.next();
			String key = (String)entry.getKey();
			if (key.startsWith("autotune.") && !pattern.matcher(key).lookingAt())
				d.put(key.substring("autotune.".length()), entry.getValue());
		}
		return d;
	}
	private static HistogramProperties[] getPanelProperties(Properties p)
	{
		Map<Integer, HistogramProperties> map = new HashMap<Integer, HistogramProperties>();
		Pattern pattern = Pattern.compile("^autotune\\.[0-9]+\\.");
		Iterator<Map.Entry<Object, Object>> iterator = p.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Object, Object> entry = iterator.next();
			String key = (String)entry.getKey();
			if (!key.startsWith("autotune."))
				continue;
			Matcher matcher = pattern.matcher(key);
			if (matcher.lookingAt())
			{
				// The digits between the prefix and the dot just before matcher.end() give the
				// panel number: "autotune.12.xMax" yields panel 12 and key "xMax".
				Integer i = Integer.valueOf(key.substring("autotune.".length(), matcher.end() - 1));
				HistogramProperties hp = map.get(i);
				if (hp == null)
					map.put(i, hp = new HistogramProperties());
				hp.put(key.substring(matcher.end()), entry.getValue());
			}
		}
		Integer[] ii = map.keySet().toArray(new Integer[0]);
		// Sorting the Integer keys orders panels numerically, so panel 2 comes before 10. Gaps in
		// the numbering are closed up in the array, so panels 1 and 5 become indexes 0 and 1.
		Arrays.sort(ii);
		HistogramProperties[] pp = new HistogramProperties[ii.length];
		for (int i = 0; i < ii.length; i++)
			pp[i] = map.get(ii[i]);
		return pp;
	}

	//
	// Constructor
	//
	public PropertiesManager(String name, HistogramProperties defaults, HistogramProperties[] panels)
	{
		// The generic layer is read only here; reload and the setters keep it and rebuild only the
		// links above it.
		this.generics = getGenericProperties(name, readProperties(PropertiesManager.class, "Histogram.properties"));
		this.defaults = defaults;
		this.panels = panels;
		updateDefaults();
	}

	//
	// Method that permits external properties to be reloaded
	//
	public void reload(Properties p)
	{
		// Reloaded default keys are merged into the current defaults object, so keys absent from p
		// keep their old values, while the panel array is replaced outright.
		defaults.putAll(getDefaultProperties(p));
		panels = getPanelProperties(p);
		updateDefaults();
	}

	//
	// Method to update defaults when these are changed via the GUI
	//
	private void updateDefaults()
	{
		// Defaults are linked to the generics first, then each panel to the defaults. The loop
		// reads panels directly, so it must be non-null whenever this runs.
		defaults.setDefaults(generics);
		for (HistogramProperties panel : panels)
			panel.setDefaults(defaults);
	}

	//
	// Accessors
	//
	public HistogramProperties getDefaults()
	{
		return defaults;
	}
	public void setDefaults(HistogramProperties d)
	{
		// A new defaults object needs the panels linked again, since each one still falls back to
		// the old object until updateDefaults runs.
		defaults = d;
		updateDefaults();
	}
	public HistogramProperties getPanels(int i)
	{
		return panels[i];
	}
	public HistogramProperties[] getPanels()
	{
		return panels;
	}
	public int getPanelsCt()
	{
		return panels.length;
	}

	//
	// Method to replace panel list in GUI
	//
	public void setPanels(HistogramProperties[] p)
	{
		panels = p;
		updateDefaults();
	}
}
