/*
 * Abstract client for a DPM acquisition list. Callers register requests mapping a ref id to a DRF
 * string, together with properties and settings; each change only sets dirty flags. start and
 * applySettings push pending properties, then the list, through the subclass *Impl hooks, all
 * under the object's monitor. DPMReceiver maps each reply's ref_id back to its Request, attaches
 * DeviceInfo and forwards data and status to the current handler. The open factories build a TCP
 * or ACNET list and wait up to 5 seconds for a nonzero list id.
 */
package gov.velvetro.controls.service.dpm;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.acnet.AcnetStatusException;
import gov.velvetro.controls.service.proto.DPM;
import gov.velvetro.controls.service.proto.DPM.RawSetting;
import gov.velvetro.controls.service.proto.DPM.Reply;
import gov.velvetro.controls.service.proto.DPM.Reply.DeviceInfo;
import gov.velvetro.controls.service.proto.DPM.Reply.Status;
import gov.velvetro.controls.service.proto.DPM.Request.ApplySettings;
import gov.velvetro.controls.service.proto.DPM.ScaledSetting;
import gov.velvetro.controls.service.proto.DPM.TextSetting;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

public abstract class DPMList implements AcnetErrors, TCPProxyDefaults {

    public static final Logger logger = Logger.getLogger(DPMList.class.getName());

    /**
     * devInfo is filled in later by a DeviceInfo reply; until then, data replies for this ref id
     * are dropped.
     */
    class Request {

        String drf;
        DeviceInfo devInfo = null;

        Request(final String drf) {
            this.drf = drf;
        }
    }

    class DPMReceiver implements Reply.Receiver, DPMDataHandler {

        /**
         * Defaults to the receiver itself, so unhandled replies hit the logging defaults of
         * DPMDataHandler; volatile so a replacement assigned on another thread is seen by the
         * thread dispatching replies.
         */
        volatile DPMDataHandler handler = this;

        @Override
        public void handle(final Reply.ServiceDiscovery r) {

        }

        @Override
        public void handle(final Reply.OpenList r) {

        }

        @Override
        public void handle(final Reply.RemoveFromList r) {
            // nothing to do
        }

        @Override
        public void handle(final Reply.StartList r) {
            // A nonzero StartList status fails every registered request at once: a Status is
            // synthesized for each ref id with the list's status code and the current time as both
            // timestamp and cycle. devInfo may still be null here.
            if (r.status != 0) {
                // all requests failed
                for (final Map.Entry<Long, Request> me : requests.entrySet()) {
                    final long ts = System.currentTimeMillis();
                    final Status sl = new Status();
                    sl.ref_id = me.getKey();
                    sl.status = r.status;
                    sl.timestamp = ts;
                    sl.cycle = ts;
                    handler.handle(me.getValue().devInfo, sl);
                }
            }
        }

        @Override
        public void handle(final Reply.ListStatus r) {
            logger.fine("ListStatus received");
        }

        @Override
        public void handle(final Reply.Authenticate r) {
            logger.fine("Authenticate received");
        }

        @Override
        public void handle(final Reply.AddToList r) {
            // Only a failed add is reported, and only when the ref id is still registered; the
            // synthesized Status uses the same fields as in the StartList case.
            if (r.status != 0) {
                final Request req = requests.get(r.ref_id);
                if (req != null) {
                    final long ts = System.currentTimeMillis();
                    final Status sl = new Status();
                    sl.ref_id = r.ref_id;
                    sl.status = r.status;
                    sl.timestamp = ts;
                    sl.cycle = ts;
                    handler.handle(req.devInfo, sl);
                }
            }
        }

        @Override
        public void handle(final Status s) {
            // Status replies are forwarded even when devInfo is still null, unlike data replies.
            final Request req = requests.get(s.ref_id);
            if (req != null) {
                handler.handle(req.devInfo, s);
            }
        }

        @Override
        public void handle(final DeviceInfo d) {
            // DeviceInfo has to arrive before a request's data can be delivered; info for an
            // unknown ref id is discarded.
            final Request req = requests.get(d.ref_id);
            if (req != null) {
                req.devInfo = d;
            }
        }

        @Override
        public void handle(final Reply.Raw r) {
            final Request req = requests.get(r.ref_id);
            // Data is dropped when the request was removed or its device info has not yet arrived;
            // the same rule holds for each data reply below.
            if (req != null && req.devInfo != null) {
                handler.handle(req.devInfo, r);
            }
        }

        @Override
        public void handle(final Reply.Scalar r) {
            final Request req = requests.get(r.ref_id);
            if (req != null && req.devInfo != null) {
                handler.handle(req.devInfo, r);
            }
        }

        @Override
        public void handle(final Reply.ScalarArray r) {
            final Request req = requests.get(r.ref_id);
            if (req != null && req.devInfo != null) {
                handler.handle(req.devInfo, r);
            }
        }

        @Override
        public void handle(final Reply.TimedScalarArray r) {
            final Request req = requests.get(r.ref_id);
            if (req != null && req.devInfo != null) {
                handler.handle(req.devInfo, r);
            }
        }

        @Override
        public void handle(final Reply.AnalogAlarm r) {
            final Request req = requests.get(r.ref_id);
            if (req != null && req.devInfo != null) {
                handler.handle(req.devInfo, r);
            }
        }

        @Override
        public void handle(final Reply.DigitalAlarm r) {
            final Request req = requests.get(r.ref_id);
            if (req != null && req.devInfo != null) {
                handler.handle(req.devInfo, r);
            }
        }

        @Override
        public void handle(final Reply.BasicStatus r) {
            final Request req = requests.get(r.ref_id);
            if (req != null && req.devInfo != null) {
                handler.handle(req.devInfo, r);
            }
        }

        @Override
        public void handle(final Reply.Text r) {
            final Request req = requests.get(r.ref_id);
            if (req != null && req.devInfo != null) {
                handler.handle(req.devInfo, r);
            }
        }

        @Override
        public void handle(final Reply.TextArray r) {
            final Request req = requests.get(r.ref_id);
            if (req != null && req.devInfo != null) {
                handler.handle(req.devInfo, r);
            }
        }

        @Override
        public void handle(final Reply.ApplySettings r) {
            // Always handed to the handler, even when some or all slots stay null because a ref id
            // is unknown or has no device info yet.
            final DeviceInfo[] di = new DeviceInfo[r.status.length];

            for (int i = 0; i < r.status.length; ++i) {
                final Request req = requests.get(r.status[i].ref_id);
                if (req != null && req.devInfo != null) {
                    di[i] = req.devInfo;
                }
            }
            handler.handle(di, r);
        }
    }

    /**
     * Keyed by ref id and read by the reply handlers, while the mutators below hold the object's
     * monitor.
     */
    final ConcurrentHashMap<Long, Request> requests = new ConcurrentHashMap<Long, Request>();
    /**
     * Pending settings, snapshotted and cleared by each applySettings call.
     */
    final ArrayList<RawSetting> rawSettings = new ArrayList<RawSetting>();
    final ArrayList<ScaledSetting> scaledSettings = new ArrayList<ScaledSetting>();
    final ArrayList<TextSetting> textSettings = new ArrayList<TextSetting>();
    final ConcurrentHashMap<String, String> properties = new ConcurrentHashMap<String, String>();

    /**
     * Zero means no list is open yet; isConnected and waitForConnection test this.
     */
    volatile int listId = 0;
    volatile String settingsRole = null;

    /**
     * needsStart is set by any request change and consumed by start; listModified and
     * propsModified record what must be resent.
     */
    protected volatile boolean needsStart = false;
    protected volatile boolean listModified = false;
    protected volatile boolean propsModified = false;

    DPMList() {
    }

    /**
     * The hooks are called from start and applySettings with this object's monitor held.
     */
    abstract void sendPropertiesImpl();

    abstract void sendListImpl();

    abstract void startImpl(final String pingAddress, final DPMDataHandler handler);

    public abstract void stopImpl();

    abstract void enableSettingsImpl() throws GSSException, LoginException, AcnetStatusException;

    abstract void applySettingsImpl(final ApplySettings settings, final DPMDataHandler handler);

    abstract void disposeImpl();

    @Override
    protected void finalize() {
        // Disposes the list when the object is finalized; close does the same explicitly.
        dispose();
    }

    public boolean isConnected() {
        return listId != 0;
    }

    /**
     * Re-adding a ref id with the same DRF changes nothing. For example, addRequest(1, "A") twice
     * sets the flags only once, while a later addRequest(1, "B") replaces the DRF and sets them
     * again.
     */
    public final synchronized void addRequest(final long refId, final String drf) {
        final Request r = requests.get(refId);

        if (r != null) {
            if (!r.drf.equals(drf)) {
                r.drf = drf;
                needsStart = true;
                listModified = true;
            }
        } else {
            requests.put(refId, new Request(drf));
            needsStart = true;
            listModified = true;
        }
    }

    public final synchronized String getRequest(final long refId) {
        final Request r = requests.get(refId);
        return r == null ? null : r.drf;
    }

    public final synchronized void removeRequest(final long refId) {
        if (requests.remove(refId) != null) {
            needsStart = true;
            listModified = true;
        }
    }

    /**
     * An empty list leaves the flags untouched, so nothing is resent.
     */
    public final synchronized void removeAllRequests() {
        if (requests.size() > 0) {
            requests.clear();
            needsStart = true;
            listModified = true;
        }
    }

    /**
     * Marks properties dirty even when the value is unchanged.
     */
    public final synchronized void addProperty(final String p, final String v) {
        properties.put(p, v);
        propsModified = true;
    }

    public final synchronized void addSetting(final long ref_id, final byte[] data) {
        final RawSetting setting = new RawSetting();
        setting.data = data;
        setting.ref_id = ref_id;
        rawSettings.add(setting);
    }

    public final synchronized void addSetting(final long ref_id, final double[] data) {
        final ScaledSetting setting = new ScaledSetting();
        setting.data = data;
        setting.ref_id = ref_id;
        scaledSettings.add(setting);
    }

    public final synchronized void addSetting(final long ref_id, final String[] data) {
        final TextSetting setting = new TextSetting();
        setting.data = data;
        setting.ref_id = ref_id;
        textSettings.add(setting);
    }

    /**
     * A single value is wrapped in a one-element array and stored as a scaled setting; the String
     * overload does the same for text.
     */
    public final void addSetting(final long ref_id, final double data) {
        addSetting(ref_id, new double[]{data});
    }

    public final void addSetting(final long ref_id, final String data) {
        addSetting(ref_id, new String[]{data});
    }

    public final synchronized void removeAllSettings() {
        rawSettings.clear();
        scaledSettings.clear();
        textSettings.clear();
    }

    public final synchronized void applySettings(final DPMDataHandler handler) {
        applySettings(System.getProperty("user.name"), handler);
    }

    /**
     * Settings are copied to arrays and the lists cleared before sending, so settings added
     * afterwards go into the next call. needsStart is left as it is, so a later start still
     * restarts a modified list.
     */
    public final synchronized void applySettings(final String user_name, final DPMDataHandler handler) {
        final ApplySettings s = new ApplySettings();
        s.user_name = user_name;
        s.raw_array = rawSettings.toArray(new RawSetting[rawSettings.size()]);
        s.scaled_array = scaledSettings.toArray(new ScaledSetting[scaledSettings.size()]);
        s.text_array = textSettings.toArray(new TextSetting[textSettings.size()]);

        removeAllSettings();

        // pending list changes are sent before applying settings

        if (propsModified) {
            sendPropertiesImpl();
            propsModified = false;
        }

        if (listModified) {
            sendListImpl();
            listModified = false;
        }

        applySettingsImpl(s, handler);
    }

    public final void start(final DPMDataHandler handler) {
        start(null, handler);
    }

    /**
     * startImpl runs only when the request set changed. A property-only change is sent without a
     * restart, and a second start with no changes sends nothing.
     */
    public final synchronized void start(final String addr, final DPMDataHandler handler) {
        // ensure that list modifications are sent to the DPM

        if (propsModified) {
            sendPropertiesImpl();
            propsModified = false;
        }

        if (listModified) {
            sendListImpl();
            listModified = false;
        }

        if (needsStart) {
            needsStart = false;
            startImpl(addr, handler);
        }
    }

    public final void stop() {
        stopImpl();
    }

    /**
     * The role is recorded and queued as the ROLE property, which is sent on the next start or
     * applySettings.
     */
    public final synchronized void enableSettings(final String role) throws LoginException, GSSException, AcnetStatusException {
        this.settingsRole = role;
        addProperty("ROLE", role);
        enableSettingsImpl();
    }

    /**
     * Logs in through Kerberos and builds an initiator context for the given service principal. It
     * requests integrity, replay and sequence detection, but not confidentiality, delegation or
     * mutual authentication, and disables anonymity.
     */
    final GSSContext createGSSContext(final String servicePrincipalName) throws LoginException, GSSException {
        final KerberosLoginContext krbLoginContext = KerberosLoginContext.getInstance();
        krbLoginContext.login();

        final GSSContext context = KerberosLoginContext.createInitiatorContext(krbLoginContext.getSubject(), new ServiceName(servicePrincipalName));

        context.requestAnonymity(false);
        context.requestConf(false);
        context.requestCredDeleg(false);
        context.requestInteg(true);
        context.requestMutualAuth(false);
        context.requestReplayDet(true);
        context.requestSequenceDet(true);
        return context;
    }

    private final void dispose() {
        disposeImpl();
    }

    public final void close() {
        dispose();
    }

    /**
     * Waits at most once for up to 5 seconds and then returns whether or not a list id arrived; an
     * interrupt ends the wait early. Callers should check isConnected.
     */
    final synchronized DPMList waitForConnection() {
        if (!isConnected()) {
            try {
                logger.log(Level.INFO, "waiting on connection");
                this.wait(5000);
            } catch (final Exception e) {
            }
        }

        logger.info("wait for connection done: listId = " + listId);

        return this;
    }

    public static final DPMList open(final String... args) throws IOException {
        DPMList list = null;

        // args[0] is trimmed in place in the caller's array. It is first tried as a URL; if that
        // throws, it is used as a path on the default proxy at port 6802, with a leading slash
        // added when missing, so "dpm" becomes "/dpm". With no argument, or a null one, the path
        // is "/dpm".
        if (args.length > 0 && args[0] != null) {
            args[0] = args[0].trim();

            try {
                list = new DPMListTCP(new URL(args[0]));
            } catch (final Exception e) {
                if (args[0].startsWith("/")) {
                    list = new DPMListTCP("proxy.example", 6802, args[0]);
                } else {
                    list = new DPMListTCP("proxy.example", 6802, "/" + args[0]);
                }
            }
        } else {
            list = new DPMListTCP("proxy.example", 6802, "/dpm");
        }

        return list.waitForConnection();
    }

    public static final DPMList open(final AcnetConnection conn, final String... args) {
        // The ACNET task name is the first argument, or "MCAST" when none is given.
        final String taskName = args.length > 0 ? args[0] : "MCAST";
        return new DPMListAcnet(conn, taskName).waitForConnection();
    }
}
