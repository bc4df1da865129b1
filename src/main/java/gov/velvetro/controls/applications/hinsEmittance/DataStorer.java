/*
 * Writes one finished scan to the database on its own thread: the constructor takes a snapshot of
 * the header settings, wire centers, slit positions, slice plot data, statistics and per-step pot,
 * location and beam readings, and run() inserts them into four tables in turn. The header row goes
 * first, followed by one batch each for slice data, slice statistics and pot steps, each batch
 * sent as one statement wrapped in BEGIN and COMMIT TRANSACTION. Each stage catches its own
 * SQLException and reports it, so a failed stage does not stop the later ones.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Arrays;

// Stores scan data in the database.
public class DataStorer implements Runnable, DbServer.Constants {
   private double[] headerValues, centerValues, slitPositions, potVals, locVals,
         beamVals;
   private double[][][] plotValues, statValues;
   /**
    * i is fixed at 0, so the scanner column is always written as 1; newRec is the file_id shared
    * by every row of the scan.
    */
   private final int newRec, i = 0;
   private final String file_desc, idate;
   private final int emScanID;

   public DataStorer(int id, int scanner, String desc, String date,
         double[] hVals, double[] cVals, double pVals[][][],
         double[][][] sVals, double[] potReadings, double[] locCounts,
         double[] sPos, double[] beam, int scanID) {
      // The one-dimensional inputs are copied so that later changes by the caller do not alter
      // what is saved; plotValues and statValues are copied only at the outer level, so their
      // inner arrays stay the caller's.
      headerValues = Arrays.copyOf(hVals, hVals.length);
      centerValues = Arrays.copyOf(cVals, cVals.length);
      slitPositions = Arrays.copyOf(sPos, sPos.length);
      emScanID = scanID;
      potVals = Arrays.copyOf(potReadings, potReadings.length);
      locVals = Arrays.copyOf(locCounts, locCounts.length);
      beamVals = Arrays.copyOf(beam, beam.length);
      plotValues = Arrays.copyOf(pVals, pVals.length);
      statValues = Arrays.copyOf(sVals, sVals.length);
      newRec = id;
      file_desc = desc;
      idate = date;
   }

   // doubles single quotes so the text stays inside an SQL string literal
   private static String escapeSql(String value) {
      return value == null ? null : value.replace("'", "''");
   }

   public void sendMessage(String message) {
      HinsEmittance.displayMessage(message);
   }

   @Override
   public void run() {

      // save the file header record
      try {
         // headerValues[0] to [6] fill start through t_avg in order, so headerValues[2] is the
         // step count and headerValues[4] the slice count used by the loops below; both text
         // fields pass through escapeSql before they are quoted.
         ADBS.execute("INSERT INTO apvdb.scanowner.hins_ws_header (file_id,scanner,"
               + "file_desc,file_date,start,size,steps,shots,"
               + "slices,width,t_avg,v_cnt,h_cnt,d_cnt,h_slit_pos,"
               + "h_slit_cnt,v_slit_pos,v_slit_cnt,scan_id)"

               + " VALUES(" + newRec + "," + (i + 1) + ",'" + escapeSql(file_desc) + "',"
               + "'" + escapeSql(idate) + "'," + headerValues[0] + "," + headerValues[1]
               + "," + headerValues[2] + "," + headerValues[3] + ","
               + headerValues[4] + "," + headerValues[5] + ","
               + headerValues[6] + ","
               + centerValues[0] + "," + centerValues[1] + ","
               + centerValues[2] + "," + slitPositions[0] + ","
               + slitPositions[1] + "," + slitPositions[2] + ","
               + slitPositions[3] + "," + emScanID + ")");
      } catch (SQLException ex) {
         HinsEmittance.displayMessage("SQL error =" + ex.getMessage());
         sendMessage("saving incomplete, header save failed"
               + ex.getMessage());
      }

      // save the data
      StringBuilder data = new StringBuilder();
      // The bounds are compared as doubles, so a count of 3.0 runs j = 0, 1, 2. With 2 slices of 3
      // steps this builds 6 inserts, with j as the slice and k as the step, reading
      // plotValues[wire][slice][step] for wires 0, 1 and 2 into v_val, h_val and d_val.
      for (int j = 0; j < headerValues[4]; j++) {
         for (int k = 0; k < headerValues[2]; k++) {

            data.append("INSERT INTO apvdb.scanowner.hins_ws_data "
                  + "(file_id,scanner, step, slice_no, v_val,h_val,d_val)"
                  + "VALUES (" + newRec + "," + (i + 1) + "," + k + "," + j
                  + "," + plotValues[0][j][k] + "," + plotValues[1][j][k]
                  + "," + plotValues[2][j][k] + ")");

         }
      }
      try {
          // The whole batch goes to the database in a single execute call inside one transaction
          // block.
          ADBS.execute("BEGIN TRANSACTION " + data + " COMMIT TRANSACTION");
      } catch (SQLException ex) {
         HinsEmittance.displayMessage("SQL error = " + ex.getMessage());
         sendMessage("saving incomplete, data save failed");
      }
      // save the stats
      StringBuilder stats = new StringBuilder();
      // Reads statValues[wire][type][slice]: type 0 fills the amp columns, type 1 the cnt columns
      // and type 2 the rms columns.
      for (int j = 0; j < headerValues[4]; j++) {
         stats.append("INSERT INTO apvdb.scanowner.hins_ws_stats "
               + "(file_id,scanner, slice_no, v_amp,h_amp,d_amp,"
               + "v_cnt,h_cnt,d_cnt,v_rms,h_rms,d_rms)" + "VALUES (" + newRec
               + "," + (i + 1) + "," + j + "," + statValues[0][0][j] + ","
               + statValues[1][0][j] + "," + statValues[2][0][j] + ","
               + statValues[0][1][j] + "," + statValues[1][1][j] + ","
               + statValues[2][1][j] + "," + statValues[0][2][j] + ","
               + statValues[1][2][j] + "," + statValues[2][2][j] + ")");
      }
      try {
          ADBS.execute("BEGIN TRANSACTION " + stats + " COMMIT TRANSACTION");
      } catch (SQLException ex) {
         sendMessage("SQL error =" + ex.getMessage());
      }
      // save the pot steps
      StringBuilder potSteps = new StringBuilder();
      // Walks a fixed 400 entries, so potVals must hold at least 400 values; only steps with a
      // positive pot reading are stored, and locVals and beamVals are read only for those steps.
      for (int j = 0; j < 400; j++) {
         if (potVals[j] > 0) {
            potSteps.append("INSERT INTO apvdb.scanowner.hins_ws_potSteps"
                  + " (file_id,scanner, step, pot_reading, loc_cnt, beam )"
                  + "VALUES (" + newRec + "," + (i + 1) + "," + j + ","
                  + potVals[j] + "," + locVals[j] + "," + beamVals[j] + ")");
         }
      }
      try {
         ADBS.execute("BEGIN TRANSACTION " + potSteps + " COMMIT TRANSACTION");
      } catch (SQLException ex) {
         sendMessage("saving incomplete, pot & loc counter save failed"
               + ex.getMessage());
      }
      // Reached after any SQLException in the stages above, so saveDone is called even when a
      // stage failed.
      HinsEmittance.displayMessage("saving complete");
      SaveData.saveDone();
   }
}
