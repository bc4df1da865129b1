package gov.velvetro.controls.applications.Booster.waller.utilities;

import java.util.Locale;

/* ************************************************************************
 * A C printf conversion string (e.g. "% 3.3f", "%8.5f") applied to one
 * value at a time. Numbers are written with a '.' decimal point whatever
 * the default locale.
 * ************************************************************************
 */
public class PrintfFormat
{
	private final String format;

	public PrintfFormat(String format)
	{
		this.format = format;
	}

	public String sprintf(double x)
	{
		return String.format(Locale.US, format, x);
	}

	public String sprintf(long x)
	{
		return String.format(Locale.US, format, x);
	}

	public String sprintf(int x)
	{
		return String.format(Locale.US, format, x);
	}

	public String sprintf(String x)
	{
		return String.format(Locale.US, format, x);
	}

	public String sprintf(Object x)
	{
		return String.format(Locale.US, format, x);
	}
}
