/*
 * Creates a ticket for the given service whose client is "default/<local host address>" in the
 * service's realm and whose key is empty, with a lifetime counted in milliseconds from now. The
 * constructor then builds the ASN.1 form by hand. An encrypted-part sequence holds the flags, key,
 * client realm and name, and three times; Enigma seals it under an empty key, and it is then
 * wrapped with version 5 and the service realm and name. getEncrypted returns this structure in
 * place of the superclass's.
 */
package gov.velvetro.controls.kerberos.net;

import gov.velvetro.controls.kerberos.proto.Enigma;
import gov.velvetro.controls.kerberos.proto.KerberosException;
import gov.velvetro.controls.kerberos.proto.KrbUtil;
import gov.velvetro.controls.kerberos.proto.Ticket;
import gov.velvetro.controls.tools.asn.AsnBitString;
import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnString;
import gov.velvetro.controls.tools.asn.AsnTime;

import java.io.IOException;
import java.util.Date;

import javax.security.auth.kerberos.KerberosKey;

/** The ticket which does NOT contain usable credential information. */
public class FakeTicket extends Ticket
{
    private final AsnEntry encrypted2;

    public FakeTicket(String service, long lifetime) throws KerberosException, IOException
    {
        // Example: a lifetime of 3600000 sets the expiry Date one hour after now; both realms come
        // from the service name.
        super("default/" + KrbUtil.getLocalAddress().getHostAddress() + "@" + KrbUtil.getRealm(service),
              service, 0, new Date(), null,
              new Date(System.currentTimeMillis() + lifetime), null,
              new KerberosKey(null, new byte[0], 0, 0), null, 0, null);

        AsnSequence encInfo = new AsnSequence();
        encInfo.add(0, new AsnBitString(getFlags()));
        encInfo.add(1, KrbUtil.keyToAsn(getSessionKey()));
        encInfo.add(2, new AsnString(KrbUtil.getRealm(getClientName())));
        encInfo.add(3, KrbUtil.princToAsn(getClientName()));
        encInfo.add(5, new AsnTime(getAuthTime()));
        encInfo.add(6, new AsnTime(getStartTime()));
        encInfo.add(7, new AsnTime(getEndTime()));
        Enigma enigma = new Enigma(1, new KerberosKey(null, new byte[0], 0, 0));
        // Tagged APPLICATION 3, with the outer ticket tagged APPLICATION 1, matching the Kerberos
        // 5 tags for EncTicketPart and Ticket.
        AsnComposite encPart = new AsnComposite(AsnEntry.APPLICATION, 3, encInfo);
        AsnSequence tkt = new AsnSequence();
        tkt.add(0, new AsnInteger(5));
        tkt.add(1, new AsnString(KrbUtil.getRealm(service)));
        tkt.add(2, KrbUtil.princToAsn(service));
        tkt.add(3, enigma.convert(encPart));
        encrypted2 = new AsnComposite(AsnEntry.APPLICATION, 1, tkt);
    }

    @Override
    public AsnEntry getEncrypted()
    {
        return encrypted2;
    }
}
