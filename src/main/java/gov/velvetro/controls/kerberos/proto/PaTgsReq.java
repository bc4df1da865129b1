/*
 * Builds the PA-TGS-REQ entry. An MD5 checksum of the request body goes into an Authenticator
 * naming the ticket's client. The authenticator and the ticket form an ApRequest, which is
 * serialized under the ticket's session key and wrapped in an octet string.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnOctString;

import java.io.IOException;

public class PaTgsReq extends PaData
{
    private final Ticket ticket;

    public PaTgsReq(Ticket ticket)
    {
        this.ticket = ticket;
    }

    public int getType()
    {
        // PA-TGS-REQ
        return 1;
    }

    protected AsnOctString getPaData(AsnEntry reqBodyEntry) throws KerberosException, IOException
    {
        KrbChecksum chksum;
        
        chksum = KrbChecksum.getInstance(KrbChecksum.CTYPE_MD5);
        // The checksum covers the body exactly as passed in, so later changes to the request body
        // are not reflected in the authenticator.
        chksum.update(reqBodyEntry);

        ApRequest apRequest = new ApRequest(0,
                new Authenticator(
                        ticket.getClientName(),
                        chksum.getChecksum(),
                        null, 0
                ),
                ticket
        );

        return new AsnOctString(apRequest.toAsn(ticket.getSessionKey()));
    }

    public String toString()
    {
        return String.format("PaTgsReq[type=%x;key=%s;ticket=%s]",
                             getType(), KrbUtil.dump(ticket.getSessionKey()), this.ticket);
    }
}
