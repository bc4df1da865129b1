package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.MCClockMessage;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.util.Date;

public class Sets32Scheduler extends DataScheduler {
	private static final long serialVersionUID = 1L;
    static transient boolean classBugs = false;
    static int numReportStatistics =  0;
    static int numTruncatedRequests =  0;
    static int numEventFactoryBug = 0;
    static int numImproperRequests =  0;
    static String lastTruncatedRequest =  null;
    static String lastImproperRequest =  null;
    static int numOacAcnetRequests =  0;            // number of requests received from the OpenAccess pseudo node
    
    static int sets32Requests = 0;                  // total number of requests
    static int sets32Devices = 0;                   // total number of devices
    static int sets32Cancels = 0;
    static int noClient = 0;
    static int noService = 0;
    static int noStub = 0;
    static int noRepository = 0;
    static int noData = 0;
    static int setDataError = 0;
    static int noReplyUSM = 0;
    static int noReplyCancel = 0;
    static int replies = 0;
        /*
     *  Input Request Message
     *		Group 2 - containing:
     *			tc - typecode					UBYTE
     *			v  - version number				UBYTE
     *			mv - minor version number		UBYTE
     *			t - reply timeout (multiples of 250 ms)		UBYTE
     *			n - number of retries				UBYTE
     *			cf - control flags				UBYTE
     *			p - priority					UBYTE
     *			r - repetitive flag				UBYTE
     *		Group 3  - containing:
     *			rpy - size of largest legal reply (in bytes)	INT32
     *			nP - number request packets to follow		USHORT
     *			classicFTD - event discriminator-classic	USHORT
     *			dl - event string length			USHORT
     *			e - event discriminator				UBYTE[dl]
     *		nP - repetitions of:
     *			Group 4 - containing (20 bytes):
     *			    di - device index				DINDEX
     *			    pi - property index				UBYTE
     *			    ci - client id		 		8 bytes
     *			    len - length (in bytes) of data		INT32
     *			    off - offset of 1st byte			INT32
     *			  Group 5 - data (if len>0)
     *			  PAD if len is odd
     *	Output Request Message
     *		Group 1  - replyStatus				USHORT
     *		Group 2 containing:
     *			mc - machine id					UBYTE
     *			am - address mode (= #USER)			UBYTE
     *			hn - host node name				SHORT
     *			id - repetition count				UINT32
     *			mctime - event timestamp			INT64
     *			tstamp - time of collection start		INT64
     *			ctime - load Acnet time onto server		INT64
     *		nP - request status:
     *			Group 3 - containing:
     *			  resStat - result for request			USHORT
     */
    //  pkt data size: 18 bytes
    //      groups 2, 3
    //	req data size: 20 bytes
    //      group 4
    //	reply size: 34 bytes + 2*nP

    AcnetConnection sets32;                      // connection for replies
    AcnetMessage msg;
    AcnetHeader acnetHeader;
    boolean canceled;


    //====================================================

    public Sets32Scheduler( AcnetHeader acnetHeader, AcnetMessage msg,
                    AcnetConnection sets32 ) {
	super( null, null, null, null, null, null );

        this.canceled = false;
        
        this.sets32 = sets32;
        
        this.acnetHeader = acnetHeader;
        this.msg = msg;
    }

    //====================================================
    public void run(){
        String eventString = null;
        int eventLength;
        int len;
        byte pi;
        int di;
        int count;
        byte[] data; 
        int offset;
        OpenAccessClientStub clientStub;
        OpenAccessClient client;
		Object advantagesPtr = null;
		int advantagesIndex = 0;
        AcnetMessage reply;
        OpenAccessClientData clientData;
        Date nowDate = new Date();
        int minimumSize;
        byte tc;
        byte v;
        byte mv;
        int t;
        int n;
        byte cf;
        byte p;
        boolean isRepetitive;
        int rpy;
        short nP;
        int prId = -1;
        OpenAccessClientService openAccessClientService;
        OpenAccessClientDataRepository repository = null;
        
        int i;
        byte [] clientIDBytes = new byte[8];
        int clientID = -1;
        int sequence = 0;
        short classicFTD;
        int oac;
        
        sets32Requests++;
            //  pkt data size: 18 bytes
            //      groups 2, 3
        minimumSize = 18;
        if(msg.getMessageSize() < minimumSize){
            numTruncatedRequests++;
            System.out.println( "Sets32Scheduler, minimumMessageSize: " + minimumSize 
                                    + ", msg: " + msg );
            sets32.sendReply( acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, (byte[]) null, 0, 0, false );
            return;
        }
        tc = msg.getNextByte();
        v = msg.getNextByte();
        mv = msg.getNextByte();
        t = ((int) msg.getNextByte()) & 0xff;
        n = ((int) msg.getNextByte()) & 0xff;
        cf = msg.getNextByte();
        p = msg.getNextByte();
        isRepetitive = false;
        if(msg.getNextByte() != 0){
            isRepetitive = true;
        }
        rpy = msg.getNextInt();
        nP = msg.getNextShort();
        classicFTD = msg.getNextShort();
         eventLength = msg.getNextShort();               
        
        i = msg.getIndex();        
        eventString = null;
        DataEvent event = null;
        try {
            eventString = new String( msg.getMessage(), i, eventLength ).trim();
            if(classBugs)
                System.out.println( "Sets32Scheduler, DataEvent terseString: " + eventString
                        + ", priority: " + p );                        
            event = DataEventFactory.stringToEvent( eventString );
            if(!acnetHeader.isMult() || !isRepetitive)
                event.setNotRepetitive();
        } catch (Exception e ) {
            e.printStackTrace();
            System.out.println( "Sets32Scheduler DataEventFactory, " + eventString + " " + e );
            System.out.println( "eventString: " + eventString + ", length: " + eventLength );
            System.out.println( "tc: " + tc + ", v: " + v
                    + ", mv: " + mv
                    + ", t: " + t
                    + ", n: " + n
                    + ", cf: " + cf
                    + ", p: " + p
                    + ", isRepetitive: " + isRepetitive
                    + ", el: " + eventLength
                    + ", e: " + eventString
                    + ", rpy: " + rpy
                    + ", nP: " + nP
                    + ", classicFTD: " + classicFTD
                    );
            numEventFactoryBug++;
            System.out.println( msg.toString() );
            sets32.sendReply( acnetHeader, AcnetErrors.DAE_CONSOLIDATION_EVENT_EXCEPTION, (byte[]) null, 0, 0, true );
            return;
        }
        
        msg.setGetIndex( i + eventLength);
        if(classBugs)
            System.out.println( "tc: " + tc + ", v: " + v
                    + ", mv: " + mv
                    + ", t: " + t
                    + ", n: " + n
                    + ", cf: " + cf
                    + ", p: " + p
                    + ", isRepetitive: " + isRepetitive
                    + ", el: " + eventLength
                    + ", e: " + eventString
                    + ", rpy: " + rpy
                    + ", nP: " + nP
                    + ", classicFTD: " + classicFTD
                    );
        // could 'p' be used to set priority?
        if((rpy > 2) && (nP >= 1)) {
            if(classBugs)
                System.out.println( "Sets32Scheduler, numPackets= " + nP +
                    ", replySize=" + rpy);
            
        } else {
            numImproperRequests++;
            lastImproperRequest =  "replySize: " + rpy + ", numPackets: " + nP + ", " + acnetHeader;
            
            if(classBugs)
                System.out.println( "lastImproperRequst: " + lastImproperRequest );
            sets32.sendReply( acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, (byte[]) null, 0, 0, false );
            return;
        }
        //  pkt data size: 18 bytes + 20*nP         
        //  req data size: 20 bytes
        //      group 4
        minimumSize = minimumSize + nP*20;
        if(msg.getMessageSize() < minimumSize){
            numTruncatedRequests++;
            System.out.println( "Gets32Scheduler packets, minimumMessageSize: " + minimumSize 
                                    + ", msg: " + msg );
            lastTruncatedRequest =  "messageSize: " + msg.getMessageSize() + ", min: " + minimumSize + ", " +acnetHeader;                        
            if(classBugs)
                System.out.println( "lastTruncatedRequest: " + lastTruncatedRequest );
            sets32.sendReply( acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, (byte[]) null, 0, 0, false );
            return;
        }

            //  replySize: 34 + 2*nP
        reply = new AcnetMessage( 34 + 2*nP);
        if(classBugs)
            System.out.println( "setting, number requests " + nP);
            //  Group  1  replyStatus            USHORT
        reply.putNextShort( (short)0);
            //  Group 2 containing:
            //  mc - machine id used by event service	UBYTE
        reply.putNextByte( (byte)1);
            //	am - address mode (= #USER)		UBYTE
        reply.putNextByte( (byte)1);
            //	hn - host node name				SHORT
        reply.putNextByte( (byte)0);
        reply.putNextByte( (byte)0);
            //	id - repetition count				UINT32
        sequence++;
        reply.putNextInt( sequence);
            //	mctime - machine cycle time 	INT64
        reply.putNextLong( MCClockMessage.getCycleMillis( System.currentTimeMillis() ));
            //	tstamp - time of collection start		INT64
        reply.putNextLong( nowDate.getTime());
            //	ctime - load Acnet time onto server		INT64
        reply.putNextLong( nowDate.getTime());

        //
        //  loop over all elements of the message, constructing
        //      the reply buffer
        //
        oac = 0;
        clientID = 0;
        if(Gets32Scheduler.isPseudoNodeOac( acnetHeader)) {
    	      oac = 1;
              //  requests from the OpenAccess pseudo node use
              //      the connection's service id as client id
              clientID = OpenAccessHost.getServiceId( acnetHeader);
              numOacAcnetRequests++;
        }
        
            // number of request packets to follow (nP)):
            // for each packet (nP):
            //      Group 4 - containing (20 bytes):
            //			    di - device index				        DINDEX (low 24 bits)
            //			    pi - property index				        UBYTE  (high byte)
            //			    ci - client id                          8 bytes
            //			    len - length (in bytes) of data			INT32
            //			    off - offset of 1st byte				INT32
            //			  Group 5 - data (if len>0)
            //			  PAD if len is odd
        for(count=0; (count<nP)&&!canceled; count++){
            sets32Devices++;
            int ditmp = msg.getNextInt();
            di = ditmp & 0xffffff;
            pi = (byte)(ditmp >> 24);
            msg.getNextBytes( clientIDBytes, 8);
            len = msg.getNextInt();
            offset = msg.getNextInt();
            boolean badLength = (len < 0) || (len > msg.getMessageSize() - msg.getIndex());
            if(badLength || (offset < 0)) {
                System.out.println( "Sets32Scheduler, bad length or offset, length: " +
                    len + ", offset: " + offset + ", di: " + di + ", pi: " + pi);
                //  improperly formatted message: reply with error status
                int status = AcnetErrors.DIO_INVOFF;
                if(badLength) {
                    status = AcnetErrors.DIO_INVLEN;
                }
                sets32.sendReply( acnetHeader, status, (byte[]) null, 0, 0, true );
                return;
            }
            data = new byte[len];
            msg.getNextBytes( data, len);
            if((len % 2) != 0)
                msg.getNextByte();

            if(oac == 0)
                clientID = clientIDBytes[0] & 0xff;
            if(clientID != prId) {
                prId = clientID;
                repository = null;
                client = OpenAccessHost.getClient(prId);
                if(client == null) {   
                    reply.putNextShort( (short) AcnetErrors.DAE_OAC_UNAVAIL);
                    noClient++;
                    continue;
                }
                openAccessClientService = OpenAccessClientService.getOpenAccessClientService(client);
                if(openAccessClientService == null){
                    reply.putNextShort( (short) AcnetErrors.DAE_OAC_UNAVAIL);
                    noService++;
                     continue;
                }
                 clientStub = openAccessClientService.getClientStub();
                if(clientStub == null){
                    reply.putNextShort( (short) AcnetErrors.DAE_OAC_UNAVAIL);
                    noStub++;
                    continue;
                }
                repository = clientStub.getClientRepository();
            }
            if(repository == null) {
                reply.putNextShort( (short) AcnetErrors.DAE_OAC_UNAVAIL);
                noRepository++;
                continue;
            }
            clientData = repository.getClientData( di, pi);
            if(clientData == null) {
                reply.putNextShort( (short) AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY);
                noData++;
                continue;
            }
            int status = clientData.setData( true, 0, offset, data, nowDate, true);
            if(status != 0)
                setDataError++;
            reply.putNextShort ( (short)status);
        }
            // no reply for USM or canceled requests
        if(acnetHeader.isUsm())
            noReplyUSM++;
        else if(canceled)
            noReplyCancel++;
        else {
            sets32.sendReply( acnetHeader, 0,
                reply.getMessage(), 34 + 2*nP, 0, true );
            replies++;
        }
    }

    //====================================================

    // Called when data cancellation is requested.

    public boolean cancelDataCollection( boolean cancelWithError, int gets32Status ) {
        sets32Cancels++;
        canceled = true;
        return true;
    }

    public void dispositionComplete(){
    }

    //====================================================

    public void dispositionRepetitiveComplete(){
    }

    //====================================================

    public String toString(){
        return "Sets32Scheduler";
    }

    public static void setClassBugs( boolean cb) {
        classBugs = cb;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    //===================================================

    public static String reportStatistics() {

        numReportStatistics++;
        StringBuffer s = new StringBuffer();
        s.append("\r\nSets32Scheduler:");
        if(sets32Requests != 0)
            s.append("\r\n\tsets32Requests: " + sets32Requests );
        if(sets32Devices != 0)
            s.append("\r\n\tsets32Devices: " + sets32Devices );
        if(sets32Cancels != 0)
            s.append("\r\n\tsets32Cancels: " + sets32Cancels );
        if(noClient != 0)
            s.append("\r\n\tnoClient: " + noClient );
        if(noService != 0)
            s.append("\r\n\tnoService: " + noService );
        if(noStub != 0)
            s.append("\r\n\tnoStub: " + noStub );
        if(noRepository!= 0)
            s.append("\r\n\tnoRepository: " + noRepository );
        if(noData != 0)
            s.append("\r\n\tnoData: " + noData );
        if(setDataError != 0)
            s.append("\r\n\tsetDataError: " + setDataError );
        if(noReplyUSM != 0)
            s.append("\r\n\tnoReplyUSM: " + noReplyUSM );
        if(noReplyCancel != 0)
            s.append("\r\n\tnoReplyCancel: " + noReplyCancel );
        if(replies != 0)
            s.append("\r\n\treplies: " + replies );
        if(numEventFactoryBug != 0)
            s.append("\r\n\tnumEventFactoryBug: " + numEventFactoryBug);
        if(numTruncatedRequests != 0)
            s.append("\r\n\tnumTruncatedRequests: " + numTruncatedRequests);
        if(lastTruncatedRequest != null)
            s.append("\r\n\tlastTruncatedRequest: " + lastTruncatedRequest);
        if(numImproperRequests != 0)
            s.append("\r\n\tnumImproperRequests: " + numImproperRequests);
        if(lastImproperRequest != null)
            s.append("\r\n\tlastImproperRequest: " + lastImproperRequest);
        if( numOacAcnetRequests != 0)
            s.append("\r\n\tnumOacAcnetRequests: " + numOacAcnetRequests);
        if( numReportStatistics != 0)
            s.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        
        s.append("\r\n");
        return s.toString();
    }
}
