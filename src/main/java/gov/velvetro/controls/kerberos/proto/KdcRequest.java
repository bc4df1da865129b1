/*
 * Builds a Kerberos KDC-REQ message for either the initial (AS) or the ticket-granting (TGS)
 * exchange and encodes it as an ASN.1 tree. The constructor checks names and option bits, copies
 * the dates, records the local host addresses and draws a random nonce, which sendRequest later
 * compares with the reply. toAsn assembles the request body first and hands the finished body to
 * the PaData. It then wraps both in an outer sequence that is application-tagged with the message
 * type.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnBitString;
import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnString;
import gov.velvetro.controls.tools.asn.AsnTime;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Random;

//KDC-REQ ::= SEQUENCE {
//        -- NOTE: first tag is [1], not [0]
//        pvno            [1] INTEGER (5) ,
//        msg-type        [2] INTEGER (10 -- AS -- | 12 -- TGS --),
//        padata          [3] SEQUENCE OF PA-DATA OPTIONAL
//                            -- NOTE: not empty --,
//        req-body        [4] KDC-REQ-BODY
//}
public class KdcRequest {
    
    /**
     * One shared generator supplies the nonce of every instance.
     */
    private static final Random random = KrbUtil.getRandom();
        
    private final String cname, sname;
    private final int flags; 
    private final Date startTime, endTime, renewTime;
    private final PaData paData;
    
    /**
     * Drawn once per request at construction; the same value is encoded in body field 7 and
     * returned by getNonce, which is used to match the KDC reply.
     */
    private final int nonce = random.nextInt();
    private final InetAddress[] chosts;
    
    public KdcRequest(String cname, String sname, int flags, PaData pa_data){
        // Convenience form with no start or renew time and an end time of the epoch (new Date(0)).
        this(cname, sname, flags, null, new Date(0), null, pa_data);
    }
            
    public KdcRequest(String cname, String sname, int flags, Date start_time, Date end_time, Date renew_time, PaData pa_data){
        if (cname == null || sname == null){
            throw new NullPointerException();
        }
        //Only options allowed in a KDC request may be set
        if ((flags & 0x23fffe81) != 0){
            throw new IllegalArgumentException("Illegal flags in kdc-req");
        }
        this.cname = cname;
        this.sname = sname;
        this.flags = flags;
        // Dates are cloned so later changes to the caller's Date objects cannot alter the encoded
        // request; a null end time becomes the epoch, so field 5 is always present.
        this.startTime = start_time == null ? null : 
                            (Date)start_time.clone();
        this.endTime = end_time == null ? new Date(0): (Date)end_time.clone();
        this.renewTime = renew_time == null ? null: 
                            (Date)renew_time.clone();
        this.paData = pa_data;
        // Client addresses are taken when the request is built; a null or empty result leaves
        // field 9 out of the body.
        chosts = KrbUtil.getLocalAddresses();
    }
    
    public AsnEntry toAsn() throws KerberosException, IOException{
        //Encode supported enctypes
        final AsnSequence supported_etypes = new AsnSequence();
        // Field 8 lists every enctype that KrbCipher reports as supported, in the order it reports
        // them.
        for (int etype : KrbCipher.getSupported()){
            supported_etypes.add(new AsnInteger(etype));
        }
        //Encode kdc-req-body
        final AsnSequence kdc_req_body = new AsnSequence();
        kdc_req_body.add(0, new AsnBitString(flags));
        kdc_req_body.add(1, KrbUtil.princToAsn(cname));
        kdc_req_body.add(2, new AsnString(KrbUtil.getRealm(sname)));
        kdc_req_body.add(3, KrbUtil.princToAsn(sname));
        // Fields are added under their context tag numbers; tags 4 and 6 are skipped when the
        // start or renew time is null.
        if (startTime != null){
            kdc_req_body.add(4, new AsnTime(startTime));
        }
        kdc_req_body.add(5, new AsnTime(endTime));
        if (renewTime != null){
            kdc_req_body.add(6, new AsnTime(renewTime));
        }
        kdc_req_body.add(7, new AsnInteger(nonce));
        kdc_req_body.add(8, supported_etypes);
        if (chosts != null && chosts.length > 0){
            kdc_req_body.add(9, KrbUtil.hostsToAsn(chosts));
        }
        //Encode kdc-request (12 - TGS, 10 - AS)
        final int msg_type = paData instanceof PaTgsReq ? 12 : 10;
        // msg_type from the line above is 12 only when paData is a PaTgsReq; any other PaData, or
        // null, gives 10.
        final AsnSequence kdc_req = new AsnSequence();
        kdc_req.add(1, new AsnInteger(5));
        kdc_req.add(2, new AsnInteger(msg_type));
        // padata is built after the body and is given that finished body; without a PaData, field
        // 3 is omitted entirely.
        if (paData != null){
            kdc_req.add(3, paData.toAsn(kdc_req_body));
        }
        kdc_req.add(4, kdc_req_body);
        //Application-tagged message
        return new AsnComposite(AsnEntry.APPLICATION, 
                                msg_type, kdc_req);    
    }
    
    public String getClientName(){
        return cname;
    }

    public String getServerName(){
        return sname;
    }

    /**
     * Returns the int option bits widened to long.
     */
    public long getFlags(){
        return flags;
    }

    /**
     * Set dates are returned as copies; null means the field is not sent.
     */
    public Date getStartTime(){
        return startTime == null ? null: (Date)startTime.clone();
    }
    
    public Date getEndTime(){
        return endTime;
    }
    
    public Date getRenewTime(){
        return renewTime == null ? null: (Date)renewTime.clone();
    }
    
    public PaData getPaData(){
        return paData;
    }
    
    public int getNonce(){
        return nonce;
    }
        
    @Override
    public String toString(){
        // Flags and nonce are printed in hex, dates through KrbUtil.dump.
        return String.format("KdcRequest[cname=%s;sname=%s;" +
                             "flags=%x(%s);start=%s;end=%s;renew=%s;nonce=%x;pa-data=%s]", 
                             cname, sname, flags, KrbUtil.flagsToStr(flags),
                             KrbUtil.dump(startTime),
                             KrbUtil.dump(endTime),
                             KrbUtil.dump(renewTime),
                             nonce, paData);
    }
}
