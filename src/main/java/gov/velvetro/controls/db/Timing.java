/*
 * Command-line benchmark that times queries, inserts and mixed statements against DbServer.ADBS,
 * either directly or through a servlet in XML or binary format. The first argument picks both the
 * test and the transport. main sets the matching system properties before the chosen test first
 * touches DbServer. Each test prints its timings and results to standard output.
 */
package gov.velvetro.controls.db;

import gov.velvetro.controls.db.util.Duration;
import gov.velvetro.controls.db.util.StatAnalysis;
import gov.velvetro.controls.tools.logging.LogInit;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * This program allows timing of different access paths to
 * the database, for direct, XML, etc.
 */

@SuppressWarnings({"MagicNumber"})
public class Timing {

    private static void shortTest() throws Exception {
        final Duration total = new Duration();

        // A first query is timed on its own, so one-time costs of first use stay out of the 1000
        // per-query samples that follow.
        DbServer.ADBS.executeQuery("SELECT name FROM accdb..device WHERE di < 10");
        System.out.println("Load time: " + total);

        final Duration start = new Duration();
        final StatAnalysis analysis = new StatAnalysis();

        for (int i = 0; i < 1000; i++) {
            final long startQuery = System.currentTimeMillis();
            DbServer.ADBS.executeQuery("SELECT di, name, description FROM accdb..device WHERE name=\"M:OUTTMP\"");
            // Each sample is the wall-clock milliseconds of one executeQuery, including building
            // the CachedResultSet.
            analysis.add(System.currentTimeMillis() - startQuery);
        }

        System.out.println(analysis);
        System.out.println("Total time: " + start);
    }

    private static void longTest(int restriction) throws Exception {
        final Duration total = new Duration();

        DbServer.ADBS.executeQuery("SELECT name FROM accdb..device WHERE di < 10");
        System.out.println("Load time: " + total);

        // A positive restriction narrows the scan. For example, 100 gives "SELECT * FROM
        // accdb..device WHERE di < 100", while 0 or a negative value reads the whole table.
        final String testQuery = "SELECT * FROM accdb..device" + (restriction > 0 ? " WHERE di < " + restriction : "");

        final Duration start = new Duration();
        final StatAnalysis analysis = new StatAnalysis();

        // Only five runs, since each run may fetch the full table.
        for (int i = 0; i < 5; i++) {
            final long startQuery = System.currentTimeMillis();
            DbServer.ADBS.executeQuery(testQuery);
            analysis.add(System.currentTimeMillis() - startQuery);
        }

        System.out.println(analysis);
        System.out.println("Total time: " + start);
    }

    private static void insertTest() throws Exception {
        // Prints the update count returned by executeUpdate.
        System.out.println(DbServer.ADBS.executeUpdate("insert scratch_test values(5)"));
    }

    private static void executeTest() throws Exception {
        // One batch holding an insert and a select. The array may mix non-result entries with
        // CachedResultSet objects, and each is printed through toString.
        Object[] array = DbServer.ADBS.execute("insert scratch_test values(3) select * from scratch_test");

        for (Object object : array) {
            System.out.println(object);
        }
    }

    public static void main(String... arg) throws Exception {
        // Set before any test runs, so the protocol handler package is registered before the first
        // network access.
        System.setProperty("java.protocol.handler.pkgs", "gov.velvetro.controls.kerberos.protocol");

        Map<String, Object> logMap = new HashMap<>();

        // Set Logging level to WARNING for production code
        logMap.put("", Level.WARNING);

        LogInit.initializeLogs(logMap);

        System.setProperty("SybaseServer.allowDatalog", "false");
        System.setProperty("ServletServer.url", "http://dbservlet.example:8000/DbServlet/servlet");

        // The assert is only checked when assertions are enabled. Without it, an empty argument
        // list fails at arg[0] instead.
        assert arg.length > 0;
        // The letter picks the test (s short, l long, i insert, e execute) and the digit picks the
        // path: 1 direct, 2 servlet XML, 3 servlet binary. For example, "l3 500" runs
        // longTest(500) over the binary servlet. An unknown first argument runs nothing.
        if ("s1".equals(arg[0])) {
            System.out.println("Short direct");
            System.setProperty("DbServer.useDirect", "true");
            shortTest();
            System.out.println("--------------------------");
        } else if ("s2".equals(arg[0])) {
            System.out.println("Short servlet XML");
            System.setProperty("DbServer.useDirect", "false");
            shortTest();
            System.out.println("--------------------------");
        } else if ("s3".equals(arg[0])) {
            System.out.println("Short servlet binary");
            System.setProperty("DbServer.useDirect", "false");
            System.setProperty("ServletServer.format", "binary");
            shortTest();
            System.out.println("--------------------------");
        } else if ("l1".equals(arg[0])) {
            System.out.println("Long direct");
            System.setProperty("DbServer.useDirect", "true");
            // A missing second argument means no restriction; a non-numeric one makes
            // Integer.parseInt throw NumberFormatException.
            longTest(arg.length > 1 ? Integer.parseInt(arg[1]) : 0);
            System.out.println("--------------------------");
        } else if ("l2".equals(arg[0])) {
            System.out.println("Long servlet XML");
            System.setProperty("DbServer.useDirect", "false");
            longTest(arg.length > 1 ? Integer.parseInt(arg[1]) : 0);
            System.out.println("--------------------------");
        } else if ("l3".equals(arg[0])) {
            System.out.println("Long servlet binary");
            System.setProperty("DbServer.useDirect", "false");
            System.setProperty("ServletServer.format", "binary");
            longTest(arg.length > 1 ? Integer.parseInt(arg[1]) : 0);
            System.out.println("--------------------------");
        } else if ("i1".equals(arg[0])) {
            System.out.println("Direct insert");
            System.setProperty("DbServer.useDirect", "true");
            insertTest();
            System.out.println("--------------------------");
        } else if ("i2".equals(arg[0])) {
            System.out.println("XML insert");
            System.setProperty("DbServer.useDirect", "false");
            insertTest();
            System.out.println("--------------------------");
        } else if ("i3".equals(arg[0])) {
            System.out.println("Binary insert");
            System.setProperty("DbServer.useDirect", "false");
            System.setProperty("ServletServer.format", "binary");
            insertTest();
            System.out.println("--------------------------");
        } else if ("e1".equals(arg[0])) {
            System.out.println("Direct execute");
            System.setProperty("DbServer.useDirect", "true");
            executeTest();
            System.out.println("--------------------------");
        } else if ("e2".equals(arg[0])) {
            System.out.println("XML execute");
            System.setProperty("DbServer.useDirect", "false");
            executeTest();
            System.out.println("--------------------------");
        } else if ("e3".equals(arg[0])) {
            System.out.println("Binary execute");
            System.setProperty("DbServer.useDirect", "false");
            System.setProperty("ServletServer.format", "binary");
            executeTest();
            System.out.println("--------------------------");
        }
    }
}
