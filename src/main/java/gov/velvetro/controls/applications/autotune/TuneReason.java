/*
 * Defines a fixed set of twelve tune reasons as shared instances, looked up by index through get
 * or reached through the named constants. isError, isLow and isMoved sort these reasons into
 * groups by identity. Only the index is serialized. readResolve swaps a deserialized object back
 * to the shared instance, so == checks and descriptions still work after a round trip.
 */
package gov.velvetro.controls.applications.autotune;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class TuneReason implements Serializable
{
	static final long serialVersionUID = 97484448673700959L;
	
	private static final TuneReason[] instances;
	
	/**
	 * The static block runs before the constant fields below, because static initializers run in
	 * textual order; the constants read this array, so the block must stay above them.
	 */
	static
	{
		instances = new TuneReason[12];
		
		int i = 0;
		
		instances[i] = new TuneReason(i, "DAQ Error");
		++i;
		instances[i] = new TuneReason(i, "Intensity Low");
		++i;
		instances[i] = new TuneReason(i, "Aux Bad");
		++i;
		instances[i] = new TuneReason(i, "Beam OK");
		++i;
		instances[i] = new TuneReason(i, "Large Move");
		++i;
		instances[i] = new TuneReason(i, "Large Setting");
		++i;
		instances[i] = new TuneReason(i, "No Auto");
		++i;
		instances[i] = new TuneReason(i, "First Pass");
		++i;
		instances[i] = new TuneReason(i, "Set Error");
		++i;
		instances[i] = new TuneReason(i, "Beam Moved");
		++i;
		instances[i] = new TuneReason(i, "Move Pending");
		++i;
		// index 11, after "Move Pending"
		instances[i] = new TuneReason(i, "Vernier Move");
	}
	
	public static final TuneReason DAQ_ERROR = instances[0];
	public static final TuneReason INT_LOW = instances[1];
	public static final TuneReason AUX_BAD = instances[2];
	public static final TuneReason BEAM_OK = instances[3];
	public static final TuneReason BIG_MOVE = instances[4];
	public static final TuneReason BIG_SET = instances[5];
	public static final TuneReason NO_AUTO = instances[6];
	public static final TuneReason FIRST = instances[7];
	public static final TuneReason SET_ERROR = instances[8];
	public static final TuneReason MOVE = instances[9];
	public static final TuneReason PEND = instances[10];
	public static final TuneReason VMOVE = instances[11];
	
	/**
	 * Any index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
	 */
	public static TuneReason get(int i)
	{
		return instances[i];
	}
	
	private final int index;
	/**
	 * The description is transient and so would come back null after deserialization; readResolve
	 * restores it by returning the stored instance.
	 */
	private final transient String descrip;
	
	private TuneReason(int index, String descrip)
	{
		this.index = index;
		this.descrip = descrip;
	}
	
	/**
	 * Identity comparison is valid only because readResolve guarantees a single instance per
	 * index.
	 */
	public boolean isError()
	{
		return (this == DAQ_ERROR || this == BIG_MOVE || this == BIG_SET ||
		        this == SET_ERROR);
	}
	
	public boolean isLow()
	{
		return (this == INT_LOW || this == AUX_BAD);
	}
	
	public boolean isMoved()
	{
		return (this == MOVE || this == VMOVE);
	}
	
	public int asInt()
	{
		return index;
	}
	
	public String toString()
	{
		return descrip;
	}
	
	/**
	 * An index outside the array in the stream is rejected with InvalidObjectException rather than
	 * creating a new instance.
	 */
	private final Object readResolve() throws ObjectStreamException
	{
		if(index >= 0 && index < instances.length)
		{
			return instances[index];
		}
		else
		{
			throw new InvalidObjectException("Unable to resolve :" + 
				index);
		}
	}
	
	/**
	 * Writes the object to a byte array and reads it back, showing what a serialization round trip
	 * returns; checked exceptions are wrapped in RuntimeException, and runtime ones are rethrown
	 * as they are.
	 */
	private static Object serialize(Serializable obj)
	{
		try
		{
			ByteArrayOutputStream baos =
				new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			
			oos.writeObject(obj);
			
			ObjectInputStream ois = new ObjectInputStream(
				new ByteArrayInputStream(baos.toByteArray()));
			
			return ois.readObject();
		}
		catch(RuntimeException re)
		{
			throw re;
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	public static void main(String... args) throws Exception
	{
		// Prints "equal" when the round trip yields the same instance, which is what readResolve
		// provides.
		System.out.println(instances[0] == serialize(instances[0]) ? "equal" : "not equal");
	}
}
