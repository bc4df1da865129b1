/*
 * Writes comma-separated, space-padded text reports. printStart opens the file and writes a title
 * line. printHeadings works out a column width and writes the header row. printRow pads each cell
 * to that width. printEnd writes a blank line and closes the stream.
 */
package gov.velvetro.controls.applications.storechecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * class TextFileUtils to print text for the store checker text file.
 */

public class TextFileUtils {

	public static final String fileSeparator = System
			.getProperty("file.separator");
	public static final char fileSeparatorChar = fileSeparator.charAt(0);

	public String url = null;

	/* returns new filename using file separator from system */
	public static String replaceFileSeparator(String path) {
		// Both slash kinds become the platform separator, so "a/b\c" on Unix yields "a/b/c".
		String newPath = path.replace('/', fileSeparatorChar);
		newPath = newPath.replace('\\', fileSeparatorChar);
		return newPath;
    }

	
	public void printEnd(PrintStream dos){
		
		dos.println();
		dos.close();
	}

	public void printRow( String[] row, PrintStream dos, int colwidth ){

		
		dos.print (row[0] +",");
		// The comma is printed before the padding. A cell longer than colwidth gives negative
		// blanks and so gets no padding.
		int blanks = colwidth- (row[0].length());
		for (int b = 0; b<blanks; b++){
			dos.print(" ");
	}
		for( int i=1; i< row.length; i++ ){
			dos.print( row[i]+"," );
			blanks = colwidth- (row[i].length());
			for (int b = 0; b<blanks; b++){
				dos.print(" ");
			}
		} 
			
		dos.print("\n");
	}

	/**
	 * 
	 * @param headings the headings may be an empty string
	 * @return the column width used, or 0 if there are no headings
	 */
	public int  printHeadings( String[] headings, PrintStream dos, int colwitdh ){
		
		if (headings == null)
			return 0;
		
		// The width grows from the caller's value to the longest heading from index 1 on, and
		// headings[0] is not measured. With colwitdh 10 and a longest heading of 12, the returned
		// width is 17.
		for (int i = 1; i<headings.length; ++i){
			if (headings[i].length() > colwitdh)
				colwitdh = headings[i].length();
		}
		colwitdh += 5;
		
		dos.print( headings[0]);
		int blanks = colwitdh- (headings[0].length());
		for (int b = 0; b<blanks; b++){
			dos.print(" ");
	}
		for (int i=1; i< headings.length; i++ ){
			dos.print( headings[i] );
			blanks = colwitdh- (headings[i].length());
			for (int b = 0; b<blanks; b++){
				dos.print(" ");
			}
		}
		dos.print("\n");
		return colwitdh;
	}

	
	public PrintStream printStart( File file, String title  ){
		try {
			FileOutputStream fos = new FileOutputStream( file );
			PrintStream dos = new PrintStream( fos );
			
			dos.println(title);
			
			return dos;
			
		} catch( FileNotFoundException fnf ){
			System.out.println( "Could not find file: "+ file.toString() ); 
			fnf.printStackTrace();
			// A null return means the file could not be opened, so callers need to check it before
			// printing.
			return null;
		}
	}

	
}
