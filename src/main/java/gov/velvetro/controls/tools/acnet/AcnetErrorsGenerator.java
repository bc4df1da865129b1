/*
 * Generates Java source on standard output: an interface of int constants, one per error row read
 * from the database, each encoded as facility number plus error code times 256. main queries the
 * error names, getErrorDesc builds a map from the same encoded key to description text, and
 * wrapText splits each description into comment lines that comment prints. Rows whose full name
 * does not contain their short text are reported on standard error and skipped.
 */
package gov.velvetro.controls.tools.acnet;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AcnetErrorsGenerator implements DbServer.Constants {
  private static void comment(String indent, String[] lines) {
    System.out.println(indent + "/**");
    for ( int i = 0; i < lines.length; i++ )
      System.out.println(indent + " * " + lines[i]);
    System.out.println(indent + " */");
  }

  private static HashMap<Integer, String> getErrorDesc() throws SQLException
  {
    // The key uses the same encoding as the emitted constants, e.g. facility 5, code 2 gives 5 +
    // 512 = 517, which is what the lookup in main rebuilds.
    final String query =
      "select facility_number+(error_code*256) as key,error_text::text from errschema.acnet_error_text";
    final HashMap<Integer, String> ht = new HashMap<>();
    final CachedResultSet result =
      DbServer.getDbServer("adbs").executeQuery(query);

    for ( int i = 0; i < result.size(); i++ ) {
      final Integer key = (Integer)result.get(i, "key");
      // Rows sharing a key are joined in the order they come back, with no separator, so a
      // description split over several rows is rebuilt as one string.
      String text = ht.get(key);
      ht.put(
        key,
        ((text == null) ? "" : text) + result.get(i, "error_text"));
    }

    return ht;
  }

  private static String[] wrapText(String text) {
    int start = 0, end = 0;
    final ArrayList<String> v = new ArrayList<>();

    if ( text != null ) {
      while ( end < text.length() )
        if ( end - start < 80 )
          end++;
        else {
          int mark = end;
          while ( mark > start && text.charAt(mark) != ' ' )
            mark--;

          if ( mark != start )
            end = mark;

          v.add(text.substring(start, end));
          start = end + 1;
        }

      // The remainder is always added, so an empty string yields one empty line.
      v.add(text.substring(start, end));
    }

    return v.toArray(new String[v.size()]);
  }

  public static void main(String[] args) throws Exception {
    final String query =
      "select"
      + " facility_number, error_code,error_text::text,full_error_text::text"
      + " from errschema.acnet_errors";

    // args[0] is the package and args[1] the interface name; any other count throws the usage
    // message.
    if ( args.length == 2 ) {
      final CachedResultSet result =
        DbServer.getDbServer("adbs").executeQuery(query);
      // Rows come in no given order; sorted by facility, then code, each facility's header prints once.
      result.sortRows();
      final HashMap<Integer, String> errorMap = getErrorDesc();
      // Starting at -1 makes the first row always open a facility header.
      int lastFacilityNumber = -1;
      final Calendar today = Calendar.getInstance();

      comment(
        "",
        new String[]
          {"AcnetErrors - Generated " + today.getTime(),
           "Copyright 1997-"
           + today.get(Calendar.YEAR)
           + ", Acme Laboratory Group."
           + " All rights reserved."});
      System.out.println();
      System.out.println("package " + args[0] + ";");
      System.out.println();
      System.out.println("public interface " + args[1] + " {");

      for ( int i = 0; i < result.size(); i++ ) {
        final int facilityNumber =
          ((Integer)result.get(i, "facility_number")).intValue();
        final int errno =
          ((Integer)result.get(i, "error_code")).intValue();
        final String errorText = (String)result.get(i, "error_text");
        final String fullErrorText = (String)result.get(i, "full_error_text");

        final int indexOf = fullErrorText.indexOf(errorText);

        // The facility name is the text before the separator preceding errorText, e.g. full name
        // ABC_FOO with text FOO gives index 4 and facility ABC.
        if ( indexOf > 1 ) {
          final String facility =
            fullErrorText.substring(0, indexOf - 1);

          if ( lastFacilityNumber != facilityNumber ) {
            System.out.println();

            // The extra blank line only separates facility blocks and is not printed before the
            // first one.
            if ( lastFacilityNumber > 0 )
              System.out.println();

            comment("    ", new String[] {facility + " facility"});
            System.out.println(
              "    public final static int FACILITY_"
              + facility
              + " = "
              + facilityNumber
              + ";");
            System.out.println(
              "    public final static int " + facility + "_OK = 0;");
            System.out.println(
              "    public final static int " + facility + "_SUCCESS = 0;");

            lastFacilityNumber = facilityNumber;
          }

          System.out.println();
          comment(
            "    ",
            wrapText(errorMap.get(facilityNumber + errno * 256)));
          System.out.println(
            "    public final static int "
            + fullErrorText
            + " = (FACILITY_"
            + facility
            + " + ("
            + errno
            + " * 256));");
        } else
          System.err.println(
            "Ignoring badly defined error: "
            + fullErrorText
            + " doesn't contain "
            + errorText);
      }

      System.out.println("}");
    } else
      throw new Exception(
        "Usage: "
        + AcnetErrorsGenerator.class.getName()
        + " package class");
  }
}
