/*
 * Shows a survey data set's cached result set in a JTable inside a scroll pane, with wider X, Y
 * and Z columns, and passes clear and save requests on to that data set.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class 
  SurveyTablePane extends JScrollPane
{
	private static final long 
	serialVersionUID = 1L;

  public static final int
	PERIOD_COLUMN = 0,
	MAGNET_COLUMN = 1,
	FIDUCIAL_COLUMN = 2,
	X_COLUMN = 3,
	Y_COLUMN = 4,
	Z_COLUMN = 5;

  private MagnetSurveyDataSet
	dataSet;

  private JTable
	surveyTable;

  public
	SurveyTablePane( MagnetSurveyDataSet mds )
    {
	dataSet = mds;
	// The table keeps this result set as its model; later reloads assign a new result set inside
	// the data set but do not change this model.
	surveyTable = new JTable( mds.getCachedResultSet() );
	surveyTable.getModel();

	TableColumn tableColumn;

	// widen the X, Y and Z columns
	for( int i = 3; i < 6; i++ )
	  {
	    tableColumn = surveyTable.getColumnModel().getColumn( i );
	    // For example, the Swing default preferred width of 75 becomes 150.
	    tableColumn.setPreferredWidth( 2 * tableColumn.getPreferredWidth() );
	  }

	this.getViewport().add( surveyTable, null );

    }

  public void 
	clearSurveyTable()
    {
	// Drops pending edit marks without touching the database or the displayed rows.
	dataSet.clearDataSetModifiedQueue();
    }

  public void 
	saveSurveyTable()
    {
	dataSet.saveMagnetSurveyDataSet( this );
	// The reload uses set 5 and also clears the data set's marked rows.
	dataSet.updateMagnetSurveyDataSet( this );
    }

}
