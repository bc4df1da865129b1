/*
 * Answers a servlet request by branching on the result parameter and writing each answer with Java
 * object serialization to the response stream. Codes 0 to 2 run select, update or multi-result
 * statements on the HLC01 database of the adbs server. Codes 3 and 4 scale a hex mask for a
 * device, and 5, 6 and 8 read files from one fixed log directory. Code 7 finds page-start time
 * stamps for a large query, and 10 and 11 use the BCC PostgreSQL server. Most branches catch and
 * print their exceptions, so the client then gets whatever was written before the failure.
 */
package gov.velvetro.controls.applications.HeliumLossControl.db;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * server side processor for the DBServer servlet, using database ID HLC01
 */
public class DBAccess extends HttpServlet implements DbServer.Constants {
	private static final long serialVersionUID = 1L;

	/**
     * doGet method
     * 
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {

        // The meaning of query and req depends on result: query holds SQL, a device spec or a file
        // name, and req holds a hex mask or a semicolon-separated list.
        String query = req.getParameter("query");
        String req_mask1 = req.getParameter("req");
        String result = req.getParameter("result");

        pt("2.    -----query = '" + query + "'");
        pt("2.    -----req = '" + req_mask1 + "'");
        pt("2.    -----result = '" + result + "'");

        // A missing result parameter writes nothing, so the response body stays empty.
        if (result == null) {
        // do nothing here

        } else if (result.equals("0")) {

            CachedResultSet rs = null;
            java.io.ObjectOutputStream out = null;

            try {

                pt("3.do select");

                // The whole CachedResultSet is serialized as one object, so the client needs the
                // same class on its classpath to read it back.
                rs = DbServer.getDbServer("adbs")
                        .executeQuery("HLC01", query);
                pt("Server rs size=" + rs.size());

                out = new java.io.ObjectOutputStream(resp.getOutputStream());
                out.writeObject(rs);
                out.flush();

                pt("server write finished");

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (result.equals("1")) {
            // for update only
            try {
                int count = 0;

                pt("3.do update");

                // The update count is sent as a raw int with writeInt, not as an object, so the
                // client must read it with readInt.
                count = DbServer.getDbServer("adbs").executeUpdate("HLC01",
                        query);

                java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                        resp.getOutputStream());
                out.writeInt(count);
                out.flush();

                pt("server update " + count);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (result.equals("2")) {

            try {

                pt("4.return multiple resultset..." + query);

                Object[] rset = DbServer.getDbServer("adbs").execute("HLC01",
                        query);
                // A null from execute becomes a one-element array holding -1, so the client always
                // receives an Object array.
                if (rset == null) {
                    rset = new Object[1];
                    rset[0] = (new Integer(-1));
                }

                pt("object[] size = " + rset.length);

                java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                        resp.getOutputStream());
                out.writeObject(rset);
                out.flush();

                pt("done write object[]");

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (result.trim().equals("3")) {
            try {

                // query is device;offset;length separated by semicolons. Fewer than three tokens
                // makes nextToken throw, which the catch below prints.
                java.util.StringTokenizer sq = new java.util.StringTokenizer(
                        query, ";");
                String deviceName = sq.nextToken().trim();

                gov.velvetro.controls.daq.scaling.ReadSetScaling scaling = null;

                // Up to seven digits is treated as a device number, anything else as a device
                // name.
                if (deviceName.matches("\\d{1,7}")) {
                    int dnum = Integer.parseInt(deviceName);
                    scaling = new gov.velvetro.controls.daq.scaling.ReadSetScaling(
                            dnum, 13);
                } else {
                    scaling = new gov.velvetro.controls.daq.scaling.ReadSetScaling(
                            deviceName, 13);
                }

                // The first two characters of the offset, the length and the req mask are dropped
                // before parsing. Offset and length are then read as decimal and the mask as hex.
                String offset = sq.nextToken().trim().substring(2);
                String length = sq.nextToken().trim().substring(2);
                String readset_mask = req_mask1.substring(2);

                pt("dname = " + deviceName + "\toffset=" + offset + "\tlength="
                        + length + "\tdata=" + readset_mask);

                // The mask is parsed as hex and split into four bytes, least significant first.
                // For example, 01020304 gives {04,03,02,01}, and any bits above 32 are dropped.
                long t = Long.parseLong(readset_mask, 16);
                byte[] readset = new byte[4];
                readset[0] = (byte) (t & 0xFF);
                readset[1] = (byte) ((t >> 8) & 0xFF);
                readset[2] = (byte) ((t >> 16) & 0xFF);
                readset[3] = (byte) ((t >> 24) & 0xFF);

                // The client receives a two-element array: the scaled value first, then the
                // primary units.
                Object[] retv = new Object[2];

                retv[0] = scaling.scale(readset, Integer.parseInt(offset),
                        Integer.parseInt(length));
                retv[1] = scaling.getPrimaryUnits();

                java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                        resp.getOutputStream());
                out.writeObject(retv);
                out.flush();

                pt("done write scaling value object[]");

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (result.trim().equals("4")) {

            // This branch has no catch, so a short query, a short req or a bad mask throws
            // straight out of doGet.
            java.util.StringTokenizer sq = new java.util.StringTokenizer(query,
                    ";");
            String deviceName = sq.nextToken().trim();

            gov.velvetro.controls.daq.scaling.BasicControlScaling scaling = null;

            if (deviceName.matches("\\d{1,7}")) {
                int dnum = Integer.parseInt(deviceName);
                scaling = new gov.velvetro.controls.daq.scaling.BasicControlScaling(
                        dnum, 3);
            } else {
                scaling = new gov.velvetro.controls.daq.scaling.BasicControlScaling(
                        deviceName, 3);
            }

            String readset_mask = req_mask1.trim().substring(2);

            // Integer.parseInt with radix 16 rejects masks above 7FFFFFFF.
            int retv = scaling
                    .getControlOperation(Integer.parseInt(readset_mask, 16));
            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                    resp.getOutputStream());
            // The result is sent wrapped as an Integer object, unlike code 1, which uses writeInt.
            out.writeObject(new java.lang.Integer(retv));
            out.flush();

            pt("done write basic controls scaling value");

        } else if (result.trim().equals("5")) {

            // query must be file name
            String logName = query.trim();

            java.io.File f = null;
            // only the file name part is used, so the file stays in the log directory
            f = new java.io.File(SETSVR_LOG_DIR, new java.io.File(logName).getName());

            // The file is read with one read call into a buffer sized from its length in bytes.
            // The whole buffer is sent whatever count n comes back.
            java.io.FileReader fr = new java.io.FileReader(f);

            char[] buf = new char[(int) f.length()];
            int n = fr.read(buf, 0, buf.length);
            pt("read in = " + n);

            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                    resp.getOutputStream());
            out.writeObject(buf);
            out.flush();

            pt("5.done write logfile");

        } else if (result.trim().equals("6")) {

            pt("files root = " + System.getProperty("engines.files.root"));

            // listFiles returns null when the path is not a readable directory, and that case
            // becomes an empty array. Names are sorted, so the client gets them in a stable order.
            java.io.File[] files = (new java.io.File(SETSVR_LOG_DIR))
                    .listFiles();

            String[] names = null;

            if (files == null) {
                names = new String[0];
            } else {
                names = new String[files.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = files[i].getName();
                }
                Arrays.sort(names);
            }

            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                    resp.getOutputStream());
            out.writeObject(names);
            out.flush();
            // This branch closes the stream after flushing, as codes 7 and 8 also do.
            out.close();

            pt("6.done write name list");

        } else if (result.trim().equals("7")) {
            String sql_mask = "set rowcount 40000 " + query.trim();
            String sql = query.trim();
            String sql45 = " LIMIT 40000 ";
            // req is rows-per-page;total-records, for example 100;90000. Both parts must be
            // integers or parseInt throws out of doGet.
            java.util.StringTokenizer st = new java.util.StringTokenizer(req_mask1
                    .trim(), ";");
            int row = Integer.parseInt(st.nextToken());
            int total_record = Integer.parseInt(st.nextToken());

            // Both values are ceiling divisions. 90000 records need 3 rounds of 40000, and at 100
            // rows per page that makes 900 pages.
            int sql_round = total_record / 40000;
            if (sql_round * 40000 < total_record)
                sql_round++;
            int pages = total_record / row;
            if (pages * row < total_record)
                pages++;

            pt("sql_round = " + sql_round + " pages = " + pages);

            int count = 0;
            java.lang.String[] pageRS = new java.lang.String[pages];
            // The first round runs the query with LIMIT 40000 appended. Later rounds insert an
            // "and time_stamp>" bound before the limit, so query must already end inside a WHERE
            // clause for those rounds to parse.
            String realSql = sql + sql45;

            try {

                for (int t = 0; t < sql_round; t++) {

                    CachedResultSet rs = null;

                    rs = DbServer.getDbServer("adbs").executeQuery("HLC01",
                            realSql);

                    pt("realSql = " + realSql);

                    // Every row-th record's time_stamp starts a page. With a row of 100, each full
                    // round yields entries for j = 0, 100 … 39900, which is 400 pages. count stops
                    // filling once all pages are set.
                    for (int j = 0; j < Math.min(rs.size(), 40000)
                            && count < pageRS.length; j += row) {
                        pageRS[count] = rs.get(j, "time_stamp").toString();
                        pt("rs.len=" + rs.size() + "\tj=" + j + "\tpages : " +

                        (t * (40000 / row) + j / row) + "=" + pageRS[count]);
                        count++;
                    }

                    // The last row's time_stamp becomes the lower bound for the next round. If a
                    // round throws, the remaining entries stay null and the partial array is still
                    // sent below.
                    rs.last();

                    realSql = sql + " and time_stamp>"
                            + DbServer.PQLQuote(rs.getString("time_stamp"))
                            + sql45;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                    resp.getOutputStream());
            out.writeObject(pageRS);
            out.flush();
            out.close();

            pt("7.done write pages");

        } else if (result.equals("8")) {
            pt("8.result=8");
            try {
                String logName = query.trim();
                String rs_mask = req_mask1.trim();

                java.util.StringTokenizer st = new java.util.StringTokenizer(
                        rs_mask, ";");

                // req is start;end;DI, where the literal "null" turns that filter off. All three
                // tokens must be present or nextToken throws into the catch.
                String start = st.nextToken();
                String end = st.nextToken();
                String DI = st.nextToken();
                boolean bstart = false;
                boolean bend = false;
                boolean bDI = false;
                if (start != null && !start.equals("null")) {
                    start = start.trim();
                    bstart = true;
                }
                if (end != null && !end.equals("null")) {
                    end = end.trim();
                    bend = true;
                }
                if (DI != null && !DI.equals("null")) {
                    DI = DI.trim();
                    bDI = true;
                }

                pt("isStart=" + bstart + " isEnd=" + bend + " isDi=" + bDI);
                pt("Start=" + start + " End=" + end + " Di=" + DI);

                java.io.File f = null;
                // only the file name part is used, so the file stays in the log directory
                f = new java.io.File(SETSVR_LOG_DIR, new java.io.File(logName).getName());

                java.io.FileReader fr = new java.io.FileReader(f);
                java.io.BufferedReader br = new java.io.BufferedReader(fr);
                String rline = null;

                // The output array is fixed at MAX_LINE entries. Reading stops once it is full,
                // and any unused slots stay null.
                String[] PageRS = new String[MAX_LINE];

                int row = 0;

                while ((rline = br.readLine()) != null && row < MAX_LINE) {

                    // Lines beginning with "till" are dropped before any filter is applied.
                    if (rline.startsWith("till"))
                        continue;

                    if (bstart || bend || bDI) {
                        java.util.StringTokenizer rc = new java.util.StringTokenizer(
                                rline, "\t");
                        // Each line's first two tab-separated fields are the time and the DI. A
                        // filtered line with fewer than two fields makes nextToken throw.
                        String time = rc.nextToken().trim();
                        String di = rc.nextToken().trim();

                        // Times are compared as strings, so a line is kept only when start <= time
                        // <= end in string order. This works only if the bounds share the file's
                        // time format.
                        if (bstart && start.compareTo(time) > 0)
                            continue;
                        if (bend && time.compareTo(end) > 0)
                            continue;
                        if (bDI && (DI.compareTo(di) != 0))
                            continue;
                    }
                    PageRS[row] = rline;
                    row++;

                }

                java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                        resp.getOutputStream());
                out.writeObject(PageRS);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            pt("8.done select log ");
        } else if (result.equals("10")) {
            CachedResultSet rs = null;
            java.io.ObjectOutputStream out = null;

            try {

                pt("13.do postsql select");

                // Goes to the BCC PostgreSQL server under the bccusr name rather than to adbs.
                rs = BCC.executeQuery("bccusr", query);

                out = new java.io.ObjectOutputStream(resp.getOutputStream());
                out.writeObject(rs);
                out.flush();

                pt("13.server write finished");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (result.equals("11")) {
            // for update only
            try {
                int count = 0;

                System.out.println("11 .do postgres update " + query);

                // An update runs only when bsscplots appears at index 1 or later in query.
                // Otherwise nothing at all is written to the client.
                if ((query != null) && (query.indexOf("bsscplots") > 0)) {
                    count = BCC.executeUpdate("bccusr", query);

                    java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                            resp.getOutputStream());
                    out.writeInt(count);
                    out.flush();

                    System.out.println("server update " + count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * POST is handled exactly as GET, reading the same three parameters.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        pt("DBAccess doPost()");
        doGet(req, resp);
    }

    public void destroy() {
    }

    public void init() {
        pt("DBAccess init()");
    }

    /**
     * Output goes to standard out only while classBugs is true.
     */
    public static void pt(String msg) {
        if (classBugs) {
            System.out.println(msg);
        }
    }

    // datalogger
    public static String DATALOGGERURL = "http://datalogger.example/D44/api";

    public static boolean classBugs = true;

    /**
     * This is the only directory that codes 5, 6 and 8 read from.
     */
    private static String SETSVR_LOG_DIR = "/export/engines/files/test/security";

    /**
     * Caps the number of lines that code 8 returns per request.
     */
    private static int MAX_LINE = 2000;

    /** BCC database */
    public static final DbServer BCC = DbServer.getPostgreSQLServer("BCC");

}
