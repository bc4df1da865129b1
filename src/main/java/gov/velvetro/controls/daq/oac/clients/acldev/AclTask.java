/*
 * Carries one ACL request: sends it to its ACNET node and task, waits for the answer and writes
 * each stage of progress as text into the reply map entry of its slot. run calls send on a pool
 * thread. ACNET then calls back replyReceive or replyTimeout, which fill the shared AclHandler and
 * mark the reply as received. send polls that mark and a cancel flag every 10 ms, then formats the
 * outcome. The slot and reply maps are the server's, so the server reads what this task writes.
 */
package gov.velvetro.controls.daq.oac.clients.acldev;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.service.proto.AcldProtocol;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;

public class AclTask implements Runnable, AcnetReply
{
  /**
   * Collects reply rows from the ACNET callbacks; send reads and resets it, so one task serves one
   * request at a time.
   */
  private AclHandler aclHandler = new AclHandler();
  /**
   * Set by cancel from another thread and polled by the wait loop in send.
   */
  protected Boolean isCancelled = Boolean.FALSE;
//
  private final AcnetConnection connection;
  private final int               slot;
  private final AclRequest        aclRequest;
  private final HashMap<String, Long> slots;
  private final HashMap<String, String> reply;
//
  public AclTask(
    AcnetConnection connection
  , int slot
  , AclRequest aclRequest
  , HashMap<String, Long> slots
  , HashMap<String, String> reply
  )
  {
    this.connection = connection;
    this.slot = slot;
    this.aclRequest = aclRequest;
    this.slots = slots;
    this.reply = reply;
  }
//
// *******************************************************************************
  @Override
  public void run()
  {
    try
    {
      // Any exception from send becomes an "Error: ..." reply, so the server always sees text for
      // the slot.
      send();
    } catch (Exception e)
    {
      reply("Error: " + e.toString());
    }
  }

//
// *******************************************************************************
  public void send() throws Exception
  {
    try
    {
      aclHandler.reset();
      // ACNET messages are sent with an even byte count, so odd-length requests are padded here.
      byte[] b_request = even(aclRequest.toByteArray());;
      AcnetConnection.AcnetSendRequest sRqst = null;
// ON | OFF
      boolean sourceSelection[] =
      {
        false, false, true, false
      };
      int flags = 0;
      if (sourceSelection[0])
      {
        sRqst = connection.acnetSendUSM(
          aclRequest.destinationNode
        , aclRequest.destinationTask
        , b_request
        , b_request.length
        , flags
        );
      } else
      {
        // Passes this task as the reply handler, so ACNET calls replyReceive or replyTimeout on
        // it.
        sRqst = connection.acnetSendRequest(
          aclRequest.destinationNode
        , aclRequest.destinationTask
        , b_request
        , b_request.length
        , flags
        , sourceSelection[1]
        , this
        , sourceSelection[2]
        , sourceSelection[3]
        , 60000
        );
      }

      boolean didWork = sRqst.transmit();
      int status = sRqst.getSendRequestStatus();
      StringBuilder stringBuilder = new StringBuilder();
//
// ***************************************************************************************
      if ((status != 0) || (!didWork))
      {
        if (status != 0)
        {
          // A nonzero status is shown in hex, e.g. status 26 becomes "Error: 1a".
          stringBuilder.append("Error: ").append(Integer.toHexString(status));
        } else if (!didWork)
        {
          stringBuilder.append("Error: Request not sent");
        }
      } else
      {
// ****************************************************************************************
        reply("Warning: Awaiting response from server");
        boolean isCancel = false;

        synchronized (isCancelled)
        {
          isCancel = isCancelled;
        }
        // Ends on a cancel, on a received reply or timeout, or on an interrupt. An interrupt
        // clears the flag and falls through to format whatever rows are present.
        while (!isCancel && !aclHandler.isReplyReceived && !Thread.interrupted())
        {
          synchronized (isCancelled)
          {
            isCancel = isCancelled;
          }
          try
          {
            Thread.sleep(10);
          } catch (Exception e)
          {
          }
        }
// Cancelled
        if (isCancel)
        {
          // A cancelled request reports only this line, and any rows already gathered are dropped.
          reply("ACL Request : CANCELLED");
          return;
        } else
        {
          for (String[] reply : aclHandler.getReply())
          {
            for (String subString : reply)
            {
              stringBuilder.append(subString).append(" ");
            }
            stringBuilder.append("\n").trimToSize();
          }
          String replyStr = stringBuilder.toString();
          if ("".equals(replyStr))
          {
            // An empty result is replaced by a completion timestamp, so the reply is never just
            // the header.
            replyStr = "Completed " + (new Date()).toString();
          }
          // Number of BUFFER_SIZE chunks, rounded up; for example, 5000 characters give 1 + 1 = 2,
          // and exactly 4096 give 1.
          int extra = (replyStr.length() / AclServer.BUFFER_SIZE)
            + (replyStr.length() % AclServer.BUFFER_SIZE == 0 ? 0 : 1);
          // Final form "Data: <chunks> : <text>". Error paths skip this prefix and keep only
          // "Error: ...".
          stringBuilder = new StringBuilder("Data: ")
            .append(extra)
            .append(" : ")
            .append(replyStr);
        }
      }
      String repltxt = stringBuilder.toString();
      reply(repltxt);
    } catch (Exception e)
    {
      throw e;
    }
  }
//
//***************************
  public void cancel()
  {
    synchronized (isCancelled)
    {
      isCancelled = Boolean.TRUE;
    }
  }
//
//***************************************************************************
  private byte[] even(byte[] _bArray_)
  {
// Pads the request to an even number of bytes.

    if ((_bArray_.length % 2) == 0)
    {
      return _bArray_;
    }
    // For example, a 5-byte request becomes 6 bytes, the last one zero.
    byte[] retValue = new byte[_bArray_.length + 1];
    System.arraycopy(_bArray_, 0, retValue, 0, _bArray_.length);
    retValue[retValue.length - 1] = (byte) 0;
//
    return retValue;
  }
//
//*****************************
  private void reply(String reply_)
  {
    String index = "" + slot;
    synchronized (reply)
    {
      // Written under the slot number, the same key addSlot seeded with "".
      reply.put(index, reply_);
    }
  }
//
//***************************
  private void removeSlot()
  {
    String index = "" + slot;
    synchronized (slots)
    {
      slots.remove(index);
    }

  }
//
//*******************************************************************************
  @Override
  public boolean replyReceive(final AcnetHeader header, byte[] data, int count, long bufferPointer)
  {

    String status[];
    try
    {
      // A nonzero ACNET status is turned into one error row and ends the wait in send without
      // decoding data.
      if (header.getStatus() != 0)
      {
        String ers = AcnetError.errorCodeToVerboseText(header.getStatus());
        status = new String[]
        {
          "ERROR: replyReceive", ers
        };
        aclHandler.add(status);
        aclHandler.isReplyReceived = true;
      } else
      {
        // Decodes the payload as an ACL reply and hands it to the handler, which gathers the rows
        // read later in send.
        AcldProtocol.Reply toReply = AcldProtocol.Reply.unmarshal(new ByteArrayInputStream(data));
        toReply.deliverTo(aclHandler);
      }
    } catch (Exception e)
    {
      // A decode or delivery failure is recorded as an error row and also ends the wait.
      String err = e.toString();
      status = new String[]
      {
        "ERROR: replyReceive", err
      };
      aclHandler.add(status);
      aclHandler.isReplyReceived = true;
    }
    return true;
  }
//
//*******************************************************************************
  @Override
  public boolean replyTimeout(int count_, long bufferPointer, AcnetConnection.AcnetSendRequest acnetSendRequest)
  {
    String status[] =
    {
      "ERROR: replyTimeout", "" + acnetSendRequest.getRequestId()
    };
    aclHandler.add(status);
    aclHandler.isReplyReceived = true;
    return true;
  }
//
//*******************************************************************************
  @Override
  public boolean isRequestValid(AcnetConnection.AcnetSendRequest asrqst)
  {
    pln("isRequestValid : "+asrqst);
    // Always true, so every pending request is treated as valid.
    return true;
  }
//
//************************************************************************
  @Override
  public String requestDescription()
  {
    pln("requestDescription");
    return "";
  }
//
  private void pln(String msg)
  {
    System.out.println(msg);
  }

}
