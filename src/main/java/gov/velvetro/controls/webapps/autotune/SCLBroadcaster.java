/*
 * Sends status messages to clients through a BroadcastMessageQueue whose visitor calls
 * broadcastMessage. broadcastMessage refreshes the status device and stat counters, then copies
 * the message. It adds the counters, the servlet time and the beam name to the copy and passes it
 * to the client manager. On destroy the queue is stopped and an empty message is sent directly, so
 * clients still get the counters with the shutdown count.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.applications.autotune.Util;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class SCLBroadcaster extends AbstractServletContextListener {
    private BroadcastMessageQueue queue;
    private Integer status;
    private String beamName;

    @Override
    protected void initialize() {
        beamName = getParameters().getBeamName();
        queue = new BroadcastMessageQueue(getLogger(), new BroadcastMessageQueue.Visitor() {
            @Override
            public void visit(Hashtable<String, Object> message) {
                broadcastMessage(message);
            }}, new Hashtable<String, Object>(), getParameters().getHeartRate());
        // Status stays Initing until a message carrying readingData supplies a code.
        status = SCLStateDevice.Status.Initing;
    }

    @Override
    protected void destroy() {
        queue.stop();
        
        attributes.getStatCounter().inc("shutdown");
        getLogger().info("Sending shutdown message to users");
        broadcastMessage(new Hashtable<String, Object>());
    }

    /**
     * Together with lastStatus, this limits writes to the status device.
     */
    private long lastStatusUpdate = 0;
    private Integer lastStatus = null;
    
    private void broadcastMessage(Hashtable<String, Object> message) {
        if (message.containsKey("readingData")) {
            // readingData must be a Map whose "code" is an Integer, or the cast throws.
            status = (Integer)(((Map<String, Object>)message.get("readingData")).get("code"));
        }
        long now = System.currentTimeMillis();
        
        // The device is written when the status changes, or when more than 10 s have passed since
        // the last write. An unchanged status sent every second is written about once every 10 s.
        if (now - lastStatusUpdate > 10000 || !status.equals(lastStatus)) {
            attributes.getStatus().setValue(status);
            lastStatusUpdate = now;
            lastStatus = status;
        }
        
        boolean autoMode = attributes.getAuto().getValue() != 0;
        attributes.getStatCounter().update("autoMode", autoMode, "Automatic tuning " + (autoMode ? "is" : "is not") + " enabled");
        if (attributes.getSetLogger().isLogEnabled())
            attributes.getStatCounter().update("enableLog", true, "Sets are logged");
        else 
            attributes.getStatCounter().update("enableLog", false, "Sets NOT logged");
        attributes.getStatCounter().update("scTime", attributes.getSCTime().getValue(), "Current time in super cycle");
        attributes.getStatCounter().update("scLength", attributes.getSCLength().getValue(), "Current length of super cycle");

        // Works on a copy so the queued message stays unchanged; counters are added after it, so
        // they replace any matching keys.
        Hashtable<String, Object> xmessage = new Hashtable<String, Object>(message);
        xmessage.putAll(attributes.getStatCounter().getAll());
        xmessage.put("servletTime", Util.serialize(new Date()));
        xmessage.put("beamName", beamName);

        attributes.getClientManager().broadcast(xmessage);
    }

    public void broadcast(String key, Object value) {
        Hashtable<String, Object> message = new Hashtable<String, Object>();
        message.put(key, value);
        broadcast(message);
    }
    /**
     * Every public broadcast goes through the queue; broadcastMessage runs only when the queue
     * visits the message.
     */
    private void broadcast(Hashtable<String, Object> message) {
        queue.insertMessage(message);
    }
}
