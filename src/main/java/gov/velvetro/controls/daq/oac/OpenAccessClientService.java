package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataItem;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * The service of one OpenAccessClient on this front-end: builds the client's own stub class
 * (gov.velvetro.controls.daq.oac.clients.name.Name, the client name in lower case with a
 * capital first letter), downloads the client's devices into its repository, and answers the
 * schedulers and send threads that serve requests for the client's devices. One service per
 * client name.
 */
public class OpenAccessClientService {

    private static boolean classBugs = false;

    private static final String CLIENTS_PACKAGE = "gov.velvetro.controls.daq.oac.clients.";

    private static final LinkedHashMap<String, OpenAccessClientService> services =
        new LinkedHashMap<String, OpenAccessClientService>();

    private final OpenAccessClient client;
    private volatile OpenAccessClientStub clientStub = null;
    private volatile OpenAccessClientDownload clientDownload = null;
    private final Date createTime = new Date();

    private OpenAccessClientService(OpenAccessClient client) {
        this.client = client;
    }

    private static String key(String clientName) {
        return clientName.trim().toUpperCase();
    }

    /**
     * Returns the service of the client, building and starting it on the first call. A call
     * made while the service is starting (from the client's own constructor, say) gets the
     * service, whose stub is null until it is built. Returns null if the client's class
     * cannot be built.
     */
    public static OpenAccessClientService getOpenAccessClientService(OpenAccessClient client) {

        if (client == null)
            return null;

        OpenAccessClientService service;
        boolean isNew = false;

        synchronized (services) {
            service = services.get(key(client.getServiceClientName()));
            if (service == null) {
                service = new OpenAccessClientService(client);
                services.put(key(client.getServiceClientName()), service);
                isNew = true;
            }
        }

        if (isNew) {
            try {
                service.startService();
            } catch (RuntimeException x) {
                // a client that cannot be built is not served; a later call tries again
                synchronized (services) {
                    services.remove(key(client.getServiceClientName()));
                }
                System.out.println("OpenAccessClientService, " + client.getServiceClientName() + " not started: " + x);
                return null;
            }
        }

        return service;
    }

    /**
     * Returns the service already started here for the front-end, or null if none.
     */
    public static OpenAccessClientService getOpenAccessClientService(FrontEndStatus feStatus) {

        if (feStatus == null)
            return null;

        synchronized (services) {
            // the front-end status the stub took for itself
            for (OpenAccessClientService service : services.values()) {
                if (service.clientStub != null && service.clientStub.getFrontEndStatus() == feStatus)
                    return service;
            }

            // else by service name
            String name = feStatus.serviceName();
            if (name != null) {
                OpenAccessClientService service = services.get(key(name));
                if (service != null)
                    return service;
            }
        }

        return null;
    }

    /**
     * Builds the stub and runs the first download of the client's devices into the stub's
     * repository.
     */
    private void startService() {

        if (classBugs)
            System.out.println("OpenAccessClientService, start " + client);

        clientStub = newClientStub(client);

        clientDownload = new OpenAccessClientDownload(this,
                                                      clientStub.getClientReportTo(),
                                                      clientStub.getClientDownloadSource(),
                                                      clientStub.getClientDownloadDataItem(),
                                                      clientStub.getClientRepository(),
                                                      client.isUnderTest());

        if (classBugs)
            System.out.println("OpenAccessClientService, started " + this);
    }

    /**
     * The client's own class, built with the client (or without argument when it has no such
     * constructor); a client without a class of its own gets the plain OpenAccessClientStub,
     * which serves its devices from the repository.
     */
    static OpenAccessClientStub newClientStub(OpenAccessClient client) {

        String name = client.getServiceClientName().trim().toLowerCase();
        String className = CLIENTS_PACKAGE + name + "." +
            Character.toUpperCase(name.charAt(0)) + name.substring(1);

        Class<?> stubClass = null;
        try {
            stubClass = Class.forName(className);
        } catch (ClassNotFoundException x) {
            System.out.println("OpenAccessClientService, no client class " + className
                               + ", serving " + client.getServiceClientName() + " from its repository");
            return new OpenAccessClientStub(client);
        }

        try {
            Object stub;
            try {
                Constructor<?> constructor = stubClass.getConstructor(OpenAccessClient.class);
                stub = constructor.newInstance(client);
            } catch (NoSuchMethodException x) {
                stub = stubClass.getConstructor().newInstance();
            }
            return (OpenAccessClientStub) stub;
        } catch (Exception x) {
            Throwable cause = (x.getCause() != null) ? x.getCause() : x;
            System.out.println("OpenAccessClientService, cannot build " + className + ": " + cause);
            cause.printStackTrace();
            throw new RuntimeException("OpenAccessClientService, cannot build " + className, cause);
        }
    }

    public OpenAccessClient getClient() {
        return client;
    }

    public OpenAccessClientStub getClientStub() {
        return clientStub;
    }

    /**
     * Downloads the item (null: all the client's devices again) into the repository.
     */
    public void additionalDownload(DataItem additionalItem, boolean hasChanges) {
        if (classBugs)
            System.out.println("OpenAccessClientService, additionalDownload " + additionalItem
                               + ", changes: " + hasChanges + ", " + this);

        if (clientDownload == null) {
            System.out.println("OpenAccessClientService, additionalDownload before first download, " + this);
            return;
        }

        clientDownload.downloadClient(additionalItem, hasChanges, client.isUnderTest());
    }

    /**
     * The event on which the client's readings are returned for the requested event.
     */
    public DataEvent getDataAcquisitionUpdateEvent(DataEvent dataEvent) {

        if (clientStub == null)
            return dataEvent;

        return clientStub.getDataAcquisitionUpdateEvent(dataEvent);
    }

    @Override
    public String toString() {
        return "OpenAccessClientService " + client.getServiceClientName() + ", stub: " +
            ((clientStub == null) ? "starting" : clientStub.getClass().getName()) + ", since " + createTime;
    }
}
