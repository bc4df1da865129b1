package gov.velvetro.controls.webapps.autotune;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The logged in clients of SCLClientManager. Clients are equal when their URLs are, so adding a
 * client replaces none and removing one removes the client with the same URL. Every call takes the
 * set's lock; toArray gives a copy that may be walked while clients are added or removed.
 */
public class ClientSet {
    private final Set<Client> clients = new LinkedHashSet<Client>();

    public synchronized boolean add(Client client) {
        return clients.add(client);
    }

    public synchronized boolean remove(Client client) {
        return clients.remove(client);
    }

    public synchronized int size() {
        return clients.size();
    }

    public synchronized Client[] toArray() {
        return clients.toArray(new Client[clients.size()]);
    }
}
