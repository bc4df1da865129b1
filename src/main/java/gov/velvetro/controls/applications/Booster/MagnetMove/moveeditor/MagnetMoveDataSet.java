package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

import gov.velvetro.controls.applications.Booster.MagnetMove.MagnetMove;
import gov.velvetro.controls.applications.Booster.MagnetMove.MagnetSurveyParameters;
import gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor.MagnetSurveyDataSet;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTable;

public class MagnetMoveDataSet implements DbServer.Constants 
{
	private static final int BPM_DATA_OFFSET 	= 3;
	private static final int BPM_TURNITEM     	= 2;
	private static final int BPM_NUMTURNINAVGITEM 	= 1;
	private static final int BPM_CYCLEITEM     	= 0;
	private static final int MOVE_DATA_OFFSET 	= 4;

	// initialization query strings
	private static String bpmQuery = "select * from appdb.waller.booster_magnet_move_BPM where BPM_data_index = ";
	private static String bpmQuery_p = "select * from waller.booster_magnet_move_BPM where BPM_data_index = ";
	
	private static String movQuery = "select * from appdb.waller.booster_magnet_move where move_data_index = ";
	private static String movQuery_p = "select * from waller.booster_magnet_move where move_data_index = ";
	
	private static String ordQuery = " order by move_number asc";
	
	private static String bpmMaxQuery = "select max( BPM_data_index ) from appdb.waller.booster_magnet_move_BPM";
	private static String bpmMaxQuery_p = "select max( BPM_data_index ) from waller.booster_magnet_move_BPM";
	
	private static String movMaxQuery = "select max( move_data_index ) from appdb.waller.booster_magnet_move";
	private static String movMaxQuery_p = "select max( move_data_index ) from waller.booster_magnet_move";

	
	//modification strings
	private String tempQuery;  			// Local copy of query string (for in place modification)
	private String tempQuery_p;
	
	private CachedResultSet bpm = null;
	private CachedResultSet mov = null;
	private CachedResultSet maxBPMIndex = null;
	private CachedResultSet maxMovIndex = null;
	
	private ArrayList<Object> mtl = new ArrayList<Object>();
	private ArrayList<Object> btl = new ArrayList<Object>();
	
	private Set<Object> modSet = new LinkedHashSet<Object>();
	// modSet is a queue of TableRow objects which keeps track of the changes to the move table and it
	// will ensure that each row of the database table appears only once in the local version.
		
	MagnetMoveDataSet()
	{
	}
	
	public boolean isDataSetModified()
	{
		return !modSet.isEmpty();
	}
	
	public void clearDataSetModifiedQueue()
	{
		modSet.clear();
	}
	
	//---------------------------------------------------------------------------
	//
	//------------------  *** DATABASE INTERACTION METHODS ****  -----------------
	//
	//---------------------------------------------------------------------------
	

	
	//-------------------------------------------------------------------------------
	// updateMagnetMoveDataSet - Initialize bpm and move tables (private arrays bpm and mov)
	// Syntax:		public updateMagnetMoveDataSet( int move_index, int bpm_index )
	// Args:		move_index, bpm_index
	// Return:		
	//---------------------------------------------------------------------------------
	public void updateMagnetMoveDataSet( int move_index, int bpm_index )
	{
		if( bpm_index > 0 ){										
			tempQuery = bpmQuery + bpm_index;							// Setup and initiate request
			tempQuery_p = bpmQuery_p + bpm_index;
			try {
				bpm = DbServer.getDbServer( "adbs" ).executeQuery(tempQuery_p);
			} catch (SQLException e)
			{
				System.out.println( "Error reading BPM table: " + e.getMessage() );
				return;
			}

			if( bpm != null )                   // Handle server response (data retrieval)
			{
				btl.clear();
				int numit = bpm.getRowCount();
				for (int i = 0; i < numit; i++)
				{
					btl.add( i, new TableRow(1, bpm.getRow( i )) );
				}
			}
		}
		
		tempQuery = movQuery + move_index + ordQuery;			        // Setup and initiate request
		tempQuery_p = movQuery_p + move_index + ordQuery;	
		try {
			mov = DbServer.getDbServer( "adbs" ).executeQuery(tempQuery_p);
		} catch (SQLException e)
		{
			System.out.println( "Error reading move table: " + e.getMessage() );
			return;
		}

		if( mov != null )                   // Handle server response (data retrieval)
		{
			mtl.clear();
			int numit = mov.getRowCount();
			for (int j = 0; j < numit; j++)
			{
				mtl.add( j, new TableRow(0, mov.getRow( j )) );
				
			}
		}
		// Initialization, no changes yet to move table data
		this.clearDataSetModifiedQueue();
	}
	

	//---------------------------------------------------------------------------------
	// private getElementValue - get database table element from table row vector
	// Syntax:     private getElementValue( int i, Object c, MoveTablePane mtp )
	// Args:       column number, table row, ref to moveTablePane containing the move table
	// Return:     Object (element value)
	//---------------------------------------------------------------------------------
	private Object getElementValue( int i, Object c, MoveTablePane mtp )
	{
		Object oel = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm"); // database date/time format

		if( c != null)          // Find non-empty Object and set database element object
		{
			String ro = c.getClass().getName();        // get class name of row.elementAt(i)
			
			if( ro.endsWith("Boolean") )
			{
				if( ((Boolean) c).booleanValue() )
				{
					oel = new Integer(1);
				} else {
					oel = new Integer(0);
				}
			}
			else if( ro.endsWith("String") )
			{
				if( mtp != null )
				{	
					oel = new Integer(mtp.getMoveTableModel().getMoveTableColumnEntry( i, c.toString() ));
				} else {
					oel = Util.pQLQuote( c.toString() );
				}
			}
			else if( ro.endsWith("Date") )
			{
				oel = Util.pQLQuote( sdf.format(c) );         // database date/time format
			}
			else
			{
				oel = c.toString();
			}
		} else {          // for null (empty or "False" check-box) entry
			oel = "null";
		}
		
		return oel;
	}
	
	//---------------------------------------------------------------------------------
	// private formatValuesData - format a row of move table data as query string *values* clause
	// Syntax:     private formatValuesData( TableRow tr, MoveTablePane mtp )
	// Args:       TableRow, ref to moveTablePane containing the move table (usually for save)
	// Return:     String
	//---------------------------------------------------------------------------------
	private String formatValuesData( TableRow tr, MoveTablePane mtp )
	{
		String vals;
		Vector row = tr.getTableRow();
		
		int sz = row.size();
		vals = " values ( " + tr.getTableRowDataID() + ", " + tr.getTableRowPlane();
		for( int i = 0; i < sz; i++ )
		{
			vals = vals + ", " + getElementValue( i, row.get(i), mtp );    
		}
		vals = vals + " )";
		return vals;
	}
	
	//---------------------------------------------------------------------------------
	// private formatSetData - format a row of move table data as query string *set* clause
	// Syntax:     private formatSetData( TableRow tr, MoveTablePane mtp )
	// Args:       TableRow, ref to moveTablePane containing the move table (usually for save)
	// Return:     String
	//---------------------------------------------------------------------------------
	private String formatSetData( TableRow tr, MoveTablePane mtp )
	{
		String vals;
		Vector row = tr.getTableRow();
		
		int sz = row.size();
		vals = " set ";
		for( int i = 0; i < sz; i++ )
		{
			if( i > 0 )
			{
				vals = vals + ", ";
			}
			
			if( tr.getTableRowType() == 0 )          // database array for move table modifications
			{
				vals = vals + mov.getColumnName( i + MOVE_DATA_OFFSET - 1 ) + " = " + getElementValue( i, row.get(i), mtp );
			}
			else                                    // database array for BPM table modifications
			{
				vals = vals + bpm.getColumnName( i + BPM_DATA_OFFSET - 1 ) + " = " + getElementValue( i, row.get(i), mtp );
			}
		}

		return vals;
	}
	
	//	 saveMagnetMoveDataSet - saving magnet move table back to database
	// Syntax:	 public saveMagnetMoveDataSet ( MoveTablePane mtp )
	// Args:	   ref to moveTablePane containing the move table
	// Return:	 false if a database write failed
	//---------------------------------------------------------------------------------
		public boolean saveMagnetMoveDataSet( MoveTablePane mtp )
		{
			String  typ = "";
			String  out = "";
			String  tmp = "";

			String ref_ident = "";         
			String rmovQuery = "appdb.waller.booster_magnet_move";
			String rmovQuery_p = "waller.booster_magnet_move";
			String rbpmQuery = "appdb.waller.booster_magnet_move_BPM";
			String rbpmQuery_p = "waller.booster_magnet_move_BPM";
			boolean failed = false;
			
			if( modSet.isEmpty() )									// if no changes to table exist
			{
				return true;										// no need to go further
			}
		
			Iterator itr = modSet.iterator();						// Set of modified table rows
			
			while( itr.hasNext() )
			{					
				TableRow tr = (TableRow) itr.next();            // process changes starting at first modification
				int cmd = tr.getTableRowState();     			//determine of row should be inserted, deleted or updated
				int typ1 = tr.getTableRowType();				//If typ1==0, this is a move table row; if typ1==1, this is a BPM table row
						
				if (typ1==0)
				{	switch (cmd)
						{
							case 1:
								typ = "insert ";
								tmp = "insert into ";
								out = formatValuesData( tr, mtp );
								ref_ident = out;
								break;
							case 2:
								typ = "delete ";
								tmp = "delete from ";
								out = " where syb_identity = " + tr.getTableRowUniqueID();
								ref_ident = " where row_ident = " + tr.getTableRowUniqueID();
								break;
							case 3:
								typ = "update ";
								tmp = "update ";
								out = formatSetData( tr, mtp ) + " where syb_identity = " + tr.getTableRowUniqueID();
								ref_ident = formatSetData( tr, mtp ) + " where row_ident = " + tr.getTableRowUniqueID();
								break;
							default:
								continue;
						}
				}
				if (typ1==0)
				{	out = typ + rmovQuery + out;
					ref_ident = tmp + rmovQuery_p + ref_ident;
					if( MagnetMove.displaySQL )
					{
						System.out.println( out );
					}
					try {
						DbServer.getDbServer( "adbs" ).executeUpdate("BMAGMV", ref_ident );
						itr.remove();
					} catch (SQLException e)
						{
							failed = true;
							System.out.println( "Error writing move table: " + e.getMessage() );
						}
				}
				
				if (typ1 == 1)
				{
					
					switch (cmd)
					{
						case 1:
							typ = "insert ";
							tmp = "insert into ";
							out = formatValuesData( tr, null );
							ref_ident = out;
							break;
						case 2:
							typ = "delete ";
							tmp = "delete from ";
							out = " where syb_identity = " + tr.getTableRowUniqueID();
							ref_ident = " where row_ident = " + tr.getTableRowUniqueID();
							break;
						case 3:
							typ = "update ";
							tmp = "update ";
							out = formatSetData( tr, null ) + " where syb_identity = " + tr.getTableRowUniqueID();
							ref_ident = formatSetData( tr, null ) + " where row_ident = " + tr.getTableRowUniqueID();
							break;
						default:
							continue;
					}
					out = typ + rbpmQuery + out;			
					ref_ident = tmp + rbpmQuery_p + ref_ident;
					if( MagnetMove.displaySQL )
						{
							System.out.println( out );
						}
					try {
						DbServer.getDbServer( "adbs" ).executeUpdate("BMAGMV", ref_ident );
						itr.remove();
						} catch (SQLException e)
							{
								failed = true;
								System.out.println( "Error writing BPM table: " + e.getMessage() );
							}
				}
			}
				
			if( !failed )
			{
				clearDataSetModifiedQueue();
			}
			return !failed;
		}
		
	
	// ---------------------------------------------------------------------------
	// MOVE TABLE METHODS
	// ---------------------------------------------------------------------------
	
	
 	  // getMaxMoveDataIndex
	  // Retrieve largest index number in move table
	  // This is then used to add a new set of values to the database using add button
	  public int getMaxMoveDataIndex()
	  {	  
		  try {
			  maxMovIndex = DbServer.getDbServer( "adbs" ).executeQuery(movMaxQuery_p);
		  } catch (SQLException e)
		  {
			  System.out.println( "Error reading move table: " + e.getMessage() );
		  }

		  int j = ((Integer) maxMovIndex.get(1)).intValue();
		  return j;
	  }
	  
	  // isMoveTableEmpty
	  // Returns true if move table is empty (empty move table list)
	  public boolean isMoveTableEmpty()
	  {
		  return mtl.isEmpty();
	  }
	  
	  // insertMoveTableRow
	  // Insert a new table row into the move table list
	  public void insertMoveTableRow( int plane, int move_index, Vector<Object> v )
	  {
		  if( mtl.contains(v) ){        // check for presence of vector data in the table
			  return;
		  }
			
		  TableRow tr = new TableRow( 0, plane, move_index, v );     // create data mapping for move table row
		  tr.setTableRowState( 1 );     // set state to insert
		  mtl.add( tr );
		  modSet.add( tr );
	  }
	  
	  // removeMoveTableRow
	  // Remove a table row from the move table list
	  // @param  v - row to be removed
	  public void removeMoveTableRow( Vector v )
	  {
		  int indx = getMoveTableIndex( v );
		  TableRow tr = (TableRow) mtl.get(indx);
		  tr.setTableRowState( 2 );     // set state of move table TableRow to delete
		  mtl.remove(indx);
				  
		  if( tr.getTableRowUniqueID() == 0 ){      // if row had not yet been initialized
			  if( modSet.contains(tr) ){
				  modSet.remove( tr );
			  }
		  } else {
			  modSet.add( tr );
		  }
	  }
		
	  // updateMoveTableRow
	  // Update a row in the move table, given table row vector
      public void updateMoveTableRow( Vector v )
	  {
		int indx = getMoveTableIndex( v );
		TableRow r = (TableRow) mtl.get(indx);
			
		if( modSet.contains(r) ){        // row already queued for modification
			return;
		}
		  	  
		r.setTableRowState( 3 );    // set state of move table TableRow to update
	    modSet.add( r );
	  }
			
	  // getMoveTableIndex - get index of vector within move table TableRow array
	  public int getMoveTableIndex( Vector v )
	  {
		TableRow tr;
		  
		int els = mtl.size();
		int i;
		for( i = 0; i < els; i++ )
		{
			tr = (TableRow) mtl.get(i);
			Vector md = tr.getTableRow();
			if( v.equals( md ) )
			{
				break;
			}
		}
		if( i >= els )
		{
			return 0;
		} else {
			return i;
		}
	  }
	  
	  // getMoveDataArray - find flagged move table entries for a given plane
	  // Create a vector array for display of move table
	  public Vector getMoveDataArray( int plane )
	  {
		  
	  Vector v = new Vector();     // data array
	  TableRow tr;

		int numRows = mtl.size();
		for( int nRow = 0; nRow < numRows; nRow++ ){
			tr = (TableRow) mtl.get(nRow);
			Vector m = tr.getTableRow();

			if( tr.getTableRowPlane() == plane ){      // find move table rows for plane being viewed

				boolean flag = new Boolean(m.firstElement().toString()).booleanValue();      // find flagged move	
				
				if( flag ){
					Vector p = new Vector();
					p.add( m.elementAt(2) );
					p.add( m.elementAt(3) );
					p.add( m.elementAt(4) );
					p.add( m.elementAt(5) );
					p.add( m.elementAt(6) );
					v.add( p );
				}	
			}
		}
		return v;
	  }

	  public Vector<Object> getMoveDataTableVector( int plane )
	  {
		  Vector<Object> v = new Vector<Object>();          // data array
		  TableRow tr;

		  int numRows = mtl.size();
		  for( int nRow = 0; nRow < numRows; nRow++ ){
			  tr = (TableRow) mtl.get(nRow);
			  if( tr.getTableRowPlane() == plane ){
				  v.add( tr.getTableRow() );
			  }
		  }
		  return v;
	  }
	  
	  // makeSurveyTableCorrection - a method to read a vector corresponding to a move entry
	  // in the move table and perform the corresponding corrections in the survey table.
	  private void makeSurveyTableCorrection( MagnetSurveyDataSet msds, int magnet_id, int dir, int plane, int flag, double val ) 
	  {
		  
		  String cst = "";
		  double corr1, corr2;
		  Object[] iarray;
		  corr1 = 0.001*val;
		  corr2 = 0.0;
		  
		  Vector m = msds.getMagnetSurveyData( magnet_id, dir );
			Iterator itr;
			Vector n;
			double s;
		  
		  switch(flag){
		  
		  case 0:
			  // Case for Column 6 = "Yaw", corrections are:  correction_n = val
					
			  // Once for each of the two corners of the plane (2*plane, 2*plane + 1)
           {
          	 for( int i = 2*plane; i <= 2*plane + 1; i++ ){
							 					
				 itr = m.iterator();
				 					
				 while( itr.hasNext() ){

						iarray = (Object[]) itr.next();

						cst = (String) iarray[0];
					     					 
					 if( cst.equals( Character.toString(MagnetSurveyParameters.CORNER_DESIGNATION[i]) ) ){
						 
					    	n = msds.getSurveyDataVector( magnet_id, dir, cst );

						    String md = iarray[3].toString();							// get corner value in Normal column
							s = Double.valueOf(md).doubleValue();      				//convert to double
					   
							n.setElementAt( new Double((s + corr1)), 5 ); 
							msds.updateSurveyTableRow( n );
					 
					 	}
					 }	
				 }
			 }
			  break;
		  case 1:
					
		  // Case for Column 6 = "Pitch"
				// Once for each of the two corners of the plane (2*plane, 2*plane +1)
				{
					Vector p;

					for( int i = 2*plane; i <= 2*plane + 1; i++ ){
					
						itr = m.iterator();      // modified data for given magnet
					 					
						while( itr.hasNext() ){

								iarray = (Object[]) itr.next();
	  	 			
								cst = (String) iarray[0];								     					 
						 			if( cst.equals( Character.toString(MagnetSurveyParameters.CORNER_DESIGNATION[i]) ) ){		
						 			
						 			p = msds.getSurveyDataVector( magnet_id, dir, cst );
						 			String md = iarray[3].toString();							// get corner value in Normal column
						 			s = Double.valueOf(md).doubleValue();      				//convert to double
					   
						 			p.setElementAt( new Double((s + corr1)), 5 ); 
						 			msds.updateSurveyTableRow( p );		//put survey data vector back into table

					 			}
					 
						}
					 }
				
					// Once for each of the two corners of the other plane
					for( int i = 2*(1 - plane); i <= 2*(1 - plane) + 1; i++ ){
						
						itr = m.iterator();      // modified data for given magnet
										
						while( itr.hasNext() ){
										
							iarray = (Object[]) itr.next();
							cst = (String) iarray[0];
						     							
							if( cst.equals( Character.toString(MagnetSurveyParameters.CORNER_DESIGNATION[i]) ) ){
							 			
							    p = msds.getSurveyDataVector( magnet_id, dir, cst );
							    					
								String md = iarray[3].toString();	
							    corr2 = corr1*0.5374513170967057;		
							   	s = Double.valueOf(md).doubleValue();      				//convert to double
								p.setElementAt( new Double(s + corr2), 5 ); 
	                    						
								msds.updateSurveyTableRow( p );			//put survey data vectors back into table
									
							}
						}
					}
										
					// Once for each of the two corners of the plane, for the neighbouring dir as well
					for( int i = 2*plane; i <= 2*plane + 1; i++ ){
									
						itr = m.iterator();      // modified data for given magnet
										
						while( itr.hasNext() ){
										
							iarray = (Object[]) itr.next();
							cst = (String) iarray[0];
									     							
							if( cst.equals( Character.toString(MagnetSurveyParameters.CORNER_DESIGNATION[i]) ) ){
										 			
							p = msds.getSurveyDataVector( magnet_id, dir + (int) Math.pow(-1.0, dir - 1), cst );    
							String md = iarray[3].toString();							// get corner value in Normal column
							corr2 = corr1*0.4625486829032944;
						   
							s = Double.valueOf(md).doubleValue();      				//convert to double
							p.setElementAt( new Double(s + corr2), 5 ); 
	                    						
							msds.updateSurveyTableRow( p );		//put survey data vectors back into table
					 
							}
						}
					}
				}
				
				break;
		  case 2:          // transverse adjustments for corners A, B, C and D
				
			 double valA = 0.0;
           	 double valB = 0.0; 
           	 double valC = 0.0; 
             double valD = 0.0;
           	 double val_ABCD = 0.0; 

          	double s1;
			double s2;
			double s3;        
          	double s4;
          
          // corrections are:  correction_A = correction_D = 2.91/2;   correction_B = correction_C = -2.91/2
														
				
				val_ABCD = corr1*2.91451/2.0;			
				valA = val_ABCD;
				valD = valA;           	
				valB = -val_ABCD;
				valC = valB;
											
				n = msds.getSurveyDataVector( magnet_id, dir, "A" );    
				s1 = Double.valueOf(n.elementAt(5).toString()).doubleValue(); 	//get current A value
				n.setElementAt( new Double(s1+valA), 5 );          		//add valA to A value
				msds.updateSurveyTableRow( n );							//update A value in Survey Data Table

				n = msds.getSurveyDataVector( magnet_id, dir, "D" );    
				s2 = Double.valueOf(n.elementAt(5).toString()).doubleValue();   //get current D value
				n.setElementAt( new Double(s2+valD), 5 );          		//add valD to D value
				msds.updateSurveyTableRow( n );							//update D value in Survey Data Table

				n = msds.getSurveyDataVector( magnet_id, dir, "B" );    
				s3 = Double.valueOf(n.elementAt(5).toString()).doubleValue();   //get current B value
				n.setElementAt( new Double(s3+valB), 5 );          		//add valB to B value
				msds.updateSurveyTableRow( n );							//update B value in Survey Data Table

				n = msds.getSurveyDataVector( magnet_id, dir, "C" );    
				s4 = Double.valueOf(n.elementAt(5).toString()).doubleValue(); 	//get current C value
				n.setElementAt( new Double(s4+valC), 5 );          		//add valC to C value
				msds.updateSurveyTableRow( n );							//update C value in Survey Data Table
				break;
		  default:
				break;
		  }
	  }
	
	
	// mergeMoveTablewithSurvey - will only operate on plane 1 table
	// A method to read vectors corresponding to row entries in a move table
	// and correct the magnet survey data appropriately
	// Parameters:  moveTablePane ref
	
		public void mergeMoveTablewithSurvey( MoveTablePane mtp )
		{
			MoveTablePane.MoveTableModel mtm = mtp.getMoveTableModel();
					
            // Get entire MagnetSurveyDataSet stored in msds
			MagnetSurveyDataSet msds = new MagnetSurveyDataSet();
			msds.updateMagnetSurveyDataSet();

	        for( Object o : mtl )
			{        
				TableRow tr = (TableRow) o;
				Vector m = tr.getTableRow();
					
				if( tr.getTableRowPlane() == 1 ){

					boolean flag = new Boolean(m.firstElement().toString()).booleanValue();      // find flagged move
					
					if( flag )
					{
						int magnet_id = ((Integer) m.elementAt(2)).intValue();         // magnet_id
						int d = ((Integer) m.elementAt(3)).intValue();
						int r = mtm.getMoveTableColumnEntry(4, m.elementAt(4).toString());
						
						int u = mtm.getMoveTableColumnEntry(6, m.elementAt(6).toString());
						
						double v = ((Double) m.elementAt(5)).doubleValue();		// amount

						makeSurveyTableCorrection( msds, magnet_id, d, r, u, v );
					
					}
					
				}
			}

			// write the corrected survey data back
			msds.saveMergedMagnetSurveyDataSet();
				
			// Set merged
			mtp.setMerged();
			
			// update move table database
			mtp.saveMoveTable();
			
			
		}
	
	// ---------------------------------------------------------------------------
	// BPM TABLE METHODS
	// ---------------------------------------------------------------------------
	
	// getMaxBPMDataIndex
     // Retrieve largest index number in BPM table
	// This is then used to add a new set of values to the database using add button
	public int getMaxBPMDataIndex()
	{	  
		try {
			maxBPMIndex = DbServer.getDbServer( "adbs" ).executeQuery(bpmMaxQuery_p);
		} catch (SQLException e)
		{
			System.out.println( "Error reading BPM table: " + e.getMessage() );
		}

		int j = ((Integer) maxBPMIndex.get(1)).intValue();
		return j;
	}
	  
	// isBPMTableEmpty
	// Returns true if BPM table is empty (empty BPM table list)
	public boolean isBPMTableEmpty()
	{
		return btl.isEmpty();
	}
	  
	// insertBPMTableRow
	// Insert a new table row into the BPM table list
	public void insertBPMTableRow( int plane, int BPM_index, Vector<Object> v )
	{
		if( btl.contains(v) ){        // check for presence of vector data in the table
			return;
		}
			
		TableRow tr = new TableRow( 1, plane, BPM_index, v );     // create data mapping for BPM table row
		tr.setTableRowState( 1 );     // set state to insert
		btl.add( tr );
		modSet.add( tr );
	}
	  
	// removeBPMTableRow
	// Remove a table row from the BPM table list
	// BPM table row vector: [0] cycle, [1] numturninavg, [2] turn, [3] H Long,
    //				[4] H Short, [5] V Long, [6] V Short
	// @param  v - row to be removed
	public void removeBPMTableRow( Vector v )
	{
		int indx = getBPMTableIndex( v );
		TableRow tr = (TableRow) btl.get(indx);
		tr.setTableRowState( 2 );     // set state of BPM TableRow to delete
		btl.remove(indx);
				  
		if( tr.getTableRowUniqueID() == 0 ){      // if row had not yet been initialized
			if( modSet.contains(tr) ){
				modSet.remove( tr );
			}
		} else {
			modSet.add( tr );
		}
	}
		
	// updateBPMTableRow
	// Update a row in the BPM table, given table row vector
    // BPM table row vector: [0] cycle, [1] numturninavg, [2] turn, [3] H Long,
    //				[4] H Short, [5] V Long, [6] V Short
    public void updateBPMTableRow( Vector v )
  {
	int indx = getBPMTableIndex( v );
	TableRow r = (TableRow) btl.get(indx);
 	
	if( modSet.contains(r) ){        // row already queued for modification
		return;
	}
		  	  
	r.setTableRowState( 3 );    // set state of BPM table TableRow to update
    modSet.add( r );
  }
		
  // getBPMTableIndex - get index of vector within BPM TableRow array: [0] cycle, [1] numturninavg, [2] turn, [3] H Long,
  //				[4] H Short, [5] V Long, [6] V Short
  public int getBPMTableIndex( Vector v )
  {
	TableRow tr;
	  
	int els = btl.size();
	int i;
	for( i = 0; i < els; i++ )
	{
		tr = (TableRow) btl.get(i);
		Vector md = tr.getTableRow();
		if( v.equals( md ) ){
			break;
		}
	}
	if( i >= els ){
		return 0;
	} else {
		return i;
	}
  }
	  
	  // getBPMDataArray - find BPM table entries for a given plane
	   public Vector getBPMDataArray( int plane )       
	  {
		  Vector v = new Vector();      // data array
		  TableRow tr;

		int numRows = btl.size();
		for( int nRow = 0; nRow < numRows; nRow++ ){      // traverse ArrayList
			
			tr = (TableRow) btl.get(nRow);

			if( tr.getTableRowPlane() == plane ){      // find BPM table rows for plane being viewed	

				Vector r = tr.getTableRow();
					
				for( int i = 3; i < r.size(); i++ ){
					v.add( r.elementAt(i) );
				}
			}
		}

		return v;
	  }
	  
	   
	   
	   public Vector getBPMTableVector( int plane )
		  {
			  Vector<Object> v = new Vector<Object>();          // data array
			  TableRow tr;

			  int numRows = btl.size();
			  for( int nRow = 0; nRow < numRows; nRow++ ){
				  tr = (TableRow) btl.get(nRow);
				  if( tr.getTableRowPlane() == plane ){
					  v.add( tr.getTableRow() );
				  }
			  }
			  return v;
		  }

	   public int getBPMCycle()
	   {
		   if ( isBPMTableEmpty() )
		   {
			   return 0;
		   }
		   
		   TableRow tr = (TableRow) btl.iterator().next();
		   Vector r = tr.getTableRow();
		   
		   return (new Integer(r.elementAt(BPM_CYCLEITEM).toString())).intValue();
	   }
	   
	   public int getBPMTurn()
	   {
		   if ( isBPMTableEmpty() )
		   {
			   return 0;
		   }
		   
		   TableRow tr = (TableRow) btl.iterator().next();
		   Vector r = tr.getTableRow();
		   
		   return (new Integer(r.elementAt(BPM_TURNITEM).toString())).intValue();
	   }
	   
	   public int getBPMNumTurnInAvg()
	   {
		   if ( isBPMTableEmpty() )
		   {
			   return 0;
		   }
		   
		   TableRow tr = (TableRow) btl.iterator().next();
		   Vector r = tr.getTableRow();
		   
		   return (new Integer(r.elementAt(BPM_NUMTURNINAVGITEM).toString())).intValue();
	   }
	   
	   private double getBPMDataValue( int plane, int msd, int bpm )
	   {
		   TableRow tr = (TableRow) btl.get( plane );
		   
		   Vector r = tr.getTableRow();
		   
		   return (new Double(r.elementAt(BPM_DATA_OFFSET + msd + 2*bpm).toString())).doubleValue();
	   }
	   
	   public JTable getBPMDisplayTable()
	   {
		   Vector colHeadVec = new Vector(5);
		   Vector tabVec = new Vector(24);
		   colHeadVec.add( "Period" );
		   colHeadVec.add( "H Long" );
		   colHeadVec.add( "H Short" );
		   colHeadVec.add( "V Long" );
		   colHeadVec.add( "V Short " );
		   
		   if ( !isBPMTableEmpty() )
		   {
			   for ( int i = 0; i < 24; i++ )
			   {
				   Vector rowVec = new Vector(5);
				   
				   rowVec.add( new Integer( i + 1 ) );
				   for ( int j = 0; j < 2; j++ )
				   {
					   for ( int k = 0; k < 2; k++ )
					   {
						   rowVec.add( new Double( getBPMDataValue( j, k, i ) ) );
					   }
				   }
				   
				   tabVec.add( rowVec );
			   }
		   }
		   
		   JTable bpmTable = new JTable( tabVec, colHeadVec );
		   bpmTable.setEnabled( false );
		   
		   return bpmTable;
	   }
	   
	   public void copyBPMTableRow( int plane, Vector v )
	   {
		   for ( Object o : btl )
		   {
			   TableRow tr = (TableRow) o;
			   if ( tr.getTableRowPlane() == plane )
			   {
				   Vector r = tr.getTableRow();
				   int els = r.size();
				   for ( int i = 0; i < els; i++ )
				   {
					   r.set(i, v.elementAt(i));
				   }
			   }
		   }
	   }
}
