/*
 * Decodes 572-byte MI BPM frames into MiBPMDataObject instances and fetches those frames from the
 * SDA data table. readDirectly runs one query per request row, joins the returned segments into a
 * frame buffer and hands it to scale. scale swaps the 16-bit halves of each word, picks byte order
 * from the first word, then reads a fixed header followed by per-detector arrays. One lazily
 * created instance is shared through getInstance, and main drives a sample request end to end.
 */
package gov.velvetro.controls.daq.bpm;

import gov.velvetro.controls.db.DbServer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MiBpmScaler implements DbServer.Constants
{
  private static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

  private MiBpmScaler()
  {

  }

  /**
   * Created on the first getInstance call and returned on every later one.
   */
  static MiBpmScaler scaler = null;
  /**
   * 
   * @return MiBpmScaler
   */
  public static MiBpmScaler getInstance()
  {
    if (scaler == null)
    {
      scaler = new MiBpmScaler();
    }

    return scaler;
  }

  /**
   * Decodes a raw MI BPM frame.
   * 
   * @param data byte array containing raw bpm data from MI BPM
   * @return the decoded frame
   * @throws Exception
   */
  public MiBPMDataObject scale( byte[] data ) throws Exception
  {
    //
    // Hmm... Need to do byte swapping here in a place.
    // For some reasons we have data may need swapping of bytes and for sone
    // reasons it is not!!!
    //
    if (data == null)
    {
      throw new RuntimeException(
          "MI BPM Frame suppose to be 572 bytes length. And it is null !!!");
    }

    // Swaps the two 16-bit halves of each 4-byte word in place, so the caller's array is changed:
    // bytes A B C D become C D A B.
    for (int i = 0; i < data.length; i += 4)
    {
      byte t = data[i];
      data[i] = data[i + 2];
      data[i + 2] = t;

      t = data[i + 1];
      data[i + 1] = data[i + 3];
      data[i + 3] = t;
    }

    ByteBuffer bb = ByteBuffer.allocate(572);
    bb.put(data);
    bb.rewind();

    MiBPMDataObject mbo = new MiBPMDataObject();

    // The first word is consumed as a byte-order marker. The buffer starts big-endian, the
    // ByteBuffer default, and a zero marker switches the rest of the decode to little-endian.
    // Either way, version is read from the second word.
    if (bb.getInt() == 0)
    {
      bb = bb.order(ByteOrder.LITTLE_ENDIAN);
    }

    mbo.version = bb.getInt();
    mbo.status = bb.getInt();
    mbo.seconds = bb.getInt();
    mbo.nanoseconds = bb.getInt();
    mbo.turnNumber = bb.getInt();
    mbo.numTurns = bb.getInt();
    mbo.timeInCycle = bb.getDouble();
    mbo.dataType = MiBPMDataObject.DataType.dataType(bb.getInt());
    mbo.triggerType = MiBPMDataObject.TriggerType.triggerType(bb.getInt());
    mbo.triggerValue = bb.getInt();
    int t = bb.getInt();
    mbo.dataSource = MiBPMDataObject.MiDataSource.miDataSource(t);
    MiBPMDataObject.pln(t + ", " + mbo.dataSource);
    mbo.particleType = MiBPMDataObject.Particle.particle(bb.getInt());
    mbo.scaledData = bb.getInt();
    mbo.calibrationId = bb.getInt();

    mbo.beamFrequency = bb.getInt();
    mbo.miResetEvent = bb.getInt();
    mbo.miState = bb.getInt();
    mbo.bpmState = bb.getInt();
    mbo.frameNumber = bb.getInt();
    mbo.numDetectors = bb.getInt();
    
    MiBPMDataObject.pln("num detectors: " + mbo.numDetectors);

    // The header takes 20 ints and one double, 88 bytes, which leaves 484 bytes. Each detector
    // needs 12 bytes (status, position, intensity), so a count above 40 runs past the buffer and
    // the read throws BufferUnderflowException.
    mbo.detectorStatus = new int[mbo.numDetectors];
    for (int i = 0; i < mbo.numDetectors; i++)
    {
      mbo.detectorStatus[i] = bb.getInt();
    }

    mbo.position = new float[mbo.numDetectors];

    for (int i = 0; i < mbo.numDetectors; i++)
    {
      mbo.position[i] = bb.getFloat();
    }

    mbo.intensities = new float[mbo.numDetectors];

    for (int i = 0; i < mbo.numDetectors; i++)
    {
      mbo.intensities[i] = bb.getFloat();
    }

    return mbo;
  }

  /**
   * Reads the raw frame of each request from the SDA data table and stores
   * the scaled result in element 8 of the request.
   * 
   * @param requests
   */
  public void readDirectly( List<Object[]> requests )
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    Iterator it = null;

    Object[] r = null;

    try
    {

      conn = DbServer.getDbServer("srdb").getConnection();
      // Postgres.DO_POSTGRES_MOD is a compile-time constant that picks the srdb.sda_data query
      // over t_sda_data. Both queries return segment and data ordered by segment.
      pstmt = conn.prepareStatement((Postgres.DO_POSTGRES_MOD ? ""
          + "SELECT segment, data FROM srdb.sda_data WHERE "
          + "file_index=? AND collection_index=? AND di=? " + "ORDER BY di, segment"
          : ("SELECT segment, data FROM t_sda_data a "
              + "WHERE a.file_index=? and a.collection_index=? and a.di=? "
              + "ORDER BY di, segment")));

      byte[] frame = new byte[572];

      for (it = requests.iterator(); it.hasNext();)
      {
        r = (Object[]) it.next();

        // Request elements 2, 3 and 12 bind file_index, collection_index and di.
        pstmt.setInt(1, ((Number) r[2]).intValue());
        pstmt.setInt(2, ((Number) r[3]).intValue());
        pstmt.setInt(3, ((Number) r[12]).intValue());

        rs = pstmt.executeQuery();

        int off = 0;
        if (rs.next())
        {
          byte[] bb;
          do
          {
            // Segment 0 restarts the offset and later segments are appended in query order, so two
            // 286-byte segments fill bytes 0..285 and 286..571.
            if (rs.getInt(1) == 0)
              off = 0;
            bb = rs.getBytes(2);

            System.arraycopy(bb, 0, frame, off, bb.length);
            off += bb.length;

          } while (rs.next());
        }

        rs.close();
        rs = null;

        // No rows means nothing was read, and element 8 of that request is left unchanged.
        if (off == 0)
          continue;

        // Any exception here or in the query ends the whole loop through the outer catch, so later
        // requests are not processed.
        r[8] = scale(frame);
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Closes in reverse order of opening. Close failures are ignored so that each resource still
      // gets its close attempt.
      if (rs != null)
        try
        {
          rs.close();
          rs = null;
        }
        catch (Exception e)
        {
        }
      if (pstmt != null)
        try
        {
          pstmt.close();
          pstmt = null;
        }
        catch (Exception e)
        {
        }
      if (conn != null)
        try
        {
          conn.close();
          conn = null;
        }
        catch (Exception e)
        {
        }
    }

  }

  public static void main( String[] args ) throws Exception
  {
    String[] d1_a_nuos =
    { "I:6NBFF1", "I:6NBPR1" };

    int[] i_d1_a_nuos =
    { 214336, 214379 };

    int[] i_events =
    { 5, 11, 17, 23, 29 };

    int f2 = 35810;

    // One request row: elements 2, 3 and 12 feed the query, and element 8 receives the decoded
    // frame, which is printed before the program exits with status 1.
    List l =
        Arrays.asList(new Object[][]
        {
          {
            "I:6NBPR7", null, 36078, 578, null, null, 572, 5121,
            null, null, null, null, 214385
          }
        });
    getInstance().readDirectly(l);
    System.out.println(((Object[]) l.get(0))[8]);
    System.exit(1);
  }
}
