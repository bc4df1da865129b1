/*
 * Selects saved-file indices for one owner by index range, time window or most recent files, then
 * builds a JDOM tree of file, case and set elements from scalar rows. Each selector starts from
 * getSB's query, which joins save_header with sda_data so only files with data rows appear, and
 * adds its own filter before fillIt or a direct query fills the list. readFromDB drains that list
 * in batches of 100 and hands each row to insertRS. insertRS merges the row into per-file elements
 * keyed by file index, keeping the earliest times seen. lastFileIndices also keeps per-owner state
 * in fiMap and fiDates, guarded by a lock on fiMap.
 */
package gov.velvetro.controls.webapps.SDA;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;

import org.jdom.Element;

public class SDAScalarsTreeServlet extends SDASnapTreeServlet {

  @Override
  public void indicesMinMax(int ownerIndex, int min, int max, ArrayList al, boolean needTest) {
    StringBuffer q = getSB(ownerIndex, needTest);
    if (min != max) {
      q.append(" AND A.file_index>=").append(min).append(" AND A.file_index<=").append(max);
      fillIt(q, al);
    } else
      al.add(new Integer(min)); // single file
  }

  @Override
  public void indicesT1T2(int ownerIndex, long t1, long t2, ArrayList al, boolean needTest) {
    StringBuffer q = getSB(ownerIndex, needTest);
    // Selects files whose run overlaps [t1, t2]: each stopped no earlier than t1 and started no
    // later than t2. Example: a file running 10:00 to 11:00 matches t1 10:30, t2 12:00.
    q.append(" AND A.stop_time>='").append(formatDate(new Date(t1))).append("' AND A.start_time<='").append(formatDate(new Date(t2)));
    q.append("' ORDER BY A.file_index DESC");
    fillIt(q, al);
  }

  @Override
  public void indicesNewerOrEqual(int ownerIndex, long t1, ArrayList al, boolean needTest) {
    StringBuffer q = getSB(ownerIndex, needTest);
    // Strict comparisons: only files that stopped or started after t1
    // are selected.
    q.append(" AND (A.stop_time>'").append(formatDate(new Date(t1)));
    q.append("' OR A.start_time>'").append(formatDate(new Date(t1))).append("') ORDER BY A.file_index DESC");
    fillIt(q, al);
  }

  @Override
  public void lastFileIndices(int ownerIndex, int lastN, ArrayList al, boolean needTest)  {
    // The query always includes test files so the per-owner map holds every file; the needTest
    // choice is applied when reading the map below.
    StringBuffer q = getSB(ownerIndex, true);   // yes here is always true !!
    // After a successful earlier call, only files that stopped or started after that call's query
    // time are fetched and merged into fiMap.
    if (fiDates[ownerIndex] != null) {
      q.append(" AND (A.stop_time>'").append(formatDate(fiDates[ownerIndex])).append("' OR A.start_time>'").append(formatDate(fiDates[ownerIndex])).append("') ");
    }

    q.append("ORDER BY A.file_index DESC");
    synchronized (fiMap) {
      ResultSet rs = null;
       try {
        // The time is taken before the query so rows written while it runs fall after the next
        // cutoff. fiDates advances only on success, so a failed query is retried over the same
        // range next call.
        Date queried = new Date();
        rs = BDBS.executeQuery(q.toString());
        q.delete(0, q.length()); 
        while (rs.next()) {
          fiMap[ownerIndex].put(new Integer(rs.getInt(1)), new Integer(rs.getInt(2)));
        }
        fiDates[ownerIndex] = queried;
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (rs != null)
          try {
            rs.close();
          } catch (Exception ignore) {
          }
        rs = null;
      }
    // Walks the map in its own key order and keeps up to lastN entries, skipping aliases of 10 or
    // less unless needTest is set. Each is inserted at the front, so al ends in the reverse of the
    // walk order.
    Iterator iter = fiMap[ownerIndex].keySet().iterator();
    while (iter.hasNext() && lastN > 0) {
      Object o = iter.next();
      if (((Integer) fiMap[ownerIndex].get(o)).intValue() > 10 || needTest) {
        al.add(0, o);
        lastN--;
      }
    }
    }
  }

  @Override
  public StringBuffer getSB(int ownerIndex, boolean needTest)  {
    // The owner text is placed inside a LIKE pattern. Without needTest, deleted files and aliases
    // of 10 or less are excluded.
    StringBuffer q = new StringBuffer("SELECT DISTINCT A.file_index, A.file_alias "
            + "FROM finstrom.save_header A, finstrom.sda_data B "
            + "WHERE A.file_index=B.file_index AND (A.owner like '");
    q.append(owners[ownerIndex]).append("') ");
    if (!needTest) {
      q.append(" AND A.delete_file=0 AND A.file_alias>10 ");
    }
    return q;
  }

  // in case of all scalars for specific time do read through all the file_index in 'al' array
  // ... and return HashMap of Elements
  @Override
  public HashMap readFromDB(int i, ArrayList al) throws ServletException {
    HashMap results = new HashMap();

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      // al is consumed: each pass removes up to 100 indices and ORs them into one query, so the
      // caller's list is empty afterwards. Example: 250 indices give queries of 100, 100 and 50.
      while (al.size() > 0) {
        try {
          // take up to 100 indices at a time
          StringBuffer sb = new StringBuffer(
                  "SELECT B.file_index, A.file_alias, B.collection_index, B.collection_alias, B.set_alias, A.start_time, B.timestamp "
                  + "FROM finstrom.save_header A, finstrom.sda_data B "
                  + "WHERE (A.file_index=B.file_index) AND ");
          sb.append(" (A.owner like '").append(owners[i]).append("') AND (");
          for (int count = 0; count < 100 && al.size() > 0; count++) {
            if (count != 0) {
              sb.append(" OR ");
            }
            sb.append(" A.file_index=").append(al.remove(0));
          }
          // Rows are limited to pi 12 and the listed device indices, and the ordering groups them
          // by file, then case and set aliases.
          sb.append(") AND pi=12 AND di in (151454,151519,171962,151583) ORDER BY A.file_index, B.collection_alias, B.set_alias, B.collection_index");
          // One connection and one statement are opened on first use and reused for every batch.
          // The finally block closes them even when a batch fails.
          if (conn == null)
            conn = BDBS.getConnection();
          if (stmt == null)
            stmt = conn.createStatement();
          rs = stmt.executeQuery(sb.toString());
          sb.delete(0, sb.length());
          while (rs.next()) {
            insertRS(owners[i], results, rs);
          }
          rs.close();
          rs = null;
        } catch (ServletException se) {
          throw se;
        } catch (Exception e) {
          throw new ServletException(e);
        }
      }
    } finally {
      if (rs != null)
        try {
          rs.close();
        } catch (Exception ignore) {
        }
      rs = null;

      if (stmt != null)
        try {
          stmt.close();
        } catch (Exception ignore) {
        }
      stmt = null;

      if (conn != null)
        try {
          conn.close();
        } catch (Exception ignore) {
        }
      conn = null;
    }

    // Once all batches are merged, eliminateSingleSets and markOld post-process the file elements.
    eliminateSingleSets(results);
    Iterator iter = results.values().iterator();
    while (iter.hasNext()) {
      markOld((Element) iter.next());
    }
    return results;
  }

  // insert a result row into the map of file elements
  @Override
  public void insertRS(String owner, Map map, ResultSet rs) throws ServletException {
    try {
      int fa = rs.getInt(2);
      int ci = rs.getInt(3);
      int ca = rs.getInt(4);
      int sa = rs.getInt(5);
      Integer fi = new Integer(rs.getInt(1));
      // Column 7 is the row timestamp and column 6 the file start time. If either is null, getTime
      // throws, and the error is wrapped in a ServletException.
      Timestamp mint = rs.getTimestamp(7);
      long mints = mint.getTime();
      Timestamp date = rs.getTimestamp(6);
      long time = date.getTime();

      String caseName = (String) ownerCA2Name.get(new Object[]{owner, new Integer(ca)});

      // Rows with the same file index reuse one element, whose time drops to the smallest start
      // time seen. Example: rows with 500 then 300 leave time="300".
      Element file = (Element) map.get(fi);
      if (file == null) {
        file = new Element("file");
        file.setAttribute("owner", owner);
        file.setAttribute("fi", fi.toString());
        file.setAttribute("fa", Integer.toString(fa).intern());
        // this is the file timestamp, the earliest one is kept
        file.setAttribute("time", Long.toString(time));
      } else if(file.getAttribute("time").getLongValue() > time) {
        file.getAttribute("time").setValue(Long.toString(time));
      }
      map.put(fi, file);

      Element _case = null;
      // The loop resets _case to null after each non-matching child, so it ends null when no case
      // with this ca exists.
      if (file.hasChildren()) {
        Iterator iter = file.getChildren("case").iterator();
        while (iter.hasNext()) {
          _case = (Element) iter.next();
          if (_case.getAttribute("ca").getIntValue() == ca) {
            break;
          }
          _case = null;
        }
      }
      if (_case == null) {
        _case = new Element("case");
        _case.setAttribute("ca", Integer.toString(ca).intern());
        _case.setAttribute("time", Long.toString(mints));
        // Case and set times start at the row timestamp and are lowered to the earliest timestamp
        // among their rows. A case with no name mapping gets "undefined <owner> <ca>".
        String case_name = (String) ownerCA2Name.get(new Object[]{owner, new Integer(ca)});
        if (case_name != null) {
          _case.setAttribute("case_name", case_name.intern());
        } else {
          _case.setAttribute("case_name", "undefined " + owner + " " + ca);
        }
        file.addContent(_case);
      } else if(_case.getAttribute("time").getLongValue() > mints) {
        _case.getAttribute("time").setValue(Long.toString(mints));
      }

      Element set = null;
      if (_case.hasChildren()) {
        Iterator iter = _case.getChildren("set").iterator();
        while (iter.hasNext()) {
          set = (Element) iter.next();
          if (set.getAttribute("ci").getIntValue() == ci) {
            break;
          }
          set = null;
        }
      }
      // Sets are matched by ci only within their case, so one collection index under two case
      // aliases becomes two set elements.
      if (set == null) {
        set = new Element("set");
        set.setAttribute("time", Long.toString(mints));
        set.setAttribute("sa", Integer.toString(sa).intern());
        set.setAttribute("ci", Integer.toString(ci));
        _case.addContent(set);
      } else if(set.getAttribute("time").getLongValue() > mints) {
        set.getAttribute("time").setValue(Long.toString(mints));
      }
    } catch (Exception e) {
      throw new ServletException(e);
    }
  }
}
