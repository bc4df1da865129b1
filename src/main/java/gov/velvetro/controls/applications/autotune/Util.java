package gov.velvetro.controls.applications.autotune;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers for the values the servlet sends: dates and arrays travel as serialized Java objects in
 * byte arrays.
 */
public class Util
{
	private Util()
	{
		assert false : "No instances of this class are allowed";
	}

	/**
	 * Checked exceptions are wrapped in RuntimeException, and runtime exceptions pass through
	 * unchanged.
	 */
	public static byte[] serialize(Serializable obj)
	{
		try
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(buf);
			out.writeObject(obj);
			out.close();
			return buf.toByteArray();
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static Object deserialize(byte[] buf)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf));
			try
			{
				return in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * The date as ISO 8601 local time with offset, e.g. 2024-03-01T14:05:09-0600.
	 */
	public static String iSO8601Format(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
	}

	/**
	 * The properties of the resource name found beside aclass (e.g. "Autotune.properties");
	 * a missing or unreadable resource gives empty properties.
	 */
	public static java.util.Properties loadProperties(Class<?> aclass, String name)
	{
		java.util.Properties prop = new java.util.Properties();
		try (java.io.InputStream in = aclass.getResourceAsStream(name))
		{
			if (in != null)
				prop.load(in);
		}
		catch (java.io.IOException e)
		{
		}
		return prop;
	}
}
