/*
 * Stores and loads beam lines and their phase spaces in database tables, driving each step through
 * dialogs shown by SimpleOptics. A beam line takes three layers: one header row in beamlines, one
 * index row per element in beamline naming its group, and one detail row in the table named
 * beamline plus that group; a phase space is a single row in beamlinephasespace. Writes first gain
 * permission (name prompt, overwrite-or-rename choice, confirmation), then delete any old rows by
 * name, then insert, so a save replaces whatever was stored under that name. Reads walk the layers
 * in turn: header, the phase space it names, index rows, then one detail row per element.
 * Statements are built as SQL text, with string values quoted by DbServer.SQLQuote and numbers
 * written with Double.toString, and run through ADBS.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Frame;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JOptionPane;

/**
 * Holds no instance state; every member is static, and the only shared state is the date formatter
 * below plus the ADBS object reached through the implemented DbServer.Constants interface.
 */
public class BeamLineDBUtility implements DbServer.Constants
{
 /**
  * One formatter is shared by every write method, so element, beam line and phase space dates are
  * all sent as text with an unpadded day, abbreviated month name, four-digit year and 24-hour
  * time; the read methods take these columns back with getTimestamp instead of parsing text.
  */
 private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss"); 

 /**
  * Runs permission, deletes any old rows, writes element rows, optionally the phase space, and the
  * header row last. A failure after the delete calls deleteBeamLine to clear the rows written for
  * this name. Returns true only once the header row is in.
  */
 public static boolean writeBeamLine(BeamLine beamLine)
 {
  // Permission may rename the beam line through a dialog, so every getName() below is read after
  // this call and may differ from the name the beam line had on entry.
  if (!beamLineWritePermission(beamLine)) return false;

/*** delete beamline if already in database  ***/
/*** no confirmattion to delete, used permission at this point *****/
  if (!deleteBeamLine(beamLine.getName(), false)) return false;

  JDialogProgressBar pb = new JDialogProgressBar((Frame)SimpleOptics.getInstance(),
                                       "Writing Beam Line Elements", 300, 50, 1, beamLine.size(), 1);
  // ii is raised before setValue, so the values shown run from 1 up to beamLine.size(), the same
  // count handed to the progress bar's constructor.
  int ii = 0;
  ListIterator<Element> iter = beamLine.getBeamLineIterator();
  while (iter.hasNext()) {
   ii++;
   pb.setValue(ii);
   Element tmp = iter.next();
   // Each element writes an index row and a detail row; on failure the whole name is deleted again
   // to remove the rows already written for earlier elements.
   if (!insertBeamLineElement(tmp)) {
    deleteBeamLine(beamLine.getName(), false);
    SimpleOptics.showMessageDialog("BeamLine "+beamLine.getName()+" not written",
				    "BeamLine not Written", JOptionPane.INFORMATION_MESSAGE);
    pb.dispose();
    return false;
   }
  }
  pb.dispose();

  // Written before the header row, which stores only the phase space's name, so a rename made in
  // writePhaseSpace's prompts is the name the header records. confirm is false, so only the
  // overwrite-or-rename prompt can appear, and the result is ignored: a declined or failed phase
  // space write does not stop the beam line.
  if (beamLine.getPhaseSpace() != null) {
   int n = SimpleOptics.showConfirmDialog("Write out the associated Phase Space?",
				    "Write Out the Associated Phase Space?",
				    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
   if (n == JOptionPane.YES_OPTION) writePhaseSpace(beamLine.getPhaseSpace(), false);
  } 

  // On failure the element rows are deleted again; a phase space row written above stays, since
  // deleteBeamLine never touches beamlinephasespace.
  if (!writeBeamLinesTableRow(beamLine)) {
   deleteBeamLine(beamLine.getName(), false);
   SimpleOptics.showMessageDialog("BeamLine "+beamLine.getName()+" not written",
				   "BeamLine not Written", JOptionPane.INFORMATION_MESSAGE);
   return false;
  }

  SimpleOptics.showMessageDialog("BeamLine "+beamLine.getName()+" Written",
				  "BeamLine Write Success", JOptionPane.INFORMATION_MESSAGE);
  return true;
 }

/**
* return true if the beamLine can then be written to the database (overwrite or new).
* return false if not successful or canceled
*/
 private static boolean beamLineWritePermission(BeamLine beamLine)
 {
  // Each rename recurses into this method, so the empty-name and already-exists checks run again
  // on the new name; a cancelled name dialog ends the chain with false. askBeamLineName has
  // already stored the new name on beamLine, so it stays renamed even when false comes back later.
  String beamLineName = beamLine.getName();
  // An empty name, including an empty reply typed into the name dialog, loops back to the name
  // prompt.
  if (beamLineName.length() <= 0) {
   if (askBeamLineName(beamLine)) return beamLineWritePermission(beamLine);
   else return false;
  }

  int count = 0;
  try {
   // count(*) without GROUP BY yields one row, so first() then column 1 gives the number of header
   // rows with this name; if the query fails the method returns false and nothing is written.
   CachedResultSet result = ADBS.executeQuery("select count(*) from appdb.marsh.beamlines where beamlinename = "+
									DbServer.SQLQuote(beamLineName)); 
   result.first();
   count = result.getInt(1);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  if (count > 0) {
   // The answer is compared with YES_OPTION (0) and NO_OPTION (1), the positions of Overwrite
   // BeamLine and Change BeamLine Name in options; Cancel at index 2, and any other answer,
   // reaches the false return below.
   Object [] options = {"Overwrite BeamLine", "Change BeamLine Name", "Cancel"};
   int n = SimpleOptics.showOptionDialog("BeamLine "+beamLine.getName()+" is already in the database.  "+
                                          "What would you like to do?", 
				    "BeamLine Name Already in Database",
				    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				    null, options, options[2]);

   if (n == JOptionPane.NO_OPTION) {
    if (askBeamLineName(beamLine)) return beamLineWritePermission(beamLine);
    else return false;
   }
   if (n != JOptionPane.YES_OPTION) return false;
  }

/* check done, can write to database now */

/* do you really want to write the beamline out to the database ? */
  String message = "Confirm writing BeamLine "+beamLine.getName()+" to the database";
  // Unlike phaseSpaceWritePermission, this final confirmation is always shown, for new names and
  // overwrites alike.
  int n = SimpleOptics.showConfirmDialog(message, "BeamLine Database Write Confirmation",
                                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);  
  if (n == JOptionPane.YES_OPTION)  return true;
  else return false;
 }

 /**
  * Reports whether a header row exists for the name. A failed query shows the error and returns
  * true, so a name that cannot be checked reads as taken.
  */
 public static boolean beamLineExist(String beamLineName)
 {
  int count = 0;
  try {
   CachedResultSet result = ADBS.executeQuery("select count(*) from appdb.marsh.beamlines where beamlinename = "+
									DbServer.SQLQuote(beamLineName)); 
   result.first();
   count = result.getInt(1);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return true;
  }

  if (count == 0) return false;
  else return true;
 }

 /**
  * Adds the element's index row (beam line name, element name, group) to beamline, then its detail
  * row through writeElementRow. If the detail insert fails the index row remains; writeBeamLine
  * then removes it by deleting the whole beam line.
  */
 private static boolean insertBeamLineElement(Element element)
 {
  StringBuffer insertb =  new StringBuffer("INSERT INTO appdb.marsh.beamline VALUES (");
  insertb.append(DbServer.SQLQuote(element.getBeamLineName()));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(element.getName()));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(element.getGroup()));
  insertb.append(" )");
  try {
   ADBS.executeUpdate(insertb.toString());
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  return writeElementRow(element);
 }

 /**
  * Builds the detail row for the table named beamline plus the element's group, so the group
  * string has to name one of the detail tables deleteBeamLine clears. Every row starts with the
  * same five values (beam line name, element name, subgroup, comment, formatted date) and then
  * adds the group's own columns in the order addBeamLineElement reads them; a marker, or any group
  * not matched below, gets only the five.
  */
 private static boolean writeElementRow(Element element)
 {
  String group = element.getGroup();
  StringBuffer insertb =  new StringBuffer("INSERT INTO appdb.marsh.beamline"+group+" VALUES (");
  insertb.append(DbServer.SQLQuote(element.getBeamLineName()));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(element.getName()));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(element.getSubGroup()));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(element.getComment()));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(simpleDateFormat.format(element.getDate())));
  // Each cast below relies on the group string matching the element's class; a mismatch throws
  // ClassCastException, which this method does not catch.
  if (group.equals(Element.GROUP_DRIFT)) {
   insertb.append(" , ");
   insertb.append(Double.toString(((Drift) element).getLength()));
  } 
  else if (group.equals(Element.GROUP_SROT)) {
   insertb.append(" , ");
   insertb.append(Double.toString(((SRot) element).getAngle()));
  } 
  else if (group.equals(Element.GROUP_QUAD)) {
   insertb.append(" , ");
   insertb.append(Double.toString(((Quad) element).getLength()));
   insertb.append(" , ");
   insertb.append(Double.toString(((Quad) element).getK1()));
   insertb.append(" , ");
   insertb.append(DbServer.SQLQuote(((Quad) element).getMagnetType()));
   insertb.append(" , ");
   insertb.append(Double.toString(((Quad) element).getXferFn()));
  } 
  else if (group.equals(Element.GROUP_RBEND)) {
   insertb.append(" , ");
   insertb.append(Double.toString(((RBend) element).getLength()));
   insertb.append(" , ");
   insertb.append(Double.toString(((RBend) element).getAngle()));
   insertb.append(" , ");
   insertb.append(Double.toString(((RBend) element).getRoll()));
   insertb.append(" , ");
   insertb.append(DbServer.SQLQuote(((RBend) element).getMagnetType()));
   insertb.append(" , ");
   insertb.append(Double.toString(((RBend) element).getXferFn()));
  } 
  else if (group.equals(Element.GROUP_MAGNET_MULT) || group.equals(Element.GROUP_QUAD_MULT) ||
           group.equals(Element.GROUP_RBEND_MULT)) {
   // Column 6 holds the real pair count. For a size of 3 the row gets three real name/factor pairs
   // and 37 padding pairs, giving 5 + 1 + 80 = 86 values.
   insertb.append(" , ");
      int size = ((MagnetMult) element).size();
      insertb.append(Integer.toString(size));
   String s = "";
   double d = 0;
   // the table always has 40 name/factor column pairs; unused ones are padded
   for (int ii=0; ii<40; ii++) {
      if (ii < size) { 
       s = ((MagnetMult) element).getMagnetName(ii);
       d = ((MagnetMult) element).getMagnetMultFactor(ii);
      }
      else {
       s = "";
       // Padding pairs get an empty name and factor 1; addBeamLineElement reads only the first
       // size pairs, so these values are never loaded back.
       d = 1;       
      }
      insertb.append(" , ");
      insertb.append(DbServer.SQLQuote(s));
      insertb.append(" , ");
      insertb.append(Double.toString(d));
   }
  }
  insertb.append(" )");

  try {
   ADBS.executeUpdate(insertb.toString());
   return true;
  }
  catch (SQLException ex) {
   // The full statement text is printed to standard output before the stack trace, showing exactly
   // which values were sent.
   System.out.println(insertb); 
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }
 }

 /**
  * Writes the header row: name, mass, kinetic, phase space name, comment, date, the column order
  * readBeamLine and readBeamLinesTable read. With no phase space attached the name column gets an
  * empty string, which readBeamLine later treats as none because readPhaseSpace returns null for
  * an empty name.
  */
 private static boolean writeBeamLinesTableRow(BeamLine beamLine)
 {
  StringBuffer insertb =  new StringBuffer("INSERT INTO appdb.marsh.beamlines VALUES (");
  insertb.append(DbServer.SQLQuote(beamLine.getName()));
  insertb.append(" , ");
  insertb.append(Double.toString(beamLine.getMass()));
  insertb.append(" , ");
  insertb.append(Double.toString(beamLine.getKinetic()));
  insertb.append(" , ");
  String s = "";
  PhaseSpace phaseSpace = beamLine.getPhaseSpace();
  if (phaseSpace != null) s = phaseSpace.getName();
  insertb.append(DbServer.SQLQuote(s));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(beamLine.getComment()));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(simpleDateFormat.format(beamLine.getDate())));
  insertb.append(" )");

  try {
   ADBS.executeUpdate(insertb.toString());
   return true;
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }
 }

/**
* Deletes entries from the beamlinedrift, beamlineSRot, beamlinequad, 
* beamlinerbend, beamlinemarker, beamlineMagnetMult, beamlineQuadMult, beamlineRBendMult table that
* matches the beamline name specified, regardless of what elementname.
* <br> 
* Deletes only the specified beamline entry from the beamlines table (no
* wildcard used).  Does not delete from the beamlinephasespace table.
* <br>
* Does not find and remove MagnetMult entries used by other beamlines. 
*/
 public static boolean deleteBeamLine(String beamLineName, boolean confirm)
 {
  // writeBeamLine passes false, its permission dialogs having already asked; with true, any answer
  // but Yes returns false before any statement runs.
  if (confirm) {
   String message = "Delete BeamLine "+beamLineName+"?";
   int n = SimpleOptics.showConfirmDialog(message, "Delete BeamLine Confirmation",
                                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);  
   if (n != JOptionPane.YES_OPTION)  return false;
  }

  // Each table is cleared in its own try block and the method stops at the first failure, leaving
  // later tables, including the index table and the header row, untouched. Detail tables go first,
  // then the index table, then the header row. This list of eight detail tables is fixed, so a
  // group added to writeElementRow needs its own delete here.
  String beamLineNameSQL = DbServer.SQLQuote(beamLineName);

  try {
/* first remove the entries from each of the beamline group element tables */
  ADBS.executeUpdate("delete from appdb.marsh.beamlinedrift where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  try {
  ADBS.executeUpdate("delete from appdb.marsh.beamlinesrot where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  try {
  ADBS.executeUpdate("delete from appdb.marsh.beamlinequad where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  try {
  ADBS.executeUpdate("delete from appdb.marsh.beamlinerbend where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  try {
  ADBS.executeUpdate("delete from appdb.marsh.beamlinemarker where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  try {
  ADBS.executeUpdate("delete from appdb.marsh.beamlinemagnetmult where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  try {
  ADBS.executeUpdate("delete from appdb.marsh.beamlinequadmult where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  try {
  ADBS.executeUpdate("delete from appdb.marsh.beamlinerbendmult where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }
  try {
/* remove the table entry that lists the elements of the beamline */
   ADBS.executeUpdate("delete from appdb.marsh.beamline where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  try {
/* final removal of the specified beamline entry from the beamlines table */
   ADBS.executeUpdate("delete from appdb.marsh.beamlines where beamlinename = "+beamLineNameSQL);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  return true;

 }

 /**
  * Offers the current name as the default answer. Any non-null reply, empty or not, is stored on
  * beamLine and returns true; only a null reply returns false and leaves the name alone.
  */
 public static boolean askBeamLineName(BeamLine beamLine)
 {
  String s = (String) SimpleOptics.showInputDialog("What is the Beam Line Name?", 
                                              "BeamLine Name",
                                              JOptionPane.QUESTION_MESSAGE,
                                              null, null, beamLine.getName());
  if (s != null) {
   beamLine.setName(s);
   return true;
  }
  else return false;
 }

/** 
* return null if not successful or canceled
*/
 public static BeamLine readBeamLine(String beamLineName)
 {
  // Returns null for an empty name, a missing or duplicated header row, an SQL failure, or any
  // element that fails to load. A phase space that cannot be found only brings up readPhaseSpace's
  // dialog, and the beam line loads without one.
  if (beamLineName.length() <= 0) return null;

  double mass = 0;
  double kinetic = 0;
  String phaseSpaceName = "";
  String comment = "";
  Date date = new Date();
  BeamLine beamLine;
  try {
   CachedResultSet result = ADBS.executeQuery("select * from appdb.marsh.beamlines where beamlinename = "+
									DbServer.SQLQuote(beamLineName)); 

   // Exactly one header row is required; zero rows and several rows each get their own dialog and
   // return null.
   if (result.size() <= 0) {
    SimpleOptics.showMessageDialog("BeamLine "+beamLineName+" not in database",
                                    "BeamLine not in database", JOptionPane.INFORMATION_MESSAGE);
    return null;
   }
   if (result.size() > 1) {
    SimpleOptics.showMessageDialog("BeamLine "+beamLineName+" has more than one entry",
                                    "BeamLine Database Inconsistent", JOptionPane.INFORMATION_MESSAGE);
    return null;
   }
   result.first();
   // Columns 2 to 6 follow the order writeBeamLinesTableRow writes them; column 1, the name, is
   // not read since the query matched on it.
   mass = result.getDouble(2);
   kinetic = result.getDouble(3);
   phaseSpaceName = result.getString(4);
   comment = result.getString(5);
   date = result.getTimestamp(6);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return null;
  }

  beamLine = new BeamLine(beamLineName, mass, kinetic);
  beamLine.setComment(comment);
  beamLine.setDate(date);
  PhaseSpace phaseSpace = readPhaseSpace(phaseSpaceName);
  if (phaseSpace != null) beamLine.setPhaseSpace(phaseSpace); 

  if (!readBeamLineElements(beamLine)) return null;

  // stepThrough is called once, after every element has been added.
  beamLine.stepThrough();
  return beamLine;
 }

 /**
  * Reads the beam line's index rows and loads each element's detail row in turn, adding elements
  * in the order the rows come back, as the query has no ORDER BY. Stops at the first element that
  * fails and returns false, with the elements added so far left on beamLine.
  */
 private static boolean readBeamLineElements(BeamLine beamLine)
 {
  try {
   CachedResultSet result = ADBS.executeQuery("select * from appdb.marsh.beamline where beamlinename = "+
									DbServer.SQLQuote(beamLine.getName())); 
   String elementName = "";
   String elementGroup = "";
   // The bound result.size()-1 matches the loop's values, which run 0 to size-1; with no index
   // rows the loop never runs and true is returned, so an empty beam line reads back successfully.
   JDialogProgressBar pb = new JDialogProgressBar((Frame)SimpleOptics.getInstance(),
                                       "Reading Beam Line Elements", 300, 50, 1, result.size()-1, 0);
   for (int ii = 0; ii < result.size(); ii++) {
    pb.setValue(ii);
    result.next();
    // Columns 2 and 3 of the index row are element name and group, as insertBeamLineElement wrote
    // them.
    elementName = result.getString(2);
    elementGroup = result.getString(3);
    if (!readBeamLineElement(beamLine, elementName, elementGroup)) {
     pb.dispose();
     return false;
    }
   }
   pb.dispose();
   return true;
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }
 }

 /**
  * Fetches the detail row for one element from the table named beamline plus elementGroup, keyed
  * by both beam line and element name; no row or several rows show an inconsistency dialog and
  * return false. first() positions the cursor before addBeamLineElement reads from it.
  */
 private static boolean readBeamLineElement(BeamLine beamLine, String elementName, String elementGroup)
 {
  try {
   CachedResultSet result = ADBS.executeQuery("select * from appdb.marsh.beamline"+
                            elementGroup+" where beamlinename = "+
                            DbServer.SQLQuote(beamLine.getName())+" and elementname = "+DbServer.SQLQuote(elementName)); 
   if (result.size() <= 0) {
    SimpleOptics.showMessageDialog("Element "+elementName+" not in element table but in beamline",
				    "BeamLine Database Inconsistancy", JOptionPane.INFORMATION_MESSAGE);
    return false;
   }
   if (result.size() > 1) {
    SimpleOptics.showMessageDialog("Element "+elementName+" has more than one entry",
				    "BeamLine Database Inconsistancy", JOptionPane.INFORMATION_MESSAGE);
    return false;
   }
   result.first();
   addBeamLineElement(beamLine, elementName, elementGroup, result);
   return true;
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }
 }

 /**
  * Rebuilds one element from a detail row the caller has already positioned. Columns 3 to 5 are
  * subgroup, comment and date for every group, and group columns start at 6, mirroring
  * writeElementRow. A group matching no branch returns without adding anything and without a
  * message, so that element is skipped.
  */
 private static void addBeamLineElement(BeamLine beamLine, String elementName, String elementGroup, CachedResultSet result)
 {
  String subGroup = result.getString(3);
  String comment = result.getString(4);
  Date date = result.getTimestamp(5);
  Element element = null;

  if (elementGroup.equals(Element.GROUP_DRIFT)) {
   double length = result.getDouble(6);
   element = new Drift(elementName, length);
  }
  else if (elementGroup.equals(Element.GROUP_SROT)) {
   double angle = result.getDouble(6);
   element = new SRot(elementName, angle);
  }
  else if (elementGroup.equals(Element.GROUP_QUAD)) {
   double length = result.getDouble(6);
   double k1 = result.getDouble(7);
   String type = result.getString(8);
   double constant = result.getDouble(9);
   element = new Quad(elementName, length, k1);
   ((Quad) element).setMagnetType(type);
   ((Quad) element).setXferFn(constant);
  }
  else if (elementGroup.equals(Element.GROUP_RBEND)) {
   double length = result.getDouble(6);
   double angle = result.getDouble(7);
   double roll = result.getDouble(8);
   String type = result.getString(9);
   double constant = result.getDouble(10);
   element = new RBend(elementName, length, angle);
   // Roll is applied only when nonzero, so a zero roll leaves whatever the RBend constructor sets.
   if (roll != 0) ((RBend) element).setRoll(roll); 
   ((RBend) element).setMagnetType(type);
   ((RBend) element).setXferFn(constant);
  }
  else if (elementGroup.equals(Element.GROUP_MARKER)) {
   element = new Marker(elementName);
  }
  else if (elementGroup.equals(Element.GROUP_MAGNET_MULT) || elementGroup.equals(Element.GROUP_QUAD_MULT)
       || elementGroup.equals(Element.GROUP_RBEND_MULT) )   { 
   // The group picks the subclass; all three share MagnetMult's column layout, so one loop fills
   // them.
   if (elementGroup.equals(Element.GROUP_QUAD_MULT))      element = new QuadMult(elementName);
   else if (elementGroup.equals(Element.GROUP_RBEND_MULT)) element = new RBendMult(elementName);
   else element = new MagnetMult(elementName);

   MagnetMult mm = (MagnetMult) element;
   // Pair ii sits in columns 7+2ii (name) and 8+2ii (factor): ii = 0 gives columns 7 and 8, ii = 2
   // gives 11 and 12.
   int size = result.getInt(6);
   for (int ii=0; ii<size; ii++) {
      mm.add(result.getString((ii*2)+7), result.getDouble((ii*2)+8));
   }
  }
  else return;

  // These common fields are set after construction, since none of the constructor calls above pass
  // them.
  element.setSubGroup(subGroup);
  element.setComment(comment);
  element.setDate(date);

  beamLine.add(element);
 }

 /**
  * Lists every header row ordered by name as BeamLinesTableEntry objects, without loading phase
  * spaces or elements. On an SQL failure it still returns the list, holding whatever rows were
  * added before the failure, possibly none.
  */
 public static List<BeamLinesTableEntry> readBeamLinesTable()
 {
  List<BeamLinesTableEntry> list = new ArrayList<BeamLinesTableEntry>();
  double mass = 0;
  double kinetic = 0;
  String phaseSpaceName = "";
  String comment = "";
  Date date = new Date();
  String beamLineName = "";
  try {
   CachedResultSet result = ADBS.executeQuery("select * from appdb.marsh.beamlines order by beamlinename"); 
   for (int ii=0; ii<result.size(); ii++) {
    result.next();
    beamLineName = result.getString(1);
    mass = result.getDouble(2);
    kinetic = result.getDouble(3);
    phaseSpaceName = result.getString(4);
    comment = result.getString(5);
    date = result.getTimestamp(6);
    // The constructor takes phase space name before mass and kinetic, and date before comment,
    // which differs from the column order read above.
    list.add( new BeamLinesTableEntry(beamLineName, phaseSpaceName, mass,
				      kinetic, date, comment) );
   }
   return list;
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return list;
  }
 }

 /**
  * Runs permission, deletes the old row by name, then inserts. confirm only controls the final
  * confirmation in phaseSpaceWritePermission; the overwrite-or-rename prompt appears whenever the
  * name exists. The success dialog appears only after the insert succeeds.
  */
 public static boolean writePhaseSpace(PhaseSpace phaseSpace, boolean confirm)
 { 
  if (!phaseSpaceWritePermission(phaseSpace, confirm)) return false;

/*** delete phase space, no confirmattion to delete (confirmation done in permission method) *****/
  if (!deletePhaseSpace(phaseSpace.getName(), false)) return false;

  if ( !writePhaseSpaceTableRow(phaseSpace) ) return false;
	
  SimpleOptics.showMessageDialog("PhaseSpace "+phaseSpace.getName()+" Written",
				  "Phase Space Write Success", JOptionPane.INFORMATION_MESSAGE);
  return true;
 }

/** delete only the one entry of the specified phase space name */
 public static boolean deletePhaseSpace(String phaseSpaceName, boolean confirm)
 {
  // Removes only rows in beamlinephasespace with this name; header rows in beamlines that store
  // the name are not changed, and a name with no row still returns true.
  if (confirm) {
   String message = "Delete PhaseSpace "+phaseSpaceName+"?";
   int n = SimpleOptics.showConfirmDialog(message, "Delete PhaseSpace Confirmation",
                                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
   if (n != JOptionPane.YES_OPTION)  return false;
  }

  String phaseSpaceNameSQL = DbServer.SQLQuote(phaseSpaceName);

  try {
   ADBS.executeUpdate("delete from appdb.marsh.beamlinephasespace where phasespacename = "+phaseSpaceNameSQL);
   return true;
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

 }

 /**
  * Writes all 17 columns: name, owning beam line name (empty when getBeamLine() is null), four
  * Twiss values, two physical emittances, four dispersion values, mass, momentum, deltaP, comment
  * and date. readPhaseSpace and readPhaseSpaceTable read columns 3 to 17 in this same order.
  */
 private static boolean writePhaseSpaceTableRow(PhaseSpace phaseSpace)
 {
  StringBuffer insertb =  new StringBuffer("INSERT INTO appdb.marsh.beamlinephasespace VALUES (");
  insertb.append(DbServer.SQLQuote(phaseSpace.getName()));
  insertb.append(" , ");
  String s = "";
  BeamLine beamLine = phaseSpace.getBeamLine();
  if (beamLine != null) s = beamLine.getName();
  insertb.append(DbServer.SQLQuote(s));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getBetaX()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getAlphaX()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getBetaY()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getAlphaY()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getEmittanceXPhysical()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getEmittanceYPhysical()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getEtaX()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getEtaXP()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getEtaY()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getEtaYP()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getMass()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getMomentum()));
  insertb.append(" , ");
  insertb.append(Double.toString(phaseSpace.getDeltaP()));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(phaseSpace.getComment()));
  insertb.append(" , ");
  insertb.append(DbServer.SQLQuote(simpleDateFormat.format(phaseSpace.getDate())));
  insertb.append(" )");
  try {
   ADBS.executeUpdate(insertb.toString());
   return true;
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }
 }

/**
* return true if the phase space can then be written to the database (overwrite or new).
* return false if not successful or canceled
*/
 private static boolean phaseSpaceWritePermission(PhaseSpace phaseSpace, boolean confirm)
 {
  // Same checks as beamLineWritePermission: an empty name or a Change PhaseSpace Name answer
  // prompts for a name and recurses, a failed count query returns false, and any answer other than
  // YES_OPTION returns false. When confirm is false an accepted name returns true without the
  // final confirmation dialog.
  String phaseSpaceName = phaseSpace.getName();
  if (phaseSpaceName.length() <= 0) {
   if (askPhaseSpaceName(phaseSpace)) return phaseSpaceWritePermission(phaseSpace, confirm);
   else return false;
  }

  int count = 0;
  try {
   CachedResultSet result = ADBS.executeQuery(
                      "select count(*) from appdb.marsh.beamlinephasespace where phasespacename = "+
                            DbServer.SQLQuote(phaseSpaceName)); 
   result.first();
   count = result.getInt(1);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return false;
  }

  if (count > 0) {
   Object [] options = {"Overwrite PhaseSpace", "Change PhaseSpace Name", "Cancel"};
   int n = SimpleOptics.showOptionDialog("PhaseSpace "+phaseSpace.getName()+" is already in the database.  "+
                                          "What would you like to do?", 
				    "PhaseSpace Name Already in Database",
				    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				    null, options, options[2]);

   if (n == JOptionPane.NO_OPTION) {
    if (askPhaseSpaceName(phaseSpace)) return phaseSpaceWritePermission(phaseSpace, confirm);
    else return false;
   }
   if (n != JOptionPane.YES_OPTION) return false;
  }

  if (!confirm) return true;

/* check done, can write to table of phase spaces now */

/* do you really want to write the phasespace out to the database ? */
  String message = "Confirm writing Phase Space "+phaseSpace.getName()+" to the database";
  int n = SimpleOptics.showConfirmDialog(message, "Phase Space Database Write Confirmation",
                                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);  
  if (n == JOptionPane.YES_OPTION)  return true;
  else return false;
 }

/* just to see if the phase space is already in the table of  phase spaces,  then true, else false */
 public static boolean phaseSpaceExist(String phaseSpaceName)
 {
  // As in beamLineExist, a failed query returns true, so a name that cannot be checked reads as
  // present.
  int count = 0;
  try {
   CachedResultSet result = ADBS.executeQuery(
                 "select count(*) from appdb.marsh.beamlinephasespace where phasespacename = "+
                            DbServer.SQLQuote(phaseSpaceName)); 
   result.first();
   count = result.getInt(1);
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return true;
  }
  if (count == 0) return false;
  else return true;
 }

 /**
  * Same contract as askBeamLineName: a non-null reply, empty or not, becomes the phase space's
  * name and returns true; null returns false.
  */
 public static boolean askPhaseSpaceName(PhaseSpace phaseSpace)
 {
  String s = (String) SimpleOptics.showInputDialog("What is the Phase Space Name?", 
                                              "Phase Space Name",
                                              JOptionPane.QUESTION_MESSAGE,
                                              null, null, phaseSpace.getName());
  if (s != null) {
   phaseSpace.setName(s);
   return true;
  }
  else return false;
 }

/** 
* return null if not successful or canceled
*/
 public static PhaseSpace readPhaseSpace(String phaseSpaceName)
 {
  // An empty name returns null with no dialog, which is how readBeamLine handles a beam line saved
  // without a phase space; a missing or duplicated row shows a dialog and also returns null.
  if (phaseSpaceName.length() <= 0) return null;

  PhaseSpace beam;
  try {
   CachedResultSet result = ADBS.executeQuery("select * from appdb.marsh.beamlinephasespace "+
				  "where phasespacename = "+ DbServer.SQLQuote(phaseSpaceName) ); 

   if (result.size() <= 0) {
    SimpleOptics.showMessageDialog("PhaseSpace "+phaseSpaceName+" not in database",
                                    "PhaseSpace not in database", JOptionPane.INFORMATION_MESSAGE);
    return null;
   }
   if (result.size() > 1) {
    SimpleOptics.showMessageDialog("PhaseSpace "+phaseSpaceName+" has more than one entry",
                                    "PhaseSpace Database Inconsistent", JOptionPane.INFORMATION_MESSAGE);
    return null;
   }
   result.first();
   // Columns 1 and 2 are not read: the name comes from the argument, and no call here sets the
   // owning beam line on the returned object.
   double betaX = result.getDouble(3);
   double alphaX = result.getDouble(4);
   double betaY = result.getDouble(5);
   double alphaY = result.getDouble(6);
   double emittanceX = result.getDouble(7);
   double emittanceY = result.getDouble(8);
   double etaX = result.getDouble(9);
   double etaXP = result.getDouble(10);
   double etaY = result.getDouble(11);
   double etaYP = result.getDouble(12);
   double mass = result.getDouble(13);
   double momentum = result.getDouble(14);
   double dpp = result.getDouble(15);
   String s = result.getString(16);
   Date d = result.getTimestamp(17);

   beam = new PhaseSpace();
   beam.setTwiss(betaX, alphaX, betaY, alphaY);
   beam.setDispersion(etaX, etaXP, etaY, etaYP);
   beam.setEmittancePhysical(emittanceX, emittanceY);
   beam.setDeltaP(dpp);
   beam.setMass(mass);
   beam.setMomentum(momentum);
   beam.setComment(s);
   beam.setDate(d);
   beam.setName(phaseSpaceName);
   // initializeSigma runs last, after the setters above have supplied the Twiss, dispersion,
   // emittance, momentum and mass values.
   beam.initializeSigma();
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return null;
  }
  return beam;
 }

 /**
  * Lists every phase space row ordered by beam line name, then phase space name, including column
  * 2, which readPhaseSpace skips. Like readBeamLinesTable it returns the list built so far,
  * possibly empty, when an SQL call fails.
  */
 public static List<PhaseSpaceTableEntry> readPhaseSpaceTable()
 {
  List<PhaseSpaceTableEntry> list = new ArrayList<PhaseSpaceTableEntry>();
  try {
   CachedResultSet result = ADBS.executeQuery(
                          "select * from appdb.marsh.beamlinephasespace order by beamlinename, phasespacename"); 
   String phaseSpaceName = "";
   String beamLineName = "";
   double betaX = 0;
   double alphaX = 0;
   double betaY = 0;
   double alphaY = 0;
   double emittanceX = 0;
   double emittanceY = 0;
   double etaX = 0;
   double etaXP = 0;
   double etaY = 0;
   double etaYP = 0;
   double mass = 0;
   double momentum = 0;
   double dpp = 0;
   String comment = "";
   Date date = new Date();
   for (int ii=0; ii<result.size(); ii++) {
    result.next();
    phaseSpaceName = result.getString(1);
    beamLineName = result.getString(2);
    betaX = result.getDouble(3);
    alphaX = result.getDouble(4);
    betaY = result.getDouble(5);
    alphaY = result.getDouble(6);
    emittanceX = result.getDouble(7);
    emittanceY = result.getDouble(8);
    etaX = result.getDouble(9);
    etaXP = result.getDouble(10);
    etaY = result.getDouble(11);
    etaYP = result.getDouble(12);
    mass = result.getDouble(13);
    momentum = result.getDouble(14);
    dpp = result.getDouble(15);
    comment = result.getString(16);
    date = result.getTimestamp(17);
    list.add( new PhaseSpaceTableEntry(phaseSpaceName, beamLineName, betaX, alphaX, betaY, alphaY, 
                                       emittanceX, emittanceY, etaX, etaXP, etaY, etaYP,
                                        mass, momentum, dpp, comment, date) );
   }
   return list;
  }
  catch (SQLException ex) {
   ex.printStackTrace();
   sqlErrorDisplay(ex.getMessage());
   return list;
  }
 }


 /**
  * Every SQL catch block in this class prints the stack trace first and then routes the message
  * here, so database errors reach the user as a dialog titled DataBase Error.
  */
 private static void sqlErrorDisplay(String message)
 {
  SimpleOptics.displayError(message,"DataBase Error");
 }

}
