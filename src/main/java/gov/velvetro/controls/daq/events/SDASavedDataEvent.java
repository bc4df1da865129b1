package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Description: A SavedDataEvent, which reads the collection aliases and file
 * header parameters (owner, file alias) of the saved files from the database.
 * </p>
 */
public class SDASavedDataEvent extends SavedDataEvent implements
    DbServer.Constants {

  private static final long serialVersionUID = 1L;

  public SDASavedDataEvent(int fileIndex) {
    super(fileIndex);
  }

  public SDASavedDataEvent(int fileIndex, int collectionIndex) {
    super(fileIndex, collectionIndex);
  }

  public SDASavedDataEvent(int[] fileIndices, int[] collectionIndices) {
    super(fileIndices, collectionIndices);
  }

  /** DEBUG FLAG */
  private static boolean classBugs = false;

  public static boolean isClassBugs() {
    return classBugs;
  }

  /**
   * 
   * @param c
   */
  public static void setClassBugs(boolean c) {
    classBugs = c;
  }

  /**
   * print method for debug prints for class level flag enabled
   * 
   * @param str
   *            String
   */
  protected void debug(String str) {
    if (classBugs) {
      System.out.println(str);
    }
  }

  /**
   * prints a line to standard output
   * 
   * @param str
   *            String
   */
  protected void pln(String str) {
    System.out.println(str);
  }

  /************** instance members **************/

  protected transient Set<Integer> colliderCollectionAliases = new HashSet<Integer>();
  protected transient Set<Integer> pbarCollectionAliases = new HashSet<Integer>();
  protected transient Set<Integer> e835CollectionAliases = new HashSet<Integer>();

  /**
   * Keyed by "fileIndex_collectionIndex"; the value is {collection_alias, set_alias}.
   */
  protected transient Map<String, int[]> index2alias = new HashMap<String, int[]>();

  protected transient Map<Integer, String> index2owner = new HashMap<Integer, String>();

  protected transient Map<Integer, Integer> index2FA = new HashMap<Integer, Integer>();

  transient boolean aliasesRead = false;

  /**
   * overrides super 's SavedDataEvent jobBegin() to add some extra work
   *
   * @param job
   *            DaqJob
   */
  public void jobBegin(DaqJob job) {
    super.jobBegin(job);
    readAliases();
  }

  /**
   * reads all aliases and file header parameters if they have not been read yet
   */
  public void readAliases() {
    // Runs once. aliasesRead is set even after an SQL failure, so a failed read is not retried.
    if (aliasesRead) {
      return;
    }
    int fileIndices[] = getFileIndices();
    int collectionIndices[] = getCollectionIndices();
    // Returns without setting aliasesRead, so a later call tries again.
    if (fileIndices == null || fileIndices.length == 0) {
      return;
    }
    ResultSet rs = null;
    String commandString = "SELECT DISTINCT file_index, collection_index,"
        + " collection_alias, set_alias FROM srdb.sda_data WHERE ";

    // Indices are paired by position. Entries past the end of collectionIndices match on file
    // index alone. Example: files {5,7}, collections {2} gives "(file_index=5 AND
    // collection_index=2) or file_index=7".
    for (int i = 0; i < fileIndices.length; i++) {
      if (i != 0) {
        commandString += " or ";
      }
      if (collectionIndices != null && i < collectionIndices.length) {
        commandString += "(file_index=" + fileIndices[i]
            + " AND collection_index=" + collectionIndices[i] + ")";
      } else {
        commandString += "file_index=" + fileIndices[i];
      }
    }
    String commandstring2 = "Select distinct file_index, owner, file_alias "
        + "from srdb.save_header " + "Where ";
    for (int i = 0; i < fileIndices.length; i++) {
      if (i != 0) {
        commandstring2 += " or ";
      }
      commandstring2 += "file_index=" + fileIndices[i];
    }
    debug("SDASavedDataEvent, SQL query - " + commandString);
    try {
      // The header query must run first because the alias loop looks up each row's owner in
      // index2owner.
      rs = DbServer.getDbServer("srdb").executeQuery(commandstring2);
      while (rs.next()) {
        index2owner.put(new Integer(rs.getInt(1)), rs.getString(2).trim());
        index2FA.put(new Integer(rs.getInt(1)), new Integer(rs.getInt(3)));
        debug("'" + rs.getString(1) + "', '" + rs.getString(2) + "', '"
            + rs.getString(3) + "'");
      }
      rs.close();
      rs = DbServer.getDbServer("srdb").executeQuery(commandString);
      while (rs.next()) {
        // Same key format as getAliases, e.g. file 5, collection 2 gives "5_2".
        String key = "" + rs.getInt(1) + '_' + rs.getInt(2);
        int[] alias = new int[] {
            rs.getInt(3), rs.getInt(4)
        };
        index2alias.put(key, alias);
        // A file with no header row yields a null owner. The resulting exception ends the loop and
        // is reported by the catch below. Owners with other prefixes only fill index2alias.
        String owner = (index2owner.get(new Integer(rs.getInt(1)))).toLowerCase();
        if (owner.startsWith("collider")) {
          colliderCollectionAliases.add(new Integer(rs.getInt(3)));
        } else if (owner.startsWith("e835")) {
          e835CollectionAliases.add(new Integer(rs.getInt(3)));
        } else if (owner.startsWith("pbar")) {
          pbarCollectionAliases.add(new Integer(rs.getInt(3)));
        }
      }
      rs.close();
    } catch (SQLException exc) {
      pln("SDASavedDataEvent, SQL exception" + exc);
    } catch (Exception e) {
      pln("SDASavedDataEvent, exception" + e);
    }
    aliasesRead = true;
  }

  /**
   * Returns an array of the collection aliases that are associated to the
   * owner prefix (collider, e835 or pbar) of the String passed as an argument
   * 
   * @param cycleName
   *            String (i.e COLLIDER_EVENT)
   * @return int[] or null when there are none
   */
  public int[] getCaseAliases(String cycleName) {

    // The prefix match ignores case. Each call builds a new array in the set's iteration order.
    if (cycleName.toLowerCase().startsWith("collider")) {
      if (colliderCollectionAliases.size() == 0) {
        return null;
      }
      int[] allColliderArrays = new int[colliderCollectionAliases.size()];
      Iterator iter = colliderCollectionAliases.iterator();
      int index = 0;
      while (iter.hasNext()) {
        allColliderArrays[index++] =
            ((Integer) (iter.next())).intValue();
      }
      return allColliderArrays;
    } else if (cycleName.toLowerCase().startsWith("e835")) {
      if (e835CollectionAliases.size() == 0) {
        return null;
      }
      int[] all835Arrays = new int[e835CollectionAliases.size()];
      Iterator iter = e835CollectionAliases.iterator();
      int index = 0;
      while (iter.hasNext()) {
        all835Arrays[index++] =
            ((Integer) (iter.next())).intValue();
      }
      return all835Arrays;
    } else if (cycleName.toLowerCase().startsWith("pbar")) {
      if (pbarCollectionAliases.size() == 0) {
        return null;
      }
      int[] allPBarArrays = new int[pbarCollectionAliases.size()];
      Iterator iter = pbarCollectionAliases.iterator();
      int index = 0;
      while (iter.hasNext()) {
        allPBarArrays[index++] =
            ((Integer) (iter.next())).intValue();
      }
      return allPBarArrays;
    }
    return null;
  }

  /**
   * Returns the file alias of a file index, or -1 if it is unknown
   * 
   * @param collectionIndex
   *            int
   * @return int
   */
  public int getFA(int collectionIndex) {
    // index2FA is keyed by the file_index column of save_header.
    if (index2FA.containsKey(new Integer(collectionIndex))) {
      debug("" + collectionIndex + ' '
          + ((index2FA.get(new Integer(collectionIndex))).intValue()));
      return ((index2FA.get(new Integer(collectionIndex))).intValue());
    }
    return -1;
  }

  /**
   * Returns the owner of a file index, or "unknown"
   * 
   * @param fileIndex
   *            int
   * @return String
   */
  public String getOwner(int fileIndex) {
    if (index2owner.containsKey(new Integer(fileIndex))) {
      return index2owner.get(new Integer(fileIndex));
    }
    return "unknown";
  }

  /**
   * returns the collection alias and set alias of a file index and
   * collection index
   * 
   * @param fileIndex
   *            int
   * @param collectionIndex
   *            int
   * @return int[] with the aliases or null if the file index
   *         or the collection index is unknown
   */

  public int[] getAliases(int fileIndex, int collectionIndex) {
    // Covers the transient map being absent, as after deserialization.
    if (index2alias == null) {
      return null;
    }
    String key = "" + fileIndex + '_' + collectionIndex;
    return index2alias.get(key);
  }

}//class SDASavedDataEvent
