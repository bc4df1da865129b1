/*
 * Wraps an output stream so that each line written through it starts with a timestamp prefix of
 * month/day and time. The constructor writes the first prefix, and each println writes its text
 * and then the prefix for the next line. print drops carriage returns and follows every embedded
 * newline with a fixed run of spaces, so wrapped text is indented past the prefix column.
 */
package gov.velvetro.controls.servers.dae;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DAEPrintStream extends PrintStream
{
	final String pad = "                 " ;
	final String format = "MM/dd HH:mm:ss - " ;
	final SimpleDateFormat df = new SimpleDateFormat(format) ;
	
	DAEPrintStream(OutputStream dummyOutputStream)
	{
		super(dummyOutputStream, true) ; // autoflush is set true
		injectDate() ;
	}
	
	private void injectDate() { super.print(df.format(new Date())) ; }
	
	/**
	 * For example, "1\r\n2" comes out as 1, a newline, the pad, then 2, because the carriage
	 * return is skipped and the newline gets the pad after it.
	 */
	public synchronized void print(String s)
    {
		if( s == null ) s = "null" ;
		for( int i=0 ; i<s.length() ; i++ ) {
			char c = s.charAt(i) ;
			if( c != '\r' ) super.print(c) ;
			if( c == '\n' ) super.print(pad) ;
		}
    }
	
	public synchronized void println(String s) 
	{
		super.println(s) ;
		injectDate() ;
	}
	
	public synchronized void println() 
	{
		super.println() ;	
		injectDate() ;
	}
	
	public static void main(String args[])
	{
		System.setOut(new DAEPrintStream(System.out)) ;
		System.out.println("Hello there") ;
		System.out.println("Second Hello there") ;
		System.out.print(".") ;
		System.out.print(".") ;
		System.out.println() ;
		
		System.out.println("1\r\n2\n3\n\n") ;
		
	}
}
