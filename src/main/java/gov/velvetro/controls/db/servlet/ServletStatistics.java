/*
 * Keeps an in-memory history of queries per HTTP session. add creates a SessionStatistics, stamped
 * with the user id and creation time, the first time it sees a session, then appends a
 * QueryStatistics snapshot to it. remove drops a session's history and returns its user id, and
 * toXML prints every session, oldest first. The three public methods synchronize on this instance,
 * which guards the HashMap and LinkedList wrappers beneath them; history grows until remove is
 * called for the session.
 */
package gov.velvetro.controls.db.servlet;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ServletStatistics {
    private final SessionStatisticsMap map = new SessionStatisticsMap();

    public synchronized void add(HttpSession ses, String userId, String format, String server, 
            String operation, String account, String password, String mainClass, String query, String exception, int elapsedTime) {
        // The user id of the first call for a session becomes the session's id; later calls cannot
        // change it, though each query record keeps the id it was given.
        if (!map.containsKey(ses)) {
            map.put(ses, new SessionStatistics(userId));
        }
        map.get(ses).add(new QueryStatistics(userId, format, server, operation, account, password, mainClass, query, exception, elapsedTime));
    }

    public synchronized String remove(HttpSession ses) {
        SessionStatistics ss = map.remove(ses);
        // Null means the session never recorded a query, so the caller can tell the two cases
        // apart.
        return ((ss == null)? null: ss.getUserId());
    }

    public synchronized void toXML(PrintWriter PW) {
        // The values are copied to an array under the lock and sorted by session creation time.
        // Arrays.sort is stable for objects, so sessions with equal times keep the HashMap's
        // iteration order.
        SessionStatistics[] sessions = map.values().toArray(new SessionStatistics[0]);
        Arrays.sort(sessions);
        PW.println("<sessions>");
        for (SessionStatistics ss : sessions)
            ss.toXML(PW);
        PW.println("</sessions>");
    }

    private static class SessionStatistics implements Comparable<SessionStatistics> {
        private final QueryStatisticsSet set = new QueryStatisticsSet();
        private final Date date = new Date();
        private final String userId;

        public SessionStatistics(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public void add(QueryStatistics query) {
            set.add(query);
        }

        /**
         * Queries print in the order they were added, since the backing list keeps insertion
         * order; the session element itself carries no user id or date.
         */
        public void toXML(PrintWriter PW) {
            PW.println("<session>");
            PW.println("<querystatistics>");
            for (QueryStatistics qs : set.toArray())
                qs.toXML(PW);
            PW.println("</querystatistics>");
            PW.println("</session>");
        }

        public int compareTo(SessionStatistics o) {
            return date.compareTo(o.date);
        }
    }

    private static class QueryStatistics {
        /**
         * Set when the record is built, which happens in add after the statement has finished, so
         * this is the time of completion rather than start.
         */
        private final Date          queryTime = new Date();
        private final String        userId;
        private final String        format;
        private final String        server;
        private final String        operation;
        private final String        account;
        private final String        password;
        private final String        mainClass;
        private final String        query;
        private final String        exception;
        private final int           elapsedTime;

        public QueryStatistics(String userId, String format, String server, 
                String operation, String account, String password, String mainClass, String query, String exception, int elapsedTime) {
            this.userId = userId;
            this.format = format;
            this.server = server;
            this.operation = operation;
            this.account = account;
            this.password = password;
            this.mainClass = mainClass;
            this.query = query;
            this.exception = exception;
            this.elapsedTime = elapsedTime;
        }

        /**
         * Every field, null or not, goes through Util.writeSimpleXML, and elapsedTime is passed as
         * an int.
         */
        public void toXML(PrintWriter PW) {
            PW.println("<query>");
            Util.writeSimpleXML(PW, "querytime",   gov.velvetro.controls.db.util.Util.toISO8601String(queryTime));
            Util.writeSimpleXML(PW, "userid",      userId);
            Util.writeSimpleXML(PW, "format",      format);
            Util.writeSimpleXML(PW, "server",      server);
            Util.writeSimpleXML(PW, "operation",   operation);
            Util.writeSimpleXML(PW, "account",     account);
            Util.writeSimpleXML(PW, "password",    password);
            Util.writeSimpleXML(PW, "mainclass",   mainClass);
            Util.writeSimpleXML(PW, "query",       query);
            Util.writeSimpleXML(PW, "exception",   exception);
            Util.writeSimpleXML(PW, "elapsedtime", elapsedTime);
            PW.println("</query>");
        }
    }

    /**
     * A thin wrapper around HashMap that offers only the operations used above and does no locking
     * of its own.
     */
    private static class SessionStatisticsMap {
        private final Map<HttpSession, SessionStatistics> map = new HashMap<HttpSession, SessionStatistics>();

        public boolean containsKey(HttpSession ses) {
            return map.containsKey(ses);
        }
        public void put(HttpSession ses, SessionStatistics ss) {
            map.put(ses, ss);
        }
        public SessionStatistics remove(HttpSession ses) {
            return map.remove(ses);
        }
        public SessionStatistics get(HttpSession ses) {
            return map.get(ses);
        }
        public Collection<SessionStatistics> values() {
            return map.values();
        }
    }

    /**
     * Backed by a LinkedList so that toArray returns queries in insertion order; it does no
     * locking of its own.
     */
    private static class QueryStatisticsSet {
        private final Collection<QueryStatistics> set = new LinkedList<QueryStatistics>();
        public void add(QueryStatistics query) {
            set.add(query);
        }
        public QueryStatistics[] toArray() {
            return set.toArray(new QueryStatistics[0]);
        }
    }
}
