/*
 * Holds one sequence record (file number, id and name), set either by the constructor or by fill
 * from a result row. readDb then loads the sequence's ramp ids in slot order and the distinct ids
 * of the groups that contain those ramps. It makes the first entry of each list the current one.
 * SQLExceptions are printed through Util.pln and kept in a static field instead of being thrown.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class Sequence implements CrgConstants
   {
   /**
    * The column order matches the order fill reads them: column 1 is the file number, 2 the id and
    * 3 the name, and nFields equals that column count.
    */
   public final static String selectString = "CRG_FILE_NUMBER, CRG_SEQUENCE_ID, CRG_SEQUENCE_NAME";
   public final static int nFields = 3;
   public static boolean debug = false;

   protected int fileNumber;
   protected int id;
   protected String name;

   protected int numRamps;

   /**
    * readDb appends without clearing, so a second readDb call on the same object lists each ramp
    * twice; groupIdList behaves the same way.
    */
   private ArrayList<Integer> rampIdList = new ArrayList<Integer>(40);
   protected ArrayList<Integer> groupIdList = new ArrayList<Integer>( );

   protected int currentRampId;
   protected int currentGroupId;

   /**
    * Static, so every Sequence shares it and each failure in any instance replaces the one stored
    * before.
    */
   private static Exception collectionException;

   public Sequence( ) { }

   public Sequence( int fileNumber, int id, String name )
      {
      if ( debug )  Util.pln( "Instantiating Sequence " + name );
      this.fileNumber = fileNumber;
      this.id = id;
      this.name = name;
      }

   /**
    * Reads the row the cursor is on by column position, so rset must already be advanced to a row;
    * c steps through columns 1, 2 and 3.
    */
   public void fill( CachedResultSet rset )
      {
      int c = 1;
      this.fileNumber = rset.getInt( c++ );
      this.id = rset.getInt( c++ );
      this.name = rset.getString( c++ );
      }

   /**
    * The WHERE clauses use the fileNumber argument rather than the field, together with this.id,
    * and both are joined into the SQL text as numbers.
    */
   protected void readDb( int fileNumber )
      {
      if ( debug )  Util.pln( "Reading Database for Sequence " + name );
      String query;
      CachedResultSet rset;

      query = "SELECT crg_ramp_id" +
               " FROM appdb.crgowner.crg_sequence_ramp" +
               " WHERE crg_file_number = " + fileNumber +
               " AND crg_sequence_id = " + this.id +
               " ORDER BY crg_sequence_slot";
      try
         {
         rset = DbServer.Constants.ADBS.executeQuery( query );
         // The count comes from the result size before any row is read, and it stays 0 if the
         // query throws.
         numRamps = rset.size( );
         while ( rset.next( ) )
            {
            rampIdList.add( new Integer( rset.getInt( 1 ) ) );
            }
         rset.close( );
         }
      catch (SQLException ex)  //end try
         {
         // Execution carries on after a failure here, so the group query below still runs while
         // the ramp list may be empty or only partly filled.
         collectionException = ex;
         Util.pln( "In Sequence.readDb(), error reading ramp id list from db for sequence = " + id + "\n" + ex );
         Util.pln( "query = " + query );
         }

      // Collects distinct group ids for every ramp in this sequence, in ascending order; with
      // ramps 3 and 5 and group-ramp rows (2,3), (2,5) and (7,5), the list becomes [2, 7].
      query = "SELECT DISTINCT crg_group_id" +
              " FROM appdb.crgowner.crg_group_ramp" +
              " WHERE crg_file_number = " + fileNumber +
              " AND crg_ramp_id IN " +
               " (SELECT crg_ramp_id FROM appdb.crgowner.crg_sequence_ramp" +
               " WHERE crg_file_number = " + fileNumber +
               " AND crg_sequence_id = " + this.id + ")" +
              " ORDER BY crg_group_id";
      try
         {
         rset = DbServer.Constants.ADBS.executeQuery( query );
         while ( rset.next( ) )
            {
            groupIdList.add( new Integer( rset.getInt( 1 ) ) );
            }
         rset.close( );
         }
      catch (SQLException ex)  //end try
         {
         collectionException = ex;
         Util.pln( "In Sequence.readDb(), error reading group id list from db for sequence = " + id + "\n" + ex );
         Util.pln( "query = " + query );
         }

      // If either list is empty, for example when there are no rows or a query failed, its
      // current id stays 0.
      if ( !rampIdList.isEmpty( ) )  currentRampId = rampIdList.get(0).intValue();
      if ( !groupIdList.isEmpty( ) )  currentGroupId = groupIdList.get(0).intValue();
      }

   public String toString(  )
      {
      String reply = "";
      reply += "\n File Number = " + fileNumber;
      reply += "\n Sequence Id = " + id;
      reply += "\n Sequence Name = " + name;
      return reply;
      }

   public String getName( )
      {
      return this.name;
      }

   public int getId( )
      {
      return this.id;
      }

   /**
    * Returns the live list, not a copy, so changes the caller makes show up in this Sequence;
    * getRampIdList does the same.
    */
   protected ArrayList<Integer> getGroupIdList( )
      {
      return this.groupIdList;
      }

   protected ArrayList<Integer> getRampIdList( )
      {
      return this.rampIdList;
      }

   public void listRampsInSequence( )
      {
      Util.pln( "Ramps in Sequence " + id + "  " + name );
      Iterator<Integer> j;
      int rid;
      j = rampIdList.iterator( );
      for ( ; j.hasNext( ); )
         {
         rid = j.next( ).intValue( );
         Util.pln( "\t Ramp ID = " + rid );
         }
      }
   }
