/*
 * Records, for one display document, which devices it refers to. Crawler builds one DisplayChecker
 * per display, and run inserts a display row to get its id. It then walks the DOM tree for
 * property elements named devName and resolves each device name to its index in the device table.
 * Last, it writes one device-to-display row per distinct index. The static clearDatabase empties
 * both summary tables and is called once before any checker runs. SQL text is built with
 * MessageFormat, and each statement has two forms chosen by Postgres.DO_POSTGRES_MOD.
 */
package gov.velvetro.controls.applications.synoptix.repository;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.RequestFormatException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class DisplayChecker implements Runnable {

    private static final String SQL_CLEAR_DATABASE
        = 
"DELETE FROM appdb.appuser.synoptic_summary_devices " +
"DELETE FROM appdb.appuser.synoptic_summary_displays";

    private static final String SQL_CLEAR_DATABASE_p
        = 
"DELETE FROM appuser.synoptic_summary_devices; " +
"DELETE FROM appuser.synoptic_summary_displays";
   
    /**
     * In a MessageFormat pattern a doubled quote prints one literal quote, so ''{0}'' puts the
     * argument inside single quotes, e.g. ABC gives WHERE name='ABC'.
     */
    private static final String SQL_SELECT_DEVICE
        = 
"SELECT di FROM accdb.dbo.device WHERE name=''{0}''";
    
    private static final String SQL_SELECT_DEVICE_p = 
"SELECT di FROM accdb.device WHERE name=''{0}''";
    
    private static final String SQL_INSERT_DISPLAY
      =
"INSERT appdb.appuser.synoptic_summary_displays(name) VALUES (''{0}'') " +
"SELECT @@identity";
    
    private static final String SQL_INSERT_DISPLAY_p = "" +
"INSERT INTO appuser.synoptic_summary_displays(name) VALUES (''{0}''); SELECT lastval()";
    
    /**
     * {0,number,0} prints the integer with no grouping separator, so 12345 is written 12345 rather
     * than 12,345.
     */
    private static final String SQL_INSERT_DEVICE = 
"INSERT appdb.appuser.synoptic_summary_devices(di,display_id) " +
"VALUES ({0,number,0},{1,number,0})";
    
    private static final String SQL_INSERT_DEVICE_p = "" +
"INSERT INTO appuser.synoptic_summary_devices(di,display_id) " +
"VALUES ({0,number,0},{1,number,0})";
    
    /**
     * When true, every database method returns at once without touching the database, with 0
     * returned for each id.
     */
    private static final boolean DISABLE_DB_OPERATIONS = false;
    
    /**
     * Distinct device indexes found in this display; the set drops repeats so each device gets
     * exactly one row.
     */
    private final Set<Integer> devices = new HashSet<Integer>();

    private final Element root;

    private final String name;

    DisplayChecker(Element root, String name) {
        assert root != null;
        assert name != null;
        this.root = root;
        this.name = name;
    }

    /**
     * Deletes device rows before display rows in a single call; a SQLException is rethrown
     * unchecked, which stops the crawl before any display is processed.
     */
    public static void clearDatabase() throws RuntimeException {
        if (DISABLE_DB_OPERATIONS) return;
        try {
            DbServer.getDbServer("adbs").executeQuery((Postgres.DO_POSTGRES_MOD) ? SQL_CLEAR_DATABASE_p : SQL_CLEAR_DATABASE);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // doubles single quotes so that a value cannot end the SQL string literal
    private static String escape(String value) {
        // For example O'HARE becomes O''HARE, which the database reads back as O'HARE.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the index from the first matching row, or null when no device has that name. The
     * lookup uses the _p query for either setting of the Postgres flag.
     */
    private static Integer getDeviceIndex(String device) throws RuntimeException {
        if (DISABLE_DB_OPERATIONS) return 0; // fake it!
        try {
            final String sql0 = MessageFormat.format(SQL_SELECT_DEVICE, device);
            final String sql = MessageFormat.format(SQL_SELECT_DEVICE_p, escape(device));
            final ResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql);
            return rs.next() ? rs.getInt(1) : null;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static Integer insertDisplay(String name) throws RuntimeException {
        if (DISABLE_DB_OPERATIONS) return 0; // fake it!
        try {
            final String sql0 = MessageFormat.format(SQL_INSERT_DISPLAY, name);
            // The insert and the identity query run as one batch, and the id is read from the last
            // entry of the returned array, which the code treats as the result set of the trailing
            // SELECT; null when that set has no row.
            final String sql = MessageFormat.format((Postgres.DO_POSTGRES_MOD) ? SQL_INSERT_DISPLAY_p : SQL_INSERT_DISPLAY, escape(name));
            final Object[] res = DbServer.getDbServer("adbs").execute(sql);
            final ResultSet rs = (ResultSet) res[res.length - 1];
            return rs.next() ? rs.getInt(1) : null;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends all inserts as one batch. With the Postgres form, display id 5 and devices {17, 42}
     * give two INSERT statements, each followed by ';'; the other form separates them with a
     * space. An empty set sends nothing.
     */
    private static void insertDevices(Integer displayId, Set<Integer> devices) throws RuntimeException {
        if (DISABLE_DB_OPERATIONS) return;
        try {
            if (devices.isEmpty()) return;
            final StringBuilder sb = new StringBuilder();
            for (Integer each : devices) {
                sb.append(MessageFormat.format((Postgres.DO_POSTGRES_MOD) ? SQL_INSERT_DEVICE_p : SQL_INSERT_DEVICE,
                        each, displayId));
                sb.append((Postgres.DO_POSTGRES_MOD) ? ';' : ' ');
            }
            DbServer.getDbServer("adbs").execute(sb.toString());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void run() throws RuntimeException {
        // The display row must exist first because every device row carries its id; a null id
        // stops the checker before the tree is walked.
        final Integer displayId = insertDisplay(name);
        if (displayId == null) {
            throw new RuntimeException("Cannot obtain display ID");
        }
        process(root);
        insertDevices(displayId, devices);
    }
    
    /**
     * Depth-first walk: the element itself is checked, then each element child in document order;
     * text and other node types are skipped.
     */
    private void process(Element e) {
        if ("property".equals(e.getTagName())) {
            processProperty(e);
        }
        Node node = e.getFirstChild();
        while (node != null) {
            if (node instanceof Element) {
                process((Element)node);
            }
            node = node.getNextSibling();
        }
        
    }
    
    private void processProperty(Element e) {
        final String propertyName = e.getAttribute("name");
        if ("devName".equals(propertyName)) {
            processDeviceName(e);
        }
    }

    private void processDeviceName(Element e) {
        String value = e.getAttribute("value").toUpperCase();
        // Both suffixes are eight characters long, so m:x,reading becomes M:X after upper-casing
        // and the cut.
        if (value.endsWith(",READING") || value.endsWith(",SETTING")) {
            value = value.substring(0, value.length() - 8);
        }
        try {
            final DataRequest request = DataRequest.parse(value);
            // Only discrete requests name a single device; other request kinds are dropped without
            // a message.
            if (request instanceof DiscreteRequest) {
                addDevice(((DiscreteRequest)request).getDevice());
            }
        } catch (RequestFormatException e2) {
            System.out.println(name + ": Illegal data request: " + value);
        } catch (Exception e1) {
            return;
        }
    }
    
    private void addDevice(String device) {
        final Integer ix = getDeviceIndex(device);
        // An unknown name is reported and left out of the set.
        if (ix == null) {
            System.out.println(name + ": Unknown device: " + device);
        } else {
            devices.add(ix);
        }
    }
}
