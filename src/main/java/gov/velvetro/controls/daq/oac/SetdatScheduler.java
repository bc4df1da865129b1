package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.util.Date;

public class SetdatScheduler extends DataScheduler
{
  private final static transient long serialVersionUID = 1;
  private static transient boolean classBugs = false;

  private static transient int numReportStatistics = 0;
  private static transient Date lastClearedStatistics = null;
  private static transient int numSetdatRequests = 0;
  private static transient int numSetdatDevices = 0;
  private static transient int numSetdatCancels = 0;
  private static transient int numNoClient = 0;
  private static transient int numNoService = 0;
  private static transient int numNoStub = 0;
  private static transient int numNoRepository = 0;
  private static transient int numNoData = 0;
  private static transient int numSetDataError = 0;
  private static transient int numNoReplyUSM = 0;
  private static transient int numNoReplyCancel = 0;
  private static transient int numReplies = 0;
  private static transient int numOacAcnetRequests = 0;

  private transient AcnetHeader acnetHeader;
  private transient AcnetMessage msg;
  private transient AcnetConnection setdat;
  private transient boolean canceled = false;

  public SetdatScheduler( AcnetHeader header, AcnetMessage msg, AcnetConnection setdat)
  {
    super(null, null, null, null, null, null);
    this.setdat = setdat;
    this.acnetHeader = header;
    this.msg = msg;
  }

  /**
   * Handles a SETDAT request: applies each setting to the matching client data
   * and, unless the request is a USM or was canceled, replies with one status
   * per setting.
   */
// <setdatreq>::=  <flags> <number of packets>
//                     repeated "number of packets" times {
//                           <dev/prop index> <8 byte specification> <length> <offset> <value>
//                  }
// The value is padded to an even number of bytes.
  @Override
  public void run()
  {
    Date now = new Date();
    ++numSetdatRequests;

    int messagesLength;

    // Set the scheduler ID.
    short schedulerID = 0;

    short flags = msg.getNextShort();

    short numberPackets = msg.getNextShort();
    messagesLength = numberPackets * 2;        // 2 bytes per message reply

    if(classBugs) System.out.println("SetdatScheduler from: " + acnetHeader); 
    if(classBugs) System.out.println("\tflags: " + flags + ", numPackets: " + numberPackets + ", replySize: " + messagesLength);

    AcnetMessage reply = new AcnetMessage(messagesLength);

    byte[] nextSpec = new byte[8];          // specification is always 8 bytes
    byte[] nextData;                        // setting length passed in

    if(classBugs) System.out.println("setting, number requests " + numberPackets);
    int taskId;
    int lastTaskId = -1;
    int dataIndex;
    int propertyIndex;
    short dataLength;
    short dataOffset;
    short status;
    OpenAccessClient oac;
    OpenAccessClientService oacs;
    OpenAccessClientStub oacc;
    OpenAccessClientDataRepository dataRepo = null;
    OpenAccessClientData data;

    boolean isOacRequest;
    {
      // if the node name is a pseudo node, it is probably a request for a client for OAC
      isOacRequest = Gets32Scheduler.isPseudoNodeOac(acnetHeader);
      taskId = isOacRequest ? OpenAccessHost.getServiceId(acnetHeader) : 0;
      if(isOacRequest) ++numOacAcnetRequests;
    }

    for(int x = 0; x < numberPackets; ++x)
    {
     if(!canceled)
     {
      ++numSetdatDevices;
      dataIndex = msg.getNextInt();
      propertyIndex = dataIndex >> 24;
      dataIndex &= 0xffffff;                      // keep 3 bytes
      msg.getNextBytes(nextSpec, nextSpec.length);
      dataLength = msg.getNextShort();
      dataOffset = msg.getNextShort();
      nextData = new byte[dataLength];
      if(classBugs) System.out.println("\tdi: " + dataIndex + ", pi: " + propertyIndex + ", length: " + dataLength + ", offset: " + dataOffset);

      // get the data for this request
      msg.getNextBytes(nextData, nextData.length);
      if((dataLength % 2) != 0 ) msg.getNextByte();   // get the left over odd byte.

      if(isOacRequest == false) taskId = (short)(nextSpec[0] & 0x00ff);
      if (taskId != lastTaskId)
      {
        lastTaskId = taskId;
        dataRepo = null;
        oac = OpenAccessHost.getClient(lastTaskId);
        if (oac == null)
        {
          // no client for this task id
          status = (short) AcnetErrors.DAE_OAC_UNAVAIL;
          // add status to the reply now
          reply.putNextShort(status);
          ++numNoClient;
          continue;
        }

        oacs = OpenAccessClientService.getOpenAccessClientService(oac);
        if (oacs == null)
        {
          // no service for this client
          status = (short) AcnetErrors.DAE_OAC_UNAVAIL;
          // add status to the reply now
          reply.putNextShort(status);
          ++numNoService;
          continue;
        }

        oacc = oacs.getClientStub();

        if (oacc == null)
        {
          // no stub for this service
          status = (short) AcnetErrors.DAE_OAC_UNAVAIL;
          // add status to the reply now
          reply.putNextShort(status);
          ++numNoStub;
          continue;
        }

        dataRepo = oacc.getClientRepository();
      }

      if(dataRepo == null)
      {
        // no data repository for this task id
        status = (short) AcnetErrors.DAE_OAC_UNAVAIL;
        // add status to the reply now
        reply.putNextShort(status);
        ++numNoRepository;
        continue;
      }

      // get data entry for this request
      data = dataRepo.getClientData(dataIndex, propertyIndex);
      if(data == null) 
      {
        // no data entry for this device and property
        status = (short) AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
        // add status to the reply now
        reply.putNextShort(status);
        ++numNoData;
        continue;
      }
      else
      {
        int setStatus = data.setData(true, 0, dataOffset, nextData, now, true);
        if(setStatus != 0) ++numSetDataError;
        status = (short)setStatus;
      }

      // add status to the reply now
      reply.putNextShort(status);
     }
    }  // for x

    // no reply for a usm or a canceled request
    if(acnetHeader.isUsm()) ++numNoReplyUSM;
    else if(canceled) ++numNoReplyCancel;
    else
    {
      // send out the data
      setdat.sendReply(acnetHeader, schedulerID, reply.getMessage(), messagesLength, 0, true);
      ++numReplies;
    }
  }

  /**
   * Cancels data collection.
   *
   * @return  always true
   *
   */
  @Override
  public boolean cancelDataCollection(boolean clean, int canceledByClientSequenceNumber)
  {
    ++numSetdatCancels;
    canceled = true;
    return true;
  }

  @Override
  public String toString()
  {
    return "SetdatScheduler";
  }

  @Override
  public void dispositionComplete(){}
  @Override
  public void dispositionRepetitiveComplete(){}

  //////////////////////////////////////////////////////////////////

  public static void setClassBugs(boolean bugs)
  {
    classBugs = bugs;
  }

  public static boolean isClassBugs()
  {
    return classBugs;
  }

  public static String reportStatistics()
  {
    ++numReportStatistics;
    StringBuffer sb = new StringBuffer();
    sb.append("\r\nSetdatScheduler:");

    if(numSetdatRequests != 0) sb.append("\r\n\t" + "numSetdatRequests: " + numSetdatRequests);
    if(numSetdatDevices != 0) sb.append("\r\n\t" + "numSetdatDevices: " + numSetdatDevices);
    if(numSetdatCancels != 0) sb.append("\r\n\t" + "numSetdatCancels: " + numSetdatCancels);
    if(numNoClient  != 0) sb.append("\r\n\t" + "numNoClient: " + numNoClient );
    if(numNoService  != 0) sb.append("\r\n\t" + "numNoService: " + numNoService);
    if(numNoStub  != 0) sb.append("\r\n\t" + "numNoStub: " + numNoStub);
    if(numNoRepository  != 0) sb.append("\r\n\t" + "numNoRepository: " + numNoRepository);
    if(numNoData  != 0) sb.append("\r\n\t" + "numNoData: " + numNoData);
    if(numSetDataError  != 0) sb.append("\r\n\t" + "numSetDataError: " + numSetDataError);
    if(numNoReplyUSM  != 0) sb.append("\r\n\t" + "numNoReplyUSM: " + numNoReplyUSM);
    if(numNoReplyCancel  != 0) sb.append("\r\n\t" + "numNoReplyCancel: " + numNoReplyCancel);
    if(numReplies  != 0) sb.append("\r\n\t" + "numReplies: " + numReplies);
    if(numOacAcnetRequests  != 0) sb.append("\r\n\t" + "numOacAcnetRequests: " + numOacAcnetRequests);    

    if(lastClearedStatistics != null) sb.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics);
    if(numReportStatistics != 0) sb.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);

    sb.append("\r\n");
    return sb.toString();
  }


  public static void clearStatistics()
  {
    lastClearedStatistics = new Date();
    
    numSetdatRequests =0;
    numSetdatDevices =0;
    numSetdatCancels = 0;

    numNoClient  = 0;
    numNoService = 0;
    numNoStub = 0;
    numNoRepository = 0;
    numNoData = 0;
    numSetDataError = 0;
    numNoReplyUSM = 0;
    numNoReplyCancel = 0;
    numReplies = 0;
    numOacAcnetRequests  = 0;
  }


}  // class SetdatScheduler
