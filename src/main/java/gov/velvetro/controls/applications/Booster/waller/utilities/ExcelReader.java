package gov.velvetro.controls.applications.Booster.waller.utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ExcelReader
{	private String filename = null;

	private ExcelReader() throws ClassNotFoundException
	{	// load jdbcodbc bridge driver class
		// Loading the JDBC-ODBC bridge class registers it with DriverManager so the "jdbc:odbc:"
		// URL in getConnection can be resolved. Both constructors throw ClassNotFoundException
		// where the class is absent.
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
	}

	public ExcelReader(String fileName) throws FileNotFoundException, ClassNotFoundException 
	{	this();
		setFileName(fileName);
	}

	/* ************************************************************************************
     *  (1) Verify that the file exists
     * ************************************************************************************
	 */
	public void setFileName(String fileName) throws FileNotFoundException
	{	File file = new File(fileName);
		try
		{	// Is the file a real file
			// On either failure filename keeps its previous value, so an earlier valid file stays
			// selected.
			if(!file.exists() || ! file.isFile()) throw new FileNotFoundException("File " + fileName + " does not exists or is not a normal file!");
			
			// Save file name
			this.filename = fileName;
		} catch(SecurityException se){
			System.err.println("Encountered a security exception: " + se.getMessage());
		}
	}
	
	/* ************************************************************************************
     *  (2) Return a data array on an entire worksheet
     * ************************************************************************************
	 */
	public String[][] readWorkSheet(String workSheetName) throws SQLException
	{	String	query	= null;

	    // No file name has been accepted yet, so there is nothing to open.
	    if (filename == null) return (String[][]) null;
		
		// SQL statement selecting the whole worksheet (sheet names cannot contain ']')
	    query = "select * from [" + workSheetName.trim().replace("]", "") + "$]";

		// Create database connection
	    Connection conn  = getConnection();
	    Statement  stmt  = conn.createStatement();

	    // Retrive the data
	    ResultSet  result = stmt.executeQuery(query);

	    // Row 0 always holds the column headers, so the returned array has at least one row even
	    // when the sheet has no data.
	    Vector resultSet = new Vector();  // internal result set
	    Vector row       = null;          // each row	    
	    
	    // Retrive column headers
	    row = new Vector();
	    ResultSetMetaData rsmd = result.getMetaData();
		int	numberOfColumns = rsmd.getColumnCount();
		for (int i=1; i<=numberOfColumns; i++) row.add(rsmd.getColumnName(i));
		resultSet.add(row);
	    
	    // Retrive the data
	    while (result.next())
	    {	row = new Vector();        
	    	for (int j=1; j<=numberOfColumns; j++) row.add(result.getString(j));
			resultSet.add(row);
	    }

	    result.close();
	    stmt.close();
	    conn.close();
	    
	    return(convert2dVectorToArray(resultSet));
	}
	
	/* ************************************************************************************
     *  (3) Return a data array on an entire worksheet column
     * ************************************************************************************
	 */
	public String[] readColumn(String workSheetName, int columnNumber) throws SQLException
	{
		// Data container
		Vector dataVector = new Vector();

		// Create database connection
	    Connection conn  = getConnection();
	    Statement  stmt  = conn.createStatement();

	    // Retrive the data (sheet names cannot contain ']')
	    ResultSet  result = stmt.executeQuery("select * from [" + workSheetName.trim().replace("]", "") + "$]");

	    // Retrive header for requested column
		ResultSetMetaData rsmd = result.getMetaData();
		// columnNumber is 1-based, as in JDBC. Element 0 of the result is the header and the data
		// starts at index 1.
		dataVector.add(rsmd.getColumnName(columnNumber));
		
	    // Retrive the data
	    while (result.next()) dataVector.add(result.getString(columnNumber));

	    int size = dataVector.size();
	    String[] data = new String[size];
	    for (int i=0;i<size;i++) data[i] = (String)dataVector.get(i);
	    
	    result.close();
	    stmt.close();
	    conn.close();
	    
	    return(data);
	}

	/* ***************************************************************************************
	 *  (4) Display content of a work sheet
	 * ***************************************************************************************
	 */
	public void displayWorkSheet(String[][] data)
	{	int maxColumns = data[0].length;
		for(int row=0; row<data.length; row++){
			for(int column=0; column<maxColumns; column++) System.out.print("\t" + data[row][column] + "\t |");
			if(row == 0){
				System.out.println();
				for(int column=0; column<maxColumns; column++) System.out.print("-----------------");
			}
			System.out.println();
		}
	}

	/* ***************************************************
	 *  (5) Convert Vector array to String array
	 * ****************************************************
	 */
	private String[][] convert2dVectorToArray(Vector vector)
	{	String[][] dataArray = new String[0][0];
		
		// Convert 2d vector into 2d array
		try{
			// Every row is sized from row 0. An empty vector throws here, and the empty 0x0 array
			// is returned.
			int numOfColumns = ((Vector)vector.get(0)).size();	// # of columns
			int numOfRows    = vector.size();					// # of rows			
			dataArray = new String[numOfRows][numOfColumns];
			for(int x=0; x<numOfRows; x++)
				for(int y=0; y<numOfColumns; y++) dataArray[x][y] = (String)((Vector)vector.get(x)).get(y);
		}
		catch(Exception e){}
		return(dataArray);
	}

	/* ***************************************************
	 *  (6) Retrieve a data base connection
	 * ****************************************************
	 */
    private Connection getConnection() throws SQLException 
    {	return DriverManager.getConnection("jdbc:odbc:Driver={Microsoft Excel Driver (*.xls)};DBQ=" + filename.trim() + ";DriverID=22;READONLY=true}","", "");
    }
}
