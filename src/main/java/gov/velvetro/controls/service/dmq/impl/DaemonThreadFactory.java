package gov.velvetro.controls.service.dmq.impl;

import java.util.concurrent.ThreadFactory;

/**
 * Daemon threads let the JVM exit while an executor still runs. Threads get the given name (by
 * default "Daemon Thread").
 */
public class DaemonThreadFactory implements ThreadFactory {
    private final String name;

    public DaemonThreadFactory() {
        this("Daemon Thread");
    }

    public DaemonThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
