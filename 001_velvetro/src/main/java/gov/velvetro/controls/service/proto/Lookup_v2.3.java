package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Abstract with only static members, so it serves as a holder for the nested structs and the
 * marshal overloads they delegate to and is never instantiated directly.
 */
public abstract class Lookup_v2 implements Serializable
{
	/**
	 * Every String field starts as "" and every number as 0, so a freshly built NodeInfo never
	 * holds null and hashCode works on it without further setup.
	 */
	public static class NodeInfo implements Serializable
	{
		// struct NodeInfo
		
		static final long serialVersionUID = 5061369590L;
		
		// struct members
		public String name = "";
		/**
		 * Shorts are printed as int16 and ints as int32 by toString below; keep that naming in
		 * step if a field's Java type changes.
		 */
		public short trunk = 0;
		public short node = 0;
		public short trunkNode = 0;
		public short type = 0;
		public short characteristics = 0;
		public short altTrunk = 0;
		public short altNode = 0;
		public String ipName = "";
		public short daqTrunk = 0;
		public short daqNode = 0;
		public String description = "";
		public String location = "";
		public String keeperBadgeId = "";
		public int keeperCuid = 0;
		public String keeperUsername = "";
		public String keeperName = "";
		public String keeperEmail = "";
		public String bkeeperBadgeId = "";
		public int bkeeperCuid = 0;
		public String bkeeperUsername = "";
		public String bkeeperName = "";
		public String bkeeperEmail = "";
		public String devnameRead = "";
		public String devnameSet = "";
		public String devnameTod = "";
		public String devnameUptime = "";
		public String devnameDownload = "";
		public String devnameReboot = "";
		public String devnameVersion = "";
		public boolean isFrontEnd = false;
		public boolean isOpenAccess = false;
		public boolean isConsole = false;
		public boolean isCentral = false;
		public boolean isSubordinate = false;
		public boolean isAlternate = false;
		public boolean isAlarmer = false;
		public boolean isFtpFe = false;
		public boolean isTclkFe = false;
		public boolean isGets32Sets32 = false;
		public short subsystems = 0;
		public String url = "";
		public String area = "";
		public int areaId = 0;
		public String hardware = "";
		public int hardwareId = 0;
		public String opsys = "";
		public int opsysId = 0;
		public String software = "";
		public int softwareId = 0;
		public String status = "";
		public int statusId = 0;
		public String system = "";
		public int systemId = 0;
		
		// Object methods
		/**
		 * Compare this object with another for equality.
		 * @param rhs
		 * @return True if rhs and this are equal, false otherwise.
		 */
		public boolean equals(Object rhs)
		{
			// A null or any other type fails the instanceof test and falls through to false, so
			// equals never throws here.
			if(rhs instanceof NodeInfo) {
				NodeInfo rhs1 = (NodeInfo) rhs;
				// String fields go through Lookup_v2.equals while numbers and booleans use ==; a
				// field added to the struct must be added here, in hashCode and in toString to
				// keep the three consistent.
				return Lookup_v2.equals(name, rhs1.name)
						&& trunk == rhs1.trunk
						&& node == rhs1.node
						&& trunkNode == rhs1.trunkNode
						&& type == rhs1.type
						&& characteristics == rhs1.characteristics
						&& altTrunk == rhs1.altTrunk
						&& altNode == rhs1.altNode
						&& Lookup_v2.equals(ipName, rhs1.ipName)
						&& daqTrunk == rhs1.daqTrunk
						&& daqNode == rhs1.daqNode
						&& Lookup_v2.equals(description, rhs1.description)
						&& Lookup_v2.equals(location, rhs1.location)
						&& Lookup_v2.equals(keeperBadgeId, rhs1.keeperBadgeId)
						&& keeperCuid == rhs1.keeperCuid
						&& Lookup_v2.equals(keeperUsername, rhs1.keeperUsername)
						&& Lookup_v2.equals(keeperName, rhs1.keeperName)
						&& Lookup_v2.equals(keeperEmail, rhs1.keeperEmail)
						&& Lookup_v2.equals(bkeeperBadgeId, rhs1.bkeeperBadgeId)
						&& bkeeperCuid == rhs1.bkeeperCuid
						&& Lookup_v2.equals(bkeeperUsername, rhs1.bkeeperUsername)
						&& Lookup_v2.equals(bkeeperName, rhs1.bkeeperName)
						&& Lookup_v2.equals(bkeeperEmail, rhs1.bkeeperEmail)
						&& Lookup_v2.equals(devnameRead, rhs1.devnameRead)
						&& Lookup_v2.equals(devnameSet, rhs1.devnameSet)
						&& Lookup_v2.equals(devnameTod, rhs1.devnameTod)
						&& Lookup_v2.equals(devnameUptime, rhs1.devnameUptime)
						&& Lookup_v2.equals(devnameDownload, rhs1.devnameDownload)
						&& Lookup_v2.equals(devnameReboot, rhs1.devnameReboot)
						&& Lookup_v2.equals(devnameVersion, rhs1.devnameVersion)
						&& isFrontEnd == rhs1.isFrontEnd
						&& isOpenAccess == rhs1.isOpenAccess
						&& isConsole == rhs1.isConsole
						&& isCentral == rhs1.isCentral
						&& isSubordinate == rhs1.isSubordinate
						&& isAlternate == rhs1.isAlternate
						&& isAlarmer == rhs1.isAlarmer
						&& isFtpFe == rhs1.isFtpFe
						&& isTclkFe == rhs1.isTclkFe
						&& isGets32Sets32 == rhs1.isGets32Sets32
						&& subsystems == rhs1.subsystems
						&& Lookup_v2.equals(url, rhs1.url)
						&& Lookup_v2.equals(area, rhs1.area)
						&& areaId == rhs1.areaId
						&& Lookup_v2.equals(hardware, rhs1.hardware)
						&& hardwareId == rhs1.hardwareId
						&& Lookup_v2.equals(opsys, rhs1.opsys)
						&& opsysId == rhs1.opsysId
						&& Lookup_v2.equals(software, rhs1.software)
						&& softwareId == rhs1.softwareId
						&& Lookup_v2.equals(status, rhs1.status)
						&& statusId == rhs1.statusId
						&& Lookup_v2.equals(system, rhs1.system)
						&& systemId == rhs1.systemId;
			}
			
			return false;
		}
		
		/**
		 * Compute the hash code for this object.
		 * @return The hash code for this object.
		 */
		public int hashCode()
		{
			// Every String field is dereferenced directly, so a null assigned to any of them makes
			// hashCode throw NullPointerException even though toString tolerates it. The plain sum
			// ignores field order: trunk=1, node=2 hashes the same as trunk=2, node=1. Int
			// overflow wraps silently. Each boolean adds 1231 when true and 1237 when false.
			return name.hashCode()
				+ trunk
				+ node
				+ trunkNode
				+ type
				+ characteristics
				+ altTrunk
				+ altNode
				+ ipName.hashCode()
				+ daqTrunk
				+ daqNode
				+ description.hashCode()
				+ location.hashCode()
				+ keeperBadgeId.hashCode()
				+ keeperCuid
				+ keeperUsername.hashCode()
				+ keeperName.hashCode()
				+ keeperEmail.hashCode()
				+ bkeeperBadgeId.hashCode()
				+ bkeeperCuid
				+ bkeeperUsername.hashCode()
				+ bkeeperName.hashCode()
				+ bkeeperEmail.hashCode()
				+ devnameRead.hashCode()
				+ devnameSet.hashCode()
				+ devnameTod.hashCode()
				+ devnameUptime.hashCode()
				+ devnameDownload.hashCode()
				+ devnameReboot.hashCode()
				+ devnameVersion.hashCode()
				+ new Boolean(isFrontEnd).hashCode()
				+ new Boolean(isOpenAccess).hashCode()
				+ new Boolean(isConsole).hashCode()
				+ new Boolean(isCentral).hashCode()
				+ new Boolean(isSubordinate).hashCode()
				+ new Boolean(isAlternate).hashCode()
				+ new Boolean(isAlarmer).hashCode()
				+ new Boolean(isFtpFe).hashCode()
				+ new Boolean(isTclkFe).hashCode()
				+ new Boolean(isGets32Sets32).hashCode()
				+ subsystems
				+ url.hashCode()
				+ area.hashCode()
				+ areaId
				+ hardware.hashCode()
				+ hardwareId
				+ opsys.hashCode()
				+ opsysId
				+ software.hashCode()
				+ softwareId
				+ status.hashCode()
				+ statusId
				+ system.hashCode()
				+ systemId;
		}
		
		/**
		 * Create a string representing this object.
		 * @return A string representing this object.
		 */
		public String toString()
		{
			// The output mimics a struct declaration, one "type name = value;" line per field in
			// declaration order.
			StringBuilder builder = new StringBuilder("struct NodeInfo {\n");
			
			builder.append("    string name = ");
			// A null String is printed as bare null without quotes, so it stays distinguishable
			// from a field holding the text "null".
			if(name != null)
				builder.append('"');
			builder.append(name);
			if(name != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int16 trunk = ");
			builder.append(trunk);
			builder.append(";\n");

			builder.append("    int16 node = ");
			builder.append(node);
			builder.append(";\n");
			
			builder.append("    int16 trunkNode = ");
			builder.append(trunkNode);
			builder.append(";\n");

			builder.append("    int16 type = ");
			builder.append(type);
			builder.append(";\n");

			builder.append("    int16 characteristics = ");
			builder.append(characteristics);
			builder.append(";\n");
			
			builder.append("    int16 altTrunk = ");
			builder.append(altTrunk);
			builder.append(";\n");

			builder.append("    int16 altNode = ");
			builder.append(altNode);
			builder.append(";\n");

			builder.append("    string ipName = ");
			if(ipName != null)
				builder.append('"');
			builder.append(ipName);
			if(ipName != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    int16 daqTrunk = ");
			builder.append(daqTrunk);
			builder.append(";\n");

			builder.append("    int16 daqNode = ");
			builder.append(daqNode);
			builder.append(";\n");

			builder.append("    string description = ");
			if(description != null)
				builder.append('"');
			builder.append(description);
			if(description != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string location = ");
			if(location != null)
				builder.append('"');
			builder.append(location);
			if(location != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string keeperBadgeId = ");
			if(keeperBadgeId != null)
				builder.append('"');
			builder.append(keeperBadgeId);
			if(keeperBadgeId != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    int32 keeperCuid = ");
			builder.append(keeperCuid);
			builder.append(";\n");

			builder.append("    string keeperUsername = ");
			if(keeperUsername != null)
				builder.append('"');
			builder.append(keeperUsername);
			if(keeperUsername != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string keeperName = ");
			if(keeperName != null)
				builder.append('"');
			builder.append(keeperName);
			if(keeperName != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string keeperEmail = ");
			if(keeperEmail != null)
				builder.append('"');
			builder.append(keeperEmail);
			if(keeperEmail != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string bkeeperBadgeId = ");
			if(bkeeperBadgeId != null)
				builder.append('"');
			builder.append(bkeeperBadgeId);
			if(bkeeperBadgeId != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    int32 bkeeperCuid = ");
			builder.append(bkeeperCuid);
			builder.append(";\n");

			builder.append("    string bkeeperUsername = ");
			if(bkeeperUsername != null)
				builder.append('"');
			builder.append(bkeeperUsername);
			if(bkeeperUsername != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string bkeeperName = ");
			if(bkeeperName != null)
				builder.append('"');
			builder.append(bkeeperName);
			if(bkeeperName != null)
				builder.append('"');
			builder.append(";\n");

			builder.append("    string bkeeperEmail = ");
			if(bkeeperEmail != null)
				builder.append('"');
			builder.append(bkeeperEmail);
			if(bkeeperEmail != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameRead = ");
			if(devnameRead != null)
				builder.append('"');
			builder.append(devnameRead);
			if(devnameRead != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameSet = ");
			if(devnameSet != null)
				builder.append('"');
			builder.append(devnameSet);
			if(devnameSet != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameTod = ");
			if(devnameTod != null)
				builder.append('"');
			builder.append(devnameTod);
			if(devnameTod != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameUptime = ");
			if(devnameUptime != null)
				builder.append('"');
			builder.append(devnameUptime);
			if(devnameUptime != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameDownload = ");
			if(devnameDownload != null)
				builder.append('"');
			builder.append(devnameDownload);
			if(devnameDownload != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameReboot = ");
			if(devnameReboot != null)
				builder.append('"');
			builder.append(devnameReboot);
			if(devnameReboot != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string devnameVersion = ");
			if(devnameVersion != null)
				builder.append('"');
			builder.append(devnameVersion);
			if(devnameVersion != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    bool isFrontEnd = ");
			builder.append(isFrontEnd);
			builder.append(";\n");

			builder.append("    bool isOpenAccess = ");
			builder.append(isOpenAccess);
			builder.append(";\n");

			builder.append("    bool isConsole = ");
			builder.append(isConsole);
			builder.append(";\n");

			builder.append("    bool isCentral = ");
			builder.append(isCentral);
			builder.append(";\n");

			builder.append("    bool isSubordinate = ");
			builder.append(isSubordinate);
			builder.append(";\n");

			builder.append("    bool isAlternate = ");
			builder.append(isAlternate);
			builder.append(";\n");

			builder.append("    bool isAlarmer = ");
			builder.append(isAlarmer);
			builder.append(";\n");

			builder.append("    bool isFtpFe = ");
			builder.append(isFtpFe);
			builder.append(";\n");

			builder.append("    bool isTclkFe = ");
			builder.append(isTclkFe);
			builder.append(";\n");

			builder.append("    bool isGets32Sets32 = ");
			builder.append(isGets32Sets32);
			builder.append(";\n");

			builder.append("    int16 subsystems = ");
			builder.append(subsystems);
			builder.append(";\n");
					
			builder.append("    string url = ");
			if(url != null)
				builder.append('"');
			builder.append(url);
			if(url != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    string area = ");
			if(area != null)
				builder.append('"');
			builder.append(area);
			if(area != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 areaId = ");
			builder.append(areaId);
			builder.append(";\n");
			
			builder.append("    string hardware = ");
			if(hardware != null)
				builder.append('"');
			builder.append(hardware);
			if(hardware != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 hardwareId = ");
			builder.append(hardwareId);
			builder.append(";\n");
			
			builder.append("    string opsys = ");
			if(opsys != null)
				builder.append('"');
			builder.append(opsys);
			if(opsys != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 opsysId = ");
			builder.append(opsysId);
			builder.append(";\n");
			
			builder.append("    string software = ");
			if(software != null)
				builder.append('"');
			builder.append(software);
			if(software != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 softwareId = ");
			builder.append(softwareId);
			builder.append(";\n");
					
			builder.append("    string status = ");
			if(status != null)
				builder.append('"');
			builder.append(status);
			if(status != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 statusId = ");
			builder.append(statusId);
			builder.append(";\n");

			builder.append("    string system = ");
			if(system != null)
				builder.append('"');
			builder.append(system);
			if(system != null)
				builder.append('"');
			builder.append(";\n");
			
			builder.append("    int32 systemId = ");
			builder.append(systemId);
			builder.append(";\n");
					
			// The trailing newline after the brace lets several dumps be concatenated line by
			// line.
			builder.append('}');
			builder.append('\n');
			
			return builder.toString();
		}

		// Marshalling methods
		/**
		 * Serialize this object to an output stream.
		 * 
		 * @param stream
		 * @throws IOException
		 */
		public void marshal(OutputStream stream)
			throws IOException
		{
			// The DataOutputStream wrapper is created per call and not flushed or closed, so the
			// caller keeps ownership of the stream and closes it.
			Lookup_v2.marshal(new DataOutputStream(stream), this);
		}
		
		/**
		 * Serialize this object to a ByteBuffer.
		 * @param buffer
		 * @throws IOException
		 */
		public void marshal(ByteBuffer buffer)
			throws IOException
		{
			Lookup_v2.marshal(buffer, this);
		}
	}
	
	/**
	 * A pair of doubles compared and hashed field by field; the field javadocs give the only
	 * meaning shown for primary and common.
	 */
	public static class InterpolationValue implements Serializable
	{
		// struct InterpolationValue
		
		static final long serialVersionUID = -400442502L;
		
		// struct members
		/**
		 * Primary value.
		 */
		public double primary = 0;
		
		/**
		 * Common value.
		 */
		public double common = 0;
		
		// Object methods
		/**
		 * Compare this object with another for equality.
		 * @param rhs
		 * @return True if rhs and this are equal, false otherwise.
		 */
		public boolean equals(Object rhs)
		{
			if(rhs instanceof InterpolationValue) {
				InterpolationValue rhs1 = (InterpolationValue) rhs;
				// Plain == on doubles: a NaN in either field makes an object unequal even to
				// itself, and 0.0 compares equal to -0.0.
				return primary == rhs1.primary
					&& common == rhs1.common;
			}
			
			return false;
		}
		
		/**
		 * Compute the hash code for this object.
		 * @return The hash code for this object.
		 */
		public int hashCode()
		{
			// Double.hashCode folds the 64-bit pattern of each value into an int; the two results
			// are summed, so swapping primary and common yields the same hash.
			return new Double(primary).hashCode()
				+ new Double(common).hashCode();
		}
		
		/**
		 * Create a string representing this object.
		 * @return A string representing this object.
		 */
		public String toString()
		{
			StringBuilder builder = new StringBuilder("struct InterpolationValue {\n");
			
			builder.append("    double primary = ");
			builder.append(primary);
			builder.append(";\n");

			builder.append("    double common = ");
			builder.append(common);
			builder.append(";\n");

			builder.append('}');
			builder.append('\n');
			
			return builder.toString();
		}

		// Marshalling methods
		/**
		 * Serialize this object to an output stream.
		 * 
		 * @param stream
		 * @throws IOException
		 */
		public void marshal(OutputStream stream)
			throws IOException
		{
			Lookup_v2.marshal(new DataOutputStream(stream), this);
		}
		
		/**
		 * Serialize this object to a ByteBuffer.
		 * @param buffer
		 * @throws IOException
		 */
		public void marshal(ByteBuffer buffer)
			throws IOException
		{
			Lookup_v2.marshal(buffer, this);
		}
	}
	
	/**
	 * coefficients defaults to an empty array, not null, so Arrays.equals, Arrays.hashCode and
	 * toString all see a length of 0 on a new instance.
	 */
	public static class MultifunctionTransformValue implements Serializable
	{
		// struct MultifunctionTransformValue
		
		static final long serialVersionUID = 2370554024L;
		
		// struct members
		public int commonTransform = 0;
		
		/**
		 * Initial primary transform value.
		 */
		public double primaryInitial = 0;
		
		/**
		 * Final primary transform value.
		 */
		public double primaryFinal = 0;
		
		/**
		 * Initial common transform value.
		 */
		public double commonInitial = 0;
		
		/**
		 * Final common transform value.
		 */
		public double commonFinal = 0;
		
		/**
		 * Coefficients.
		 */
		public double[] coefficients = new double[0];
		
		// Object methods
		/**
		 * Compare this object with another for equality.
		 * @param rhs
		 * @return True if rhs and this are equal, false otherwise.
		 */
		public boolean equals(Object rhs)
		{
			if(rhs instanceof MultifunctionTransformValue) {
				MultifunctionTransformValue rhs1 = (MultifunctionTransformValue) rhs;
				// The scalar doubles use ==, but Arrays.equals compares elements by bit pattern,
				// so NaN coefficients count as equal while a NaN in primaryInitial does not.
				return commonTransform == rhs1.commonTransform
					&& primaryInitial == rhs1.primaryInitial
					&& primaryFinal == rhs1.primaryFinal
					&& commonInitial == rhs1.commonInitial
					&& commonFinal == rhs1.commonFinal
					&& Arrays.equals(coefficients, rhs1.coefficients);
			}
			
			return false;
		}
		
		/**
		 * Compute the hash code for this object.
		 * @return The hash code for this object.
		 */
		public int hashCode()
		{
			// Arrays.hashCode returns 0 for a null array, so this sum does not throw when
			// coefficients is null.
			return commonTransform
				+ new Double(primaryInitial).hashCode()
				+ new Double(primaryFinal).hashCode()
				+ new Double(commonInitial).hashCode()
				+ new Double(commonFinal).hashCode()
				+ Arrays.hashCode(coefficients);
		}
		
		/**
		 * Create a string representing this object.
		 * @return A string representing this object.
		 */
		public String toString()
		{
			StringBuilder builder = new StringBuilder("struct MultifunctionTransformValue {\n");
			
			builder.append("    int32 commonTransform = ");
			builder.append(commonTransform);
			builder.append(";\n");

			builder.append("    double primaryInitial = ");
			builder.append(primaryInitial);
			builder.append(";\n");

			builder.append("    double primaryFinal = ");
			builder.append(primaryFinal);
			builder.append(";\n");

			builder.append("    double commonInitial = ");
			builder.append(commonInitial);
			builder.append(";\n");

			builder.append("    double commonFinal = ");
			builder.append(commonFinal);
			builder.append(";\n");

			builder.append("    double coefficients[] = ");
			// Only the array length is printed, never the values: a three-element array shows as
			// double[3].
			if(coefficients != null)
			{
				builder.append("double[");
				builder.append(coefficients.length);
				builder.append("];\n");
			} else
				builder.append("null;\n");

			builder.append('}');
			builder.append('\n');
			
			return builder.toString();
		}

		// Marshalling methods
		/**
		 * Serialize this object to an output stream.
		 * 
		 * @param stream
		 * @throws IOException
		 */
		public void marshal(OutputStream stream)
			throws IOException
		{
			Lookup_v2.marshal(new DataOutputStream(stream), this);
		}
		
		/**
		 * Serialize this object to a ByteBuffer.
		 * @param buffer
		 * @throws IOException
		 */
		public void marshal(ByteBuffer buffer)
			throws IOException
		{
			Lookup_v2.marshal(buffer, this);
		}
	}

	// Marshalling operations
	static void marshal(DataOutputStream stream, DeviceProp v)
		throws IOException
	{
		// The second byte written, 4, is two per field that follows (di and pi), the same counting
		// that the Common overload does in len; it must change whenever a field is added or
		// removed.
		stream.writeByte(81);
		stream.writeByte(4);
		// Each field is preceded by 18 and a two-byte pair; the pair written before pi is the same
		// one used for pi in the PropertyInfo overload, so these pairs follow the field name
		// across structs.
		stream.writeByte(18);
		stream.writeByte(130);
		stream.writeByte(221);
		// Field order is part of the output; swapping di and pi changes the bytes produced.
		marshal(stream, v.di);
		stream.writeByte(18);
		stream.writeByte(138);
		stream.writeByte(245);
		marshal(stream, v.pi);
	}
	
	static void marshal(DataOutputStream stream, PropertyInfo v) 
		throws IOException
	{
		// 20 matches the ten fields written below at two per field.
		stream.writeByte(81);
		stream.writeByte(20);
		stream.writeByte(18);
		stream.writeByte(138);
		stream.writeByte(245);
		marshal(stream, v.pi);
		stream.writeByte(18);
		stream.writeByte(83);
		stream.writeByte(105);
		marshal(stream, v.node);
		stream.writeByte(18);
		stream.writeByte(72);
		stream.writeByte(164);
		marshal(stream, v.ftd);
		stream.writeByte(18);
		stream.writeByte(175);
		stream.writeByte(252);
		marshal(stream, v.ssdn);
		stream.writeByte(18);
		stream.writeByte(96);
		stream.writeByte(183);
		marshal(stream, v.size);
		stream.writeByte(18);
		stream.writeByte(104);
		stream.writeByte(32);
		marshal(stream, v.defSize);
		stream.writeByte(18);
		stream.writeByte(181);
		stream.writeByte(179);
		marshal(stream, v.atomicSize);
		stream.writeByte(18);
		stream.writeByte(40);
		stream.writeByte(78);
		marshal(stream, v.defEvent);
		stream.writeByte(18);
		stream.writeByte(190);
		stream.writeByte(162);
		marshal(stream, v.nonLinear);
		stream.writeByte(18);
		stream.writeByte(55);
		stream.writeByte(161);
		marshal(stream, v.foreignName);
	}
	
	/**
	 * Writes units, index and inputLen in that order; the count byte 6 covers three fields.
	 */
	static void marshal(DataOutputStream stream, Primary v)
	throws IOException
	{
		stream.writeByte(81);
		stream.writeByte(6);
		stream.writeByte(18);
		// The pair before units and the pair before index are the same ones used in the Common
		// overload, so both structs share them.
		stream.writeByte(61);
		stream.writeByte(251);
		marshal(stream, v.units);
		stream.writeByte(18);
		stream.writeByte(45);
		stream.writeByte(85);
		marshal(stream, v.index);
		stream.writeByte(18);
		stream.writeByte(217);
		stream.writeByte(12);
		marshal(stream, v.inputLen);
	}
	
	static void marshal(DataOutputStream stream, EnumString v)
	throws IOException
	{
		// Three fields, value, shortText and longText, hence a count of 6.
		stream.writeByte(81);
		stream.writeByte(6);
		stream.writeByte(18);
		stream.writeByte(193);
		stream.writeByte(96);
		marshal(stream, v.value);
		stream.writeByte(18);
		stream.writeByte(223);
		stream.writeByte(244);
		marshal(stream, v.shortText);
		stream.writeByte(18);
		stream.writeByte(62);
		stream.writeByte(11);
		marshal(stream, v.longText);
	}
	
	static void marshal(DataOutputStream stream, Common v)
		throws IOException
	{
		// the optional enumStrings field adds one tag/value pair
		int len = 6;
		// enumStrings is the only field that may be omitted; the count and the conditional write
		// at the end must test the same condition or the count will not match the fields written.
		if(v.enumStrings != null)
			len += 2;
		// Unlike the other overloads, the count here is computed rather than written as a fixed
		// byte, because it depends on whether enumStrings is present: 6 without it, 8 with it.
		writeLength(stream, 80, len);
		stream.writeByte(18);
		stream.writeByte(61);
		stream.writeByte(251);
		marshal(stream, v.units);
		stream.writeByte(18);
		stream.writeByte(45);
		stream.writeByte(85);
		marshal(stream, v.index);
		stream.writeByte(18);
		stream.writeByte(64);
		stream.writeByte(236);
		marshal(stream, v.constants);
		// When enumStrings is null neither its prefix nor its value is written, so the output ends
		// after constants.
		if(v.enumStrings != null) {
			stream.writeByte(18);
			stream.writeByte(3);
			stream.writeByte(236);
			marshal(stream, v.enumStrings);
		}
	}
}
