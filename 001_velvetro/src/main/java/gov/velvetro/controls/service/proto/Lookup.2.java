package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class Lookup implements Serializable
{
	public static class DigitalAlarm implements Serializable
	{
	    /**
	     * Fixed so Java serialization of already written objects keeps working. Change it only
	     * when the field layout changes incompatibly.
	     */
	    static final long serialVersionUID = -3288704459L;

	    public PropertyInfo				prop = new PropertyInfo();
	    public short					flags = 0;
	    public int						nominal = 0;
	    public int						mask = 0;
	    public short					triesNeeded = 0;
	    public short					globalEvent = 0;
	    public short					subfunction = 0;
	    public byte[]					feData = new byte[0];
	    public int						segment = 0;
	    public DigitalAlarmText[]		text = new DigitalAlarmText[0];

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof DigitalAlarm)
			{
				final DigitalAlarm msg = (DigitalAlarm)obj;
				// Object fields go through Lookup.equals and the text array through Arrays.equals,
				// so two alarms with equal contents in separate arrays compare equal.
				return Lookup.equals(prop, msg.prop)
					&& flags == msg.flags
					&& nominal == msg.nominal
					&& mask == msg.mask
					&& triesNeeded == msg.triesNeeded
					&& globalEvent == msg.globalEvent
					&& subfunction == msg.subfunction
					&& Lookup.equals(feData, msg.feData)
					&& segment == msg.segment
					&& Arrays.equals(text, msg.text);
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			// The hash is a plain sum of field hashes, with int overflow wrapping silently. prop
			// must be non-null here, or this throws.
			return prop.hashCode()
				+ flags
				+ nominal
				+ mask
				+ triesNeeded
				+ globalEvent
				+ subfunction
				+ Arrays.hashCode(feData)
				+ segment
				+ Arrays.hashCode(text);
		}

		@Override
		public String toString()
		{
			final StringBuilder out = new StringBuilder();
			out.append("struct DigitalAlarm {\n");
			out.append("    PropertyInfo prop = ");
			out.append(prop);
			out.append(";\n");
			out.append("    int16 flags = ");
			out.append(flags);
			out.append(";\n");
			out.append("    int32 nominal = ");
			out.append(nominal);
			out.append(";\n");
			out.append("    int32 mask = ");
			out.append(mask);
			out.append(";\n");
			out.append("    int16 triesNeeded = ");
			out.append(triesNeeded);
			out.append(";\n");
			out.append("    int16 globalEvent = ");
			out.append(globalEvent);
			out.append(";\n");
			out.append("    int16 subfunction = ");
			out.append(subfunction);
			out.append(";\n");
			// Only the length of the byte array is printed, never its contents. A 4-byte feData
			// prints as "binary[4];".
			out.append("    binary feData = ");
			if (feData != null)
			{
				out.append("binary[");
				out.append(feData.length);
				out.append("];\n");
			}
			else
			{
				out.append("null;\n");
			}
			out.append("    int32 segment = ");
			out.append(segment);
			out.append(";\n");
			// As with feData, only the element count is shown. The nested DigitalAlarmText entries
			// are not expanded.
			out.append("    DigitalAlarmText text[] = ");
			if (text != null)
			{
				out.append("DigitalAlarmText[");
				out.append(text.length);
				out.append("];\n");
			}
			else
			{
				out.append("null;\n");
			}
			out.append("}\n");
			return out.toString();
		}

		/**
		 * The stream is wrapped in a DataOutputStream, so multi-byte fields are written
		 * big-endian.
		 */
		public void marshal(OutputStream out) throws IOException
		{
			Lookup.marshal(new DataOutputStream(out), this);
		}

		public void marshal(ByteBuffer bb) throws IOException
		{
			Lookup.marshal(bb, this);
		}
	};




	public static class DeviceInfo implements Serializable
	{
	    static final long serialVersionUID = -2393112587L;

	    public int							di = 0;
	    public String						name = "";
	    public String						description = "";
	    /**
	     * The optional parts default to null and stay null until set. equals, hashCode and
	     * toString all accept null for them.
	     */
	    public Reading						reading;
	    public Reading						setting;
	    public Control						control;
	    public Status						status;
	    public AnalogAlarm					analogAlarm;
	    public DigitalAlarm 				digitalAlarm;
	    public String						family[];

	    @Override
		public boolean equals(Object obj)
		{
			if (obj instanceof DeviceInfo)
			{
				final DeviceInfo msg = (DeviceInfo)obj;
				return di == msg.di
					&& Lookup.equals(name, msg.name)
					&& Lookup.equals(description, msg.description)
					&& Lookup.equals(reading, msg.reading)
					&& Lookup.equals(setting, msg.setting)
					&& Lookup.equals(control, msg.control)
					&& Lookup.equals(status, msg.status)
					&& Lookup.equals(analogAlarm, msg.analogAlarm)
					&& Lookup.equals(digitalAlarm, msg.digitalAlarm)
					&& Arrays.equals(family, msg.family);
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			// Each null optional part adds 0. name and description must be non-null, unlike in
			// toString, or this throws.
			return di
				+ name.hashCode()
				+ description.hashCode()
				+ ((reading!=null) ? reading.hashCode() : 0)
				+ ((setting!=null) ? setting.hashCode() : 0)
				+ ((control!=null) ? control.hashCode() : 0)
				+ ((status!=null) ? status.hashCode() : 0)
				+ ((analogAlarm!=null) ? analogAlarm.hashCode() : 0)
				+ ((digitalAlarm!=null) ? digitalAlarm.hashCode() : 0)
				+ Arrays.hashCode(family);
		}

		@Override
		public String toString()
		{
			final StringBuilder out = new StringBuilder();
			out.append("struct DeviceInfo {\n");
			out.append("    int32 di = ");
			out.append(di);
			out.append(";\n");
			out.append("    string name = ");
			// Quotes are added only around a non-null string. A null name prints as a bare null,
			// so it can be told apart from the text "null".
			if (name != null)
				out.append('"');
			out.append(name);
			if (name != null)
				out.append('"');
			out.append(";\n");
			out.append("    string description = ");
			if (description != null)
				out.append('"');
			out.append(description);
			if (description != null)
				out.append('"');
			out.append(";\n");
			out.append("    optional Reading reading = ");
			out.append(reading);
			out.append(";\n");
			out.append("    optional Reading setting = ");
			out.append(setting);
			out.append(";\n");
			out.append("    optional Control control = ");
			out.append(control);
			out.append(";\n");
			out.append("    optional Status status = ");
			out.append(status);
			out.append(";\n");
			out.append("    optional AnalogAlarm analogAlarm = ");
			out.append(analogAlarm);
			out.append(";\n");
			out.append("    optional DigitalAlarm digitalAlarm = ");
			out.append(digitalAlarm);
			out.append(";\n");
			// A null family prints as null, and an empty one prints as "string[0];".
			out.append("    optional string family[] = ");
			if (family != null)
			{
				out.append("string[");
				out.append(family.length);
				out.append("];\n");
			}
			else
			{
				out.append("null;\n");
			}
			out.append("}\n");
			return out.toString();
		}

		public void marshal(OutputStream out) throws IOException
		{
			Lookup.marshal(new DataOutputStream(out), this);
		}

		public void marshal(ByteBuffer bb) throws IOException
		{
			Lookup.marshal(bb, this);
		}
	};




	public static class EpicsEntry implements Serializable
	{
	    static final long serialVersionUID = -407127796L;

	    public int						di = 0;
	    public short					pi = 0;
	    public byte[]					ssdn = new byte[0];
	    public int						fld = 0;
	    public String					pv = "";
	    public int						type = 0;

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof EpicsEntry)
			{
				final EpicsEntry msg = (EpicsEntry)obj;
				return di == msg.di
					&& pi == msg.pi
					&& Lookup.equals(ssdn, msg.ssdn)
					&& fld == msg.fld
					&& Lookup.equals(pv, msg.pv)
					&& type == msg.type;
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			// pv must be non-null here, although toString accepts a null pv.
			return di
				+ pi
				+ Arrays.hashCode(ssdn)
				+ fld
				+ pv.hashCode()
				+ type;
		}

		@Override
		public String toString()
		{
			final StringBuilder out = new StringBuilder();
			out.append("struct EpicsEntry {\n");
			out.append("    int32 di = ");
			out.append(di);
			out.append(";\n");
			out.append("    int16 pi = ");
			out.append(pi);
			out.append(";\n");
			// As in DigitalAlarm, ssdn is shown only by its length, such as "binary[2];" for two
			// bytes.
			out.append("    binary ssdn = ");
			if (ssdn != null)
			{
				out.append("binary[");
				out.append(ssdn.length);
				out.append("];\n");
			}
			else
			{
				out.append("null;\n");
			}
			out.append("    int32 fld = ");
			out.append(fld);
			out.append(";\n");
			out.append("    string pv = ");
			if (pv != null)
				out.append('"');
			out.append(pv);
			if (pv != null)
				out.append('"');
			out.append(";\n");
			out.append("    int32 type = ");
			out.append(type);
			out.append(";\n");
			out.append("}\n");
			return out.toString();
		}

		public void marshal(OutputStream out) throws IOException
		{
			Lookup.marshal(new DataOutputStream(out), this);
		}

		public void marshal(ByteBuffer bb) throws IOException
		{
			Lookup.marshal(bb, this);
		}
	};

}
