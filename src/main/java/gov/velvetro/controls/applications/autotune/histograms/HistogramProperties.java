package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Color;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Properties;

/**
 * Properties of one histogram panel (or the defaults), with typed readers. Values are kept as
 * strings; a panel's set falls back to the defaults, which fall back to the generics (see
 * PropertiesManager.updateDefaults).
 * Formats: colors as "#rrggbb" (or any Color.decode form), color lists and insets as
 * comma/space separated values, insets as "top,left,bottom,right".
 */
public class HistogramProperties extends Properties
{
	static final long serialVersionUID = 1L;

	public HistogramProperties()
	{
	}

	// Every value is stored as its toString; null values are dropped.
	public HistogramProperties(Map<?, ?> m)
	{
		if (m != null)
			for (Map.Entry<?, ?> e : m.entrySet())
				if (e.getKey() != null && e.getValue() != null)
					put(e.getKey().toString(), e.getValue().toString());
	}

	// Replaces the fallback set that getProperty consults for missing keys.
	public void setDefaults(Properties d)
	{
		defaults = d;
	}

	// A class is stored under its name.
	public void set(String key, Object value)
	{
		setProperty(key, value instanceof Class<?> ? ((Class<?>)value).getName() : String.valueOf(value));
	}

	public String getString(String key)
	{
		return getProperty(key);
	}

	// A missing key gives 0.
	public int getInt(String key)
	{
		final String value = getProperty(key);
		return value == null ? 0 : (int)Double.parseDouble(value.trim());
	}

	// A missing key gives NaN.
	public double getDouble(String key)
	{
		final String value = getProperty(key);
		return value == null ? Double.NaN : Double.parseDouble(value.trim());
	}

	public Class<?> getClass(String key)
	{
		final String value = getProperty(key);
		if (value == null)
			return null;
		try
		{
			return Class.forName(value.trim());
		}
		catch (ClassNotFoundException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	// A missing key gives null, so the caller uses the component's own color.
	public Color getColor(String key)
	{
		final String value = getProperty(key);
		return value == null ? null : Color.decode(value.trim());
	}

	// A missing key gives black to white.
	public Color[] getColorList(String key)
	{
		final String value = getProperty(key);
		if (value == null)
			return new Color[] { Color.black, Color.white };
		final String[] parts = value.trim().split("[,\\s]+");
		final Color[] colors = new Color[parts.length];
		for (int i = 0; i < parts.length; i++)
			colors[i] = Color.decode(parts[i]);
		return colors;
	}

	// A missing key gives zero insets.
	public Insets getInsets(String key)
	{
		final String value = getProperty(key);
		if (value == null)
			return new Insets(0, 0, 0, 0);
		final String[] parts = value.trim().split("[,\\s]+");
		return new Insets(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
				  Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
	}

	// A missing key gives the locale's default pattern.
	public DecimalFormat getDecimalFormat(String key)
	{
		final String value = getProperty(key);
		return value == null ? new DecimalFormat() : new DecimalFormat(value);
	}
}
