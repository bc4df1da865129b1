/*
 * Collects replies from the ACL daemon protocol as a list of two-element {label, value} rows and
 * sets a flag once a reply has been handled. Most handle overloads add a status row, which is "ok"
 * for status 0 and otherwise the verbose error text, followed by any counts or return values. All
 * rows go through add, which synchronizes on the list. A caller resets before each request, polls
 * isReceived, then reads getReply. getReply hands back the live list the handlers keep appending
 * to, not a snapshot.
 */
package gov.velvetro.controls.daq.oac.clients.acldev;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.proto.AcldProtocol;

import java.util.LinkedList;
import java.util.List;

public class AclHandler implements AcldProtocol.Reply.Receiver {

     /**
      * Each element is a {label, value} pair in arrival order.
      */
     protected List<String[]> replyData;
     protected boolean isReplyReceived;

    public AclHandler() {
        replyData = new LinkedList<String[]>();
        isReplyReceived = false;
    }

    /**
     * Call this before each new request. Otherwise rows from the previous reply stay in the list,
     * and isReceived reports true at once.
     */
    public void reset() {
        isReplyReceived = false;
        replyData.clear();
    }


    protected boolean isReceived() {
        return isReplyReceived;
    }

    /**
     * Returns the same list object that add writes to, so later replies show up in it.
     */
    protected List<String[]> getReply() {
        return replyData;
    }

    @Override
    public void handle(AcldProtocol.Reply.KillScriptReply reply) {
        // An exception from building a row, such as from the error-text lookup, is swallowed. The
        // flag below is still set, and rows added before the failure remain.
        try{
            add(new String[]{
                    "Status",
                    (reply.status == 0) ? "ok" : AcnetError.errorCodeToVerboseText(reply.status)});
        }
        catch(Exception ex) {}
        isReplyReceived = true;
    }


    @Override
    public void handle(AcldProtocol.Reply.KillAllScriptsReply reply) {
        try{
            add(new String[]{"Status",
                    (reply.status == 0) ? "ok" : AcnetError.errorCodeToVerboseText(reply.status)});
            // The status row always comes first, so numKilled is the second row of this reply.
            add(new String[]{"numKilled", "" + reply.numKilled});
        }
        catch(Exception ex) {}
        isReplyReceived = true;
    }


    @Override
    public void handle(AcldProtocol.Reply.KillMyScriptsReply reply) {
        try{
            add(new String[]{"Status",
                    (reply.status == 0) ? "ok" : AcnetError.errorCodeToVerboseText(reply.status)});
            add(new String[]{"numKilled", "" + reply.numKilled});
        }
        catch(Exception ex) {}
        isReplyReceived = true;
    }


    @Override
    public void handle(AcldProtocol.Reply.GetNumScriptsReply reply) {
        try{
            add(new String[]{"Status",
                    (reply.status == 0) ? "ok" : AcnetError.errorCodeToVerboseText(reply.status)});
            // Adds three rows in a fixed order: Status, numScripts, numCancelledScripts.
            add(new String[]{"numScripts", "" + reply.numScripts});
            add(new String[]{"numCancelledScripts", "" + reply.numCancelledScripts});
        }
        catch(Exception ex) {}
        isReplyReceived = true;
    }


    @Override
    public void handle(AcldProtocol.Reply.GetAcldVersionReply reply) {
        try{
            add(new String[]{"Status", (reply.status == 0) ? "ok" : AcnetError.errorCodeToVerboseText(reply.status)});
            add(new String[]{"version", "" + reply.version});
        }
        catch(Exception ex) {}
        isReplyReceived = true;
    }


    @Override
    public void handle(AcldProtocol.Reply.ExecuteScriptImmediateReply reply) {
        try{
            add(new String[]{"Status", (reply.status == 0) ? "ok" : AcnetError.errorCodeToVerboseText(reply.status)});
        }
        catch(Exception ex) {}
        isReplyReceived = true;
    }


    @Override
    public void handle(AcldProtocol.Reply.ExecuteScript script) {
        try{
            // Unlike the other replies, a zero status adds no row here. A zero suppressed-settings
            // count adds none either. So a successful script with two return values yields just
            // two rows, each labelled " ".
            if(script.status != 0)
                add(new String[]{"Error:", AcnetError.errorCodeToVerboseText(script.status)});
            if(script.numSuppressedSettings != 0)
                add(new String[]{"numsuppressedSettings", "" + script.numSuppressedSettings});
            // A null returnValue adds no rows, because the null check is part of the loop
            // condition.
            for(int i=0; script.returnValue != null && i < script.returnValue.length; i++) {
                add(new String[]{" ", script.returnValue[i].value});
            }
            
        }
        catch(Exception ex) {}
        isReplyReceived = true;
    }
 

    /**
     * Both help replies add no rows and leave the flag unset, so a caller polling isReceived never
     * sees them finish.
     */
    @Override
    public void handle(AcldProtocol.Reply.FunctionHelpReply reply) {
    }


    @Override
    public void handle(AcldProtocol.Reply.CommandHelpReply reply) {
    }


    /**
     * Locks on the list itself, so rows from handlers on different threads do not interleave
     * inside LinkedList.add.
     */
    public void add(String[] options) {
        synchronized(replyData) {
            replyData.add(options);
        }
    }
}
