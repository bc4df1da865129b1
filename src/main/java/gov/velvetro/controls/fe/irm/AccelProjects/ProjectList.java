/*
 * Loads the front-end node list through AcnetNodeInfo and groups the nodes into projects named
 * "areaType systemType", keeping per-project and per-status counts. init must run after setKeeper
 * (and setProject or setAreaType): it collects area types and maintainers, then queries nodes for
 * one maintainer or one area type into allNodes. getAcnetNames then filters allNodes by the
 * current project and fills projectNodes and the up-time device list. getNodeNames, getNodeHTable,
 * getDescription, getLocation and getTrunkNode read projectNodes, so they see only the last
 * getAcnetNames result. Name, address and node-number lookups go through AcnetNodeTables.
 */
package gov.velvetro.controls.fe.irm.AccelProjects;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.NodePoll.StartUpFrame;

import java.awt.Color;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class ProjectList {

    public static final String NODETABLES = new String("M:\\NodeTables\\");
    Vector<String> projectVector = new Vector<String>();
    Vector<String> areaVector = new Vector<String>();
    /**
     * Sized 100 by init: [0] nodes returned by the query, [1] operational, [2] in test, [3] out of
     * service, and [4 + i] nodes in projectVector[i].
     */
    int[] projectCount;
    Vector<AcnetNodeInfo> allNodes = new Vector<AcnetNodeInfo>();
    Vector<AcnetNodeInfo> projectNodes = new Vector<AcnetNodeInfo>();
    Vector<String> upTimeDevices = new Vector<String>();
    /**
     * Node name to project, filled by getNodeHTable and never cleared, so a later project
     * overwrites earlier entries for the same name.
     */
    Hashtable<String, String> nodeHTable = new Hashtable<String, String>();
    Hashtable<String, String> mcHTable = new Hashtable<String, String>();
    public Hashtable<String, String> keeperHT = new Hashtable<String, String>();
    public Hashtable<String, String> areaHT = new Hashtable<String, String>();
    public Hashtable<String, String> upTimeDevicesHT = new Hashtable<String, String>();
    JProgressBar bar = null;
    Connection dbconn;
    Statement statement;
    ResultSet rs;
    String dir = new String();
    String project;
    String mapName = null;
    String text;
    /**
     * Shared flag: getAcnetNames uses it to choose operational or non-operational nodes for an
     * exact project match. getProject(String) and getACNETName overwrite it with the found node's
     * state.
     */
    boolean operational = true;
    boolean outofservice = false;
    String keeper;
    String areaType;

    public Vector<String> areaTypeVector = new Vector<String>();

    public Vector<String> keeperVector = new Vector<String>();

    public static final String[] names = {"Linac",
                                          "Booster",
                                          "Main-Injector",
                                          "Tevatron",
                                          "Photo-Inj.",
                                          "Misc",
                                          "BeamBeam",
                                          "NML"};
    /**
     * Parallel to names by index, read by getPrefix; both arrays have 8 entries.
     */
    static final String[] prefixs = {"L:",
                                     "B:",
                                     "I:",
                                     "T:",
                                     "E:",
                                     "Z:",
                                     "E:",
                                     "N"};
    public static final String[] areaTypes = {"Antipronton Source",
                                       "Beam Line",
                                       "Booster",
                                       "CDF",
                                       "Central",
                                       "CHL",
                                       "Cross Gallery",
                                       "CUB",
                                       "D0",
                                       "East Booster Tower",
                                       "Linac",
                                       "Linac Annex",
                                       "Main Injector",
                                       "Main Ring",
                                       "MiniBooNE",
                                       "MW9 Building",
                                       "NuMI",
                                       "Recycler",
                                       "Switchyard",
                                       "Tevatron",
                                       "Transfer Gallery",
                                       "West Booster Tower",
                                       "Wideband",
                                       "Wilson Hall"};

    public static final String[] keepers = {"All",
                                    "Alder",
                                    "Birch",
                                    "Cedar",
                                    "Dogwood",
                                    "Elm",
                                    "Fir",
                                    "Gum",
                                    "Hazel"};

    public static final String[] users = {"ivory",
                                     "jade",
                                     "alder",
                                     "kelp",
                                     "lime",
                                     "moss",
                                     "nutmeg",
                                     "olive",
                                     "pine",
                                     "quince",
                                     "rowan",
                                     "sage",
                                     "moss-admin",
                                     "teak" };

    public static Color black = new Color(0, 0, 0);
    public static Color brown = new Color(100, 85, 30);
    static Color lightred = new Color(255, 130, 130);
    static Color lightorange = new Color(255, 220, 110);
    static Color lightyellow = new Color(250, 250, 0);
    static Color lightgreen = new Color(0, 255, 130);
    static Color lightblue = new Color(115, 185, 255);
    static Color lightpurple = new Color(255, 140, 255);
    static Color lightgray = new Color(160, 160, 160);
    static Color lightwhite = new Color(250, 250, 250);
    static Color lightpink = new Color(250, 190, 200);
    static Color unknown = new Color(0, 250, 250);
      /**
       * colors and fgColors both hold 15 entries.
       */
      public static Color[] colors = {black,
                             brown,
                             lightred,
                             lightorange,
                             lightyellow,
                             lightgreen,
                             lightblue,
                             black,
                             lightpurple,
                             lightgray,
                             lightwhite,
                             lightpink,
                             black, 
                             lightred, 
                             lightorange};

      public static Color[] fgColors = {Color.yellow,
                             Color.white,
                             Color.black,
                             Color.black, 
                             Color.blue,
                             Color.black,
                             Color.white,
                             Color.white, 
                             Color.white, 
                             Color.green, 
                             Color.black, 
                             Color.black, 
                             Color.green, 
                             Color.black, 
                             Color.green};

    /**
     * Number of distinct projects in projectVector; projectCount[count + 4] is the next free
     * project slot.
     */
    int count;
    public StartUpFrame f;

    public ProjectList(JProgressBar bar) {

      this.bar = bar;
      // The startup frame created here is disposed at the end of init.
      f = new StartUpFrame();
    }

    public ProjectList() {
      f = new StartUpFrame();
    }

    public void init() {

      count = 0;
      projectCount = new int[100];
      mcHTable.clear();
      allNodes.setSize(0);
      projectVector.setSize(0);
      // Appended on every call, as areaVector is not reset here.
      areaVector.addElement("Misc");
      upTimeDevicesHT.clear();
      upTimeDevices.clear();
      AcnetNodeInfo aNode = new AcnetNodeInfo();
      aNode.setFrontEnd(true);
      aNode.setAliasNode(false);

      try {
        /*
         * Collect all the area types and maintainers
         */
        Vector theVector = aNode.getNodes();

        for (int j = 0; j < theVector.size(); j++) {

          AcnetNodeInfo tempNode =
            (AcnetNodeInfo) theVector.elementAt(j);

          // Obsolete, engine and pseudo nodes are skipped here and in the second pass.
          if (!tempNode.isObsolete() && !tempNode.isEngine() &&
              !tempNode.isPseudoNode()) {

            String theAreaType = tempNode.getAreaType();
            // areaHT and keeperHT act as seen-sets (key equals value) so each area type and keeper
            // is added to its vector once.
            if (areaHT.get(theAreaType) == null) {
              areaHT.put(theAreaType, theAreaType);
              areaTypeVector.addElement(theAreaType);
            }

            String maintainer = tempNode.getMaintainer();
            StringTokenizer st = new StringTokenizer(maintainer);

            // The keeper is the second whitespace-separated token of the maintainer string, e.g.
            // "first second third" gives "second". A maintainer with fewer than two tokens throws,
            // and the outer catch then ends the whole load.
            st.nextToken();
            String keeperName = st.nextToken();

            if (keeperHT.get(keeperName) == null) {
              keeperHT.put(keeperName, keeperName);
              keeperVector.addElement(keeperName);
            }
          }
        }

        Collections.sort(areaTypeVector);
        Collections.sort(keeperVector);

        theVector.setSize(0);

        // Throws if setKeeper was never called. A keeper other than "All" filters the second query
        // by maintainer; "All" filters it by the area type from setAreaType or setProject.
        if (keeper.compareTo("All") != 0) {
          aNode.setMaintainer(keeper);
        }
        else {
          aNode.setAreaType(areaType);
        }

        theVector = aNode.getNodes();
        // Counts every returned node, including obsolete, engine and pseudo nodes that the loop
        // below drops.
        projectCount[0] = theVector.size();

        for (int i = 0; i < theVector.size(); i++) {

          AcnetNodeInfo tempNode =
            (AcnetNodeInfo) theVector.elementAt(i);

          if (!tempNode.isObsolete() && !tempNode.isEngine() &&
              !tempNode.isPseudoNode()) {
            allNodes.addElement(tempNode);

            if (tempNode.isOperational()) {
              projectCount[1]++;
            }

            if (tempNode.isInTest()) {
              projectCount[2]++;
            }

            if (tempNode.isOutOfService()) {
              projectCount[3]++;
            }

            String at = tempNode.getAreaType();
            String st = tempNode.getSystemType();
            String projectName = at + " " + st;

            // Off-site nodes stay in allNodes and the status counts but get no project or area
            // entry.
            if (at.indexOf("off-site") == -1) {

              // Example: nodes "Linac RF", "Linac RF", "Booster Kicker" give projectVector ["Linac
              // RF", "Booster Kicker"], projectCount[4] = 2, projectCount[5] = 1 and count = 2.
              if (projectVector.size() == 0) {
                projectVector.addElement(projectName);
                areaVector.addElement(at);
                projectCount[count + 4]++;
                count++;
              }
              else {
                boolean b = true;
                // Each existing project with an equal name gets its own slot incremented. Since
                // names are added only when unseen, at most one slot matches.
                for (int ii = 0; ii < projectVector.size(); ii++) {
                  if (projectName.compareTo( projectVector.elementAt(
                      ii)) == 0) {
                    b = false;
                    projectCount[ii + 4]++;
                  }
                }
                boolean b1 = true;
                for (int ii = 0; ii < areaVector.size(); ii++) {
                  if (at.compareTo( areaVector.elementAt(ii)) == 0) {
                    b1 = false;
                  }
                }

                if (b) {
                  projectVector.addElement(projectName);
                  projectCount[count + 4]++;
                  count++;
                }
                if (b1) {
                  areaVector.addElement(at);
                }
              }
            }
          }
        }

      }
      catch (Exception exception) {
        System.err.println("ProjectList init() Err: \n");
        exception.printStackTrace();
      }

      // Fixed table from area names to numeric strings, read through getMcIp and getMcTable. It
      // runs even when the load above failed.
      mcHTable.put("Linac", "241");
      mcHTable.put("Tevatron", "243");
      mcHTable.put("NML", "244");
      mcHTable.put("MiniBooNE", "245");
      mcHTable.put("NuMI", "245");
      mcHTable.put("HINS", "246");
      mcHTable.put("Recycler", "248");
      mcHTable.put("A0 Photo Injector", "250");
      mcHTable.put("Booster","251");
      mcHTable.put("Main Injector", "253");
      mcHTable.put("Misc", "254");
      mcHTable.put("MTA","254");

      // Runs after a failed load too, so the startup frame always closes.
      f.dispose();

    }

    public void setProject(String p) {
      project = p;
      try {
        // The area type is the text before the first space: "Booster Kicker" gives "Booster". With
        // no space, substring(0, -1) throws and areaType keeps its old value.
        areaType = project.substring(0, project.indexOf(" "));
      }
      catch (Exception e) {
      }
    }

    public String getProject() {
      return project;
    }

    public Vector<String> getAreaVector() {
      return areaVector;
    }

    public Vector<AcnetNodeInfo> getAllNode() {
      return allNodes;
    }

    public String getKeeper() {
      return keeper;
    }

    /**
     * Returns the full maintainer string of the first node in allNodes with exactly this name, or
     * null if none matches.
     */
    public String getKeeper(String name) {

      AcnetNodeInfo tempNode;

      for (int ii = 0; ii < allNodes.size(); ii++) {
        tempNode = allNodes.elementAt(ii);
        try {
          if (tempNode.getName().compareTo(name) == 0) {
            return tempNode.getMaintainer();
          }
        }
        catch (NullPointerException e) {
          e.printStackTrace();
        }
      }
      return null;
    }

    public void setKeeper(String keeper) {
      if (keeper != null) {
        this.keeper = new String(keeper);
      }
    }

    public void setAreaType(String areaType) {
      this.areaType = areaType;
    }

    public String getAreaType() {
      return areaType;
    }

    public void setOperational(boolean b) {
      operational = b;
    }

    public boolean getOperational() {
      return operational;
    }

    public void setOutofService(boolean b) {
      outofservice = b;
    }

    public boolean getOutofService() {
      return outofservice;
    }

    public Vector<String> getNodeNames() {
      Vector<String> nodeNames = new Vector<String>();
      AcnetNodeInfo tempNode = null;

      String tmp = null;

      for (int ii = 0; ii < projectNodes.size(); ii++) {
        try {
          tempNode = projectNodes.elementAt(ii);

          // Any project containing "All" keeps only nodes whose resolved upper-cased host name
          // contains "NODE0". Other projects compare the first description token with the project
          // exactly.
          if (project.indexOf("All") != -1) {
            String[] sa = null;

            try {
              sa = getNodeName(tempNode.getName());
            }
            catch (Exception e) {
              e.printStackTrace();
              JOptionPane.showMessageDialog(null,
                  "getNodeNames Err:" + e
                  + " info=" + tempNode, "Error !",
                  JOptionPane.ERROR_MESSAGE);
              // A failed lookup is reported and that node is skipped.
              continue;
            }
            if (sa[0].indexOf("NODE0") != -1) {
              nodeNames.addElement(sa[0]);
            }
          }
          else {
            tmp = new StringTokenizer(tempNode.getDescription()).nextToken();
            if (tmp.compareTo(project) == 0) {
              // Errors here, such as an empty description, reach the outer catch, which reports
              // them and moves on to the next node.
              nodeNames.addElement(getNodeName(tempNode.getName())[0]);
            }
          }
        }
        catch (Exception e) {
          JOptionPane.showMessageDialog(null, "getNodeNames Err:" + e +
                                        " info=" + tempNode, "Error !",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }

      return nodeNames;
    }

    public String[] getNodeName(String name) {
      if (ClassBugs.isClassBugs()) {
        ClassBugs.arguments = new Object[1];
        ClassBugs.arguments[0] = name;
        ClassBugs.printTrace(this.getClass(), "getNodeName");
      }

      InetAddress inetAddress = null;
      String[] sa = new String[2];
      try {
        // getNodeName resolves the name to trunk and node, then to a host name cut at the first
        // dot and upper-cased. For example, "node0123.x.y" gives "NODE0123"; the second element is
        // the dotted address.
        short[] node = AcnetNodeTables.getTrunkNode(name);
        inetAddress = AcnetNodeTables.getInetAddress(node[0],
            node[1]);

        String s = inetAddress.getHostName();
        sa[0] = s.substring(0, s.indexOf(".")).toUpperCase();
        sa[1] = inetAddress.getHostAddress();
      }
      catch (Exception e) {
        // Any failure, including a host name with no dot, falls back to the given name and "No
        // IP".
        sa[0] = name;
        sa[1] = "No IP";
      }

      return sa;
    }

    public Vector<String> getNodeNumbers(Vector<String> names) {
      if (ClassBugs.isClassBugs()) {
        ClassBugs.arguments = new Object[1];
        ClassBugs.arguments[0] = names;
        ClassBugs.printTrace(this.getClass(), "getNodeNumbers");
      }
      Vector<String> numbers = new Vector<String>();

      for (int ii = 0; ii < names.size(); ii++) {
        try {
          // getNodeNumber catches its own errors and returns 0, so an unresolvable name appears
          // here as "0".
          numbers.addElement(Integer.toHexString(getNodeNumber(names.elementAt(ii))));
        }
        catch (Exception ex) {
	}
      }
      return numbers;
    }

    public int getNodeNumber(String name) {
      if (ClassBugs.isClassBugs()) {
        ClassBugs.arguments = new Object[1];
        ClassBugs.arguments[0] = name;
        ClassBugs.printTrace(this.getClass(), "getNodeNumber");
      }

      String node = getNodeName(name)[0];
      int nodeNumber=0;

      // Strips the five characters of "NODE0": "NODE0123" gives "123", parsed as 0x123 = 291. A
      // fallback name such as the input itself usually fails to parse and leaves 0.
      try {
          // host name is "NODE" followed by the hex node number
          nodeNumber = Integer.parseInt(node.substring(5), 16);
      }
      catch (Exception e) {
      }
      return nodeNumber;
    }

    public boolean isNodeOperational(String node) {

        AcnetNodeInfo tempNode;

        for (int ii = 0; ii < allNodes.size(); ii++) {
          tempNode = allNodes.elementAt(ii);
          // Substring match on the description; the first matching node decides. No match returns
          // false.
          if (tempNode.getDescription().indexOf(node) != -1) {
            return tempNode.isOperational();
          }
        }

        return false;
    }

    public Vector<String> getAcnetNames() {
      if (ClassBugs.isClassBugs()) {
        ClassBugs.printTrace(this.getClass(), "getAcnetNames");
      }

      Vector<String> nodeNames = new Vector<String>();
      projectNodes.clear();
      upTimeDevices.clear();
      boolean addNode = false;
      int j = 0;
      try {

        for (int i = 0; i < allNodes.size(); i++) {
          addNode = false;
          AcnetNodeInfo tempNode = allNodes.elementAt(i);
          String areaType = tempNode.getAreaType();
          String systemType = tempNode.getSystemType();
          String projectName = areaType + " " + systemType;

          // The checks below are independent and OR-ed, so a node joins if any one of them holds.
          if (project.compareTo("All") == 0) {
            addNode = true;
          }
          if (project.compareTo("All Operational") == 0) {
            // Side effect: selecting "All Operational" leaves the shared flag true for later
            // exact-project queries.
            operational = true;
            if (tempNode.isOperational()) addNode = true;
          }
          if (project.indexOf("Test") != -1 && tempNode.isInTest()) {
            addNode = true;
          }

          // Out-of-service nodes whose name contains "042" are left out of any project containing
          // "Service".
          if (project.indexOf("Service") != -1 && tempNode.isOutOfService() &&
              tempNode.getName().indexOf("042") == -1) {
            addNode = true;
          }

          if (projectName.compareTo(project) == 0) {

            // Exact project match: operational nodes only when the flag is true, non-operational
            // nodes only when it is false.
            if (operational) {
              if (tempNode.isOperational()) addNode = true;
            }
            else if (!tempNode.isOperational()) addNode = true;
          }
          if (addNode) {
            nodeNames.addElement(tempNode.getName());
            String upTimeDevice = tempNode.getUpTimeDevice();
            // upTimeDevicesHT is not cleared here, so entries from earlier calls remain but are
            // overwritten by name.
            upTimeDevicesHT.put(tempNode.getName(), upTimeDevice);
            projectNodes.add(tempNode);
          }
        }
      }

      catch (Exception e) {
        JOptionPane.showMessageDialog(null, "getACNETNames Err: " + e, "Error !",
                                      JOptionPane.ERROR_MESSAGE);
      }

      Collections.sort(nodeNames);
      // Rebuilt after sorting so that upTimeDevices[i] belongs to nodeNames[i].
      for (int i = 0; i < nodeNames.size(); ++i) {
        String name = nodeNames.elementAt(i);
        upTimeDevices.addElement(upTimeDevicesHT.get(name));
      }
      return nodeNames;
    }

    public Hashtable<String, String> getNodeHTable() {
      Vector<String> nodeNames = getNodeNames();

      for (int ii = 0; ii < nodeNames.size(); ii++) {
        String t = nodeNames.elementAt(ii);
        // Every name from getNodeNames is mapped to the current project.
        if (t != null) nodeHTable.put(t, project);
      }
      return nodeHTable;
    }

    public String getProject(String nodeName) {

        try {
          AcnetNodeInfo tempNode;
          for (int ii = 0; ii < allNodes.size(); ii++) {
            tempNode = allNodes.elementAt(ii);

            // Exact name match in allNodes. The found node's operational state is copied into the
            // shared flag, and "areaType systemType" is returned.
            if (nodeName.compareTo(tempNode.getName()) == 0) {
              setOperational(tempNode.isOperational());
              return new String(tempNode.getAreaType() + " " +
                                 tempNode.getSystemType());
            }
          }
        }
        catch (Exception e) {
          JOptionPane.showMessageDialog(null, "getProject Err: " + e, "Error !",
                                        JOptionPane.ERROR_MESSAGE);
        }
        return null;
      }


    public String getACNETName(int nodeNumber) {

      /*
       * Convert the nodeNumber to a hex string
       */
      String node = "NODE0" + Integer.toHexString(nodeNumber).toUpperCase();

      /*
       * Iterate over the list of nodes trying to find a match
       */
      AcnetNodeInfo tempNode;
      nodesLoop:
      for (int ii = 0; ii < allNodes.size(); ii++) {
        try {

          tempNode = allNodes.elementAt(ii);
          for (StringTokenizer st = new StringTokenizer(tempNode.getDescription());
               st.hasMoreTokens(); ) {

            // Any description token may match, compared after upper-casing, so the match ignores
            // case.
            if (node.compareTo(st.nextToken().toUpperCase()) == 0) {
              setOperational(tempNode.isOperational());
              return tempNode.getName();
            }
          }

        }
        catch (Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(null, "getProject Err: " + e, "Error !",
                                        JOptionPane.ERROR_MESSAGE);
          // An error stops the whole search, and the method returns null.
          break;
        }
      }
      return null;
    }

    /**
     * getDescription and getLocation search only projectNodes, i.e. the last getAcnetNames result,
     * by exact name.
     */
    public String getDescription(String name) {
      AcnetNodeInfo tempNode;
      for (int ii = 0; ii < projectNodes.size(); ii++) {
        tempNode = projectNodes.elementAt(ii);

        if (name.compareTo(tempNode.getName()) == 0) {
          return tempNode.getDescription();
        }
      }
      return null;
    }

    public String getLocation(String name) {
      AcnetNodeInfo tempNode;
      for (int ii = 0; ii < projectNodes.size(); ii++) {
        tempNode = projectNodes.elementAt(ii);

        if (name.compareTo(tempNode.getName()) == 0) {
          return tempNode.getLocation();
        }
      }
      return null;
    }

    public String getTrunkNode(String name) {
      Object exception = null;
      AcnetNodeInfo tempNode;
      for (int ii = 0; ii < projectNodes.size(); ii++) {
        tempNode = projectNodes.elementAt(ii);
        try {
          // Unlike the lookups above, this matches by substring, so the first node whose name
          // contains the argument wins.
          if (tempNode.getName().indexOf(name) != -1) {
            // Trunk and node are joined as unpadded hex: trunk 9 and node 0x12 give "912".
            return Integer.toHexString(tempNode.getTrunk()) +
                Integer.toHexString(tempNode.getNode());
          }
        }
        catch (NullPointerException ex) {
          ex.printStackTrace();
        }
      }
      return null;
    }


    public String getUpTimeDevice(String node) {
      String name = null;
      try {
	  // Builds a fresh AcnetNodeInfo for the node rather than searching the loaded lists. Failures
	  // show a dialog and return null.
	  AcnetNodeInfo tempNode = new AcnetNodeInfo(node);
	 name = tempNode.getUpTimeDevice();
	}
      catch (Exception exception) {
	 JOptionPane.showMessageDialog(null, "getUpTimeDevice(String s) Err: " + exception,
      "Error !", JOptionPane.ERROR_MESSAGE);
	}
      return name;
    }

    public Vector<String> getUpTimeDevices() {
	// Index-aligned with the last sorted list returned by getAcnetNames.
	return upTimeDevices;
    }

    public String getReadableDevice(String node) {
      String name = null;
      try {
	  // Also queries a fresh AcnetNodeInfo. Failures show a dialog and return null.
	  AcnetNodeInfo tempNode = new AcnetNodeInfo(node);
	 name = tempNode.getReadableDevice();
	}
      catch (Exception exception) {
	 JOptionPane.showMessageDialog(null, "getSettableDevice(String s) Err: " + exception,
      "Error !", JOptionPane.ERROR_MESSAGE);
	}
      return name;
    }

    public String getMcIp(String name) {
      return mcHTable.get(name);
    }

    public Vector<String> getVector() {
      return projectVector;
    }

    public Hashtable<String, String> getMcTable() {
      return mcHTable;
    }

    public int getCount() {
      return count;
    }

    public int getProjectCount(int index) {
      // Throws if init has not run, since projectCount is allocated there; see the field for the
      // index layout.
      return projectCount[index];
    }

    public String getPrefix(String str) {
	for (int i = 0; i < names.length; i++) {
	    // "Booster" gives "B:". A string not in names gives null.
	    if (str.compareTo(names[i]) == 0) {
		return prefixs[i];
	    }
	}
	return null;
    }

    public static void main(String[] args) {
      // Runs no init, so only setProject's area-type parsing happens; "Booster" has no space, so
      // areaType stays null.
      ProjectList pl = new ProjectList(null);
      pl.setProject("Booster");
    }

  }
