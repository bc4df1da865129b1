/*
 * Holds a typed data pair, an integer type plus opaque bytes. newInstance reads it from an ASN.1
 * sequence, and toAsn writes it with context tags 0 and 1. The byte array is copied on the way in
 * and out, so callers cannot change the stored data.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnOctString;
import gov.velvetro.controls.tools.asn.AsnSequence;

public class TypedData
{
	static public TypedData newInstance(AsnEntry asn) throws KerberosException
	{
		try {
			// An entry of the wrong ASN.1 type, including the outer one, raises
			// ClassCastException, which is reported below as a format error.
			AsnSequence body = (AsnSequence)asn;
			return new TypedData(((AsnInteger)body.get(0)).getInt32(),
								 ((AsnOctString)body.get(1)).getBytes()
			);
		}
		catch(ClassCastException e)
		{
			throw new KerberosException("Invalid TypedData format", e);
		}
	}
	
	private final int type;
	private final byte[] data;
	
	public TypedData(int type, byte[] data)
	{
		this.type = type;
		// Null data throws NullPointerException here.
		this.data = data.clone();
	}
	
	public int getType()
	{
		return type;
	}

	public byte[] getData()
	{
		return data.clone();
	}
	
	public AsnEntry toAsn()
	{
		return new AsnSequence(
				new AsnComposite(0, new AsnInteger(type)),
				new AsnComposite(1, new AsnOctString(data))
		);
	}
	
	public String toString()
	{
		return String.format("TypedData[type=%d;data=%s]", type, KrbUtil.dump(data));
	}
}
