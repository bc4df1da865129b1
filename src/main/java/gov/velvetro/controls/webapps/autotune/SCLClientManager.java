/*
 * Keeps the set of remote clients that receive broadcasts, mirrored by login rows in the database
 * and by the users device. initialize reloads saved logins. addClient replaces any equal client
 * and records the new login. broadcast gives each client its own copy of a message and drops
 * clients whose queue grows too long. Client failures return through ExceptionHandler, which logs,
 * sleeps for the DB delay and drops clients that use a wrong URL or fail too often.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SCLClientManager extends AbstractServletContextListener {
    /**
     * Callbacks a Client uses to report failures, with its running failure count, a wrong-URL
     * reply, or a recovery.
     */
    public static interface ExceptionHandler {
        public void handleException(Client client, Exception exception, int failures);
        public void wrongClient(Client client, String wrongUrl);
        public void recover(Client client);
    }
    private final ClientSet clients = new ClientSet();
    private final ExceptionHandler exceptionHandler = new ExceptionHandler() {public void handleException(Client client, Exception exception, int failures) {
            handleClientException(client, exception, failures);
        }
        public void recover(Client client) {
            recoverClient(client);
        }
        public void wrongClient(Client client, String wrongUrl) {
            handleWrongClient(client, wrongUrl);
        }};
        
    @Override
    protected void initialize() {
        new DaqUser(getParameters().getUserName(), getParameters().getDaeName());

        // The count is zeroed before reloading and then set to however many clients were
        // recovered, even if the DB read failed.
        attributes.getUsers().setValue(0);
        try {
            // Each login row must carry userName, url and hostName as strings and loginTime as
            // bytes.
            for (Map login : (List<Map>) attributes.getDb().getLogin()) {
                recoverClient((String)login.get("userName"), (String)login.get("url"), 
                        (String)login.get("hostName"), (byte[])login.get("loginTime"));
            }
        }
        catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Unable to read client list from DB", ex);
        }
        attributes.getUsers().setValue(clients.size());
    }

    private void recoverClient(String userName, String url, String hostName, byte[] loginTime) {
        getLogger().info("Recovering client: " + userName + "@" + url);
        try {
            clients.add(new Client(exceptionHandler, userName, url, hostName, loginTime));
        }
        catch (MalformedURLException ex) {
            getLogger().info("Client dropped: " + ex.toString());
            dropLoginDB(userName, url);
        }
    }
    /**
     * Removes the client from the set, the DB and the users count before disposing of it.
     */
    private void dropLogin(Client client) {
        clients.remove(client);
        dropLoginDB(client.getUserName(), client.getUrl());
        attributes.getUsers().setValue(clients.size());
        client.dispose();
    }
    private void dropLoginDB(String userName, String url) {
        try {
            attributes.getDb().deleteLogin(userName, url);
        }
        catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Unable to update client list in DB", ex);
        }
    }
    /**
     * Only this method is synchronized; broadcast walks a snapshot of the set instead.
     */
    public synchronized boolean addClient(String userName, String url, String hostName) throws MalformedURLException, SQLException {
        Client client = new Client(exceptionHandler, userName, url, hostName);
        // Walks a snapshot so matches can be removed and disposed during the loop; equality is
        // Client.equals.
        for (Client old : clients.toArray()) {
            if (old.equals(client)) {
                clients.remove(old);
                old.dispose();
            }
        }
        // Deletes any existing row first, so logging in again replaces the stored login instead of
        // duplicating it.
        dropLoginDB(userName, url);
        boolean ok;
        boolean added = false;
        // If addLogin throws, the finally block disposes of the unused client and the exception
        // propagates. The client is added whatever ok holds.
        try {
            ok = attributes.getDb().addLogin(userName, url, hostName);
            clients.add(client);
            added = true;
        }
        finally {
            if (!added) {
                client.dispose();
            }
        }
        attributes.getUsers().setValue(clients.size());
        return ok;
    }
    /**
     * The most recent readingData seen, kept for clients that are waiting.
     */
    private Object lastReading = null;
    public void broadcast(Hashtable<String, Object> message) {
        if (message.containsKey("readingData")) {
            lastReading = message.get("readingData");
        }
        for (Client client : clients.toArray()) {
            Hashtable<String, Object> xmessage = new Hashtable<String, Object>(message);
            xmessage.put("userName", client.getUserName());
            xmessage.put("url", client.getUrl());
            xmessage.put("hostName", client.getHostName());
            xmessage.put("loginTime", client.getLoginTime());
            // A waiting client gets the latest reading even when this message has none, and the
            // flag is cleared so it gets it only once.
            if ((lastReading != null) && client.isWaiting()) {
                xmessage.put("readingData", lastReading);
                client.clearWaiting();
            }
            int queueLength = client.execute(xmessage);
            // Logs queue lengths 2 to 9 and then every multiple of 10: 15 is not logged, 20 is.
            if (queueLength > 1 && (queueLength < 10 || queueLength % 10 == 0))
                getLogger().fine("Client queue length: " + queueLength + "   " + client);
            if (queueLength > getParameters().getMaxClientQueueLength()) {
                getLogger().info("Dropping client: queue too long: " + queueLength + "   " + client);
                dropLogin(client);
            }
        }
    }

    /**
     * A wrong client is always dropped, after the DB delay.
     */
    private void handleWrongClient(Client client, final String wrongUrl) {
        final int sleepTime = getParameters().getDbDelay();
        getLogger().warning("Wrong client: " + client + " wanted: " + wrongUrl + " (sleeping " + sleepTime + " ms)");
        delay(sleepTime);
        dropLogin(client);
    }
    /**
     * Sleeps on every exception and drops the client once failures reaches the configured maximum.
     */
    private void handleClientException(Client client, Exception exception, int failures) {
        final int sleepTime = getParameters().getDbDelay();
        getLogger().log(java.util.logging.Level.INFO, "Client exception: " + client + " (sleeping " + sleepTime + " ms)  ", exception);
        delay(sleepTime);
        if (failures >= getParameters().getMaxClientTries()) {
            getLogger().info("Dropping client: " + failures + " exceptions caught: " + client);
            dropLogin(client);
        }
    }
    private void recoverClient(Client client) {
        getLogger().info("Client recovered: " + client);
    }

    /**
     * Zero or negative means no pause; an interruption ends the sleep early and is ignored.
     */
    private static void delay(int sleepTime) {
        if (sleepTime > 0) {
            try {Thread.sleep(sleepTime);} catch (InterruptedException ex) {}
        }
    }
}
