/*
 * Maps theme names to one shared AcnetDataTheme and one shared InvertedDataTheme, and links the
 * chosen name to the saved application property. Lookups fall back to Acnet.
 */
package gov.velvetro.controls.applications.jpp.themes;

import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Enumeration;
import java.util.Hashtable;

public class DataThemeManager
{
	private static final Hashtable<String,AbstractDataTheme> THEMES = new Hashtable<String,AbstractDataTheme>();
	
	private static final String KEY = "jpp.data.theme";
	private static final String DEFAULT_NAME = "Acnet";
	
	static
	{
		THEMES.put("Acnet",new AcnetDataTheme());
		THEMES.put("Inverted",new InvertedDataTheme());
	}
	
	private DataThemeManager()
	{
		// nothing to do...
	}
	
	public static Enumeration<String> getAvailableThemes()
	{
		return THEMES.keys();
	}
	
	public static DataTheme getDefaultTheme()
	{
		return getTheme(ApplicationManager.getProperties().getProperty(KEY));
	}
	
	public static DataTheme getTheme(String name)
	{
		DataTheme theme = null;
		// Null is tested first because Hashtable.get(null) throws NullPointerException. Unknown
		// names such as "Metal" also end at the Acnet fallback.
		if (name != null) theme = THEMES.get(name);
		if (theme == null) theme = THEMES.get(DEFAULT_NAME);
		return theme;
	}
	
	public static String getThemeName(DataTheme theme)
	{
		Enumeration enumeration = THEMES.keys();
		while (enumeration.hasMoreElements())
		{
			Object o = enumeration.nextElement();
			// No theme overrides equals, so only the instances stored in the table match. A new
			// instance or a MetalDataTheme yields null, and saveTheme then writes nothing.
			if (THEMES.get(o).equals(theme)) return (String) o;
		}
		return null;
	}
	
	public static void saveTheme(DataTheme theme)
	{
		String themeName = getThemeName(theme);
		if (themeName != null) ApplicationManager.getProperties().setProperty(KEY,themeName);
	}
}
