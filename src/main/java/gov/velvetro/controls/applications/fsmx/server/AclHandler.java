/*
 * Collects the decoded contents of one ACL reply as rows of strings and raises a flag once a reply
 * has arrived. A caller clears it with reset, sends a request, then polls isReceived until a
 * handle overload, or a caller setting the flag directly, marks the reply done, and reads the rows
 * through getReply. Each handle overload turns one reply type into rows, swallows any exception
 * while building them, and sets the flag regardless, so a waiting poller is released even when a
 * reply cannot be read.
 */
package gov.velvetro.controls.applications.fsmx.server;

import gov.velvetro.controls.service.proto.AcldProtocol;

import java.util.LinkedList;
import java.util.List;

public class AclHandler implements AcldProtocol.Reply.Receiver {

    /**
     * One array per row, in arrival order, usually a label or value followed by a status. Rows are
     * written by the reply thread and read by the polling thread.
     */
    protected   List<String[]>  replyData = new LinkedList<String[]>();
    /**
     * Volatile so a thread polling it sees the write made by the reply thread. Each handler sets
     * it only after adding its rows.
     */
    protected   volatile boolean isReplyReceived = false;

    public AclHandler() {

    }

    /**
     * Needed before each new request: a flag still true from the last reply would end the next
     * wait at once, and old rows would be returned with the new ones.
     */
    public void reset() {
        isReplyReceived = false;
        replyData.clear();
    }

    protected boolean isReceived() {
        return isReplyReceived;
    }
    
    /**
     * Returns the live list rather than a copy, so a later add or reset changes what the caller
     * holds.
     */
    protected List<String[]>    getReply() {
        return replyData;
    }

    /*************************************************/
    /***** Implement AcldProtocol.Reply.Receiver *****/
    /*************************************************/
    public void handle (AcldProtocol.Reply.KillScriptReply reply) {
        try {
            // Concatenating with "" turns the numeric status into text, so status 0 gives the row
            // {"Status", "0"}.
            add(new String[]{"Status", (reply.status + "")});
        } catch(Exception e) {
        }
        isReplyReceived = true;
    }

    public void handle (AcldProtocol.Reply.KillAllScriptsReply reply) {
        try {
            add(new String[]{reply.numKilled + "", (reply.status + "")});
        } catch(Exception e) {
        }
        isReplyReceived = true;
    }

    public void handle (AcldProtocol.Reply.KillMyScriptsReply reply) {
        try {
            add(new String[]{reply.numKilled + "", (reply.status + "")});
        } catch(Exception e) {
        }
        isReplyReceived = true;
    }

    public void handle (AcldProtocol.Reply.GetNumScriptsReply reply) {
        try {
            // Both counts share one cell, separated by a space: 3 scripts and 1 cancelled gives
            // {"3 1", status}.
            add(new String[]{(reply.numScripts + " " + reply.numCancelledScripts), (reply.status + "")});
        } catch(Exception e) {
        }
        isReplyReceived = true;
    }

    public void handle (AcldProtocol.Reply.GetAcldVersionReply reply) {
        try {
            add(new String[]{reply.version, (reply.status + "")});
        } catch(Exception e) {
        }
        isReplyReceived = true;
    }

    public void handle (AcldProtocol.Reply.ExecuteScriptImmediateReply reply) {
        try {
            add(new String[]{reply.header.toString(), (reply.status + "")});
        } catch(Exception e) {
        }
        isReplyReceived = true;
    }

    /** Reply associated with the async execute script function. */
    public void handle (final AcldProtocol.Reply.ExecuteScript script) {
        try {
            // A null returnValue adds no rows, but the flag is still set, so the caller gets an
            // empty result.
            for (int i = 0; script.returnValue != null && i < script.returnValue.length; i++) {
                add(new String[]{script.returnValue[i].name, script.returnValue[i].value});
            }
        } catch(Exception e) {
        }
        isReplyReceived = true;
    }

    /**
     * Reply associated with the function help function.
     */
    public void handle (AcldProtocol.Reply.FunctionHelpReply reply) {
        try {
            // The status row comes first, then one "Help" row per string in order.
            add(new String[]{"Status", (reply.status + "")});
            for (int i = 0; reply.helpStrings != null && i < reply.helpStrings.length; i++) {
                add(new String[]{"Help", reply.helpStrings[i]});
             }
        } catch(Exception e) {
        }
        isReplyReceived = true;
    }

    /**
     * Reply associated with the command help function.
     */
    public void handle (final AcldProtocol.Reply.CommandHelpReply reply) {
        try {
            add(new String[]{"Status", (reply.status + "")});
            for (int i = 0; reply.helpStrings != null && i < reply.helpStrings.length; i++) {
                add(new String[]{"Help", reply.helpStrings[i]});
             }
        } catch(Exception e) {
        }
        isReplyReceived = true;
    }

    /**
     * Locks on the list itself. This method is also used by AclManager to add error rows from its
     * own callbacks.
     */
    public void add(String[] ss){
        synchronized(replyData){
            replyData.add(ss);
        }
    }
}
