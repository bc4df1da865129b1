package gov.velvetro.controls.tools.scopes;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.gpib.GPIBInstrument;
import gov.velvetro.controls.daq.gpib.GPIBReadingCallback;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.vxi11.VxiInstrument;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * This class serves as a driver class for the Tektronix TDS3xxx series of
 * oscilloscopes. It provide access for scope configuration, data acquisition
 * and data processing. The scope can be reached either through the GPIB
 * interface or through the vxi11 network interface.
 */
public final class TDS3xxxScopeControl implements GPIBReadingCallback
{
    /**
     * Every command/reply pair passes through readingResult and rawReadingResult, so calls on one
     * instance must not overlap. classBugs, messageAvailableFlag and scopeXIncrement
     * are static and shared by all instances.
     */
    DaqUser              user;

    private String       node                            = new String();

    private int          address;

    private TDS3xxxScopeStatus  scopeStatus                     = null;

    private GPIBInstrument      gpibInstrumentReference         = null;

    private VxiInstrument       vxiInstrumentReference          = null;

    /**
     * Text of the last GPIB reply, or "Error: 0x..." after a failed read. Each read replaces it,
     * including the status reads done after most commands.
     */
    private String       readingResult                   = new String();

    private byte[]       rawReadingResult                = null;
    
    private int          gpibWriteStatus;

    /**
     * 0 until an *IDN? reply has been parsed, then 2 or 4. Channel-checked methods refuse to run
     * while it is neither.
     */
    private int          scopeType                       = 0;

    private String       scopeDataBuffer                 = new String();

    private byte[]       scopeDataRaw                    = null;

    /**
     * Waveform preamble fields as Strings, keyed by their Integer position in the reply. Key 0 is
     * NR_Pt; keys 1 to 4 are YMULt, YOFf, YZEro and XINcr.
     */
    private Hashtable    verticalScalingInfo             = new Hashtable();
    
    private double[][]   scaledWaveformDataPoints        = null;
    
    private static int   channel                         = 0;

    private static boolean classBugs                     = false;
    
    /**
     * Set by the constructor: decides whether this instance talks GPIB or vxi11, and also
     * whether onClose() and finalize() close a vxi11 link.
     */
    private boolean usingGPIBbus                         = true;
    
    /**
     * Public and static. getInstrumentErrorMessages() runs only while this is true and clears it
     * on entry.
     */
    public static boolean  messageAvailableFlag          = false;
    
    /**
     * Public and static. Each tds3xxxReadChannel() call overwrites it with the XINcr of the
     * channel just read, for all instances.
     */
    public static double   scopeXIncrement               = 0;
    
    /* Logging */
    
    OpenAccessClientLog    clientLog                     = null;
    
    
    /*
     * Constructor, pass all necessary arguments and configurables to specify
     * the oscilloscope destination.
     */
    public TDS3xxxScopeControl( String node, int address, DaqUser user, boolean noInstrumentSetup )
    {

        int returnStatus = 0;

        this.scopeStatus = new TDS3xxxScopeStatus();
        
        // This assignment selects the transport for this instance. It has to be set before
        // tds3xxxInitialize(), which returns -1 when the
        // flag does not match its interface.
        this.usingGPIBbus = true;

        if ( noInstrumentSetup == false )
        {
            returnStatus = tds3xxxInitialize( node, address, user );
        }
        else
        {
            try
            {
                String serverInstanceName = new String();
                
                serverInstanceName = GPIBInstrument.getGPIBInstrumentDeviceName( node, address );
                
                if ( this.classBugs )
                {
                    System.out.println( "Instrument Device Name = " + serverInstanceName );
                }

                this.gpibInstrumentReference = new GPIBInstrument( serverInstanceName, user, true );
            }
            catch ( AcnetException e )
            {
                System.err.println( "Error initializing oscilloscope at node: " + node
                        + " , address: " + address + " @ " + timeStamper() );
                e.printStackTrace();
                // The constructor returns with gpibInstrumentReference still null. Later GPIB
                // calls on this object then throw NullPointerException.
                return;
            }
            
            tds3xxxGetInstrumentID();

            this.node = node;
            this.address = address;
            
            // Replies must come back without command headers, because the status and preamble code
            // converts the reply text straight into numbers.
            String gpibWriteString = new String ( "HEADer OFF" );
            if ( this.classBugs )
            {
                System.out.println( gpibWriteString + " @ " + timeStamper() );
            }
            tds3xxxSendScopeCommand( gpibWriteString );
        }

        // In the noInstrumentSetup branch returnStatus stays 0, so the *IDN? query runs a second
        // time here and node is assigned again.
        if ( returnStatus == 0 )
        {
            this.tds3xxxGetInstrumentID();

            this.node = node;
            this.address = address;
        }
        else
        {
            // The object is still constructed after a failed initialization; only this message
            // reports it.
            System.err.println( "Error initializing oscilloscope at node: " + node + " , address: "
                    + address + " @ " + TDS3xxxScopeControl.timeStamper() );
        }
    }

    
    /* Interface through the vxi11 network interface */
    
    public TDS3xxxScopeControl( String vxi11Instrument, boolean noInstrumentSetup )
    {

        int returnStatus = 0;

        this.scopeStatus = new TDS3xxxScopeStatus();
        
        // Same flag as in the GPIB constructor. From here on this instance routes commands
        // through the vxi11 branches.
        this.usingGPIBbus = false;               

        if ( noInstrumentSetup == false )
        {
            returnStatus = this.tds3xxxInitialize( vxi11Instrument );
        }
        else
        {
          try
          {
              if ( this.classBugs )
              {
                  System.out.println( "Instrument Address Information = " + vxi11Instrument );
              }
              
              this.vxiInstrumentReference = new VxiInstrument( InetAddress.getByName( vxi11Instrument ) );
          }
          catch ( Exception e )
          {
              System.err.println( "Error initializing instrument at address: " + vxi11Instrument + " @ " + timeStamper() );
              e.printStackTrace();
              // Returns with vxiInstrumentReference unset, so later vxi11 calls on this object
              // fail.
              return;
          }
            
          this.tds3xxxGetInstrumentID();

          this.node = vxi11Instrument;
          
          String vxiWriteString = new String ( "HEADer OFF" );
          if ( this.classBugs )
          {
              System.out.println( vxiWriteString + " @ " + timeStamper() );
          }
          
          this.tds3xxxSendScopeCommand( vxiWriteString );
        }

        if ( returnStatus == 0 )
        {
            this.tds3xxxGetInstrumentID();

            this.node = vxi11Instrument;
        }
        else
        {
            System.err.println( "Error initializing oscilloscope at node: " + node + " , address: "
                    + address + " @ " + TDS3xxxScopeControl.timeStamper() );
        }
    }
    
    
    
    /*
     * Constructor that allows for instantiation of logging
     */
    public TDS3xxxScopeControl( String vxi11Instrument, boolean noInstrumentSetup, OpenAccessClientLog clientLog )
    {
    	// Built through the two-argument vxi11 constructor. clientLog is set afterwards, so
    	// nothing during construction is reported to it.
    	this( vxi11Instrument, noInstrumentSetup );
        
    	this.clientLog = clientLog;
    }
    
    
    
    
    /*
     * Constructor that will throw an exception if connection to instrument fails
     */
    public TDS3xxxScopeControl( String vxi11Instrument, boolean noInstrumentSetup, boolean throwException ) throws Exception
    {

        int returnStatus = 0;

        this.scopeStatus = new TDS3xxxScopeStatus();
        
        this.usingGPIBbus = false;               

        if ( noInstrumentSetup == false )
        {
            returnStatus = this.tds3xxxInitialize( vxi11Instrument );
        }
        else
        {
          try
          {
              if ( this.classBugs )
              {
                  System.out.println( "Instrument Address Information = " + vxi11Instrument );
              }
              
              this.vxiInstrumentReference = new VxiInstrument( InetAddress.getByName( vxi11Instrument ) );
          }
          catch ( Exception e )
          {
              System.err.println( "Error initializing instrument at address: " + vxi11Instrument + " @ " + timeStamper() );
              e.printStackTrace();
              // throwException also applies to a failed full initialization below.
              if ( throwException == true )
              {
            	  throw new Exception();
              }
              else
              {
            	  return;
              }
          }
            
          this.tds3xxxGetInstrumentID();

          this.node = vxi11Instrument;
          
          String vxiWriteString = new String ( "HEADer OFF" );
          if ( this.classBugs )
          {
              System.out.println( vxiWriteString + " @ " + timeStamper() );
          }
          
          this.tds3xxxSendScopeCommand( vxiWriteString );
        }

        // A failed full initialization prints a message here and throws when throwException is
        // set.
        if ( returnStatus == 0 )
        {
            this.tds3xxxGetInstrumentID();

            this.node = vxi11Instrument;
        }
        else
        {
            System.err.println( "Error initializing oscilloscope at node: " + node + " , address: "
                    + address + " @ " + TDS3xxxScopeControl.timeStamper() );
            if ( throwException == true )
            {
                throw new Exception();
            }
        }
    }
    
    
    
    
        
    /**
     * GPIBReadingCallback hook. The code reads readingResult immediately after each
     * gpibInstrumentReference.read(this, ...), so it relies on this having run by the time read
     * returns.
     */
    public void reading( GPIBInstrument ins, int error, String reading,
            byte[] rawReading, Date timestamp )
    {
    	if ( this.classBugs )
        {
    		System.out.println( "TDS reading, error: " + error + ", reading: " + reading + ", readLen: " + reading.length() + ", rawLen: " + rawReading.length );
    	}
        
        if ( error == 0 )
        {
            this.readingResult = reading;
            this.rawReadingResult = rawReading;
                
            if ( this.classBugs )
            {
                System.out.println( "Reading: " + this.readingResult + " @ " + timeStamper() );
            }
        }
        else
        {
            // Only the low 16 bits of the error are shown. Example: 0x1002A & 0xffff = 0x2A,
            // giving "Error: 0x2a". rawReadingResult is set to null, so binary readers see no
            // data.
            this.readingResult = "Error: 0x" + Integer.toHexString( error & 0xffff );
            this.rawReadingResult = null;
            System.err.println( "GPIB reading: " + this.readingResult );
        }
    }

    
    
    
    /**
     * Queries the scope identification and determines from it whether
     * this is a two or a four channel model.
     */
    public void tds3xxxGetInstrumentID()
    {
                
        if ( this.usingGPIBbus == true )
        {
        
	        if ( this.classBugs )
	        {
	           System.out.println( "*IDN?" + " @ " + timeStamper() );
	        }

	        this.gpibWriteStatus = this.gpibInstrumentReference.write( "*IDN?" );

	        if ( this.gpibWriteStatus != 0 ) /* Error */
	        {
	            System.out.println( "gpibInstrumentReference.write() error @ " + timeStamper() );
	            this.scopeStatus.setIOStatus();
	            return;
	        }

	        try
	        {
                // The *IDN? reply reaches readingResult through reading(). It is inspected before
                // getStatusByteRegister(), because that method's *STB? read replaces it.
                gpibInstrumentReference.read( this, 200, true );
	
	            /* The channel count of the model is at position 17 of the reply */
	
	            if ( this.readingResult.charAt( 17 ) == '2' )
	            {
	                this.scopeType = 2;
	            }
	
	            if ( this.readingResult.charAt( 17 ) == '4' )
	            {
	                this.scopeType = 4;
	            }
	
	            if ( this.classBugs )
	            {
	               System.out.println( "scopeType: " + this.scopeType + " channel model" + " @ "
	                        + timeStamper() );
	            }
	            
	            // Any non-zero status byte is handled as an error. The ESR is read, and the error
	            // queue is drained only while messageAvailableFlag is set.
	            if ( this.getStatusByteRegister() != 0 ) // Error
	            {
	                System.err.println( "*IDN? error @ " + timeStamper() );
	                                
                    this.getStandardEventStatusRegister();
	            
                    if ( this.messageAvailableFlag == true )
	                {
	                    this.getInstrumentErrorMessages(); 
	                }
	            }
	            
	        }
	        catch ( Exception e )
	        {
	            // A reply shorter than 18 characters ends up here. scopeType keeps its previous
	            // value, 0 on a new object, and the channel methods then refuse to run.
	            System.err.println( "tds3xxxGetInstrumentID() " + e );
	
	            System.err.println( "readLen: " + this.readingResult.length() + ", readingResult: "
	                    + this.readingResult );
	
	            e.printStackTrace();
	        }
        
        }
        else
        {
        	/* Interface through vxi11 */
            
            if ( this.classBugs )
            {
               System.out.println( "*IDN?" + " @ " + timeStamper() );
            }
            
            try
            {
                this.gpibWriteStatus = this.vxiInstrumentReference.write( "*IDN?" );
            }
            catch ( Exception e )
            {
                if ( this.classBugs )
                {
                   e.printStackTrace();
                }
            }

            
            // The vxi11 write result is read as a byte count, so 0 means failure. This is the
            // opposite sense of the GPIB status, where 0 means success.
            if ( this.gpibWriteStatus == 0 ) /* Error */
            {
                System.out.println( "vxiInstrumentReference.write(*IDN?) error @ " + timeStamper() );
                                                
                this.scopeStatus.setIOStatus();
                return;
            }
            
            String bufferString = null;
            

            try
            {
                  bufferString = this.vxiInstrumentReference.readString();

                  // Same position-17 check as the GPIB branch. A short or null reply is caught
                  // below, and scopeType is left unchanged.
                  if ( bufferString.charAt( 17 ) == '2' )
                  {
                      this.scopeType = 2;
                  }

                  if ( bufferString.charAt( 17 ) == '4' )
                  {
                      this.scopeType = 4;
                  }
            }
            catch ( Exception e )
            {
                System.err.println( "tds3xxxGetInstrumentID() " + e );

                System.err.println( "readLen: " + this.readingResult.length() + ", readingResult: "
                        + this.readingResult );

                e.printStackTrace();
            }
        }
    }
    
    

    /**
     * Sends a command to the scope. On the GPIB interface the *STB? status
     * byte is read afterwards and any error information is acted on.
     * 
     * @param scopeCommand scope command 
     */
    public void tds3xxxSendScopeCommand( String scopeCommand )
    {
        if ( this.classBugs )
        {
            System.out.println( "tds3xxxSendScopeCommand()" + " " + scopeCommand + " @ " + timeStamper() );
        }

        
        // Write status 0 means success on GPIB. On failure the IO status is set and nothing more
        // is sent.
        if ( this.usingGPIBbus == true )
        {
	        this.gpibWriteStatus = this.gpibInstrumentReference.write( scopeCommand );
	
	        if ( this.gpibWriteStatus != 0 ) /* Error */
	        {
	            System.err.println( "gpibInstrumentReference.write() error in tds3xxxSendScopeCommand()" + " command: " + scopeCommand + " @ " + timeStamper() );
	            this.scopeStatus.setIOStatus();
	            return;
	        }
	        
            // On a non-zero status byte the ESR and error queue are read, and the method returns.
            // Failures reach callers only through scopeStatus and the printed messages.
            if ( this.getStatusByteRegister() != 0 ) /* Error */
            {
            	System.err.println( scopeCommand + " @ " + timeStamper() );
            	this.getStandardEventStatusRegister();
            	
            	if ( this.messageAvailableFlag == true )
            	{
            		this.getInstrumentErrorMessages(); 
            	}

            	return;
            }
        }
        else
        {
        	/* Interface through vxi11.
        	 * Write out scope command string */
        	
        	try
        	{
                this.gpibWriteStatus = this.vxiInstrumentReference.write( scopeCommand );
        	}
        	catch ( Exception e )
        	{
        		if ( this.classBugs )
        		{
        		   e.printStackTrace();
        		}
        	}

        	// As in tds3xxxGetInstrumentID(), a vxi11 write result of 0 means nothing was sent.
        	if ( this.gpibWriteStatus == 0 ) /* Error */
            {
                System.err.println( "vxiInstrumentReference.write() error in tds3xxxSendScopeCommand()" + " command: " + scopeCommand + " @ " + timeStamper() );
                                                
                this.scopeStatus.setIOStatus();
                return;
            }
        }
    }
    
        
    /**
     * Sends a query command to the scope and returns the reply as a String.
     * On the GPIB interface the *STB? status byte is checked after the read.
     * 
     * @param scopeCommand scope command string
     * @return the reply, or null if the command could not be written
     */
    public String tds3xxxSendQueryCommand( String scopeCommand )
    {
        // Returns null only when the write fails. A failed read returns "" on vxi11, and on GPIB
        // whatever had been assigned before the failure.
        String returnString = new String();

        if ( this.classBugs )
        {
            System.out.println( "tds3xxxSendQueryCommand()" + " " + scopeCommand + " @ " + timeStamper() );
        }

        
        if ( usingGPIBbus == true )
        {
	        this.gpibWriteStatus = this.gpibInstrumentReference.write( scopeCommand );
	
	        if ( this.gpibWriteStatus != 0 ) /* Error */
	        {
	            System.err.println( "gpibInstrumentReference.write() error in tds3xxxSendQueryCommand()" + " command: " + scopeCommand + " @ " + timeStamper() );
	            this.scopeStatus.setIOStatus();
	            return null;
	        }
	        
	        try
	        {
	            gpibInstrumentReference.read( this, 200, true );
	            // Take the reply now. The *STB? read in getStatusByteRegister() below overwrites
	            // readingResult.
	            returnString = this.readingResult;
	            	            
	            if ( this.getStatusByteRegister() != 0 ) /* Error */
	            {
	            	System.err.println( "tds3xxxSendQueryCommand()" + " error " + "@ " + timeStamper() );
	                this.getStandardEventStatusRegister();
	            
	            	if ( this.messageAvailableFlag == true )
	            	{
	            		this.getInstrumentErrorMessages(); 
	            	}
	            }
	        }
	        catch ( Exception e )
	        {
	            System.err.println( "tds3xxxSendQueryCommand()" + " error " + e );
	
	            System.err.println( "readLen: " + this.readingResult.length() + ", readingResult: "
	                    + this.readingResult );
	
	            e.printStackTrace();
	        }
	
	        return returnString;
        }
        else
        {
        	/* Interface through vxi11.
        	 * Write out the scope command string */
        	
        	try
        	{
                // On vxi11 only an exception counts as a write failure in this method; the
                // returned count is not checked.
                this.vxiInstrumentReference.write( scopeCommand );
        	}
        	catch ( Exception e )
        	{
        		if ( this.classBugs )
        		{
        		   e.printStackTrace();
        		}
                
                System.err.println( "vxiInstrumentReference.write() error in tds3xxxSendQueryCommand()" + " command: " + scopeCommand + " @ " + timeStamper() );
                                                
                this.scopeStatus.setIOStatus();
                
                return null;
        	}
        	
            try
            {
            	// A failed read is reported and "" is returned.
            	returnString = this.vxiInstrumentReference.readString();

            }
            catch ( Exception e )
            {
                System.err.println( "tds3xxxSendQueryCommand()" + " error " + e );
                e.printStackTrace();
            }

            return returnString;
        }
    }



    /**
     * Utility method for making a local time stamp. This is useful mostly for
     * debutting as it places time stamps on displayed messages.
     * 
     * @return a message that is a DateTimeInstance of the current system time.
     */
    public static String timeStamper()
    {
        Date currentDate = new Date();
        // Formatted with the default locale's date-time style.
        return DateFormat.getDateTimeInstance().format( currentDate );
    }


    /**
     * Splits the semicolon separated waveform preamble reply and stores each
     * field in the verticalScalingInfo table, keyed by its position.
     */
    private void parseWaveformPreamble( String buffer )
    {
        
    	char[] bufferChars = buffer.toCharArray();
                
        int index = 0;
        
        // Only text followed by a ';' is stored. Example: "500;0.04;0;0;2.0E-6;0" gives keys 0 to
        // 4 = "500", "0.04", "0", "0", "2.0E-6". The final "0" has no trailing ';' and is not put
        // in the table. An empty buffer stores nothing.
        for ( int ii = 0, startIndex = 0; ii < bufferChars.length; ii++ )
        {
            if ( bufferChars[ ii ] == ';' )
            {    	
            	String string = buffer.substring( startIndex, ii ).trim();

            	Integer integer = index++;

            	// Keys count up from 0 in reply order and overwrite earlier entries. The table is
            	// not cleared in this method, so a shorter reply leaves entries from an earlier
            	// parse under the higher keys.
            	this.verticalScalingInfo.put( integer, string );

            	startIndex = ii + 1;
            }
        }
    }


    /**
     * Returns the status byte register from the scope, by performing the *STB?
     * read of the scope
     *
     */
    private int getStatusByteRegister()
    {
    	// Only the GPIB path queries the scope. With vxi11 this always returns 0, so the error
    	// branches after commands are not taken there.
    	if ( this.usingGPIBbus == true )
    	{
	        try
	        {
	            this.gpibWriteStatus = this.gpibInstrumentReference.write( "*STB?" );
	
	            if ( this.gpibWriteStatus != 0 ) /* Error - return; */
	            {
	                System.err.println( "getStatusByteRegister()" + " error " + "@ "
	                        + timeStamper() );
	                this.scopeStatus.setIOStatus();
	                return this.scopeStatus.getIOStatus();
	            }
	
	            this.gpibInstrumentReference.read( this, 10, true );
	
	            // A failed read leaves "Error: 0x..." in readingResult. new Integer rejects that
	            // with NumberFormatException, which the catch below turns into -1.
	            Integer statusByte = new Integer( this.readingResult );
	
	            Integer.getInteger( this.readingResult );
	
	            /* Set this value in the object and return value as an int */
	            this.scopeStatus.setStatusByteRegister( statusByte );
	
	            return statusByte;
	
	        }
	        catch ( Exception e )
	        {
	            System.err.println( "getStatusByteRegister trouble, readLen: "
	                    + this.readingResult.length() + ", " + this.readingResult );
	
	            e.printStackTrace();
	
	            // Callers treat any non-zero value, including -1 and the IO status, as an error.
	            return -1;
	        }
    	}
    	else
    	{
    		/* Using the vxi11 interface, return a status of zero
    		 */
    		
    		return 0;
    	}
    	
    }


    /**
     * Returns the standard event status register from the scope, by performing
     * the *ESR? read of the scope
     */
    private int getStandardEventStatusRegister()
    {
    	// Unlike getStatusByteRegister(), this has no try block. A non-numeric reply throws
    	// NumberFormatException to the caller.
    	if ( this.usingGPIBbus == true )
    	{
    		this.gpibWriteStatus = this.gpibInstrumentReference.write( "*ESR?" );

            if ( this.gpibWriteStatus != 0 ) /* Error - return; */
            {
                System.err.println( "getStandardEventStatusRegister()" + " error " + "@ "
                        + timeStamper() );
                this.scopeStatus.setIOStatus();
                return this.scopeStatus.getIOStatus();
            }

            this.gpibInstrumentReference.read( this, 10, true );

            // Parses the *ESR? reply and records it in scopeStatus as well as returning it.
            Integer statusByte = new Integer( this.readingResult );

            Integer.getInteger( this.readingResult );

            /* Set this value in the object and return value as an int */
            this.scopeStatus.setStandardEventStatusRegister( statusByte );

            return statusByte;
    	}
    	else
    	{
        
    		/* Using the vxi11 interface, return a status of zero
    		 */
    		
    		return 0;
    	}

    }
    
    
        
    /**
     * Obtain and display each of the error messages from the scope's queue.
     */
    private void getInstrumentErrorMessages()
    {

        // Cleared before anything else. The nested calls below then recurse only if something sets
        // the flag again while the queue is being read.
        this.messageAvailableFlag = false;
                                	        
        System.out.println( "*EVQty?..." + " @ " + timeStamper() );
		
    	if ( this.usingGPIBbus == true )
    	{

		   // The reply is the number of queued events, and one message is read for each of them
		   // below.
		   this.gpibWriteStatus = this.gpibInstrumentReference.write( "EVQty?" );
	
		   if ( this.gpibWriteStatus != 0 ) /* Error - return; */
		    	{
		        System.err.println( "gpibInstrumentReference.write()" + " error " + "@ "
		                + timeStamper() );
		        this.scopeStatus.setIOStatus();
		        return;
		    	}
	
		   this.gpibInstrumentReference.read( this, 1024, true );
	
		   String eventCount = this.readingResult;
	
		   // getStatusByteRegister() does its own read, so from here readingResult holds the *STB?
		   // reply; the event count was kept in eventCount before it.
		   if ( this.getStatusByteRegister() != 0 ) // Error
    		{
    			System.err.println( "*EVQty?" + " error " + "@ " + timeStamper() );
    			this.getStandardEventStatusRegister();
    		
    			if ( this.messageAvailableFlag == true )
    			{
    				this.getInstrumentErrorMessages(); 
    			}
		        
    			return;
    		}
	
		   Integer statusByte = new Integer( eventCount );
	
		   Integer.getInteger( this.readingResult );
		   
		   this.scopeStatus.setStandardEventStatusRegister( statusByte );
		   
		   /* Read one message per queued event */
		   for ( int ii = statusByte; ii != 0; ii-- )
		   {
      	   System.out.println( "*EVSmg?..." + " @ " + timeStamper() );
		        
      	   this.gpibWriteStatus = this.gpibInstrumentReference.write( "*EVSmg?" );
	
      	   if ( this.gpibWriteStatus != 0 ) /* Error - return; */
      	   {
		        System.err.println( "gpibInstrumentReference.write()" + " error " + "@ "
		                + timeStamper() );
		        this.scopeStatus.setIOStatus();
		        return;
      	   }
	
		   this.gpibInstrumentReference.read( this, 1024, true );
	
		   String eventMessage = this.readingResult;
	
		   if ( this.getStatusByteRegister() != 0 ) // Error
           {
               System.err.println( "*EVSmg?" + " error " + "@ " + timeStamper() );
               this.getStandardEventStatusRegister();
            	
               if ( this.messageAvailableFlag == true )
               {
                    this.getInstrumentErrorMessages(); 
               }

               return;
           }
	
		   System.out.println( eventMessage + " @ " + timeStamper() );
		   }
    	}
    	else
    	{
    		System.err.println( "Not implemented for the Vxi11 interface (yet) -- give the author a hard time @ " + timeStamper() );
    	}

    }
    
    
    

    /**
     * Initialize the scope. This requires a connection through the GPIB
     * interface.
     * 
     * @param node node location on the GPIB network of scope to be initialize 
     * @param address GPIB address of scope to be initialize 
     * @param user DaqUser instance used to facilitate connections to Ethernet devices
     * @return 0 on success, -1 on failure
     */
    private int tds3xxxInitialize( String node, int address, DaqUser user )
    {
        String gpibWriteString = new String();
        
        String returnString = new String();

        // This guard relies on the constructor having set usingGPIBbus first.
        if ( this.usingGPIBbus == false )
        {
        	return -1;
        }

        if ( this.classBugs )
        {
           System.out.println( "tds3xxxInitialize()" );
        }

        try
        {
            String serverInstanceName = new String();
            
            serverInstanceName = GPIBInstrument.getGPIBInstrumentDeviceName( node, address );

            if ( this.classBugs )
            {
                System.out.println( "Instrument Device Name = " + serverInstanceName );
            }

            this.gpibInstrumentReference = new GPIBInstrument( serverInstanceName, user, true );
        }
        catch ( AcnetException e )
        {
            e.printStackTrace();
            return -1;
        }

        /* Reset the scope to factory defaults */
        gpibWriteString = "FACTORY";
        	
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );
        	
        try
        {
           // A 2 s pause after the factory reset before the next command. The other setup commands
           // are spaced 200 ms apart.
           Thread.sleep( 2000 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }

        
        /* Select the events reported in the ESR */
        gpibWriteString = "DESE 189";
        	
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        // DESE and *ESE get the same mask, 189; change both together.
        this.tds3xxxSendScopeCommand( gpibWriteString );
        
        try
        {
           Thread.sleep( 200 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }

        
        /* Enable event causes message in the ESR */
        gpibWriteString = "*ESE 189";
        	
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );

        try
        {
           Thread.sleep( 200 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }

        
        /* Ensure that the Status Enable Register is cleared */
        gpibWriteString = "*SRE 0";
        	
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        // With *SRE 0 no service requests are raised. Errors are found by polling *STB? after each
        // command instead.
        this.tds3xxxSendScopeCommand( gpibWriteString );

        try
        {
           Thread.sleep( 200 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }
        
        
        gpibWriteString = "HEADer OFF";
        if ( this.classBugs )
        {
            System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        
        // HEADer OFF is sent last, after FACTORY, so the reset does not undo it.
        this.tds3xxxSendScopeCommand( gpibWriteString );
        
        try
        {
           Thread.sleep( 200 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }

        
        if ( this.classBugs )
        {
           System.out.println( "TDS3xxx oscilloscope at " + node + " and address " + address
                + " is initialized @ " + timeStamper() );
        }

        return 0;
    }
    
    
    
    
    /**
     * Initialize the scope. This requires a connection through the vxi11
     * network interface.
     * 
     * @param vxi11Instrument host name or address of the scope to be initialize 
     * @return 0 on success, -1 on failure
     */
    private int tds3xxxInitialize( String vxi11Instrument )
    {
        String vxiWriteString = new String();
        
        String returnString = new String();

        if ( this.usingGPIBbus == true )
        {
        	return -1;
        }

        if ( this.classBugs )
        {
           System.out.println( "tds3xxxInitialize()" );
        }

        try
        {
            if ( this.classBugs )
            {
                System.out.println( "Instrument Address Information = " + vxi11Instrument );
            }
        	
        	this.vxiInstrumentReference = new VxiInstrument( InetAddress.getByName( vxi11Instrument ) );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return -1;
        }

        /* Reset the scope to factory defaults */
        vxiWriteString = "FACTORY";
        	
        if ( this.classBugs )
        {
           System.out.println( vxiWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( vxiWriteString );
        	
        try
        {
           Thread.sleep( 2000 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }

        
        /* Select the events reported in the ESR */
        vxiWriteString = "DESE 189";
        	
        if ( this.classBugs )
        {
           System.out.println( vxiWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( vxiWriteString );
        
        try
        {
           Thread.sleep( 200 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }

        
        /* Enable event causes message in the ESR */
        vxiWriteString = "*ESE 189";
        	
        if ( this.classBugs )
        {
           System.out.println( vxiWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( vxiWriteString );

        try
        {
           Thread.sleep( 200 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }

        
        /* Ensure that the Status Enable Register is cleared */
        vxiWriteString = "*SRE 0";
        	
        if ( this.classBugs )
        {
           System.out.println( vxiWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( vxiWriteString );

        try
        {
           Thread.sleep( 200 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }
        
        
        vxiWriteString = "HEADer OFF";
        if ( this.classBugs )
        {
            System.out.println( vxiWriteString + " @ " + timeStamper() );
        }
        
        this.tds3xxxSendScopeCommand( vxiWriteString );
        
        try
        {
           Thread.sleep( 200 );
        }
        catch ( InterruptedException e )
        {
           e.printStackTrace();
        }

        
        if ( this.classBugs )
        {
           System.out.println( "TDS3xxx oscilloscope at " + vxi11Instrument + " and address " + address
                + " is initialized @ " + timeStamper() );
        }

        return 0;
    }

    
    
    
    /**
     * Configures the encoding, width and range of the waveform data
     * transferred from the scope.
     * 
     * @param firstDataPoint the first data point to read
     * @param lastDataPoint the last data point to read
     */
    public void tds3xxxSetupData( int firstDataPoint, int lastDataPoint )
    {
        String gpibWriteString = new String();
        
        if ( this.classBugs )
        {
           System.out.println( "tds3xxxSetupData()" );
        }
        
        /* Check method arguments for range and error conditions */
        
        if ( firstDataPoint < 1 )
        {
            // Accepted range is 1 <= first <= last <= 10000. A rejected call sends nothing, so the
            // scope keeps its previous DATa settings.
            System.err.println( "ERROR: call to tds3xxxSetupData() method - "
                    + "firstDataPoint argument < 1!" + " @ " + TDS3xxxScopeControl.timeStamper() );
            return;
        }
        
        if ( lastDataPoint > 10000 )
        {
            System.err.println( "ERROR: call to tds3xxxSetupData() method - "
                    + "lastDataPoint > 10000!" + " @ " + TDS3xxxScopeControl.timeStamper() );
            return;
        }
        
        if ( lastDataPoint < firstDataPoint )
        {
            System.err.println( "ERROR: call to tds3xxxSetupData() method - "
                    + "lastDataPoint < firstDataPoint!" + " @ " + TDS3xxxScopeControl.timeStamper() );
            return;
        }
        
        // DATa INIT is sent first so the encoding, width, start and stop that follow are applied
        // on top of it.
        gpibWriteString = "DATa INIT";
        
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );


        /* signed binary data */
        gpibWriteString = "DATa:ENCdg RIbinary";
        
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        // One signed byte per point, -128..127. tds3xxxReadChannel() sign-extends each byte before
        // scaling.
        this.tds3xxxSendScopeCommand( gpibWriteString );

        
        /* One byte per data point */
        
        gpibWriteString = "DATa:WIDth 1";

        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );


        /* Set the starting and stopping data values to read */
        gpibWriteString = "DATa:STARt " + firstDataPoint;
        
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );

        
        gpibWriteString = "DATa:STOP " + lastDataPoint;

        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );
    }
    


    /**
     * Sets the vertical position of a scope channel.
     * 
     * @param channelNumber channel number, 1 up to the number of channels of
     *            the scope model
     * @param position position value in divisions
     * 
     */
    public void tds3xxxSetChannelPosition( int channelNumber, double position )
    {
    	String gpibWriteString = new String();
        
        if ( this.classBugs )
        {
           System.out.println( "tds3xxxSetChannelPosition()" );
        }
        
        // scopeType is set only by a successful *IDN? parse, so nothing is sent before the model
        // is known.
        if ( ( this.scopeType != 2 ) && ( this.scopeType != 4 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "can't determine scope model type!" 
                    + " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }

        // Valid channels are 1 to scopeType, so 1–2 or 1–4.
        if ( ( channelNumber > this.scopeType ) || ( channelNumber < 1 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "channel number invalid!" 
                    + " " + channelNumber + " @ " + TDS3xxxScopeControl.timeStamper() );
            return;
        }
        
        if ( ( position < -4 ) || ( position > 4 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "position value incorrect " 
                    + " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        
        // Example: channel 1 at 2.5 divisions gives "CH1:POSition 2.5".
        gpibWriteString = "CH" + channelNumber + ":POSition " + position;
        
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );

    }

    

    
    
    /**
     * setup the scope channel to acquire data from. 
     * The channel is turned on.
     * 
     * @param channelNumber channel number, 1 up to the number of channels of
     *            the scope model
     * @param bandWidth value that is a constant defined by the scope reference.
     *        The String is used to check for correctness of the bandwidth 
     *        setting
     * @param coupling value that is a constant defined by the scope reference.
     *        The String is used to check for correctness of the coupling 
     *        setting
     * @param impedance value that is a constant defined by the scope reference. 
     *        The String is used to check for correctness of the impedance 
     *        setting
     * @param scale vertical scale value
     * @param offset vertical offset value 
     * 
     */
    public void tds3xxxSetupChannel( int channelNumber, 
            						 String bandWidth, 
            						 String coupling, 
            						 String impedance,
            						 double scale,
            						 double offset )
    {
        String gpibWriteString = new String();
        
        if ( this.classBugs )
        {
           System.out.println( "tds3xxxSetupChannel()" );
        }

        if ( ( this.scopeType != 2 ) && ( this.scopeType != 4 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "can't determine scope model type! " 
                    + " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }

        if ( ( channelNumber > this.scopeType ) || ( channelNumber < 1 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "channel number invalid!" 
                    + " " + channelNumber 
            		+ " @ " + TDS3xxxScopeControl.timeStamper() );
            return;
        }
        
        // compareTo is an exact, case-sensitive match against the constants, and a null argument
        // throws NullPointerException.
        if ( ( bandWidth.compareTo( TDS3xxxScopeConstants.TWENTY ) != 0 )
        		&&
            ( bandWidth.compareTo( TDS3xxxScopeConstants.ONEFIFTY ) != 0 )
            &&
            ( bandWidth.compareTo( TDS3xxxScopeConstants.FULL ) != 0 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "incorrect bandWidth string value! " + bandWidth  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        if ( ( coupling.compareTo( TDS3xxxScopeConstants.AC ) != 0 )
        		&&
            ( coupling.compareTo( TDS3xxxScopeConstants.DC ) != 0 )
            &&
            ( coupling.compareTo( TDS3xxxScopeConstants.GND ) != 0 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "incorrect coupling string value! " + coupling  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        if ( ( impedance.compareTo( TDS3xxxScopeConstants.FIFTY ) != 0 )
        		&&
            ( impedance.compareTo( TDS3xxxScopeConstants.MEG ) != 0 ) )    
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "incorrect impedance string value! " + impedance  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        // scale must lie in .001..10 and offset in -100..100 before the band checks below.
        if ( ( scale < .001 ) || ( scale > 10 ) )    
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "incorrect scale value! " + scale + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        if ( ( offset < -100 ) || ( offset > 100 ) )    
        {
        	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
            		+ "incorrect scale value! " + offset + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        // The allowed offset depends on the scale band: .001–.00995 allows ±0.1, .01–.0995 allows
        // ±1, .1–.995 allows ±10, and 1–10 allows ±100. Example: scale 0.05 with offset 2 is
        // rejected. A scale between two bands, e.g. 0.00997, is held only to the general ±100
        // limit.
        if ( ( scale >= .001 ) && ( scale <= .00995 ) )
        {
            if ( ( offset < -.1 ) || ( offset > .1 ) )    
            {
            	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
                		+ "incorrect offset value for the scale value! offset = " + offset +
                		" scale + " + scale + " @ " + TDS3xxxScopeControl.timeStamper() );
            	return;
            }
        }
        
        if ( ( scale >= .01 ) && ( scale <= .0995 ) )
        {
            if ( ( offset < -1 ) || ( offset > 1 ) )    
            {
            	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
                		+ "incorrect offset value for the scale value! offset = " + offset +
                		" scale + " + scale + " @ " + TDS3xxxScopeControl.timeStamper() );
            	return;
            }            
        }
        
        if ( ( scale >= .1 ) && ( scale <= .995 ) )
        {
            if ( ( offset < -10 ) || ( offset > 10 ) )    
            {
            	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
                		+ "incorrect offset value for the scale value! offset = " + offset +
                		" scale + " + scale + " @ " + TDS3xxxScopeControl.timeStamper() );
            	return;
            }
        }
        
        if ( ( scale >= 1 ) && ( scale <= 10 ) )
        {
            if ( ( offset < -100 ) || ( offset > 100 ) )    
            {
            	System.err.println( "ERROR: call to tds3xxxSetupChannel() method - "
                		+ "incorrect offset value for the scale value! offset = " + offset  +
                		" scale + " + scale + " @ " + TDS3xxxScopeControl.timeStamper() );
            	return;
            }           
        }
        
  
        gpibWriteString = "SELect:CH" + channelNumber + " ON";
        
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );

        
        // One message of chained commands. Each short form after ';' is taken under the CHn:
        // header of the first, e.g. "CH2:BANdwidth <bw>; COUPling <c>; IMPedance <i>; SCAle 0.5;
        // OFFSet 0.0", so all five settings apply to the same channel.
        gpibWriteString = "CH" + channelNumber + ":BANdwidth " + bandWidth + 
        "; " + "COUPling " + coupling + "; " + "IMPedance " + impedance + "; " + 
        "SCAle " + scale + "; " + "OFFSet " + offset;
        
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );

    }
    
    
    

    /**
     * Sets up the record length and the main time base of the scope.
     * 
     * The timebase range must be 1, 2 or 4, and the product
     * timeBaseRange * timeBaseMultiplier, which is sent as the horizontal
     * scale, must lie between 1e-9 and 10.0.
     * 
     * @param pointsToAcquire record length
     * @param timeBaseRange timebase range, 1, 2 or 4
     * @param timeBaseMultiplier multiplier applied to the timebase range
     */

    public void tds3xxxSetupTimebase( int pointsToAcquire,
            						  double timeBaseRange, 
            						  double timeBaseMultiplier )
    {
        double divisorOrMultiplier = 0;
        
        String gpibWriteString = new String();
        
        if ( this.classBugs )
        {
           System.out.println( "tds3xxxSetupTimebase()" );
        }

        if ( ( timeBaseRange != 1 ) && 
        	 ( timeBaseRange != 2 ) && 
        	 ( timeBaseRange != 4 ) )    
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTimebase() method - "
            		+ "incorrect timeBaseRange value! " + timeBaseRange  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        // Example: range 2 with multiplier 1e-6 gives 2.0E-6, sent as "HORizontal:MAIn:SCAle
        // 2.0E-6". A product below 1e-9 or above 10.0 sends nothing.
        divisorOrMultiplier = timeBaseRange * timeBaseMultiplier;

        if ( ( divisorOrMultiplier < 1e-9 ) || ( divisorOrMultiplier > 10.0 ) )    
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTimebase() method - "
            		+ "incorrect timeBaseRange * timeBaseMultiplier value! " + divisorOrMultiplier  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }

        // pointsToAcquire is sent without a range check.
        gpibWriteString = "HORizontal:RECORDlength " + pointsToAcquire;
        
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );
        
       
        gpibWriteString = "HORizontal:MAIn:SCAle " + divisorOrMultiplier;
        
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        this.tds3xxxSendScopeCommand( gpibWriteString );

    }
    



    /**
     * Arms the oscilloscope for a single sequence data acquisition. 
     */

    public void tds3xxxArmAquire()
    {
    	String gpibWriteString = new String();

    	if ( this.classBugs )
        {
           System.out.println( "tds3xxxSetupTimebase()" );
        }
        
        /* SEQuence is single shot and RUN arms the scope */
        gpibWriteString = "ACQuire:MODe SAMple; " + 
        				  "STOPAfter SEQuence; " +
                          "STATE RUN";
        
        if ( this.classBugs )
        {
           System.out.println( gpibWriteString + " @ " + timeStamper() );
        }
        // Single-sequence arm. tds3xxxIsTriggered() then reports whether an acquisition has
        // happened.
        this.tds3xxxSendScopeCommand( gpibWriteString );

    }
    


    /**
     * Setup sets up the Trigger of the scope 
     * 
     * @param channelNumber number of channel for the source of the trigger
     * @param triggerSource trigger source
     * @param triggerType trigger type
     * @param triggerCoupling trigger coupling
     * @param triggerSlope sets slope of trigger leading or trailing edge
     * @param triggerLevelType sets level type either the actual double value, ECL, or TTL
     * @param triggerLevel actual voltage level to trigger on
     * @param mode mode of trigger 
     */

    public void tds3xxxSetupTrigger( int channelNumber,
            						 String triggerSource,
            						 String triggerType,
            						 String triggerCoupling,
            						 String triggerSlope,
            						 String triggerLevelType,
            						 double triggerLevel,
            						 String mode )
    {
        String gpibWriteString = new String();
        
        if ( this.classBugs )
        {
           System.out.println( "tds3xxxSetupTrigger()" );
        }
        
        if ( ( this.scopeType != 2 ) && ( this.scopeType != 4 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTrigger() method - "
            		+ "can't determine scope model type!" 
                    + " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }

        if ( ( channelNumber > this.scopeType ) || ( channelNumber < 1 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTrigger() method - "
            		+ "channel number invalid!" 
                    + " " + channelNumber 
            		+ " @ " + TDS3xxxScopeControl.timeStamper() );
            return;
        }
        
        /* If CHANNEL is selected, the channel given by channelNumber is used
         * as the trigger source */ 

        if ( ( triggerSource.compareTo( TDS3xxxScopeConstants.AUXILIARY ) != 0 )
        &&
        ( triggerSource.compareTo( TDS3xxxScopeConstants.EXT ) != 0 )
        &&
        ( triggerSource.compareTo( TDS3xxxScopeConstants.EXT10 ) != 0 )
        &&
        ( triggerSource.compareTo( TDS3xxxScopeConstants.LINE ) != 0 )
        &&
        ( triggerSource.compareTo( TDS3xxxScopeConstants.CHANNEL ) != 0 ) 
        &&
        ( triggerSource.compareTo( TDS3xxxScopeConstants.VERTICAL ) != 0 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTrigger() method - "
            		+ "incorrect trigSource string value! " + triggerSource  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        if ( triggerType.compareTo( TDS3xxxScopeConstants.EDGE ) != 0 ) 
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTrigger() method - "
            		+ "incorrect trigType string value! " + triggerType  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        if ( ( triggerCoupling.compareTo( TDS3xxxScopeConstants.AC ) != 0 )
        		&&
            ( triggerCoupling.compareTo( TDS3xxxScopeConstants.DC ) != 0 )
            &&
            ( triggerCoupling.compareTo( TDS3xxxScopeConstants.HFREG ) != 0 )
            &&
            ( triggerCoupling.compareTo( TDS3xxxScopeConstants.LFREG ) != 0 )
            &&
            ( triggerCoupling.compareTo( TDS3xxxScopeConstants.NOISEREG ) != 0 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTrigger() method - "
            		+ "incorrect trigCoupling string value! " + triggerCoupling  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        if ( ( triggerSlope.compareTo( TDS3xxxScopeConstants.RISE ) != 0 )
        		&&
            ( triggerSlope.compareTo( TDS3xxxScopeConstants.FALL ) != 0 ) )    
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTrigger() method - "
            		+ "incorrect trigSlope string value! " + triggerSlope  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
                
        if ( ( triggerLevelType.compareTo( TDS3xxxScopeConstants.ECL ) != 0 )
        		&&
            ( triggerLevelType.compareTo( TDS3xxxScopeConstants.TTL ) != 0 )
            &&
            ( triggerLevelType.compareTo( TDS3xxxScopeConstants.VALUE ) != 0 ) )    
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTrigger() method - "
            		+ "incorrect trigLevelType string value! " + triggerLevelType  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        if ( ( mode.compareTo( TDS3xxxScopeConstants.AUTO ) != 0 )
        		&&
            ( mode.compareTo( TDS3xxxScopeConstants.NORMAL ) != 0 ) )    
        {
        	System.err.println( "ERROR: call to tds3xxxSetupTrigger() method - "
            		+ "incorrect trigMode string value! " + mode  + 
            		 " @ " + TDS3xxxScopeControl.timeStamper() );
        	return;
        }
        
        this.tds3xxxSendScopeCommand( "TRIGger:A:TYPe " + triggerType ); 
        
        // For CHANNEL the source becomes CH<channelNumber>. Every other source constant is sent as
        // given.
        if ( triggerSource.compareTo( TDS3xxxScopeConstants.CHANNEL ) == 0 )
        {
        	this.tds3xxxSendScopeCommand( "TRIGger:A:EDGe:SOUrce CH" + channelNumber );

        }
        else
        {
            this.tds3xxxSendScopeCommand( "TRIGger:A:EDGe:SOUrce " + triggerSource );

        }
        
        this.tds3xxxSendScopeCommand( "TRIGger:A:EDGe:COUPling " + triggerCoupling );

        this.tds3xxxSendScopeCommand( "TRIGger:A:EDGe:SLOpe " + triggerSlope );

        // For VALUE the numeric triggerLevel is sent. For ECL and TTL the type name itself is sent
        // as the level.
        if ( triggerLevelType.compareTo( TDS3xxxScopeConstants.VALUE ) == 0 )
        {
            this.tds3xxxSendScopeCommand( "TRIGger:A:LEVel " + triggerLevel );
        }
        else
        {
            this.tds3xxxSendScopeCommand( "TRIGger:A:LEVel " + triggerLevelType );
        }
        
        this.tds3xxxSendScopeCommand( "TRIGger:A:MODe " + mode);
        
    }
    

/**
 * Returns 1 when the scope has acquired at least once since it was armed,
 * otherwise 0. Requires a connection through the GPIB interface.
 */

public int tds3xxxIsTriggered()
{
   	String gpibWriteString = new String();

   	if ( this.classBugs )
    {
       System.out.println( "tds3xxxSetupTrigger()" );
    }
    
    /* Query the number of acquisitions */
	gpibWriteString = "ACQuire:NUMACq?";
    
    // GPIB only: gpibInstrumentReference is used whatever usingGPIBbus says.
    this.gpibWriteStatus = this.gpibInstrumentReference.write( gpibWriteString );

    if ( this.gpibWriteStatus != 0 ) /* Error */
    {
        System.err.println( "getStatusByteRegister()" + " error " + "@ "
                + timeStamper() );
        this.scopeStatus.setIOStatus();
        // A failed write returns 0, the same as "not triggered".
        return 0;
    }

    this.gpibInstrumentReference.read( this, 10, true );

    // ACQuire:NUMACq? counts acquisitions since the last arm. A non-numeric reply throws
    // NumberFormatException to the caller.
    Integer numberAcquisitions = new Integer( this.readingResult );
    
    int value = numberAcquisitions.intValue();
    if ( value > 0 )
    {
    	return 1;
    }
    else
    {
    	return 0;
    }

}




    /**
     * Sets up the data transfer for a channel, reads the waveform preamble
     * and the curve data from the scope and returns the scaled points.
     * Channel numbers 1 to 4 are CH1 to CH4, 5 to 8 are REF1 to REF4 and
     * 9 is MATH. The data is transferred in one byte signed format which
     * is scaled with the parameters obtained from the scope.
     * <pre>
     * TDS scaling notes -
     * 
     * The returned data points are retrieved according to the following equation:
     *  
     *     Voltage = [( NORMalized value - YOFFset ) * YMUlt ] + YZEro
     *     Time = [ Point number - PT_Off) * XINcr ] + XZEro
     *    
     * YOFFset, YMUlt, YZEro, PT_Off, XINcr, and XZEro can be obtained from 
     * the appropriate query commands, WFMPQ and WFMQ.
     * 
     * </pre>
     * 
     * @return an array of ( time, voltage ) pairs, or null on error
     */

    public double[][] tds3xxxReadChannel( int channelNumber,
                                          int numberOfPoints,
                                          int startPoint,
                                          int stopPoint )
    {
    	String gpibWriteString = new String();
    	
    	if ( this.classBugs )
        {
           System.out.println( "tds3xxxReadChannel()" );
        }
        
        if ( ( this.scopeType != 2 ) && ( this.scopeType != 4 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxReadChannel() method - "
            		+ "can't determine scope model type!" 
                    + " @ " + TDS3xxxScopeControl.timeStamper() );
        	
            if ( this.clientLog != null )
            {
                this.clientLog.troubleReport( "ERROR: can't determine scope model type" );
            }
                        
        	return null;
        }

        // 1–4 are CH1–CH4, 5–8 are REF1–REF4, and 9 is MATH.
        if ( ( channelNumber > 9 ) || ( channelNumber < 1 ) )
        {
        	System.err.println( "ERROR: call to tds3xxxReadChannel() method - "
            		+ "channel number invalid!" 
                    + " " + channelNumber 
            		+ " @ " + TDS3xxxScopeControl.timeStamper() );
        	
            if ( this.clientLog != null )
            {
            	this.clientLog.troubleReport( "ERROR: channel number invalid " + channelNumber );
            }
                        
            return null;
        }
        
        // Two-channel models reject only 3 and 4; REF and MATH, 5 to 9, are still allowed.
        if ( ( this.scopeType == 2 ) && ( ( channelNumber == 3 ) || ( channelNumber == 4 ) ) )
        {
        	System.err.println( "ERROR: call to tds3xxxReadChannel() method - "
            		+ "channel number invalid for two channel type scope!" 
                    + " " + channelNumber 
            		+ " @ " + TDS3xxxScopeControl.timeStamper() );
        	
            if ( this.clientLog != null )
            {
            	this.clientLog.troubleReport( "ERROR: channel number invalid for two channel type scope " + channelNumber );
            }
                                    
            return null;
        }
        
        if ( startPoint < 1 )
        {
        	System.err.println( "ERROR: call to tds3xxxReadChannel() method - "
            		+ "start point invalid!" 
                    + " " + startPoint 
            		+ " @ " + TDS3xxxScopeControl.timeStamper() );
        	
            if ( this.clientLog != null )
            {
            	this.clientLog.troubleReport( "ERROR: start point invalid " + startPoint );
            }
                        
            return null;
        }
        
        if ( stopPoint > 10000 )
        {
        	System.err.println( "ERROR: call to tds3xxxReadChannel() method - "
            		+ "stop point invalid!" 
                    + " " + stopPoint 
            		+ " @ " + TDS3xxxScopeControl.timeStamper() );
        	
            if ( this.clientLog != null )
            {
            	this.clientLog.troubleReport( "ERROR: stop point invalid " + stopPoint );
            }
            
            return null;
        }
        
        
        if ( stopPoint < startPoint )
        {
        	System.err.println( "ERROR: call to tds3xxxReadChannel() method - "
            		+ "stop point < start point! " 
            		+ " @ " + TDS3xxxScopeControl.timeStamper() );
        	
            if ( this.clientLog != null )
            {
            	this.clientLog.troubleReport( "ERROR: stop point < start point" );
            }

        	return null;
        }
        
          
        // The requested range has to fit in numberOfPoints. Example: start 1, stop 500 needs
        // numberOfPoints >= 500.
        if ( ( ( stopPoint - startPoint ) + 1 ) > numberOfPoints )
        {
        	System.err.println( "ERROR: call to tds3xxxReadChannel() method - "
            		+ "( stopPoint - startPoint + 1 ) > numberOfPoints! " 
            		+ " @ " + TDS3xxxScopeControl.timeStamper() );
        	
            if ( this.clientLog != null )
            {
            	this.clientLog.troubleReport( "ERROR: ( stopPoint - startPoint + 1 ) > numberOfPoints" );
            }

        	return null;
        }
        
        /* Determine channel string for setup of Aquisition data 
         * based on the entry integer for channel */
        
        /* This String name is used to send to the scope in order to 
         * set the scope up for data analysis
         */
        String scopeChannelString = null;
        
        if ( channelNumber == 1 )
        {
            scopeChannelString = new String( "CH1" );
        }
        
        if ( channelNumber == 2 )
        {
            scopeChannelString = new String( "CH2" );
        }
        
        if ( channelNumber == 3 )
        {
            scopeChannelString = new String( "CH3" );
        }
        
        if ( channelNumber == 4 )
        {
            scopeChannelString = new String( "CH4" );
        }
        
        if ( channelNumber == 5 )
        {
            scopeChannelString = new String( "REF1" );
        }
        
        if ( channelNumber == 6 )
        {
            scopeChannelString = new String( "REF2" );
        }
        
        if ( channelNumber == 7 )
        {
            scopeChannelString = new String( "REF3" );
        }
        
        if ( channelNumber == 8 )
        {
            scopeChannelString = new String( "REF4" );
        }

        if ( channelNumber == 9 )
        {
            scopeChannelString = new String( "MATH" );
        }
        
        // Encoding, width and range are sent before the source is selected and the curve fetched.
        // A range rejected by tds3xxxSetupData() leaves the previous DATa range in force.
        tds3xxxSetupData( startPoint, stopPoint );
        
        /* Select the data source and query the waveform preamble */
        if ( this.usingGPIBbus == true )
        {
	        // The leading ':' after ';' returns to the root, so WFMPre:<src>:NR_Pt? is not taken
	        // under DATa. The later short queries are taken under that WFMPre:<src>: header.
	        gpibWriteString = "DATa:SOUrce " + scopeChannelString + ";" +
	        ":WFMPre:" + scopeChannelString + ":NR_Pt?; " +
	        "YMULt?; YOFf?; YZEro?; XINcr?; PT_Off?";
	        
	        if ( this.classBugs )
	        {
	           System.out.println( gpibWriteString );
	        }
	        
	        
	        this.gpibWriteStatus = this.gpibInstrumentReference.write( gpibWriteString );
	
	        if ( this.gpibWriteStatus != 0 ) /* Error */
	        {
	           System.err.println( "gpibInstrumentReference.write() error" + " @ "
	                   + timeStamper() );
	           this.scopeStatus.setIOStatus();
	           return null;
	        }
	        
	        // The preamble is parsed straight after this read, because the *STB? check that
	        // follows replaces readingResult. The reply carries the six answers NR_Pt, YMULt,
	        // YOFf, YZEro, XINcr and PT_Off, separated by ';'. parseWaveformPreamble stores them
	        // under keys 0 to 5, but only those followed by a ';'.
	        this.gpibInstrumentReference.read( this, 100, true );
	
	        if ( this.classBugs )
	        {
	           System.out.println( "preamble " + this.readingResult + " " + this.readingResult.length() );
	        }
	
	        /* Parse the waveform preamble and store this information in the hashTable */
	        this.parseWaveformPreamble( this.readingResult );
	
	        /* Action to take if for some reason the scope is in an error state */
        
         if ( this.getStatusByteRegister() != 0 ) /* Error */
         {
            System.err.println( gpibWriteString + " @ " + timeStamper() );
            
            this.getStandardEventStatusRegister();
            
            if ( this.messageAvailableFlag == true )
            {
                this.getInstrumentErrorMessages(); 
            }

            return null;
         }
        	
        String numberOfPointsString = (String)this.verticalScalingInfo.get( new Integer( 0 ) );
                	
        // NR_Pt from preamble key 0. If the key is missing or non-numeric, NumberFormatException
        // is thrown out of this method.
        int maxPoints = new Integer( numberOfPointsString ).intValue();
        
        /* Note the requested data values is numberOfPoints, not ( stopPoint - startPoint )*/
        if ( maxPoints < numberOfPoints )
        {
        	System.err.println( "ERROR: call to tds3xxxReadChannel() method - "
            		+ "numberOfPoints value to large!" 
            		+ " " + numberOfPoints 
            		+ " @ " + TDS3xxxScopeControl.timeStamper() );
        	
            return null;
        }
        
        /* Transfer the requested number of points */
        gpibWriteString = "CURVe?";
        
        // The reply is '#', a digit, the byte count, the samples and the line end. The read below
        // is sized numberOfPoints + 10. Example: 10000 points gives the header "#510000" (7 bytes)
        // plus 10000 data bytes plus the terminator, which fits in 10010.
        this.gpibWriteStatus = this.gpibInstrumentReference.write( gpibWriteString );

        if ( this.gpibWriteStatus != 0 ) /* Error */
        {
           System.err.println( "gpibInstrumentReference.write() error" + " @ "
                   + timeStamper() );
           this.scopeStatus.setIOStatus();
           return null;
        }
               
        /* Read the data points plus room for the header and line termination */
        this.gpibInstrumentReference.read( this, numberOfPoints + 10, true );

        // Copy the curve out before the status check. getStatusByteRegister() does its own *STB?
        // read, which replaces readingResult and rawReadingResult with the status reply.
        this.scopeDataBuffer = this.readingResult;
        this.scopeDataRaw = this.rawReadingResult;
        
        /* Action to take if for some reason the scope is in an error state */
        
        if ( this.getStatusByteRegister() != 0 ) /* Error */
        {
           System.err.println( gpibWriteString + " @ " + timeStamper() );
           
           this.getStandardEventStatusRegister();
           
           if ( this.messageAvailableFlag == true )
           {
               this.getInstrumentErrorMessages(); 
           }

           return null;
        }
        }
        else
        {	
        /* Interface through vxi11 network interface */
         String vxiWriteString = new String();

	     vxiWriteString = "DATa:SOUrce " + scopeChannelString + ";" +
	     ":WFMPre:" + scopeChannelString + ":NR_Pt?; " +
	     "YMULt?; YOFf?; YZEro?; XINcr?; PT_Off?";
	     
         if ( this.classBugs )
         {
            System.out.println( vxiWriteString );
         }
         

         try
	     {
	        this.gpibWriteStatus = this.vxiInstrumentReference.write( vxiWriteString );
	     }
	     catch ( Exception e )
	     {
	    	 if ( this.classBugs )
	    	 {
	    		 e.printStackTrace();
	    	 }
	    	 
	    	 if ( this.clientLog != null )
    		 {
    			 this.clientLog.troubleReport( "Exception: vxiInstrumentReference.write( scopeCommand )" );
    		 }
	    	 
             return null;
	     }
         
         // A zero byte count from the vxi11 write is treated as failure. The CURVe? write below is
         // checked more strictly, against the full command length.
         if ( this.gpibWriteStatus == 0 ) /* Error */
         {
            System.err.println( "gpibInstrumentReference.write() error" + " @ "
                    + timeStamper() );
            
            this.scopeStatus.setIOStatus();
                        
            if ( this.clientLog != null )
            {
                this.clientLog.troubleReport( "ERROR: gpibInstrumentReference.write() error" );
            }
                        
            return null;
         }
         
         /* Read the preamble data from the scope and parse the result into hash table */
         String vxiReadString = null;
         
         // The preamble is gathered in readingResult so the parse below treats both transports
         // alike.
         this.readingResult = "";
                  
         try
	     {
        	vxiReadString = this.vxiInstrumentReference.readString();
        	
        	if ( this.classBugs )
        	{
                System.out.println( "read string is " + vxiReadString + " " + vxiReadString.length() );
                
                byte[] tempArray = vxiReadString.getBytes();
                
            	for ( int yy = 0; yy < vxiReadString.length(); yy++ )
            	{
            		System.out.println( "byte " + tempArray[ yy ] );

            	}
        	}
        
            this.readingResult += vxiReadString;
	     }
	     catch ( Exception e )
	     {   	 
	    	 if ( this.classBugs )
	    	 {
	    		 e.printStackTrace();
	    	 }
	    	 
	    	 if ( this.clientLog != null )
    		 {
    			 this.clientLog.troubleReport( "Exception: vxiInstrumentReference.readString() error" );
    		 }
	    	 
             return null;
	     }
         
         /* Parse the waveform preamble and store this information in the hashTable */
         this.parseWaveformPreamble( this.readingResult );
        	
        
         /* Action to take if for some reason the scope is in an error state */
         
         if ( this.getStatusByteRegister() != 0 ) /* Error */
         {
            System.err.println( vxiWriteString + " @ " + timeStamper() );
            
            this.getStandardEventStatusRegister();
            
            if ( this.messageAvailableFlag == true )
            {
                this.getInstrumentErrorMessages(); 
            }
            
            if ( this.clientLog != null )
            {
                this.clientLog.updateReport( "parseWaveformPreamble( readingResult )" );
                
                this.clientLog.troubleReport( "getStatusByteRegister() shows an error" );
            }
        
            return null;
         }
         
         // Same key-0 NR_Pt rule as the GPIB branch.
         String numberOfPointsString = (String)this.verticalScalingInfo.get( new Integer( 0 ) );
         
         int maxPoints = new Integer( numberOfPointsString ).intValue();
         
         /* Note the requested data values is numberOfPoints, not ( stopPoint - startPoint )*/
         if ( maxPoints < numberOfPoints )
         {
            System.err.println( "ERROR: call to tds3xxxReadChannel() method - "
            	    + "numberOfPoints value to large!" 
                + " " + numberOfPoints 
                + " @ " + TDS3xxxScopeControl.timeStamper() );
            
            if ( this.clientLog != null )
            {
                this.clientLog.troubleReport( "ERROR: numberOfPoints value to large" );
            }
            
            return null;
         }
        	
         /* Transfer the requested number of points */
         gpibWriteString = "CURVe?";
         
         try
	     {
             this.gpibWriteStatus = this.vxiInstrumentReference.write( gpibWriteString );
	     }
	     catch ( Exception e )
	     {   	 
	    	 if ( this.classBugs )
	    	 {
	    		 e.printStackTrace();
	    	 }
	    	 
	    	 if ( this.clientLog != null )
    		 {
    			 this.clientLog.troubleReport( "Exception: vxiInstrumentReference.write( CURVe? )" );
    		 }
	    	 
             return null;
	     }
         
         // The vxi11 write result is treated as the number of bytes sent, so success here means
         // the whole command went out, e.g. 6 for "CURVe?".
         if ( this.gpibWriteStatus != gpibWriteString.length() )
         {
            System.err.println( "gpibInstrumentReference.write() error" + " @ "
                    + timeStamper() );
            
            if ( this.clientLog != null )
            {
            	this.clientLog.troubleReport( "ERROR: gpibWriteStatus != scopeCommand.length()" );
            }
            
            this.scopeStatus.setIOStatus();
            return null;
         }
         
         // The byte target starts at numberOfPoints and becomes the full block length once the
         // block header has arrived.
         int numberOfBytes = numberOfPoints;
         
         if ( this.classBugs )
         {
	         System.out.println( "num bytes = " + numberOfBytes + " = " 
	        		 + numberOfPoints + " + " + 10 );
         }
         
         this.readingResult = new String();
         
         this.rawReadingResult = null;
         
         /* A single read may not return the whole curve, so keep reading and
          * appending until at least numberOfBytes bytes have been collected.
          */
                      
         try
	     {
        	// readBytes() chunks are appended until the total reaches numberOfBytes, which covers
        	// the block header and the bytes it announces. The limit check further down bounds
        	// the scaling loop to the bytes that actually arrived.
        	do
        	{
	        	byte[] readBytes = this.vxiInstrumentReference.readBytes();
	        	
            	if ( this.rawReadingResult != null )
            	{
            		// The buffer grows by copying: old bytes first, then the new chunk, so arrival
            		// order is kept.
            		byte[] tmpBuffer = this.rawReadingResult.clone();
            		
            		this.rawReadingResult = new byte[ readBytes.length + tmpBuffer.length ];
                                		
            		System.arraycopy( tmpBuffer, 0, this.rawReadingResult, 0, tmpBuffer.length );
            		System.arraycopy( readBytes, 0, this.rawReadingResult, tmpBuffer.length, readBytes.length );
                    
            	}
            	else
            	{
            		this.rawReadingResult = readBytes.clone();	        		
            	}
            		
            	if ( ( this.rawReadingResult.length >= 2 ) && ( this.rawReadingResult[ 0 ] == '#' ) )
            	{
            		int headerDigits = this.rawReadingResult[ 1 ] - '0';
            		
            		if ( ( headerDigits > 0 ) && ( this.rawReadingResult.length >= headerDigits + 2 ) )
            		{
            			numberOfBytes = headerDigits + 2 + Integer.parseInt( new String( this.rawReadingResult, 2, headerDigits ) );
            		}
            	}
            		
                if ( this.classBugs )
                {
            		System.out.println( "total bytes read " + this.rawReadingResult.length + " loop read bytes " + readBytes.length );
                }
        	}
        	while ( this.rawReadingResult.length < numberOfBytes );
	     }
	     catch ( Exception e )
	     {   	 
	    	 if ( this.classBugs )
	    	 {
	    		 e.printStackTrace();
	    	 }
	    	 
	    	 if ( this.clientLog != null )
    		 {
    			 this.clientLog.troubleReport( "Exception: vxiInstrumentReference.readBytes()" );
    		 }
	    	 
             return null;
	     }
         
         /* To be consistent with the GPIB protocol */
         this.scopeDataBuffer = new String( this.rawReadingResult );
         // Only the ASCII header at the front of this String is read below. The sample values come
         // from scopeDataRaw, so converting the binary part with the default charset does not
         // affect them.
         this.scopeDataRaw = this.rawReadingResult;
               
         /* Action to take if for some reason the scope is in an error state */
         
         if ( this.getStatusByteRegister() != 0 ) /* Error */
         {
            System.err.println( gpibWriteString + " @ " + timeStamper() );
            
            this.getStandardEventStatusRegister();
            
            if ( this.messageAvailableFlag == true )
            {
                this.getInstrumentErrorMessages(); 
            }
            
            if ( this.clientLog != null )
            {
            	this.clientLog.troubleReport( "Error status = getStatusByteRegister() line 1694" );
            }
            
            return null;
         }
         
        } /* End of if ( this.usingGPIBbus == true ) */
                
        /* Check for the data buffer header ( # ) as a misalignment check */
        if ( this.scopeDataBuffer.charAt( 0 ) != '#' )
        {
        		// A block reply starts with '#'; anything else means the buffer does not hold the
        		// curve reply. An empty buffer throws StringIndexOutOfBoundsException instead.
        		System.err.println( "ERROR: call to tds3xxxScaleChannelData()" +
        			   " scope raw data buffer header incorrect!" 
        			   + " " + this.scopeDataBuffer.charAt( 0 ) 
               		   + " @ " + TDS3xxxScopeControl.timeStamper() );
        		
                if ( this.clientLog != null )
                {
                	this.clientLog.troubleReport( "ERROR: scope raw data buffer header incorrect" );
                }
                
        		return null;
        }
        
        /* Get the '#N'' byte N is the number of digits to follow */
        
        Character countCharacter = new Character( this.scopeDataBuffer.charAt( 1 ) );
        
        /* Get the numeric value of the character */
        Integer countValue = new Integer( countCharacter.toString() );
        
        // Definite-length block header: '#', one digit N, then N digits giving the byte count.
        // Example: "#3500" followed by 500 sample bytes gives countValue 3, numberOfDataPoints
        // 500, and the first sample at index 3 + 2 = 5. With DATa:WIDth 1 the byte count equals
        // the point count. A non-digit in these positions throws NumberFormatException out of this
        // method.
        StringBuffer digitsBuffer = new StringBuffer( countValue.intValue() + 1 );
        
        /* Get the number of digits that follow the #N */
        for ( int ii = 0; ii < countValue.intValue(); ii++ )
        {
        	digitsBuffer.append( this.scopeDataBuffer.charAt( ii + 2 ) );
        }
        
        /* The value of the Integer is the number of data points */
        Integer numberOfDataPoints = new Integer( digitsBuffer.toString() );
        
        /* Return value for the samples requested */
        this.scaledWaveformDataPoints = new double[ numberOfDataPoints.intValue() ][ 2 ];
        
        /* from the preamble return values set the scaling parameters */
        String yMultFloat = new String( (String) this.verticalScalingInfo.get( new Integer( 1 ) ) );
        // Keys 1 to 3 are YMULt, YOFf and YZEro, in the order they were queried.
        String yOffFloat = new String( (String) this.verticalScalingInfo.get( new Integer( 2 ) ) );
        String yZeroFloat = new String( (String) this.verticalScalingInfo.get( new Integer( 3 ) ) );
        
        Double yMultdouble = new Double( yMultFloat );
        Double yOffdouble = new Double( yOffFloat );
        Double yZerodouble = new Double( yZeroFloat );
        
        if ( this.classBugs )
        {
           System.out.println( yMultFloat + " " + yOffFloat + " " + yZeroFloat );
        }

        /* Multiply the buffer data values by the return scaleing information */
        byte[] data = this.scopeDataRaw;
        
        String xIncrFloat = (String) this.verticalScalingInfo.get( new Integer( 4 ) );
        
        // Stored in the shared static field before being used as the per-point time step.
        TDS3xxxScopeControl.scopeXIncrement = new Double( xIncrFloat );
        double xIncrValue = TDS3xxxScopeControl.scopeXIncrement;
                
        if ( classBugs )
        {
           System.out.println( "numberOfDataPoints: " + numberOfDataPoints + ", countValue: "
                + countValue + ", data.length: " + data.length + "\r\n" );
        }

        int limit = numberOfDataPoints;

        /*
         * Limit the loop to the points actually present in the raw data set
         */
        if ( ( limit + countValue.intValue() + 2 ) > data.length )
        {
           System.out.println( "\r\n******************Warning*****************" );
           System.out.println( "numberOfDataPoints: " + limit + ", data.length: " + data.length );
           // Example: header "#3500" (5 bytes) with only 400 raw bytes received gives limit 400 -
           // 3 - 2 = 395. Rows from limit onward keep the (0.0, 0.0) the new array was created
           // with.
           limit = data.length - countValue.intValue() - 2;
           System.out.println( "setting loopLimit: " + limit );
           System.out.println( "\r\n" );
           Thread.currentThread();
           Thread.dumpStack();
        }
        
        /* Position the points */
        for ( int ii = 0; ii < limit; ii++ )
        {
            try
            {
                // Times start at one XINcr rather than at zero and grow by repeated addition, so
                // row ii holds about (ii + 1) * XINcr, e.g. 2.0E-6, 4.0E-6, and so on. PT_Off and
                // XZEro are not applied.
                this.scaledWaveformDataPoints[ ii ][ 0 ] = xIncrValue;
                                
                xIncrValue += TDS3xxxScopeControl.scopeXIncrement;
                
                /* take the quantized value and scale with the picked up TDS scaling info from the scope to reproduce the 
                 * data point
                */
                double pointSettingValue = yZerodouble.doubleValue() + yMultdouble.doubleValue() * ( (short)data[ ii
                        + countValue.intValue() + 2 ] - yOffdouble.doubleValue() );

                // Voltage = YZEro + YMULt * (sample - YOFf). The (short) cast keeps the sign of
                // the RIbinary byte, -128..127. Example: sample -25, YMULt 0.04, YOFf 0, YZEro 0
                // gives -1.0.
                this.scaledWaveformDataPoints[ ii ][ 1 ] = pointSettingValue;
            }
            catch ( Exception e )
            {
                // A failure on one point is reported and the loop moves on, so that row may be
                // left partly filled.
                System.err.println( e.toString() );
                
                e.printStackTrace();
                System.err.println( "numberOfDataPoints: " + numberOfDataPoints );
                
                System.err.println( "ii: " + ii + ", countValue: " + countValue + ", yZerodouble: "
                        + yZerodouble + ", yMultdouble: " + yMultdouble + ", yOffdouble: "
                        + yOffdouble );
            
                if ( this.clientLog != null )
                {
                    this.clientLog.troubleReport( "Exception: setting the x, y ( time, voltage ) pairs line 1768" );
                }
            }
        }
        
        // A new array is allocated on each call, so an array returned earlier is not changed by
        // later reads.
        return this.scaledWaveformDataPoints;
    }


    /**
     * Returns the status of the scope
     * 
     * @return scope status value
     */
    public int tds3xxxGetStatus()
    {
        return this.scopeStatus.getScopeStatus();
    }

    
    
    /**
     * Set the development debugging flag for display of text strings
     * 
     * @param ivar is the debugging flag, true turning on the debugging messages,
     *           false turning it off
     */
    public static void setClassBugs( boolean ivar )
    {
        // Static, so this turns debug output on or off for every instance.
        TDS3xxxScopeControl.classBugs = ivar;
    }
    
    
    /**
     * Get state of development debugging flag 
     * 
     * @return current state of the classBugs flag
     */
    public static boolean isClassBugs()
    {
        return TDS3xxxScopeControl.classBugs;
    }
    

    /**
     * Overide the method in the base class
     * 
     * @return a description of the scope location
     */
    public String toString()
    {
        StringBuffer returnStrings = new StringBuffer();

        // Instances built through the vxi11 constructors show the host in node and an address of
        // 0.
        returnStrings.append( "Tektronix TDS3xxx scope at node location: " + this.node
                + ", address: " + this.address );

        return returnStrings.toString();
    }

    /**
     * Closes the socket connection for Vxi11 links
     */
    public void onClose()
    {
        
        try
        {
            // Closes only when usingGPIBbus is false. A missing vxi11 reference is caught and
            // ignored.
            if ( this.usingGPIBbus == false )
            {
        	    this.vxiInstrumentReference.close();
            }
        }
        catch( Exception e )
        {
            if ( this.classBugs )
            {
                e.printStackTrace();
            }
        }
    }
    

    /**
     * finalize method - closes the socket connection for Vxi11 links when
     * the object is garbage collected.
     */
    public void finalize()
    {
        
        try
        {
            // Same rule as onClose(). The choice follows the transport of this instance.
            if ( this.usingGPIBbus == false )
            {
        	    this.vxiInstrumentReference.close();
            }
        }
        catch( Exception e )
        {
            if ( this.classBugs )
            {
                e.printStackTrace();
            }
        }
    }
    

}
