/*
 * Loads the whole scan directory table at construction into a DirMap keyed by dataset number, with
 * each entry holding a description and a date. The getters look up a dataset number and return
 * that field of its first entry, or null when the number is absent. A SQLException is logged, and
 * the map keeps whatever rows were read before it.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer.DBInterface;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataSetDir
{
   private final String query;
   private final DirMap map;
   
   private CachedResultSet result;
   private DirEntry entry;
   
   public DataSetDir()
   {
      query= "select * from appdb.scanowner.PA4206ApScanDir";
      map = new DirMap();
      try
      {
         result = DbServer.getDbServer("adbs").executeQuery("select * from scanowner.PA4206ApScanDir");
         while (result.next())
         {
            entry = new DirEntry();
            entry.setDescription(result.getString("description"));
            entry.setDate(result.getString("date"));
            
            map.put(result.getInt("dataset"), entry);
         }
      }
      catch (SQLException ex)
      {
         Logger.getLogger(DataSetDir.class.getName()).log(Level.SEVERE, null, ex);
      }
   }
   
   public String getDataSetDate(Integer dataset_number)
   {
      List<DirEntry> res = map.get(dataset_number);
      if (res == null) return null;
      
      // If several rows share a dataset number, only the first one read is used.
      entry = res.get(0);
      return entry.getDate();
   }
   
   public String getDataSetDescription(Integer dataset_number)
   {
      List<DirEntry> res = map.get(dataset_number);
      if (res == null) return null;
      
      entry = res.get(0);
      return entry.getDescription();
   }
}
