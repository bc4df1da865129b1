/*
 * Base for a pre-authentication data item. Subclasses supply the type number and build the value
 * from the request message, and toAsn wraps both for sending.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnOctString;
import gov.velvetro.controls.tools.asn.AsnSequence;

import java.io.IOException;

public abstract class PaData {
	public abstract int getType();

	protected abstract AsnOctString getPaData(AsnEntry reqMsg) throws KerberosException, IOException;

	/**
	 * Create PA-DATA
	 * @param reqMsg request message
	 * @return PA-DATA
	 * @throws IOException -
	 * @throws KerberosException -
	 */
	public AsnEntry toAsn(AsnEntry reqMsg) throws KerberosException, IOException {
		// Wraps a single item, with the type at tag 1 and the value at tag 2, in an outer
		// sequence.
		return new AsnSequence(
			new AsnSequence(
				new AsnComposite(
					1,
					new AsnInteger(getType())),
				new AsnComposite(
					2,
					getPaData(reqMsg))));
	}
}
