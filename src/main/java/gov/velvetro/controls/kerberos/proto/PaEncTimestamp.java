/*
 * Builds the PA-ENC-TIMESTAMP pre-authentication entry. getPaData forms a two-field sequence: the
 * stored time under tag 0 and a value derived from it under tag 1. It passes that sequence through
 * an Enigma made for key usage 1 with the given key and wraps the result in an octet string. The
 * request body argument is not used here.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnOctString;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnTime;

import java.io.IOException;
import java.util.Date;

import javax.security.auth.kerberos.KerberosKey;

public class PaEncTimestamp extends PaData
{
    private final KerberosKey key;
    /**
     * Captured once when the object is built, so every getPaData call encodes the same instant
     * rather than the time of the call.
     */
    private final Date        tstamp = new Date();

    public PaEncTimestamp(KerberosKey key)
    {
        this.key = key;
    }

    public int getType()
    {
        // PA-ENC-TIMESTAMP
        return 2;
    }

    protected AsnOctString getPaData(AsnEntry reqBodyEntry) throws KerberosException, IOException
    {
        // key usage 1: encrypted timestamp pre-authentication
        Enigma enigma = new Enigma(1, key);

    	try
    	{
    		return new AsnOctString(enigma.convert(
            		new AsnSequence(
            				new AsnComposite(0, new AsnTime(tstamp)),
            				new AsnComposite(1, new AsnInteger(KrbUtil.us(tstamp)))
            		)
            ));
    	}
    	finally
    	{
    		// Runs even when convert or encoding throws, so the Enigma is released on every path.
    		enigma.destroy();
    	}
    }

    public String toString()
    {
        return String.format("PaEncTimestamp[type=%x;key=%s;tstamp=%s]",
                             getType(), KrbUtil.dump(key), KrbUtil.dump(tstamp));
    }
}
