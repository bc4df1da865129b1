/*
 * Base for typesafe constants that stay singletons across Java serialization. Each constructor
 * registers the new instance in a shared synchronized map under its class name plus key.
 * getInstance looks a constant up there, and readResolve swaps any deserialized copy for the
 * registered instance, so identity comparison keeps working. serialize and deserialize round-trip
 * objects through an in-memory byte stream.
 */
package gov.velvetro.controls.applications.autotune;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class EnumeratedConstants implements Serializable
{
	/**
	 * Registering a second constant with the same class and key replaces the first in this map.
	 */
	private static final Map<String,EnumeratedConstants> instances = Collections.synchronizedMap(new HashMap<String,EnumeratedConstants>());

	private final String key;

	protected EnumeratedConstants(String key)
	{
		this.key = key;
		// getKey uses getClass(), so a subclass registers under its own runtime class name.
		instances.put(getKey(), this);
	}

	private String getKey()
	{
		return getKey(getClass(), key);
	}

	private static String getKey(Class<?> clazz, String key)
	{
		// For example, FileType with key "xml" is stored as
		// "gov.velvetro.controls.applications.autotune.FileType#xml".
		return clazz.getName() + "#" + key;
	}

	protected static EnumeratedConstants getInstance(Class<?> clazz, String key)
	{
		EnumeratedConstants instance = instances.get(getKey(clazz, key));
		// An unknown class and key pair fails with IllegalArgumentException instead of returning
		// null.
		if (instance == null) throw new IllegalArgumentException("Unknown instance: "+key);
		return instance;
	}

	/**
	 * Equality is identity, which holds for deserialized copies because readResolve returns the
	 * registered instance or throws.
	 */
	public final boolean equals(Object other)
	{
		return other == this;
	}

	/**
	 * key is written with the object, so the copy read back can find its registered original. If
	 * that constant was never created in this JVM, deserialization fails with
	 * InvalidObjectException.
	 */
	protected final Object readResolve() throws ObjectStreamException
	{
		Object instance = instances.get(getKey());
		if (instance == null) throw new InvalidObjectException("unable to resolve :"+getKey());
		return instance;
	}

	/**
	 * Checked exceptions are wrapped in RuntimeException; unchecked ones pass through unchanged.
	 */
	protected static byte[] serialize(Serializable obj)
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

	protected static Object deserialize(byte[] buf)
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
				// Runs even when readObject throws.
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
	 * Expected output is "not equal" followed by "equal" twice: the two constants are distinct
	 * objects, and each deserialized copy resolves to its original.
	 */
	public static void main(String ... args)
	{
		EnumeratedConstants e1= new EnumeratedConstants("one"){static final long serialVersionUID = -847315205936306496L;};
		EnumeratedConstants e2 = new EnumeratedConstants("two"){static final long serialVersionUID = 2725887178771853422L;};

		System.out.println("Instances "+(e1 == e2 ? "equal" : "not equal"));

		EnumeratedConstants e3 = (EnumeratedConstants)deserialize(serialize(e1));

		System.out.println("Instances "+(e1 == e3 ? "equal" : "not equal"));

		EnumeratedConstants e4 = (EnumeratedConstants)deserialize(serialize(e2));

		System.out.println("Instances "+(e2 == e4 ? "equal" : "not equal"));
	}
}
