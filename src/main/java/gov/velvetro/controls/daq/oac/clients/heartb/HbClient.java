package gov.velvetro.controls.daq.oac.clients.heartb;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.tools.email.TextMessage;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * A heartbeat client, kept in a simple list of all known clients.
 */
public class HbClient implements AcnetReply {

   // Not that many instances, so simple list traversal is okay.
   static List<HbClient> clientList= new LinkedList<HbClient>();
   static boolean classBugs= false;
   static String cannotLocateUDP= null;
   static String cannotLocateUSM= null;
   static int numPeriodicWake= 0;
   static int numPulseCheck= 0;
   static int numReplyReceive= 0;
   static int numReplyInvalid= 0;
   static int numReplyInError= 0;
   static String lastReplyInError= null;
   static int numReplyTimeout= 0;
   static int numPulseUDP= 0;
   static int numPulseUDPNotFound= 0;
   static int numPulseUSM= 0;
   static int numPulseUSMNotFound= 0;
   static int numMailExceptions= 0;
   static int numReportStatistics= 0;

   // data members corresponding to database information.
   Date timeLastModified;
   int betterTrunk;
   int acnetTrunk;
   int acnetNode;
   String nodeName= null;
   Rad50 rad50Name;
   int pulseFlag;
   String pulseString;     // update only when pulseFlag changes.
     public static final int pulseFlagUSM=      1;  // Pulse UDP packets from USM.
     public static final int pulseFlagRequestReply= 2;  // Send requests waiting for reply.
     public static final int pulseFlagDatagram= 3;  // Send datagrams for client to receive.
   int pulsePeriod;
   int triesNeeded;
   int requestTypecode;  // when pulseFlag == pulseFlagRequestReply.
   int deathNotice;
     public static final int notifyByMail= 1;
     public static final int notifyByMessage= 2;
   boolean doSendAlert;
   boolean doPostAlarm;
   String emailAddress;
   String meccaName;
   short booleanData;   // temporary seed for doSendAlert/doPostAlarm.

   // Operational data members not derived from database.
   boolean isMarkedForDelete= false;
   boolean isActive= false;
   boolean isAlive= false;
   boolean anyForwarded= false;
   boolean anyNotForwarded= false;
   Date lastAwakeFromDead= null;
   long lastHeartbeat= System.currentTimeMillis(); // Updated when the client is heard from.
   int countHeartbeat= 0;
   long lastHeartbeatCheck= System.currentTimeMillis(); // Updated by periodic callback.
   int totalMissedHeartbeats= 0;
   int triesNow= 0;
   int countTransmitBadStatus= 0;
   String lastTransmitBadStatus= null;
   
   AcnetConnection.AcnetSendRequest acnetRequest= null;


   /**
    * Important to note that some of the data members are only valid if
    * the pulseFlag says so.  Conversely, some of the data members should
    * have default values until the rest of data is set.
    */
   public HbClient(ResultSet resultSet) {
        try {
            // The column holds seconds. Multiplying by 1000L makes the product a long, so large
            // values do not overflow int.
            timeLastModified= new Date(resultSet.getInt(1)*1000L); // seconds.
            // Trunk and node are packed into one short, trunk in the high byte. For example,
            // 0x0905 gives trunk 9 and node 5.
            short trunkNode= resultSet.getShort(2);
            acnetNode= trunkNode & 0xff;
            // The & 0xff removes the sign extension that >> brings in when the short is negative.
            // For example, 0x8A05 still yields trunk 0x8A.
            int tmp= (trunkNode >> 8) & 0xff;
            // acnetTrunk keeps the stored trunk, and betterTrunk is the one used for node lookup
            // and for sending. locateClient accepts either one.
            betterTrunk= acnetTrunk= tmp;
            if (betterTrunk == 8)
              betterTrunk= 9;
            // A failed lookup leaves nodeName null, and the check below handles that.
            try {
                nodeName= AcnetNodeInfo.get(betterTrunk, acnetNode).toString();
            } catch (Exception e) {
            }
            // An unresolved node returns before clientList.add, so this row is never scanned or
            // matched.
            if (nodeName == null) {
              System.out.println("Ignore null nodeName, trunkNode: 0x"+
                                  Integer.toHexString(0xffff & trunkNode));
              return;
           }
            byte rad50Bytes[]= OpenAccessClientData.getRawBytes(resultSet.getInt(3), 4);
            rad50Name= new Rad50(rad50Bytes[0], rad50Bytes[1], rad50Bytes[2], rad50Bytes[3]);
            pulseFlag= resultSet.getShort(4);
            // This must follow the pulseFlag read, and it must be called again whenever pulseFlag
            // changes.
            setPulseString();
            pulsePeriod= resultSet.getShort(5);
            triesNeeded= resultSet.getShort(6);
            requestTypecode= resultSet.getShort(7);
            deathNotice= resultSet.getShort(8);
            booleanData= resultSet.getShort(9);
            if (booleanData == 0)
               doSendAlert= false;
            else
               doSendAlert= true;
            booleanData= resultSet.getShort(10);
            if (booleanData == 0)
               doPostAlarm= false;
            else
               doPostAlarm= true;
            // At this point we have enough to determine operational state.
            if (doSendAlert || doPostAlarm)
               isActive= true;
            else
               isActive= false;
            isAlive= true; // initially, assume all clients are alive.
            // A null column throws here. The catch below then leaves the object out of clientList.
            emailAddress= resultSet.getString(11).trim();
            int lastColon= emailAddress.lastIndexOf(":");
            if (lastColon != -1) {
               // Strip off the stuff before the last colon.
               int len= emailAddress.length();
               emailAddress= emailAddress.substring(lastColon+1, len);
               emailAddress= emailAddress+"@lab.example";
               emailAddress= emailAddress.toLowerCase();
            }
            meccaName= resultSet.getString(12).trim();
            synchronized (clientList) {
               clientList.add(this);
            }
            // Force ensuing heartbeat to happen on next period.
            lastHeartbeatCheck= System.currentTimeMillis()
                                  -(((long) pulsePeriod)*1000L); 
            // toString needs rad50Name and the other fields above, so it must stay after they are
            // set.
            System.out.println(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used to handle singleton requests, where there is not enough
     * information to create a real HbClient from the database
     * constructor above.
     */
    public HbClient(Rad50 _rad50Name, int _acnetNode, int _acnetTrunk) {
       // This constructor does not add to clientList; addClient does that. isActive stays false,
       // so scan ignores this client.
       rad50Name= _rad50Name;
       acnetNode= _acnetNode;
       acnetTrunk= _acnetTrunk;
       betterTrunk= acnetTrunk;
       if (betterTrunk == 8)
         betterTrunk= 9;
       // Force ensuing heartbeat to happen on next period.
       lastHeartbeatCheck= System.currentTimeMillis()
                             -(((long) pulsePeriod)*1000L);
       try {
          nodeName= AcnetNodeInfo.get(betterTrunk, acnetNode).toString();
       } catch (Exception e) {
       }
    }

    public void setPulseString() {
       if (pulseFlag == pulseFlagUSM)
           pulseString= "USM";
       else if (pulseFlag == pulseFlagRequestReply)
           pulseString= "Req/Rpy";
       else if (pulseFlag == pulseFlagDatagram)
           pulseString= "UDP";
       else
           pulseString= "unknown";
    }

    /**
     * Check to see if it has been too long since hearing the heartbeat.
     * We call this periodically.  If the client has gone quiet too long,
     * that we suspect client is dead.
     */
    public void scan() {
       if (!isActive)
          return;
       // Nothing happens until at least one full period has passed since the last check.
       if ((System.currentTimeMillis()-lastHeartbeatCheck) <
                 (((long)pulsePeriod)*1000L))
          return;  // Not yet.
       int whichPulseFlag= pulseFlag;
       // Request/reply clients update lastHeartbeatCheck themselves and are judged by replies, not
       // by lastHeartbeat.
       if (whichPulseFlag == pulseFlagRequestReply) {
             pulseRequestReplyCheck();
             return;
       }
       // Fall thru to usual datagram type checking.
       lastHeartbeatCheck= System.currentTimeMillis();
       // A miss is counted when nothing has been heard for more than one period since the last
       // heartbeat.
       if ((lastHeartbeatCheck - lastHeartbeat) > (pulsePeriod*1000L))
          missedPulse();
    }

    /**
     * Count a missed pulse; once enough tries have been missed,
     * declare the client dead and send a notification mail.
     */
    public void missedPulse() {
          // Only makeAlive resets triesNow, so misses must be consecutive to reach triesNeeded.
          triesNow++;
          totalMissedHeartbeats++;
          // Death is declared once, on the change from alive to dead. Later misses keep counting
          // but send no more mail. For example, with triesNeeded 3 the third straight miss sends
          // the mail. A triesNeeded of 0 or less does so on the first miss.
          if (isAlive && triesNow >= triesNeeded) {
            System.out.println("Make dead: "+this);
            isAlive= false;
            HbAcnet.numAlarmsMade++;
            // These are final so the mail thread can capture them. The mail goes out whatever
            // deathNotice, doSendAlert and doPostAlarm hold.
            final String subject=
                "Heartbeat declared "+rad50Name.toString()+
                          " dead";
            final String message=
              "Heartbeat notification (check page "+
                                  "D130) for:\r\n"+this.toString();
            // Send the mail on a separate thread.
            Thread _thread= new Thread(new Runnable() {
            public void run() {
               TextMessage mail;
               try {
                  Thread.currentThread().setName("HeartbeatMail");
                  String myName= null;
                  try {
                    InetAddress in = InetAddress.getLocalHost();
                    myName= in.getHostName();
                  } catch (Exception e) {
                    myName= "unknown";
                  }
                  mail = new TextMessage(emailAddress);
                  mail.setSubject(subject);
                  mail.setMessageText(message);
                  mail.send();
               } catch (Exception ex) {
                  System.out.println("AlertMail "+ex);
                  numMailExceptions++;
                  ex.printStackTrace();
               }
            }
            });
            _thread.start();
          }
    }

    /**
     * Send a request/reply ACNET packet to the client.
     * Usually called after some elapsed time, to poke 
     * client to see if it's really dead.
     */
    public void pulseRequestReplyCheck() {
       // An outstanding request is measured from the last send. After more than 60 s it is
       // cancelled and counted as one miss.
       if (acnetRequest != null) {
           long elapsed= System.currentTimeMillis()-lastHeartbeatCheck;
           if (elapsed > 60000) {
             System.out.println("HbClient, canceling lost ACNET, "+
                                "acnetRequest: "+acnetRequest+", "+
                                "for: "+this);
             acnetRequest.cancelAcnetRequest();
             acnetRequest= null;
             missedPulse();
           }
       }
       lastHeartbeatCheck= System.currentTimeMillis();
       numPulseCheck++;
       // The payload is a single 2-byte short holding the request typecode.
       AcnetMessage message= new AcnetMessage(2);
       message.putNextShort((short)requestTypecode);
       // The 7500 ms timeout ends in replyTimeout, which counts one miss.
       acnetRequest= HbAcnetReplier.hbConnection.acnetSendRequest(
                   (short)betterTrunk, (short)acnetNode,
                   rad50Name.toString(), message.getMessage(),
                   message.getMessageSize(), /*qsclas*/ 0,
                   /*doUpdates*/ false, /*replier*/ this, /*sync*/ true,
                   /*oneShot*/ false, /*timeout*/ 7500); // mSec
       // On a failed transmit, the status is kept in hex for the statistics. acnetRequest is
       // cleared so that any stray reply is counted as invalid.
       if (!acnetRequest.transmit()) {
           countTransmitBadStatus++;
           lastTransmitBadStatus= 
               Integer.toHexString(acnetRequest.getSendRequestStatus())+
                                      ", at: "+new Date().toString();
           acnetRequest= null;
           missedPulse();
       }
    }

    /**
     * You get to be here if we sent a request/reply packet
     * and are waiting for a response.
     * It means someone is alive.
     * @return false tells Acnet to ignore this reply.
     */
    public boolean replyReceive(AcnetHeader hdr, byte []data, 
                                  int offset, long eob) {
       numReplyReceive++;
       boolean success= true;
       // A reply counts only if its message id matches the one outstanding request. Anything else
       // returns false.
       if (acnetRequest == null ||
           hdr.getMessageId() != acnetRequest.getRequestId()) {     
            System.out.println("HbClient, replyReceive mismatch, "+
                               acnetRequest+", hdr: "+hdr+"\r\n\tthis: "+this);
            numReplyInvalid++;
            success= false;  // Probably somebody elses reply.
       } else {
          // The request is cleared before the status is checked, so a second reply to it fails the
          // match.
          acnetRequest= null;
          // A reply with nonzero status is treated as a missed pulse, not as a sign of life.
          if (hdr.getStatus() != 0) {
             numReplyInError++;
             if (classBugs)
                  System.out.println("HbClient, reply error: "+hdr);
             lastReplyInError= hdr.toString();
             missedPulse();
          } else {
             makeAlive();
          }
       }
       return success;
    }

    /**
     * Our heart beat is beating.
     * Things okay.  Mark the client alive.
     */
    public void makeAlive() {
       lastHeartbeat= System.currentTimeMillis();
       countHeartbeat++;
       // Resetting triesNow restarts the count of consecutive misses that leads to death.
       triesNow= 0;
       if (!isAlive) {
          System.out.println("Make alive: "+this);
          isAlive= true;
          lastAwakeFromDead= new Date();
       }
    }

    /**
     * When this, make alive. A datagram client has been heard from.
     */
    public void pulseReceive() {
       if (classBugs)
               System.out.println("HbClient, pulseReceive "+this);
       makeAlive();
    }

    /**
     * The request timed out.  This counts as a missed pulse.
     * @return: true.
     */
    public boolean replyTimeout(int tries, long timeout, 
                               AcnetConnection.AcnetSendRequest request) {
       numReplyTimeout++;
       // Clearing acnetRequest lets the next scan send a fresh request without the 60 s cancel.
       missedPulse();
       acnetRequest= null;
       return true;
    }

    /**
     * Determine if the passed request is still the outstanding request.
     * @return: true if still valid.
     */
    public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
       // This compares by reference identity, so only the exact object now outstanding matches.
       if (acnetRequest == request)
          return true;
       else
          return false;
    }

    /**
     * @return: a string describing this request.
     */
    public String requestDescription() {
       return this.toString();
    }

    /**
     * Useful to display once to startup log file, and then only
     * output as necessary if something changes.
     */
    @Override
    public String toString() {
       StringBuffer ret= new StringBuffer();
       ret.append(rad50Name.toString());
       ret.append(", "+nodeName);
       ret.append(", "+emailAddress);
       ret.append(", "+pulseString);
       ret.append(", every: "+pulsePeriod);
       ret.append(", tries: "+triesNeeded);
       ret.append("\r\n\talert: "+doSendAlert);
       ret.append(", alarm: "+doPostAlarm);
       ret.append(", notify: ");
       if (deathNotice == notifyByMail)
            ret.append("ByMail");
       else if (deathNotice == notifyByMessage)
            ret.append("ByBreakThru");
       else
            ret.append("Unknown");
       ret.append(", meccaName: "+meccaName);
       ret.append("\r\n\tlastMod: "+timeLastModified);
       // Inactive clients that were still heard from are shown with their count.
       if (!isActive &&
            countHeartbeat != 0)
          ret.append("\r\n\tNot active, but count: "+countHeartbeat);
       if (isActive) {
          ret.append("\r\n\tdelete: "+isMarkedForDelete+", active: "+
                       isActive+", alive: "+isAlive);
          if (lastHeartbeatCheck != 0)
          ret.append("\r\n\tlastHeartbeatCheck: "+new Date(lastHeartbeatCheck));
          if (lastHeartbeat != 0)
           ret.append("\r\n\tlastHeartbeat: "+new Date(lastHeartbeat)+
               ", count: "+countHeartbeat);
          if (lastAwakeFromDead != null)
           ret.append(", lastAwakeFromDead: "+lastAwakeFromDead);
          ret.append("\r\n\tmissed: "+totalMissedHeartbeats+
                  ", now: "+triesNow+
                  ", anyF: "+anyForwarded+
                  ", anyNF: "+anyNotForwarded);
       }
       return ret.toString();
    }


   /**
    * Not that many instances, so simple list traversal is okay.
    */
    public void addClient() {
      synchronized (clientList) {
          clientList.add(this);
      }
    }

    public void deleteClient() {
      synchronized (clientList) {
          clientList.remove(this);
      }
    }

    /**
     * Search through our client list until we find a match.
     * @return null if nothing has been found.
     */
    public static HbClient locateClient(Rad50 rad50, int trunk, int acnet) {
       // The first client that matches wins. The node must match exactly, and the trunk may match
       // either the stored or the remapped value.
       synchronized (clientList) {
          Iterator iter= clientList.iterator();
          while (iter.hasNext()) {
             HbClient client= (HbClient) iter.next();
             // Match either the rad50 name or the meccaName field.
             if (client.rad50Name.equals(rad50) && 
               ((client.acnetTrunk == trunk) ||
                (client.betterTrunk == trunk)) &&
                (client.acnetNode == acnet)) {
                   return client;
             }
             if (rad50.toString().equals(client.meccaName) && 
               ((client.acnetTrunk == trunk) ||
                (client.betterTrunk == trunk)) &&
                (client.acnetNode == acnet)) {
                   return client;
             }
          }
       }
       if (classBugs)
          System.out.println("cannot locate client "+
                rad50.toString()+", trunk: "+trunk+", node: "+acnet);
       return null;
    }

    /**
     * Handle the inaccurately titled (regarding udp protocol) pulseUDP
     * traffic.  The caller expects this to be a keepalive from client so
     * stop the timeout.
     */
    public static void pulseUDP(Rad50 rad50, int trunk, int acnet) {
       String message;
       boolean newOne= true;
       numPulseUDP++;
       HbClient client= HbClient.locateClient(rad50, trunk, acnet);
       // Unknown senders are collected once each into cannotLocateUDP. The whole list is printed
       // only when a new sender is added.
       if (client == null) {
          numPulseUDPNotFound++;
          message= rad50.toString()+", trunk: "+trunk+", node: "+acnet;
          if (cannotLocateUDP == null)
            cannotLocateUDP= message;
          else
            if (cannotLocateUDP.contains(message))
               newOne= false;
            else
              cannotLocateUDP= cannotLocateUDP+"\r\n"+message;
          if (newOne)
            System.out.println("HbClient, cannot locate pulseUDP including:\r\n"+
                               cannotLocateUDP);
       } else {
          if (classBugs)
               System.out.println("HbClient, pulseUDP "+client);
          client.makeAlive();
       }
    }

    /**
     * Handle the pulseUSM traffic.  The caller expects this to be a
     * keepalive from client so stop the timeout.
     * @param forwarded: comes from a trunk that is not expected.
     */
    public static void pulseUSM(Rad50 rad50, int trunk, int acnet, boolean forwarded) {
       String message;
       boolean newOne= true;
       HbClient client= HbClient.locateClient(rad50, trunk, acnet);
       if (client != null) {
          // Once a client sends any packet that was not forwarded, forwarded packets are ignored
          // from then on. Nothing shown here resets anyNotForwarded.
          if (forwarded)
             client.anyForwarded= true;
          else
             client.anyNotForwarded= true;
          if (client.anyNotForwarded && forwarded) {
             // only notice not forwarded packets until further notice.
             return;
          }
          // Unlike numPulseUDP, this counts only packets that are accepted.
          numPulseUSM++;
          if (classBugs)
             System.out.println("HbClient, pulseUSM "+client);
          client.makeAlive();
       } else {
          numPulseUSMNotFound++;
          message= rad50.toString()+", trunk: "+trunk+", node: "+acnet;
          if (cannotLocateUSM == null)
            cannotLocateUSM= message;
          else
            if (cannotLocateUSM.contains(message))
               newOne= false;
            else
              cannotLocateUSM= cannotLocateUSM+"\r\n"+message;
          if (newOne)
            System.out.println("HbClient, cannot locate pulseUSM including:\r\n"+
                               cannotLocateUSM);
       }
    }

   public static void setClassBugs(boolean bugs) {
       classBugs= bugs;
   }

   public static boolean isClassBugs() {
       return classBugs;
   }

   /**
    * Report the pool contents, controlled by filter flags.
    *
    * @param connectionPool
    * @param acnetInterfacePool
    * @param clientInterfacePool
    * @param dynamicPool
    * @param reportEntries: show details of each pool entry.
    * @param verbose: show statistics.
    * @param thisProject
    * @param thisGroup
    */
   public static String dumpPools(
         boolean connectionPool,
         boolean acnetInterfacePool, boolean clientInterfacePool, boolean dynamicPool,
         boolean reportEntries, boolean verbose,
         boolean thisProject, boolean thisGroup) {
     StringBuffer desc= new StringBuffer();
     desc.append("HbClient[entries][details][stats]:");
     if (reportEntries) {
       // The list is sorted by rad50 name plus node name. Clients sharing that key overwrite each
       // other, so only the last one is shown.
       TreeMap sortingMap= new TreeMap();
       synchronized (HbClient.clientList) {
         Iterator iter= HbClient.clientList.iterator();
         while (iter.hasNext()) {
             HbClient client= (HbClient) iter.next();
             sortingMap.put(client.rad50Name.toString()+client.nodeName, client);
         }
         iter= sortingMap.values().iterator();
         while (iter.hasNext()) {
           HbClient client= (HbClient) iter.next();
           desc.append("\r\n"+client.toString());
         }
       }
     } 
     if (verbose)
         desc.append("\r\n"+reportStatistics());
     if (verbose) {
       desc.append("\r\n"+HbAcnet.reportStatistics());
       desc.append("\r\n"+HbAcnetReplier.reportStatistics());
       desc.append("\r\n"+Heartb.reportStatistics());
       desc.append("\r\n"+PacketReadThread.reportStatistics());
     }
     desc.append("\r\n");
     return desc.toString();
   }

   public static String reportStatistics() {
      // This is incremented before output, so the count always appears and includes this call.
      numReportStatistics++;
      StringBuffer ret= new StringBuffer();
      ret.append("\r\nHbClient:");
      if (numPeriodicWake != 0)
          ret.append("\r\n\tnumPeriodicWake: "+numPeriodicWake);
      if (numPulseCheck != 0)
          ret.append("\r\n\tnumPulseCheck: "+numPulseCheck);
      if (numReplyReceive != 0)
          ret.append("\r\n\tnumReplyReceive: "+numReplyReceive);
      if (numReplyInvalid != 0)
          ret.append("\r\n\tnumReplyInvalid: "+numReplyInvalid);
      if (numReplyInError != 0)
          ret.append("\r\n\tnumReplyInError: "+numReplyInError);
      if (lastReplyInError != null)
          ret.append("\r\n\tlastReplyInError: "+lastReplyInError);
      if (numReplyTimeout != 0)
          ret.append("\r\n\tnumReplyTimeout: "+numReplyTimeout);
      if (numPulseUDP != 0)
              ret.append("\r\n\tnumPulseUDP: "+numPulseUDP);
      if (numPulseUDPNotFound != 0)
              ret.append("\r\n\tnumPulseUDPNotFound: "+numPulseUDPNotFound);
      if (cannotLocateUDP != null)
              ret.append("\r\n\tncannotLocateUDP: "+cannotLocateUDP);
      if (numPulseUSM != 0)
              ret.append("\r\n\tnumPulseUSM: "+numPulseUSM);
      if (numPulseUSMNotFound != 0)
              ret.append("\r\n\tnumPulseUSMNotFound: "+numPulseUSMNotFound);
      if (cannotLocateUSM != null)
              ret.append("\r\n\tncannotLocateUDP: "+cannotLocateUSM);
      if (numMailExceptions != 0)
              ret.append("\r\n\tnumMailExceptions: "+numMailExceptions);
      if (numReportStatistics != 0)
              ret.append("\r\n\tnumReportStatistics: "+numReportStatistics);
      return ret.toString();
   }

         /**
          * Walk the list checking to see if anyone has pulsed
          * recently enough to be deemed alive.
          */
         public static void periodicWake() {
            // Every scan, including any ACNET send it makes, runs under the clientList lock.
            // addClient, locateClient and the counters wait until the walk ends. The death mail
            // runs on its own thread, so it does not hold the lock.
            synchronized (clientList) {
               Iterator iter= clientList.iterator();
               while (iter.hasNext()) {
                  // This counts clients scanned, not wakes.
                  numPeriodicWake++;
                  HbClient client= (HbClient) iter.next();
                  client.scan();
               }
            }
         }

         public static int numActiveClients() {
            int ret= 0;
            synchronized (clientList) {
               Iterator iter= clientList.iterator();
               while (iter.hasNext()) {
                  HbClient client= (HbClient) iter.next();
                  if (client.isActive)
                     ret++;
               }
            }
            return ret;
         }

         /**
          * Inactive clients are counted too. Database clients start alive, and clients from the
          * singleton constructor start dead.
          */
         public static int numAliveClients() {
            int ret= 0;
            synchronized (clientList) {
               Iterator iter= clientList.iterator();
               while (iter.hasNext()) {
                  HbClient client= (HbClient) iter.next();
                  if (client.isAlive)
                     ret++;
               }
            }
            return ret;
         }

         public static int numDeadClients() {
            int ret= 0;
            synchronized (clientList) {
               Iterator iter= clientList.iterator();
               while (iter.hasNext()) {
                  HbClient client= (HbClient) iter.next();
                  if (!client.isAlive)
                     ret++;
               }
            }
            return ret;
         }

}
