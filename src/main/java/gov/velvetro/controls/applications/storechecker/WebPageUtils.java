/*
 * Writes HTML table reports. printStart copies a Start.htm template from the results directory
 * into the new file, then adds a title cell spanning ten columns and a heading row. printHeadings,
 * printRow and printEmptyRow add further rows. printEnd closes the table, body and document, and
 * then the stream. The class also holds row colors, cell strings, number formats and a directory
 * check.
 */
package gov.velvetro.controls.applications.storechecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.NumberFormat;

/**
 * class WebPageUtils to print html for table input
 */
public class WebPageUtils {
	public static final String zeroCell = "<td> 0.00 </td>";
	public static final String emptyCell = "<td> &nbsp; </td>";
	public static final String endRow   = "</tr>";
	public static final String startRow = "<tr>";
	public static final String fileSeparator = System.getProperty("file.separator");
	public static final char fileSeparatorChar = fileSeparator.charAt( 0 );
	public static final String dark = "#CCFFFF";
	public static final String light = "white";

	/**
	 * nf and nfTime round to whole numbers, while anf always shows two decimals. For example,
	 * 3.456 prints as 3 and 3.46.
	 */
	public NumberFormat nf = NumberFormat.getNumberInstance();
	public NumberFormat anf = NumberFormat.getNumberInstance();
	public NumberFormat nfTime = NumberFormat.getNumberInstance();

	public String url = null;
	
	public WebPageUtils(){
		nf.setMaximumFractionDigits( 0 );
		nf.setMinimumFractionDigits( 0 );

		anf.setMaximumFractionDigits( 2 );
		anf.setMinimumFractionDigits( 2 );

		nfTime.setMaximumFractionDigits( 0 );
		nfTime.setMinimumFractionDigits( 0 );
	}
	
	/**
	 * Adds a background color to a row opening. For example, dark gives <tr bgcolor="#CCFFFF">.
	 */
	public static String startRow( String color ){
		return "<tr bgcolor=\"" + color + "\">";
	}


	/* returns new filename using file separator from system */
	public static String replaceFileSeparator( String path ){
		String newPath = path.replace( '/', fileSeparatorChar );
		newPath = newPath.replace( '\\', fileSeparatorChar );
		return newPath;
	}
	
	public void printEnd( PrintStream dos ){
		dos.println( "</table>" );
		dos.println( "</BODY>" );
		dos.println( "</HTML>" );
		dos.close();
	}

	public void printEmptyRow( String title, String color, PrintStream dos ){
		dos.println( startRow ( color ));
		// An empty title becomes a &nbsp; cell rather than an empty one.
		if( title.equals( "" ))
			title = emptyCell;
		dos.println( "<td nowrap> "+ title + " </td>" );

		dos.println( "</tr>" );
	}

	/**
	 * Only the closing </tr> is written here, so the caller writes startRow or startRow(color)
	 * first to open the row.
	 */
	public void printRow( String[] row, PrintStream dos ){
		for( int i=0; i< row.length; i++ ){
			dos.println( "<td nowrap> "+ row[i] + " </td>" );
		}
		dos.println( "</tr>" );
	}


	/**
	 * 
	 * @param headings the headings may be an empty string
	 */
	public void printHeadings( String[] headings, PrintStream dos ){

		dos.println( "<tr>" );
		for (int i=0; i< headings.length; i++ ){
			// Empty headings become &nbsp; cells.
			if( headings[i].equals( "" ))
				dos.println( emptyCell );
			else
				dos.println( "<td nowrap>" + headings[i] + "</td>" );
		}
		dos.println( "</tr>" );
	}
	
	
	public PrintStream printStart( File file, String title, String[] headings ){
		try {
			// No separator is inserted, so the results directory string must end with one for the
			// template to be found.
			File start = new File( StoreChecker.getResultsDirectory()+"Start.htm");
			FileInputStream fis = new FileInputStream( start );
			BufferedReader bis = new BufferedReader( new InputStreamReader( fis ));

			String line;
			FileOutputStream fos = new FileOutputStream( file );
			PrintStream dos = new PrintStream( fos );
			while((line = bis.readLine()) != null ){
				dos.println( line );
			}
			fis.close();
			bis.close();
			dos.println( "<tr>" );
			dos.println( "<td colspan=\"10\"> "+title+"</td>" );
			 // Unlike printHeadings, this heading row writes an empty string as an empty cell
			 // rather than &nbsp;.
			 dos.println( "<tr>" );
			for (int i=0; i< headings.length; i++ ){
				dos.println( "<td nowrap>" + headings[i] + "</td>" );
			}
			dos.println( "</tr>" );
			return dos;
		} catch( IOException ioex ){
			ioex.printStackTrace();
			System.out.println( "Could not create HTML file: "+ file.getAbsolutePath() );
			// Any failure to read the template or create the output prints the stack trace and
			// path and returns null.
			return null;
		}

	}

	public static boolean directoryExists( String dir ){
		File check = new File( dir );
		// Returns false, after printing an error, both when the path does not exist and when it
		// names a plain file.
		if( check.isDirectory())
			return true;
		else {
			System.out.println();
			System.out.println( "ERROR: Could not open output  File: "+ dir+" check directory path name ");
			return false;
		}
	}
}
