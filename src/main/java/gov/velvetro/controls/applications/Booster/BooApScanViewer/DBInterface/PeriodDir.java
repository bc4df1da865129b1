/*
 * Loads every header row of one dataset into a DirMap keyed by period number, tagging each entry
 * "Long" when its section is 1 and "Short" otherwise. Date and description lookups take a period
 * and a section name. They find the matching entry through getSectionIndex, which checks no more
 * than the first two entries of that period, and return its field or null. A SQLException during
 * loading is logged, and the map keeps the rows read so far.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer.DBInterface;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeriodDir 
{
   private final String query;
   private final DirMap map;
   
   private CachedResultSet result;
   private DirEntry entry;
   
   public PeriodDir(Integer dataset_number)
   {
      super();

      query = "select * from appdb.scanowner.PA4206ApScanDataSet where dataset=";
      
      map = new DirMap();
      try
      {
         final String str = "select * from scanowner.PA4206ApScanDataSet where dataset=" + dataset_number;
         result = DbServer.getDbServer("adbs").executeQuery(str);
         while (result.next())
         {
            entry = new DirEntry();
            entry.setDescription(result.getString("description"));
            entry.setDate(result.getString("date"));
            
            // Any section other than 1, including -1, is tagged Short.
            if (result.getInt("section") == 1)
            {
               entry.setAux("Long");
            }
            else
            {
               entry.setAux("Short");
            }
            
            map.put(result.getInt("period"), entry);
         }
      }
      catch (SQLException ex)
      {
         Logger.getLogger(PeriodDir.class.getName()).log(Level.SEVERE, null, ex);
      }      
   }
   
   /**
    * Returns 0 or 1 as the position of the matching entry in the period's list, or -1 when the
    * period is absent or neither of the first two entries matches; for a period read as Short then
    * Long, asking for "Long" fails at 0 and returns 1.
    */
   private Integer getSectionIndex(Integer period_number, final String section_name)
   {
      Integer section_index = 0;
      
      List<DirEntry> res = map.get(period_number);
      if (res == null) return -1;
      
      if (res.get(section_index).getAux().matches(section_name))
      {
         return section_index;
      }
      else
      {
         // Guards a period with only one entry, so that index 1 is never read.
         if (res.size() < (section_index+2)) return -1;
         if (res.get(section_index+1).getAux().matches(section_name))
         {
            return section_index+1;
         }
         else
         {
            return -1;
         }
      }
   }
   
   public String getPeriodDate(Integer period_number, final String section_name)
   {
      List<DirEntry> res = map.get(period_number);
      if (res == null) return null;
      
      Integer sect = getSectionIndex(period_number, section_name);
      // Callers get null for an absent period or section, which ApScanDirView uses to skip that
      // node.
      if (sect == -1) return null;
      
      entry = res.get(sect);
      return entry.getDate();
   }
   
   public String getPeriodDescription(Integer period_number, final String section_name)
   {
      List<DirEntry> res = map.get(period_number);
      if (res == null) return null;
      
      Integer sect = getSectionIndex(period_number, section_name);
      if (sect == -1) return null;
      
      entry = res.get(sect);
      return entry.getDescription();
   }
}
