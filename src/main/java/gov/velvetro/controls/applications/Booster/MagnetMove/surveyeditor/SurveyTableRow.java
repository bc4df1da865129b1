/*
 * Pairs one survey row's cells with an edit state that the data set reads when saving: 0
 * initialized, 1 inserted, 2 deleted, 3 updated.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor;

import java.util.Vector;

public class
	SurveyTableRow
{
  private int
	state;

  private Vector<Object>
	tableRow;

  public static final int
	INITIALIZED	= 0,
	INSERTED	= 1,
	DELETED		= 2,
	UPDATED		= 3;

  public
	SurveyTableRow( Object[] vals )
    {
	int i,numberOfElements = vals.length;
	tableRow = new Vector<Object>();
	state = INITIALIZED;
	for( i = 0; i < numberOfElements; i++ )
	  {
	    // The array constructor copies the array's cells into a new vector.
	    tableRow.add( vals[ i ] );
	  }
    }

  public
	SurveyTableRow( Vector<Object> vector )
    {
	tableRow = new Vector<Object>();
	state = INITIALIZED;
	// The caller's vector itself is kept, not a copy, so later changes to it show in the row.
	tableRow = vector;
    }

  public Vector<Object>
	getTableRow()
    {
	return tableRow;
    }

  public int
	getTableRowState()
    {
	return state;
    }

  public void
	setTableRowState( int s )
    {
	state = s;
    }

}
