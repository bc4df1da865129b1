/*
 * Loads the magnet survey rows for one survey set index into a cached result set and a list of
 * SurveyTableRow objects, and marks edited rows in an insertion-ordered set. A save turns each
 * marked row into a delete, insert or update statement keyed by set index, period, magnet and
 * fiducial. After a successful base or merged save, column values are copied between the fixed set
 * indices 0 to 5 by updating matching rows. Any reload rebuilds the row list and clears the marked
 * set, so unsaved edits are dropped; reads that go through getMagnetSurveyData use the highest set
 * index in the table instead.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor;

import gov.velvetro.controls.applications.Booster.MagnetMove.MagnetMove;
import gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor.MagnetMoveEditor;
import gov.velvetro.controls.applications.Booster.waller.utilities.ProgressDialog;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.awt.Graphics;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

public class 
	MagnetSurveyDataSet implements DbServer.Constants
{
  /**
   * The trailing space lets this name sit directly before a following "where" clause, as in
   * surveyFrom plus surveyWhere.
   */
  private static String 
	surveyTableName  = "appdb.waller.booster_magnet_survey ";

  private static String
	surveySelect     = "select \"Period\"=period,"+
		"\"Magnet\"=magnet,"+
		"\"Fiducial\"=fiducial,"+
		"\"X (Easting) Meters\"=x_location,"+
		"\"Y (Northing) Meters\"=y_location,"+
		"\"Z (Elevation) Meters\"=z_location ";

  private static String 
	surveyFrom       = "from "+surveyTableName,
	surveyWhere      = "where survey_set_index = ",
	surveyMaxQuery   = "select max( survey_set_index ) from "+surveyTableName;

  private static String
	dataSelect       = "select fiducial,x_location,y_location,z_location ",
	dataWhere1       = "and period = ",
	dataWhere2       = " and magnet = ";

  /**
   * Indexed by a row's cell position, so position 3 maps to x_location; formatSetData relies on
   * rows holding their cells in this order.
   */
  private static String columnStrings []    =
  { "period",
	"magnet",
	"fiducial",
	"x_location",
	"y_location",
	"z_location" };

  /**
   * These values are stored in the survey_set_index column: 0 to 2 are the old, copy and current
   * base sets, and 3 to 5 are the same three for the merged set.
   */
  public static final int
	BASE_SURVEY_OLD_DATASET_INDEX   = 0,
	BASE_SURVEY_CPY_DATASET_INDEX   = 1,
	BASE_SURVEY_DATASET_INDEX       = 2,
	MERGED_SURVEY_OLD_DATASET_INDEX = 3,
	MERGED_SURVEY_CPY_DATASET_INDEX = 4,
	MERGED_SURVEY_DATASET_INDEX     = 5;

  private String
	tempQuery;

  private CachedResultSet
	survey = null,
	maxSurveyIndex = null,
	surveyData = null;

  /**
   * Holds SurveyTableRow objects in table order; a removed row leaves this list but stays in
   * modSet until the next save.
   */
  private ArrayList<Object>
	stl = new ArrayList<Object>();	/* Survey Table List */

  /**
   * A LinkedHashSet holds each row once and yields rows in the order they were first marked; rows
   * compare by identity because SurveyTableRow does not override equals.
   */
  private Set<Object>
	modSet = new LinkedHashSet<Object>();	/* Modified survey table entries */

  public boolean
	isDataSetModified()
    {
	// True from the first insert, remove or update mark until the next load, save or clear.
	return (modSet.isEmpty()) ? false : true;
    }

  public void
	clearDataSetModifiedQueue()
    {
	modSet.clear();
    }

  public CachedResultSet
	getCachedResultSet()
    {
	return survey;
    }

  public void
	saveMagnetSurveyDataSet( SurveyTablePane pane )
    {
    }

	/*
	 * Update routine to put survey records into
	 * ArrayList of Vector/table rows each period.
	 */
  public void
	updateMagnetSurveyDataSet( int datasetIndex )
    {
	// For example, passing 2 loads the current base set.
	this.updateSurveyDataSet( datasetIndex );
    }

  public void
	updateMagnetSurveyDataSet( SurveyTablePane pane )
    {
        // This overload and the no-argument one both reload set 5, the merged set.
        this.updateSurveyDataSet( MERGED_SURVEY_DATASET_INDEX );
    }

  public void
	updateMagnetSurveyDataSet()
    {
        this.updateSurveyDataSet( MERGED_SURVEY_DATASET_INDEX );
    }

	/*
	 * Update routine to put survey records into
	 * a Cached ResultSet.
	 */
  private void
	updateSurveyDataSet( int datasetIndex )
    {
	tempQuery = surveySelect+surveyFrom+" "+surveyWhere+datasetIndex;
	try
	  {
	    // If the query fails, the method returns before touching stl or modSet, so the old rows
	    // and pending edits stay.
	    survey = DbServer.getDbServer( "adbs" ).executeQuery(
		"select period as \"Period\", magnet as \"Magnet\","+
		"fiducial as \"Fiducial\","+
		"x_location as \"X (Easting) Meters \","+
		"y_location as \"Y (Northing) Meters\","+
		"z_location as \"Z (Elevation) Meters\""+
		" from waller.booster_magnet_survey"+
		" where survey_set_index = "+datasetIndex
	    );
	  }
	catch( SQLException e )
	  {
            System.out.println( "Error reading survey table: "+e.getMessage() );
	    return;
	  }

	if( survey != null )	// put results into an ArrayList struct	//
	  {
	    int numberOfRows = survey.getRowCount();
	    // The list is rebuilt from scratch with new row objects, which is why modSet is cleared
	    // afterwards: its entries would no longer belong to stl.
	    stl.clear();
	    for( int i = 0; i < numberOfRows; i++ )
	      {
                stl.add( i, new SurveyTableRow( survey.getRow( i ) ) );
	      }
	  }
	this.clearDataSetModifiedQueue();
    }

	/*
	 * Save Copy Base Survey DataSet into Old Base Survey DataSet.
	 * Save Base Survey DataSet into Copy Base Survey DataSet.
	 * Save Base Survey DataSet into Merged Survey DataSet.
	 * Save Copy Merged Survey DataSet into Old Merged Survey DataSet.
	 * Save Merged Survey DataSet into Copy Merged Survey DataSet.
	 */
  public void
	saveBaseMagnetSurveyDataSet()
    {
	// The copies run only when this returns true, that is when some row was marked and the last
	// statement succeeded. The order matters: copy goes into old before current goes into copy.
	// For example, if sets 0, 1 and 2 held a, b and c, afterwards 0 holds b, 1 and 5 hold c, 3
	// holds the former contents of 4, and 4 holds c.
	if( this.saveSurveyDataSet( BASE_SURVEY_DATASET_INDEX ) )
	  {
	    this.copyMagnetSurveyDataSet( BASE_SURVEY_CPY_DATASET_INDEX,
					BASE_SURVEY_OLD_DATASET_INDEX );
	    this.copyMagnetSurveyDataSet( BASE_SURVEY_DATASET_INDEX,
					BASE_SURVEY_CPY_DATASET_INDEX );
	    this.copyMagnetSurveyDataSet( BASE_SURVEY_DATASET_INDEX,
					MERGED_SURVEY_DATASET_INDEX );
	    this.copyMagnetSurveyDataSet( MERGED_SURVEY_CPY_DATASET_INDEX,
					MERGED_SURVEY_OLD_DATASET_INDEX );
	    this.copyMagnetSurveyDataSet( MERGED_SURVEY_DATASET_INDEX,
					MERGED_SURVEY_CPY_DATASET_INDEX );
	  }
    }

	/*
	 * Save Merged Survey DataSet to the database.
	 * Save Copy Merged Survey DataSet into Old Merged Survey DataSet.
	 * Save Merged Survey DataSet into Copy Merged Survey DataSet.
	 */
  public void
	saveMergedMagnetSurveyDataSet()
    {
	// Set 3 receives set 4 before set 4 is overwritten from set 5, so set 3 keeps the previous
	// merged values.
	if( this.saveSurveyDataSet( MERGED_SURVEY_DATASET_INDEX ) )
	  {
	    this.copyMagnetSurveyDataSet( MERGED_SURVEY_CPY_DATASET_INDEX,
					MERGED_SURVEY_OLD_DATASET_INDEX );
	    this.copyMagnetSurveyDataSet( MERGED_SURVEY_DATASET_INDEX,
					MERGED_SURVEY_CPY_DATASET_INDEX );
	  }
    }

  /**
   * Turns one cell into SQL text. Booleans become 1 or 0, and strings and dates are quoted. Null
   * becomes null. Dates use the pattern "dd MMM yyyy HH:mm", for example "05 Mar 2010
   * 14:30".
   */
  private Object
	getElementValue( int elementIndex, Object elementValue )
    {
	String className;
	Object valueToSave = null;
	SimpleDateFormat sdf;
	sdf = new SimpleDateFormat( "dd MMM yyyy HH:mm" );
	if( elementValue != null )
	  {
	    // Classes are matched by name suffix, so java.util.Date and java.sql.Date both take the
	    // date branch, and numbers such as Integer or Double fall through to toString().
	    className = elementValue.getClass().getName();
	    if( className.endsWith( "Boolean" ) )
	      {
		if( ( ( Boolean )( elementValue ) ).booleanValue() )
		  {
		    valueToSave = new Integer( 1 );
		  }
		else
		  {
		    valueToSave = new Integer( 0 );
		  }
	      }
	    else if( className.endsWith( "String" ) )
	      {
		valueToSave = Util.pQLQuote( elementValue.toString() );
	      }
	    else if( className.endsWith( "Date" ) )
	      {
		valueToSave = Util.pQLQuote( sdf.format( elementValue ) );
	      }
	    else
	      {
		valueToSave = elementValue.toString();
	      }
	  }
	else
	  {
	    // The bare word is returned unquoted, so the statement text holds an SQL null rather than
	    // a string.
	    valueToSave = "null";
	  }
	return valueToSave;
    }

  private String
	formatValuesData( SurveyTableRow surveyTableRow, int datasetIndex )
    {
	Vector vals = surveyTableRow.getTableRow();
	int numberOfElements = vals.size();
	Object elementValue;
	// The set index goes first and there is no column list, so the row's cells must follow the
	// table's column order. For example, cells 3, 7, fiducial A, 1.5, 2.0, 0.3 with index 5 give "
	// values ( 5, 3, 7, <quoted A>, 1.5, 2.0, 0.3 )".
	String value = " values ( "+datasetIndex;
	for( int i = 0; i < numberOfElements; i++ )
	  {
	    elementValue = vals.get( i );
	    value += ", "+this.getElementValue( i, elementValue );
	  }
	value += " )";
	return value;
    }

  private String
	formatSetData( SurveyTableRow surveyTableRow )
    {
	Vector vals = surveyTableRow.getTableRow();
	int numberOfElements = vals.size();
	String value = " set ";
	// Starting at 3 skips period, magnet and fiducial, which go into the where clause instead; a
	// row with more than six cells would index past columnStrings. For example, the result is "
	// set x_location = 1.5, y_location = 2.0, z_location = 0.3".
	for( int i = 3; i < numberOfElements; i++ )
	  {
	    if( i > 3 )
	      {
		value += ", ";
	      }
	    value += columnStrings[ i ]+" = "+this.getElementValue( i, vals.get( i ) );
	  }
	return value;
    }

  private boolean
	saveSurveyDataSet( int datasetIndex )
    {
	int tableRowState,period,magnet;
	String fiducial = "",SQLValues = "",query = "",SQLCommand = "",values = "";
	Vector vals;

	boolean successfulUpdate = false;

	// Returning false when nothing is marked makes the callers skip their copy steps.
	if( modSet.isEmpty() )
	  {
	    return( successfulUpdate );
	  }

	successfulUpdate = true;

	Iterator<Object> i = modSet.iterator();

	while( i.hasNext() )	/* Build and run SQL command for each modified row	*/
	  {
	    SurveyTableRow surveyTableRow = ( SurveyTableRow )( i.next() );
	    tableRowState = surveyTableRow.getTableRowState();
	    vals = surveyTableRow.getTableRow();
	    period = ( ( Integer )( vals.elementAt( 0 ) ) ).intValue();
	    magnet = ( ( Integer )( vals.elementAt( 1 ) ) ).intValue();
	    fiducial = ( String )( vals.elementAt( 2 ) );
	    switch( tableRowState )
	      {
	        case SurveyTableRow.DELETED:
		{
		  SQLCommand = "delete ";
		  SQLValues = SQLCommand+"from ";
		  // The row is matched on set index plus period, magnet and the quoted fiducial, the same
		  // key the update case uses.
		  values = " "+surveyWhere+datasetIndex+" and period = "+period+
				" and magnet = "+magnet+" and fiducial = "+
				Util.pQLQuote( fiducial );
		}
		break;

	        case SurveyTableRow.INSERTED:
		{
		  SQLCommand = "insert ";
		  SQLValues = SQLCommand+"into ";
		  values = this.formatValuesData( surveyTableRow, datasetIndex );
		}
		break;

	        case SurveyTableRow.UPDATED:
		{
		  SQLCommand = "update ";
		  SQLValues = SQLCommand;
		  values = this.formatSetData( surveyTableRow )+
				" "+surveyWhere+datasetIndex+" and period = "+period+
				" and magnet = "+magnet+" and fiducial = "+
				Util.pQLQuote( fiducial );
		}
		break;

		// INITIALIZED rows produce no statement.
		default: continue;
	      }
	    query = SQLCommand+surveyTableName+values;
	    if( MagnetMove.displaySQL )
	      {
		System.out.println( query );
	      }
	    try
	      {
	        // The flag is reassigned for each statement, so the returned value reflects only the
	        // last statement executed.
	        DbServer.getDbServer( "adbs" ).executeUpdate( "BMAGMV",
				SQLValues+"waller.booster_magnet_survey"+values );
		successfulUpdate = true;
	      }
	    catch( SQLException e )
	      {
                System.out.println( "Error writing survey table: "+e.getMessage() );
		successfulUpdate = false;
	      }
	  }
	// The set is cleared even after a failed statement, so a later save does not write those rows
	// again.
	this.clearDataSetModifiedQueue();
	return( successfulUpdate );
    }

  private void
	copyMagnetSurveyDataSet( int oldDatasetIndex, int newDatasetIndex )
    {
	String values1,values2,query,update;
	CachedResultSet copyDataSet = null;
        query = "select * "+surveyFrom+" "+surveyWhere+oldDatasetIndex;
	try
	  {
	    // If the read fails, copyDataSet stays null and nothing is copied.
	    copyDataSet = DbServer.getDbServer( "adbs" ).executeQuery(
		"select * from waller.booster_magnet_survey"+
		" where survey_set_index = "+oldDatasetIndex
	    );
	  }
	catch( SQLException e )
	  {
            System.out.println( "Error reading survey table: "+e.getMessage() );
	  }
	if( copyDataSet != null )
	  {
	    int i,j,numberOfRows;
	    // The progress range runs from 0 to the row count and advances once per copied row.
	    ProgressDialog progressDialog = new ProgressDialog( MagnetMoveEditor.frame,
						"Copying Survey DataSets",0,
						copyDataSet.getRowCount() );
	    progressDialog.setProgressDialogText( 
		"Copying DataSet "+oldDatasetIndex+
		" to DataSet "+newDatasetIndex
	    );
	    progressDialog.setVisible( true );
	    Graphics gr = progressDialog.getGraphics();
	    numberOfRows = copyDataSet.getRowCount();
	    for( i = 0; i < numberOfRows; i++ )
	      {
		values1 = " set ";
		values2 = " and ";
		// Position 1 is never read, so the source set index is not written; the target index comes
		// from surveyWhere. Only rows that already exist under the target index with the same
		// period, magnet and fiducial change; no rows are inserted.
		copyDataSet.next();
		// key columns: period, magnet, fiducial
		for( j = 2; j <= 4; j++ )
		  {
		    if( j > 2 )
		      {
			values2 += " and ";
		      }
		    // Position 4 holds the fiducial string, so only it is quoted; period and magnet go in
		    // as they are.
		    if( j == 4 )
		      {
			values2 += copyDataSet.getColumnName( j - 1 )+" = "+Util.pQLQuote( copyDataSet.getObject( j ).toString() );
		      }
		    else
		      {
			values2 += copyDataSet.getColumnName( j - 1 )+" = "+copyDataSet.getObject( j );
		      }
		  }
		// Every column after the fiducial becomes a set clause, joined by commas.
		for( j = 5; j <= copyDataSet.getColumnCount(); j++ )
		  {
		    if( j > 5 )
		      {
			values1 += ", ";
		      }
		    values1 += copyDataSet.getColumnName( j - 1 )+" = "+copyDataSet.getObject( j );
		  }
	 	query = "update "+surveyTableName+values1+" "+surveyWhere+newDatasetIndex+values2;
		if( MagnetMove.displaySQL )
		  {
		    System.out.println( query );
		  }
		try
		  {
		    // For example, copying a row with period 3 and magnet 7 into set 1 updates where
		    // survey_set_index = 1 and period = 3 and magnet = 7 and fiducial equals the quoted
		    // fiducial.
		    update = "update waller.booster_magnet_survey "+values1+" "+surveyWhere+newDatasetIndex+values2;
	    	    DbServer.getDbServer( "adbs" ).executeUpdate( "BMAGMV", update );
		  }
		catch( SQLException e )
		  {
		    // A failed row is printed, and the loop goes on with the next row.
		    System.out.println( "Error writing survey table: "+e.getMessage() );
		  }
		progressDialog.setProgressDialogValue( i + 1 );
		// Paints the dialog directly instead of waiting for a queued repaint.
		progressDialog.update( gr );
	      }
	    progressDialog.setVisible( false );
	  }
    }

  public int
	getMaxSurveySetIndex()
    {
	try
	  {
	    maxSurveyIndex = DbServer.getDbServer( "adbs" )
				.executeQuery(
		"select max( survey_set_index ) from waller.booster_magnet_survey"
	    );
	  }
	catch( SQLException e )
	  {
	    System.out.println( "Error reading survey table: "+e.getMessage() );
	  }
	// If the query fails, the field keeps its earlier result, or is null on a first call, and then
	// this line throws.
	return( ( ( Integer )( maxSurveyIndex.get( 1 ) ) ).intValue() );
    }

  public boolean
	isSurveyTableEmpty()
    {
	// True before any load, or when the loaded set had no rows.
	return( stl.isEmpty() );
    }

	/*
	 * With the ArrayList and Set architecture, table row updates
	 * really amount to state transitions on table rows.  Any
	 * modified table row is added to the Set so that it gets
	 * written out on the next save.
	 */
  public void
	insertSurveyTableRow( Vector<Object> vals )
    {
	// A row equal in content to an existing one is ignored, so the list never holds two equal rows
	// from this path.
	if( getSurveyTableIndex( vals ) >= 0 )
	  {
	    return;
	  }
	SurveyTableRow surveyTableRow = new SurveyTableRow( vals );
	surveyTableRow.setTableRowState( SurveyTableRow.INSERTED );
	stl.add( surveyTableRow );
	modSet.add( surveyTableRow );
    }

  public void
	removeSurveyTableRow( Vector<Object> vals )
    {
	int i = getSurveyTableIndex( vals );
	if( i < 0 )
	  {
	    return;
	  }
	SurveyTableRow surveyTableRow = ( SurveyTableRow )( stl.get( i ) );
	// Since modSet holds the row object itself, a row that is inserted and then removed before a
	// save stays in the set once, now marked DELETED.
	surveyTableRow.setTableRowState( SurveyTableRow.DELETED );	/* modSet update	*/
	stl.remove( i );						/* stl update	*/
	modSet.add( surveyTableRow );
    }

  public void
	updateSurveyTableRow( Vector<Object> vals )
    {
	// Nothing here copies vals into the row: the row is found by content, so its vector must
	// already hold the values to be written.
	int i = getSurveyTableIndex( vals );	/* get SurveyTableRow index	*/
	if( i < 0 )
	  {
	    return;
	  }
	SurveyTableRow surveyTableRow = ( SurveyTableRow )( stl.get( i ) );
	// A row that is already marked keeps its state, so a row inserted and then edited is still
	// written as an insert.
	if( modSet.contains( surveyTableRow ) )
	  {
	    return;
	  }
	surveyTableRow.setTableRowState( SurveyTableRow.UPDATED );	/* modSet update	*/
	modSet.add( surveyTableRow );
    }

  public int
	getSurveyTableIndex( Vector vals )
    {
	int numberOfRows = stl.size();
	for( int i = 0; i < numberOfRows; i++ )	/* get SurveyTableRow index	*/
	  {
	    // Vector.equals compares cells element by element, and the first match is returned.
	    if( vals.equals( ( ( SurveyTableRow )( stl.get( i ) ) ).getTableRow() ) )
	      {
		return( i );
	      }
	  }
	return( -1 );
    }

  public Vector
	getMagnetSurveyData( int period, int magnet )
    {
	Vector tempVector = new Vector();
	tempQuery = dataSelect+surveyFrom+surveyWhere+
	getMaxSurveySetIndex()+
	dataWhere1+period+dataWhere2+magnet;
	try
	  {
	    // The set index comes from the highest set index in the table, and the rows are read from
	    // the database, so unsaved edits in stl are not seen.
	    surveyData = DbServer.getDbServer( "adbs" ).executeQuery(
		"select fiducial,x_location,y_location,z_location "+
		"from waller.booster_magnet_survey "+
		"where survey_set_index = "+getMaxSurveySetIndex()+
		" and period = "+period+
		" and magnet = "+magnet
	    );
	  }
	catch( SQLException e )
	  {
            System.out.println( "Error reading survey table: "+e.getMessage() );
	    // On failure an empty vector is returned.
	    surveyData = null;
	  }
	if( surveyData != null )	// put results into a Vector	//
	  {
	    int numberOfRows = surveyData.getRowCount();
	    for( int i = 0; i < numberOfRows; i++ )
	      {
                // Each entry is one row holding the fiducial, x, y and z.
                tempVector.add( surveyData.getRow( i ) );
	      }
	  }
	return tempVector;
    }

  public Vector<Object>
	getSurveyDataVector( int period, int magnet, String fiducial )
    {
	Vector tempVector;
	SurveyTableRow surveyTableRow;
	// The search runs over stl, so unsaved inserts are found and removed rows are not.
	Iterator<Object> i = stl.iterator();

	while( i.hasNext() )
	  {
	    surveyTableRow = ( SurveyTableRow )( i.next() );
	    tempVector = surveyTableRow.getTableRow();
	    int per = ( ( Integer )( tempVector.elementAt( 0 ) ) ).intValue();
	    int mag = ( ( Integer )( tempVector.elementAt( 1 ) ) ).intValue();
	    String dataFiducial = ( String )( tempVector.elementAt( 2 ) );
	    if( ( per == period ) && ( mag == magnet ) && dataFiducial.equals( fiducial ) )
	    {
	   	// The row's own vector is returned, so changing it changes the row.
	   	return tempVector;
	    }
	  }
	return null;
    }

  public Vector
	getAllSurveyData()
    {
	Vector tempVector = new Vector();
	SurveyTableRow surveyTableRow;
	Iterator<Object> i = stl.iterator();

	while( i.hasNext() )
	  {
	    surveyTableRow = ( SurveyTableRow )( i.next() );
	    // The outer vector is new, but each element is a row's own vector.
	    tempVector.add( surveyTableRow.getTableRow() );
	  }
	return( tempVector );
    }
}
