/*
 * Resolves device attributes through a JNDI directory opened with a custom initial context
 * factory. Each non-empty batch passed to lookup becomes a LookupTask that runs on one background
 * thread. The task looks up the "device" subcontext when it is built, on the caller's thread. It
 * then gives each channel either one attribute as a TimedString or a TimedError. dispose closes
 * the context and stops the executor; after that, submit rejects any new task.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.runtime.daq.DaqReadingChannel;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedString;

import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.NoSuchAttributeException;

public class DeviceNamingLookup implements DeviceLookupService {

    private static final Logger log = Logger.getLogger(DeviceNamingLookup.class.getName());
    /**
     * Class name handed to InitialDirContext; if it cannot be loaded or fails, the constructor
     * throws NamingException and the factory falls back.
     */
    private static final String CONTEXT_FACTORY = "gov.velvetro.controls.service.naming.ContextFactory";

    private final ExecutorService cron;
    private final Context initContext;

    public DeviceNamingLookup() throws NamingException {
        // One thread runs batches one at a time in submission order, so lookups never overlap on
        // the shared context.
        cron = Executors.newSingleThreadExecutor();

        final Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
        initContext = new InitialDirContext(env);
        log.info("Created " + this);
    }

    @Override
    public void lookup(final Collection<ReadingChannel> channels) {
        if (channels == null) {
            throw new NullPointerException();
        }
        if (channels.isEmpty()) {
            return;
        }
        // The "device" subcontext is resolved here, on the caller's thread; only the attribute
        // reads run on the executor.
        final LookupTask task = new LookupTask(channels);
        cron.submit(task);
    }

    @Override
    public void dispose() {
        try {
            // A close failure is logged and does not stop shutdownNow, which also interrupts a
            // running task.
            initContext.close();
        }
        catch (Throwable t) {
            DeviceNamingLookup.log.throwing(getClass().getName(), "dispose", t);
        }
        cron.shutdownNow();
        log.info("Disposed " + this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    private class LookupTask implements Runnable {
        private final Collection<ReadingChannel> channels;
        private DirContext root;

        LookupTask(final Collection<ReadingChannel> channels) {
            this.channels = channels;
            try {
                // If this fails, root stays null and every channel in the batch gets a "Lookup
                // Service Unavailable" error.
                root = (DirContext) initContext.lookup("device");
            }
            catch (NamingException e) {
                log.log(Level.WARNING, "Device DB unavailable", e);
            }
        }

        @Override
        public void run() {
            int n = 0;
            for (final ReadingChannel channel : channels) {
                // The device name comes from each channel's DRF2 request; n counts only the
                // channels that received an attribute.
                n += lookupDevice(channel.getDrf2Request().getDevice(), channel);
            }

            log.info("Looked up " + n + " device(s)");
        }

        /**
         * A missing attribute is turned into NoSuchAttributeException, a NamingException, so
         * lookupDevice reports it as an error with the tag as its message.
         */
        private String attribute(final String device, final String tag) throws NamingException {
            final Attribute attr = root.getAttributes(device).get(tag);
            if (attr == null) {
                throw new NoSuchAttributeException(tag);
            }
            return (String) attr.get();
        }

        int lookupDevice(final String device, final DaqReadingChannel channel) {

            if (root == null) {
                channel.newData(new TimedError(LOOKUP_FACILITY_CODE, LOOKUP_ERROR_CODE, "Lookup Service Unavailable", System.currentTimeMillis()));
                return 0;
            }
            try {
                String[] tags = new String[] {
                        "DESCRIPTION",
                        "ALARM_LIST_NAME",
                        "LONG_NAME",
                        "INDEX"
                };
                // The first tag, in list order, whose name appears anywhere in the data request
                // wins, e.g. a request containing both "DESCRIPTION" and "INDEX" gets DESCRIPTION.
                for (String tag : tags) {
                    if (channel.getDataRequest().contains(tag)) {
                        final String result = attribute(device, tag);
                        channel.newData(new TimedString(result));
                        return 1;
                    }
                }

                // With no tag in the request, the description is returned by default.
                final String result = attribute(device, "DESCRIPTION");
                channel.newData(new TimedString(result));
                return 1;
            }
            catch (NameNotFoundException e) {
                channel.newData(new TimedError(LOOKUP_FACILITY_CODE, LOOKUP_NOT_FOUND_CODE, "Name Not Found", System.currentTimeMillis()));
            }
            catch (NamingException e) {
                channel.newData(new TimedError(LOOKUP_FACILITY_CODE, LOOKUP_ERROR_CODE, e.getMessage(), System.currentTimeMillis()));
            }
            // Reached only after an error was delivered, so the channel still counts as not looked
            // up.
            return 0;
        }
    }

}
