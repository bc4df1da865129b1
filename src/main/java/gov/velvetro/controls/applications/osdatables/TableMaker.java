/*
 * Writes HTML tables for report files, one row at a time through a caller-supplied PrintStream. A
 * printNewStart or printSimpleStart method creates the file, writes the page head, copies the
 * shared NewStart.htm fragment into it and adds title and heading rows. Callers then add rows with
 * the print*Row methods and end with printEnd, which closes the stream. Rows built from a Variable
 * read one value per bunch, either from its current data (set 0) or from a numbered set, and can
 * also collect the first value and the row title for a chart.
 */
package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** This class simplifies creating html tables
 *
 */
public class TableMaker {

    /**
     * Count of numbered bunches; value rows run from bunch 0 to numBunch, so 37 value cells.
     */
    final static public int numBunch = 36;
    final static public String zeroCell = "<td> 0.00 </td>";
    final static public String xCell = "<td> x </td>";
    final static public String emptyCell = "<td>  </td>";
    final static public String endRow = "</tr>";
    final static public String startRow = "<tr>";
    /**
     * Taken from the running platform, so replaceFileSeparator produces paths native to the host.
     */
    final static public String fileSeparator = System.getProperty("file.separator");
    final static public char fileSeparatorChar = fileSeparator.charAt(0);
    final static public String dark = "#CCFFFF";
    final static public String light = "white";

    /**
     * nf and nfTime print whole numbers and anf prints exactly two decimals; the constructor sets
     * this. All three use the default locale, so digit grouping follows it.
     */
    public NumberFormat nf = NumberFormat.getNumberInstance();
    public NumberFormat anf = NumberFormat.getNumberInstance();
    public NumberFormat nfTime = NumberFormat.getNumberInstance();

    public TableMaker() {
        nf.setMaximumFractionDigits(0);
        nf.setMinimumFractionDigits(0);
        anf.setMaximumFractionDigits(2);
        anf.setMinimumFractionDigits(2);
        nfTime.setMaximumFractionDigits(0);
        nfTime.setMinimumFractionDigits(0);
    }

    public static String startRow(String color) {
        return "<tr bgcolor=\"" + color + "\">";
    }

    /**
     * Both slash kinds become the platform separator; on Unix "a\b/c" becomes "a/b/c".
     */
    public static String replaceFileSeparator(String path) {
        String newPath = path.replace('/', fileSeparatorChar);
        newPath = newPath.replace('\\', fileSeparatorChar);
        return newPath;
    }


    /**
     * Returns null when the Case built from owner and aCase is not defined; otherwise returns
     * whatever the store gives back for that case and device.
     */
    public Variable getOneVariable(String owner, String aCase, String device, Store theStore) {
        Case theCase = new Case(owner, aCase);
        if (!theCase.isDefined) {
            return null;
        } else {
            Variable var = theStore.getValueOfVariable(new Variable(theCase, device));
            return var;
        }
    }


    /**
     * Closes the stream, so it must be the last call on it; later prints are lost.
     */
    public void printEnd(PrintStream dos) {
        dos.println("</table>");
        dos.println("</body>");
        dos.println("</html>");
        dos.close();
    }

    /**
     * Dates and startTime are in milliseconds, and the result is whole seconds. A date of 125000
     * with startTime 5000 gives 120000 / 1000 = 120, printed as "120". Set 0 uses the variable's
     * own date; any other set number uses that set's date.
     */
    public String getTimeString(Variable var, int set, double startTime) {
        double time = 0.0;
        if (set == 0) time = (var.getDate() - startTime) / 1000.0;
        else time = (var.getDateInASet(set) - startTime) / 1000.0;

        return nfTime.format(time);
    }


    public void printEmptyRow(String title, String color, PrintStream dos) {
        dos.println(startRow(color));
        // An empty title is replaced by the emptyCell markup, which then sits inside another td.
        if (title.equals("")) title = emptyCell;

        dos.println("<td nowrap=\"true\">" + title + " </td>");
        dos.println("</tr>");
    }

    public void printRow(String[] row, PrintStream dos, String color) {
        dos.println(startRow(color));
        for (int i = 0; i < row.length; i++)
            dos.println("<td nowrap=\"true\">" + row[i] + " </td>");
        dos.println("</tr>");
    }

    public void printErrorRow(String title, String color, PrintStream dos) {
        dos.println(startRow(color));
        if (title.equals("")) title = emptyCell;
        dos.println("<td nowrap=\"true\">" + title + " </td>");
        dos.println("</tr>");
    }


    /**
     * Writes the title cell followed by numCol blank cells, so the row spans numCol + 1 columns.
     */
    public void printErrorRow(int numCol, String title, String color, PrintStream dos) {
        dos.println(startRow(color));
        dos.println("<td nowrap=\"true\"> " + title + " </td>");
        for (int i = 0; i < numCol; i++) {
            dos.println(emptyCell);
        }
        dos.println(endRow);
    }

    /**
     * Writes a title cell, then one cell per value. Values above 1.0E6 and either infinity print
     * as "inf.", and NaN prints as blanks; 2.5E6 shows "inf.".
     */
    public void printFullRow(double[] val, String title, PrintStream dos, String color, NumberFormat formatter) {
        dos.println(startRow(color));
        dos.println("<td nowrap=\"true\">" + title + " </td>");
        for (int i = 0; i < val.length; i++) {
            Double doubleValue = new Double(val[i]);
            String value = formatter.format(val[i]);
            if ((doubleValue > 1.E6) || (doubleValue.isInfinite())) value = "inf.";
            if (doubleValue.isNaN()) value = "  ";
            dos.println("<td nowrap=\"true\">" + value + "</td>");
        }
        dos.println("</tr>");

    }

    /**
     * Same as the previous overload, but adds an elapsed-time cell after the title, so the row has
     * val.length + 2 cells.
     */
    public void printFullRow(double[] val, String title, PrintStream dos, String color, NumberFormat formatter, String elapsedTime) {
        dos.println(startRow(color));
        dos.println("<td nowrap=\"true\">" + title + " </td>");
        dos.println("<td nowrap=\"true\">" + elapsedTime + "  </td>");
        for (int i = 0; i < val.length; i++) {
            Double doubleValue = new Double(val[i]);
            String value = formatter.format(val[i]);
            if ((doubleValue > 1.E6) || (doubleValue.isInfinite())) value = "inf.";
            if (doubleValue.isNaN()) value = "  ";
            dos.println("<td nowrap=\"true\">" + value + "</td>");
        }
        dos.println("</tr>");

    }

    /**
     * Uses light, a start time of 0 and whole-number formatting, and collects nothing for a chart.
     */
    public void printFullRow(Variable var, String title, int set, PrintStream dos) {
        printFullRow(var, title, set, dos, 0.0, light, nf, null, null);
    }

    public void printFullRow(Variable var, String title, int set, PrintStream dos, double startTime, String color, NumberFormat nf) {
        printFullRow(var, title, set, dos, startTime, color, nf, null, null);
    }

    /**
     * The row is title, elapsed time, then one cell per bunch 0..36, making 39 cells, which
     * matches the 3 + 36 heading cells written by the third printNewStart. When dataSetList and
     * categoriesForChart are both given, each receives one entry per row: the title and the
     * bunch-0 value.
     */
    public void printFullRow(Variable var, String title, int set, PrintStream dos, double startTime, String color, NumberFormat formatter, List<Double> dataSetList, List<String> categoriesForChart) {
        double val;

        dos.println(startRow(color));
        dos.println("<td nowrap=\"true\">" + title + " </td>");

        // The title is added even when the variable is empty, while dataSetList gets nothing for
        // an empty variable.
        if (categoriesForChart != null) categoriesForChart.add(title);

        dos.println("<td nowrap=\"true\">" + getTimeString(var, set, startTime) + "  </td>");

        for (int bunch = 0; bunch < (numBunch + 1); bunch++) {
            // An empty variable gets "0.00" in every bunch cell, whatever formatter was passed.
            if (var.isEmpty()) {
                dos.println(zeroCell);
            } else {
                if (set == 0) val = var.getOneValueArray(bunch);
                else val = var.getOneValueArrayInSet(set, bunch);
                dos.println("<td nowrap=\"true\">" + formatter.format(val) + "</td>");

                if ((bunch == 0) && (dataSetList != null))
                    dataSetList.add(new Double(val));
            }
        }

        dos.println(endRow);
    }

    public void printRow(String title, String aString, PrintStream dos) {
        // Uses the uncolored row tag, unlike the other row writers.
        dos.println(startRow);
        dos.println("<td nowrap=\"true\">" + title + " </td>");
        // An empty second value gives a blank cell instead of a cell holding only the trailing
        // text.
        if (aString.equals("")) {
            dos.println(emptyCell);
        } else {
            dos.println("<td nowrap=\"true\">" + aString + "</td>");
        }
        dos.println(endRow);
    }

    public void printHeadings(String[] headings, PrintStream dos) {
        printHeadings(headings, dos, light);
    }

    /**
     * Empty headings become blank cells; all others are bold.
     */
    public void printHeadings(String[] headings, PrintStream dos, String color) {
        dos.println(startRow(color));
        for (int i = 0; i < headings.length; i++) {
            if (headings[i].equals("")) {
                dos.println(emptyCell);
            } else {
                dos.println("<td nowrap=\"true\"><strong>" + headings[i] + "</strong></td>");
            }
        }
        dos.println(endRow);
    }

    /**
     * Copies every line of the existing file into a temporary file, appends the row in light
     * color, then deletes the original and renames the copy to the original name. Any exception
     * ends the method with no message.
     */
    public void addRowToTable(String[] rowOfStrings, String fileName) {
        File oldFile = new File(fileName);
        // Keeps the path up to one character past "tables"; "/data/tables/x.html" gives
        // "/data/tables/".
        String theDirectory = fileName.substring(0, fileName.indexOf("tables") + 7);

        // The current time in milliseconds makes the temporary name, so it sits beside the table
        // as tmp<millis>.html.
        File newFile = new File(theDirectory + "/tmp" + (new Date()).getTime() + ".html");
        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            PrintStream dos = new PrintStream(fos);

            FileInputStream fis = new FileInputStream(oldFile);
            BufferedReader bis = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = bis.readLine()) != null) {
                dos.println(line);

            }

            fis.close();
            bis.close();


            printRow(rowOfStrings, dos, light);
            dos.close();
            oldFile.delete();
            oldFile = new File(fileName);
            newFile.renameTo(oldFile);
        } catch (Exception ex) {
        }

    }

    /**
     * Creates a PrintStream object associated with the file given as
     * the fileName, copies the header information to the file as well
     * as the column headings given in the headings array,
     * and returns the PrintStream object.
     *
     * @param fileName The complete path and name of the file
     * @param headings Column headings.
     * @param title    The title of the table
     * @return The PrintStream object associated with the file
     */
    public PrintStream printSimpleStart(String fileName, String[] headings, String title) {
        File file = new File(fileName);
        String headerTitle = "<html> \n <head> \n <title>" + title + "</title> \n";
        // Unlike printNewStart, the fragment is looked up in the output file's own parent
        // directory, whatever its name.
        String theDirectory = file.getParent();

        try {

            // The file is created or truncated before the fragment is read, so a missing
            // NewStart.htm still leaves a file holding only the head text.
            FileOutputStream fos = new FileOutputStream(file);
            PrintStream dos = new PrintStream(fos);

            dos.print(headerTitle);

            File start = new File(theDirectory + "/NewStart.htm");
            FileInputStream fis = new FileInputStream(start);
            BufferedReader bis = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = bis.readLine()) != null) {
                dos.println(line);
            }
            fis.close();
            bis.close();

            dos.println("<tr>");
            int numCols = headings.length;
            // The title cell spans as many columns as there are headings; headings are written
            // plain, not bold.
            dos.println("<td colspan=\"" + numCols + "\"> " + title + "</td>");
            dos.println(endRow);
            dos.println("<tr>");
            for (int i = 0; i < headings.length; i++)
                dos.println("<td nowrap=\"true\">" + headings[i] + "</td>");

            dos.println(endRow);
            return dos;
        } catch (IOException ioex) {
            System.out.println("Could not create HTML file: " + file.getAbsolutePath());
            return null;
        }
    }

    /**
     * startTime is milliseconds since the epoch and is printed with the MMM-dd-yyyy HH:mm:ss
     * pattern in the default time zone. The title row uses fixed spans of 10, 10 and 19 columns,
     * 39 in all, whatever the headings count. It returns null after printing the stack trace and a
     * message on IOException.
     */
    public PrintStream printNewStart(String fileName, String[] headings, String title, String textFile, double startTime) {
        SimpleDateFormat df = new SimpleDateFormat("MMM-dd-yyyy  HH:mm:ss");
        String startDate = df.format(new java.util.Date((long) startTime));
        File file = new File(fileName);
        String headerTitle = "<html> \n <head> \n <title>" + title + "</title> \n";
        // The fragment is looked up in the directory that holds "tables" in the path, derived as
        // in addRowToTable.
        String theDirectory = fileName.substring(0, fileName.indexOf("tables") + 7);

        try {

            FileOutputStream fos = new FileOutputStream(file);
            PrintStream dos = new PrintStream(fos);

            dos.print(headerTitle);

            File start = new File(theDirectory + "NewStart.htm");
            FileInputStream fis = new FileInputStream(start);
            BufferedReader bis = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = bis.readLine()) != null) {
                dos.println(line);
            }
            fis.close();
            bis.close();

            dos.println("<tr>");
            dos.println("<td colspan=\"10\"> " + title + "</td>");
            dos.println("<td colspan=\"10\"> " + startDate + "</td>");
            dos.println("<td colspan=\"19\"> <a href=\"" + textFile + "\">Click here for an explanation of the table </a> </td>");
            dos.println(endRow);
            dos.println("<tr>");
            for (int i = 0; i < headings.length; i++)
                dos.println("<td nowrap=\"true\"><strong>" + headings[i] + "</strong></td>");

            dos.println(endRow);
            return dos;
        } catch (IOException ioex) {
            ioex.printStackTrace();
            System.out.println("Could not create HTML file: " + file.getAbsolutePath());
            return null;
        }
    }

    /**
     * Repeats colName in all 37 slots, so bunch columns read colName1 through colName36.
     */
    public PrintStream printNewStart(String fileName, String colName, String[] headings, String title, String textFile, double startTime) {
        // Same value as the class field, so the array matches the 37 bunch values per row.
        final int numBunch = 36;
        String[] colNames = new String[numBunch + 1];
        for (int i = 0; i < colNames.length; i++) {
            colNames[i] = colName;
        }

        return printNewStart(fileName, colNames, headings, title, textFile, startTime);
    }


    /**
     * Needs at least three headings and numBunch + 1 column names, with index 0 left unused. The
     * heading row is the three headings followed by colNames[1]..colNames[36], each with its bunch
     * number added, for 39 cells. Every exception, not only I/O, is caught and yields null.
     */
    public PrintStream printNewStart(String fileName, String[] colNames, String[] headings, String title, String textFile, double startTime) {
        SimpleDateFormat df = new SimpleDateFormat("MMM-dd-yyyy  HH:mm:ss");
        String startDate = df.format(new java.util.Date((long) startTime));
        String theDirectory = fileName.substring(0, fileName.indexOf("tables") + 7);

        try {
            File file = new File(fileName);
            FileOutputStream fos = new FileOutputStream(file);
            PrintStream dos = new PrintStream(fos);
            if (dos == null) System.out.println("in printNewStart: dos is null.");

            String headerTitle = "<html> \n <head> \n <title>" + title + "</title> \n";
            dos.print(headerTitle);

            File start = new File(theDirectory + "NewStart.htm");
            FileInputStream fis = new FileInputStream(start);
            BufferedReader bis = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = bis.readLine()) != null) {
                dos.println(line);
            }
            fis.close();
            bis.close();

            dos.println("<tr>");
            dos.println("<td colspan=\"10\"> " + title + "</td>");
            dos.println("<td colspan=\"10\"> " + startDate + "</td>");
            dos.println("<td colspan=\"19\"> <a href=\"" + textFile + "\">Click here for an explanation of the table </a> </td>");
            dos.println(endRow);
            dos.println("<tr>");
            dos.println("<td>" + headings[0] + "</td>");
            dos.println("<td>" + headings[1] + "</td>");
            dos.println("<td>" + headings[2] + " </td>");
            for (int bunch = 0; bunch < TableMaker.numBunch; bunch++)
                dos.println("<td>" + colNames[bunch + 1] + (bunch + 1) + " </td>");
            dos.println(endRow);

            return dos;
        } catch (Exception ioex) {
            ioex.printStackTrace();
            System.out.println("Could not create HTML file: " + fileName);
            return null;
        }
    }

    /**
     * The name is inserted as given, so a relative path resolves against the HTML file's location.
     */
    public void includeImage(String fileName, PrintStream dos) {
        dos.println("<img src=\"" + fileName + "\" />");
    }


    /**
     * Returns true only for an existing directory; a plain file or a missing path prints an error
     * and returns false.
     */
    public static boolean directoryExists(String dir) {
        File check = new File(dir);
        if (check.isDirectory()) return true;

        System.out.println();
        System.out.println("ERROR: Could not open output  File: " + dir + " check directory path name ");
        return false;

    }


}
