package gov.velvetro.controls.webapps.getdaq.core.cache;

import gov.velvetro.controls.service.dpm.DPMList;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.webapps.getdaq.core.Request;
import gov.velvetro.controls.webapps.getdaq.util.LogWriter;
import gov.velvetro.controls.webapps.getdaq.util.Settings;
import gov.velvetro.controls.webapps.getdaq.web.errors.ServiceUnavailableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one acquisition (CacheEntry) per distinct list of device requests, so repeated requests
 * are answered from the replies already acquired. An entry nobody asked for during the cache
 * timeout is stopped and removed by a background thread.
 */
public class CacheManager {

    private static CacheManager instance;

    private final Settings settings;
    private final Map<List<DiscreteRequest>, CacheEntry> entries = new LinkedHashMap<List<DiscreteRequest>, CacheEntry>();
    private final Thread cleaner;
    private volatile boolean stopped = false;

    private CacheManager(Settings settings) {
        this.settings = settings;
        cleaner = new Thread(new Runnable() {
            public void run() {
                while (!stopped) {
                    try {
                        Thread.sleep(Math.max(1000, settings.getCacheTimeout() / 4));
                    } catch (InterruptedException e) {
                        break;
                    }
                    removeExpired();
                }
            }
        }, "getdaq cache cleaner");
        cleaner.setDaemon(true);
        cleaner.start();
    }

    public static synchronized CacheManager getInstance(Settings settings) {
        if (instance == null || instance.stopped)
            instance = new CacheManager(settings);
        return instance;
    }

    /**
     * Starts the acquisition of the request's devices, unless one for the same devices runs
     * already.
     */
    public void submitRequest(Request request) throws ServiceUnavailableException {
        List<DiscreteRequest> key = new ArrayList<DiscreteRequest>(request.getDevices());
        synchronized (entries) {
            CacheEntry entry = entries.get(key);
            if (entry != null) {
                entry.touch();
                return;
            }
        }

        DPMList list;
        try {
            list = settings.getDpm() == null ? DPMList.open() : DPMList.open(settings.getDpm());
        } catch (IOException e) {
            throw new ServiceUnavailableException("Cannot open a DPM list: " + e.getMessage());
        }
        if (!list.isConnected()) {
            list.stop();
            throw new ServiceUnavailableException("No connection to the DPM service");
        }

        CacheEntry entry = new CacheEntry(key, list);
        synchronized (entries) {
            CacheEntry other = entries.get(key);
            if (other != null) {
                // Another request for the same devices came first.
                entry.stop();
                other.touch();
            } else {
                entries.put(key, entry);
            }
        }
    }

    /**
     * The latest reply of each device of the request, in request order. Waits at most the reply
     * timeout for devices that have no reply yet; those still without one give the pending status.
     */
    public List<DAQData.Reply> getReplies(Request request) throws ServiceUnavailableException {
        CacheEntry entry;
        synchronized (entries) {
            entry = entries.get(new ArrayList<DiscreteRequest>(request.getDevices()));
        }
        if (entry == null)
            throw new ServiceUnavailableException("Request is not acquired: " + request);

        entry.touch();
        long end = System.currentTimeMillis() + settings.getReplyTimeout();
        while (entry.isPending() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return entry.getReplies();
    }

    public Collection<CacheEntry> getEntries() {
        synchronized (entries) {
            return new ArrayList<CacheEntry>(entries.values());
        }
    }

    private void removeExpired() {
        long limit = System.currentTimeMillis() - settings.getCacheTimeout();
        List<CacheEntry> expired = new ArrayList<CacheEntry>();
        synchronized (entries) {
            for (Iterator<CacheEntry> i = entries.values().iterator(); i.hasNext(); ) {
                CacheEntry entry = i.next();
                if (entry.getLastAccessTime() < limit) {
                    expired.add(entry);
                    i.remove();
                }
            }
        }
        for (CacheEntry entry : expired) {
            LogWriter.getInstance().write("cache entry expired: " + entry.getDevices());
            entry.stop();
        }
    }

    /**
     * Stops every acquisition and the cleaner; the next getInstance makes a new manager.
     */
    public void stop() {
        stopped = true;
        cleaner.interrupt();
        List<CacheEntry> all;
        synchronized (entries) {
            all = new ArrayList<CacheEntry>(entries.values());
            entries.clear();
        }
        for (CacheEntry entry : all)
            entry.stop();
    }
}
