/*
 * Writes mode and component lists to database tables and reads mode mapping values back. Each
 * write method builds all its INSERT statements into one string, with text values passed through
 * DbServer.PQLQuote, and sends that string in a single executeUpdate call. Numeric ids come from
 * list positions, starting at 1. Every statement goes to the database server named "adbs", and
 * exceptions reach the caller unchanged.
 */
package gov.velvetro.controls.applications.astamps.modes;

import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DatabaseAccess implements DbServer.Constants, Serializable
  {
  public static final String COMPONENTS    = "appdb.carmichael.mps_components";
  public static final String MODE_NAMES    = "appdb.carmichael.mps_mode_names";
  public static final String MODE_MAPPINGS = "appdb.carmichael.mps_mode_mappings";
	  
  public static final String P_COMPONENTS    = "linden.mps_components";
  public static final String P_MODE_NAMES    = "linden.mps_mode_names";
  public static final String P_MODE_MAPPINGS = "linden.mps_mode_mappings";
	  

  /**
   * This is the number of value columns getMapping reads from each row.
   */
  public static final int MAPPING_DATUM_ROWS = 16;

	
	
  public static int setModeNames(List<String[]> modeNames) throws Exception
    {
    try
      {
      // Ids follow the order of modeNames, so the first name gets 1, the next 2, and each row
      // starts with a literal 0.
      int             modeIDS = 1;
      StringBuilder   builder = new StringBuilder();
      
      for(String[] modeName: modeNames)
        {
        builder.append("INSERT INTO " + P_MODE_NAMES);
        
        builder.append(" VALUES(" + " 0" + ", ");
        builder.append((modeIDS++) + " , ");
        // Only the first two strings of each entry are written.
        builder.append(text(modeName[0]) + " , ");
        builder.append(text(modeName[1]) + " ) ");
        builder.append(";\n");
        }
      
      return(executeUpdate(builder.toString()));
      }
    catch(Exception exception) {throw exception;}
	  
    }

  public static int setModeList(List<String[]> modeNames, HashMap<String, List<String[]>> modeList) throws Exception
    {	
    try
      {
      // modeIDS numbers the mode names, and j+1 numbers the modes within one name. For example,
      // names A and B with two modes under A give (1,1), (1,2), (2,1).
      int             modeIDS = 1;
      StringBuilder   builder = new StringBuilder();
      
      for(String[] modeName: modeNames)
        {
        // Every name in modeNames needs a list in modeList, or modes.size() throws.
        List<String[]> modes  = modeList.get(modeName[0]);
        
        for(int j = 0; j < modes.size(); ++j)
          {
          String[] mode   = modes.get(j);
          
          builder.append("INSERT INTO " + P_MODE_NAMES);
          
          builder.append(" VALUES(");
          
          builder.append(modeIDS + " , ");
          builder.append((j+1) + " , ");
          builder.append(text(mode[0]) + " , ");
          builder.append(text(mode[1]) + " ) ");
          builder.append(";\n");
          }
        
        modeIDS++;
        }
      
      return(executeUpdate(builder.toString()));
      }
    catch(Exception exception) {throw exception;}
    }

  public static int setComponents(List<String[]> components)throws Exception 
    {
    try
      {
      // Components are numbered 1, 2, 3 in list order, and each id is followed by the component's
      // three strings.
      int             compIDS = 1;
      StringBuilder   builder = new StringBuilder();
      
      for(String[] component: components)
        {
        builder.append("INSERT INTO " + P_COMPONENTS);
        
        builder.append(" VALUES( ");
        builder.append(compIDS++ + " , ");
        builder.append(text(component[0]) + " , ");
        builder.append(text(component[1]) + " , ");
        builder.append(text(component[2]) + " ) ");
        builder.append(";\n");
        }
      
      return(executeUpdate(builder.toString()));
      }
    catch(Exception exception) {throw exception;}
    }


 public static int setModeMapping(List<String[]> modeNames, HashMap<String,List<String[]>> modeList, HashMap<String, List<String>> blmMapping) throws Exception
    {	
    try
      {
      // Rows use the same mode-name and position numbering as setModeList.
      int             modeIDS = 1;
      StringBuilder   builder = new StringBuilder();
      
      for(String[] modeName: modeNames)
        {
        List<String[]> modes  = modeList.get(modeName[0]);
        
        for(int j = 0; j < modes.size(); ++j)
          {
          String[] mode   = modes.get(j);
          
          builder.append("INSERT INTO " + P_MODE_NAMES);
          
          builder.append(" VALUES(");
          
          builder.append(modeIDS + " , ");
          builder.append((j+1) + " , ");
          builder.append(text(mode[0]) + " , ");
          builder.append(text(mode[1]) + " ) ");
          builder.append(";\n");
          }
        
        modeIDS++;
        }
      
      return(executeUpdate(builder.toString()));
      }
    catch(Exception exception) {throw exception;}
    }
 
 public static int setBlmMapping(List<String[]> modeNames, HashMap<String,List<String[]>> modeList, HashMap<String, List<String>> blmMapping) throws Exception
   {	
   try
     {
     // Rows use the same layout and numbering as setModeList.
     int             modeIDS = 1;
     StringBuilder   builder = new StringBuilder();
     
     for(String[] modeName: modeNames)
       {
       List<String[]> modes  = modeList.get(modeName[0]);
       
       for(int j = 0; j < modes.size(); ++j)
         {
         String[] mode   = modes.get(j);
         
         builder.append("INSERT INTO " + P_MODE_NAMES);
         
         builder.append(" VALUES(");
         
         builder.append(modeIDS + " , ");
         builder.append((j+1) + " , ");
         builder.append(text(mode[0]) + " , ");
         builder.append(text(mode[1]) + " ) ");
         builder.append(";\n");
         }
       
       modeIDS++;
       }
     
     return(executeUpdate(builder.toString()));
     }
   catch(Exception exception) {throw exception;}
   }

   
 
   
public static List<Double> getMapping(int modeIDS, int selectID, int rowID) throws Exception
    {
    try
      {
      Double        row = null;
      // Values from all matching rows go into one flat list. Each row adds 16 doubles from JDBC
      // columns 4 through 19 (3 + j + 1 for j = 0 to 15), so two matching rows give 32 values, and
      // a SQL NULL reads as 0.0.
      List<Double>  values = new LinkedList<Double>(); 
      // Selects every row for the given mode and select ids whose rowID is at or above rowID,
      // sorted by rowID.
      ResultSet     results = executeQuery(" SELECT * FROM " + P_MODE_MAPPINGS + " WHERE modeIDS = " + modeIDS + " AND selectID = " + selectID + " AND rowID >= " + rowID + " ORDER BY rowID ");
   
      while(results.next()) for(int j=0; j<MAPPING_DATUM_ROWS; ++j) values.add(results.getDouble(3+j+1));
      
      return(values);
      }
    catch(Exception exception) {throw exception;}	

    }


   
  /**
   * The server is looked up by name on every call.
   */
  private static ResultSet executeQuery(String SQL) throws Exception
    {
    try     {return(DbServer.getDbServer("adbs").executeQuery(SQL));}
    catch(Exception exception) {throw(exception);}
    }
	  
	  
  private static int  executeUpdate(String SQL) throws Exception								    
    {
    try     {return(DbServer.getDbServer("adbs").executeUpdate(SQL));}
    catch(Exception exception) {throw(exception);}									
    }
	  
    
  /**
   * The value goes through DbServer.PQLQuote before it is placed in the statement text.
   */
  private static String text(String name) {return(DbServer.PQLQuote(name));}

  }
