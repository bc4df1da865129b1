/*
 * Recompresses archived data-logger records on a background thread. It first prepares one select
 * statement per mapped month while holding the archive disposition's lock, then walks the lists
 * starting at index 114. Each pass runs the list's query, deflates every row's byte payload, and
 * writes it back through the matching dataUpdate statement with compression mode 1. Passes repeat
 * on the same list after 100 ms while rows keep being compressed, and run returns when writes stop
 * or the logger shuts down. Counters and the last compressed name on DataLoggerDisposition record
 * progress and failures.
 */
package gov.velvetro.controls.daq.datasource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.zip.Deflater;

class DataLoggerCompressTask
    implements Runnable
{
  final DataLoggerArchiveDisposition archive;

   DataLoggerCompressTask(DataLoggerArchiveDisposition parent)
   {
     archive = parent;
   }

   @Override
   public void run()
              {
      Thread.currentThread().setName("CompressOldRecords");
      PreparedStatement[] compressGet = new PreparedStatement[archive.numMonthsMapped];
      int ndx = 0;
      long rangeStart = 0;
      long rangeEnd = 0;
      Object old = null;
      // Locks on the shared archive disposition while preparing from its connection; an exception
      // stops preparing the remaining months and is only printed.
      synchronized (DataLoggerArchiveDisposition.localArchiveDisposition) {
        try {
          // one compress query per mapped month
          for (int i = 0; i < archive.numMonthsMapped; ++i) {
            compressGet[i] = archive.connection.prepareStatement(archive.compressDataGet[i]);
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      // The label lets the do-loop jump straight to the next month list.
      nextList:
      for (int ii = 114; ii < archive.numMonthsMapped; ++ii) {
        ++DataLoggerDisposition.numCompressList;
        int recCount = 0;
        System.out.println("Starting compress list " + archive.compressDataGet[ii] + ", ii: " + ii);
        ResultSet rs = null;
        try {
          boolean keepGoing = true;
          // keepGoing is true on entry to the first pass, and each pass clears it; any row
          // compressed during the pass sets it again.
          do {
            // nothing was compressed in the last pass: move on to the next list
            if (!keepGoing)
              continue nextList;
            long start = System.currentTimeMillis();
            keepGoing = false;
            boolean next = true;
            // Up to three tries; a failure restores the archive connection and counts down, and
            // success sets tries to 0 to leave the loop.
            for (int tries = 3; tries > 0; ) {
              try {
                rs = compressGet[ii].executeQuery();
                tries = 0;
              }
              catch (Exception ex) {
                ex.printStackTrace();
                archive.restoreConnection();
                --tries;
              }
            }
            try {
              // Reads until rs.next() returns false; the continue then re-tests next and ends the
              // loop.
              while (next) {
                next = rs.next();
                if (!next)
                  continue;
                String collectionContext = rs.getString(1);
                int points = rs.getInt(2);
                short flags = rs.getShort(3);
                // Rows with nonzero flags are printed and skipped, and do not set keepGoing.
                if (flags != 0) {
                  System.out.println("DataLoggerDisposition, compression flags: " + flags);
                  continue;
                }
                int compressionMode = 1;
                long recTimeStart = rs.getLong(4);
                long recTimeEnd = rs.getLong(5);
                double min = rs.getDouble(6);
                double max = rs.getDouble(7);
                byte[] b = rs.getBytes(8);
                String loggedName = rs.getString(9);
                int generation = rs.getInt(10);

                ++DataLoggerDisposition.numCountCompressions;
                keepGoing = true;
                int nextGeneration = generation + 1;
                byte[] in = b;
                // room for incompressible data plus the zlib overhead
                byte[] out = new byte[in.length + in.length / 100 + 64];
                // finish() before a single deflate() writes the whole stream at once; a
                // 10,000-byte payload gets a 10,164-byte buffer, and len is the count actually
                // written.
                Deflater compressor = new Deflater();
                compressor.setInput(in);
                compressor.finish();
                int len = compressor.deflate(out);
                compressor.end();
                // Running byte totals on DataLoggerDisposition from which the overall compression
                // ratio can be derived.
                DataLoggerDisposition.uncompressedBytes += in.length;
                DataLoggerDisposition.compressedBytes += len;
                byte[] compress = new byte[len];
                System.arraycopy(out, 0, compress, 0, len);
                b = compress;
                PreparedStatement stmt = archive.dataUpdate[ii];
                try {
                  // Binding order is name, context, points and mode narrowed to short (points
                  // above 32,767 wrap), start and end times, min, max, generation, then the
                  // payload.
                  stmt.setString(1, loggedName);
                  stmt.setString(2, collectionContext);
                  stmt.setShort(3, (short) points);
                  stmt.setShort(4, (short) compressionMode);
                  stmt.setLong(5, recTimeStart);
                  stmt.setLong(6, recTimeEnd);
                  // NaN or infinite bounds are stored as 0.0.
                  if (Double.isNaN(min) || Double.isInfinite(min))
                    min = 0.0;
                  if (Double.isNaN(max) || Double.isInfinite(max))
                    max = 0.0;
                  stmt.setDouble(7, min);
                  stmt.setDouble(8, max);
                  stmt.setInt(9, generation);
                  stmt.setBytes(10, b);

                  DataLoggerDisposition.lastCompress = loggedName + new Date(recTimeStart);

                  int sqlReturn = stmt.executeUpdate();

                  // Any update count other than 1 or 2 ends this pass over the result set;
                  // keepGoing stays set, so the list is queried again.
                  if ((sqlReturn != 1) && (sqlReturn != 2)) {
                    System.out.println("Compression update count: " + sqlReturn);
                    break;
                  }
                }
                catch (Exception ex) {
                  // A bind or update failure is logged with the row's values and also ends the
                  // pass.
                  ++DataLoggerDisposition.numCompressCatch1;
                  StringBuffer msg = new StringBuffer();
                  msg.append("QueuedWriteBucket prepare update, ");
                  msg.append(ex);
                  msg.append("\r\n\tname: ");
                  msg.append(loggedName);
                  msg.append(", event: ");
                  msg.append(collectionContext);
                  msg.append(", points: ");
                  msg.append(points);
                  msg.append("\r\n\t, v1: ");
                  msg.append(min);
                  msg.append(", v2: ");
                  msg.append(max);
                  msg.append(", t1: ");
                  msg.append(recTimeStart);
                  msg.append(", t2: ");
                  msg.append(recTimeEnd);
                  msg.append("\r\n\tstmt: ");
                  msg.append(stmt);

                  System.out.println(msg);
                  ex.printStackTrace();
                  break;
                }
              }
            }
            catch (Exception ex) {
              ++DataLoggerDisposition.numCompressCatch2;
              System.out.println("DataLoggerDisposition, compress " + ex);
              ex.printStackTrace();
            }
            // Checked after each pass; this returns from run without visiting later lists.
            if (archive.noMoreWrites)
              return;
            // Elapsed pass time in whole seconds; the int cast applies before the division, so
            // 2,500 ms gives 2.
            DataLoggerDisposition.numLast100CompressionSeconds =
                (int) (System.currentTimeMillis() - start) / 1000;
            // Short pause before re-querying a list that still yielded rows.
            if (keepGoing)
              Thread.sleep(100);
          }
          while (!archive.loggerShuttingDown);
          // Reached only when the logger is shutting down; the remaining lists are not processed.
          return;
        }
        catch (Exception ex) {
          // Any other failure, including an interrupted sleep, moves on to the next list.
          ++DataLoggerDisposition.numCompressCatch3;
          ex.printStackTrace();
        }
      }
    }

}
