package gov.velvetro.controls.daq.oac.clients.srsave;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.items.DeviceIndexArrayItem;
import gov.velvetro.controls.daq.items.SaveDaq;
import gov.velvetro.controls.daq.items.SaveListIdItem;
import gov.velvetro.controls.daq.items.SaveStatistics;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/*==============================================================*/

/**
 * JAVA class SrAcnet.
 * Create a Java Object to answer an ACNET message to save a special data.
 **/
 
public class SrAcnet
		implements DbServer.Constants, Runnable {
 
	private static boolean				classBugs					= false;
	private static SmallSaveItem		smallSaveItem				= null;
	private static int					numTruncatedRequests		= 0;
	private static int					numReportStatistics			= 0;
	private static int					numSrRequests				= 0;
	private static int					numCancels					= 0;
	private static int					numReplies					= 0;
	
	private static final int		STATUS_NO_SAVE	= 0;
	private static final int		STATUS_SAVE_IN_PROGRESS	= 1;
	private static final int		STATUS_SAVE_DATABASE_WRITE	= 2;
	private static final int		STATUS_SAVE_FINISHED	= 3;
	private static int				saveStatus				= STATUS_NO_SAVE;	//  0 = no saving at this time,
																				    //  1 = save in progress,
																					//  2 = database write,
																					//  3 = save finished
 
	private static int				saveFileNumber			= 0;
	private static int				saveFileProtection		= 0;
	private static String			saveFileTitle;
	private static int				saveFileConsoleAcnetHeader	= 0;
	protected static int			saveFileConsoleConnect		= 0;	//  0 means no console connected yet.
	private static int 				saveFileTaskId				= 0;
	private static final String		consoleDateFormat			= "EEE MMM dd HH:mm:ss yyyy";
	private static final String		consoleBlankDate			= "                        ";
	
	private static long				saveSetupBeginMillis		= 0L;
	private static long				saveSetupListMillis			= 0L;
	private static long				saveSetupLastMillis			= 0L;
	private static long				saveStartMillis				= 0L;
	private static String			saveStartString				= consoleBlankDate;
	private static String			saveSingleShotDoneString	= consoleBlankDate;
	private static String			saveEndString				= consoleBlankDate;
	private static int				countDisToSave				= 0;
	private static int				countPisToSave				= 0;
	private static int				listNumbers[]				= null;
	private static int				perhapsDeviceIndices[]		= null;
	private static HashMap<Integer,WhatDaq>
									sslidDiPiMap				= null;
	private static HashMap<Integer,Integer>
									sslidDiMap					= null;
	private static HashMap<Integer,Integer>
									familyDiMap					= null;
	private static HashMap<Integer,Integer>
									additionalDevicesMap		= null;
	private static HashMap<Integer,SaveFeNodeItem>
									feNodesMap					= null;

    private static LinkedList<AcnetHeader> lastStatisticsRequestors
												= new LinkedList<AcnetHeader>();
	private static SavedDataDisposition
									disposition					= null;
   AcnetMessage			  reply;
   AcnetMessage			  msg;
   AcnetHeader			  acnetHeader;
   boolean					isMult;
   short					replySize;
   Date					firstTime;
   Date					lastTime;
   private static AcnetConnection	connection;
   Srsave 				  client;

   
/*==============================================================*/

public SrAcnet(
		AcnetHeader			  aHdr, 
		AcnetMessage		  msg,
		AcnetConnection		  acnet,
		Srsave				  sr,
		boolean				  isLong ) {

	this.acnetHeader	= aHdr;
	this.msg			= msg;
	this.client			= sr;
	this.connection		= acnet;
	this.isMult			= isLong;
	
}//  end of SrAcnet(.....)

/*--------------------------------------------------------------*/

public void run() {

	Thread.currentThread().setName( "SrAcnet" );
	numSrRequests++;
	
	int				i;
	int				minimumMessageSize	= 2;
	int				errorStatus =0;
	short			typeCode;
	if( msg.getMessageSize() < minimumMessageSize ) {
		numTruncatedRequests++;
		System.out.println( "SrAcnet, truncated request" );
        return;
    }//  end of  if( msg.getMessageSize() < 2 ) 
	long		saveMillis	= System.currentTimeMillis();
	typeCode	= msg.getNextShort();	
	int			setupCount			= 0;
	if( classBugs ) System.out.println( "SrAcnet, tc: " + typeCode 
											+ ", isMult: " + isMult
											+ ", saveStatus: " + saveStatus + ", at: " + new Date() );
	int			buflen;
	AcnetMessage
				outMsg;
	switch ( typeCode ) {
	
	case 1	:

		//  This message specifies the save file number, name and write
		//  protection.  This is the first message sent prior to saving something,
		//  so that's when the save set-up begin time  will be set.
		
		buflen		= 2;
		outMsg		= new AcnetMessage( buflen );
		if( ( errorStatus = checkSetup( false ) ) != 0 ) {
			outMsg.putNextShort( (short) errorStatus );
			break;
		}//  end of  if( ( errStatus = checkSetup( false ) ) != 0 )

		saveFileNumber	= msg.getNextShort();
		saveFileProtection	= msg.getNextShort();
		byte saveFileTitleBytes[]	= new byte[40];
		msg.getNextBytes( saveFileTitleBytes, 40 );
		saveFileTitle	= new String( saveFileTitleBytes );
		saveFileConsoleAcnetHeader = acnetHeader.getSourceNode();
		saveSetupBeginMillis	= System.currentTimeMillis();
		saveSetupLastMillis		= saveSetupBeginMillis;
		sslidDiPiMap			= new HashMap<Integer,WhatDaq>();
		sslidDiMap				= new HashMap<Integer,Integer>();
		familyDiMap				= new HashMap<Integer,Integer>();
		additionalDevicesMap	= new HashMap<Integer,Integer>();
		listNumbers				= null;	
		perhapsDeviceIndices	= null;
		countDisToSave			= 1;	// To avoid possible Divide by zero 
		countPisToSave			= 1;
		disposition				= null;
		if( classBugs ) System.out.println( "Srsave, specify file, number: " + saveFileNumber
										+ ", protection: " + saveFileProtection
										+ ", console: " + saveFileConsoleConnect
										+ ", title: " + saveFileTitle );
		outMsg.putNextShort( (short) 0 );
		break;

	case 2	:

		//  This message gives the subsystem list numbers to save.
		
		buflen			= 4;
		outMsg			= new AcnetMessage( buflen );
		if( ( errorStatus = checkSetup( true ) ) != 0 ) {
			outMsg.putNextShort( (short) errorStatus );
			break;
		}//  end of  if( ( errStatus = checkSetup( true ) ) != 0 )
		saveSetupLastMillis	= System.currentTimeMillis();
		int	numberSnapLists	= (int) msg.getNextShort();
		listNumbers			= new int[numberSnapLists];
		for( i = 0; i < numberSnapLists; i++ )
			listNumbers[i]		= msg.getNextByte() & 0xff;
		outMsg.putNextShort( (short) 0 );
		outMsg.putNextShort( (short) setupCount );
		break;
		
	case 3	:

		//  This message gives the device indices to save.
		
		buflen		= 4;
		outMsg		= new AcnetMessage( buflen );
		if( ( errorStatus = checkSetup( true ) ) != 0 ) {
			outMsg.putNextShort( (short) errorStatus );
			break;
		}//  end of  if( ( errStatus = checkSetup( true ) ) != 0 )
		saveSetupLastMillis	= System.currentTimeMillis();
		int		diNumber	= msg.getNextShort();
		perhapsDeviceIndices	= new int[diNumber];
		for( i = 0; i < diNumber; i++ )
			perhapsDeviceIndices[i]	= msg.getNextInt();
		outMsg.putNextShort( (short) 0 );
		outMsg.putNextShort( (short) setupCount );
		break;
		
	case 4		:
	
		//  This message simply indicates that the setup of the save list is
		//  complete and the save may begin.

		buflen		= 2;
		outMsg		= new AcnetMessage( buflen );		
		if( ( errorStatus = checkSetup( true ) ) != 0 ) {
			outMsg.putNextShort( (short) errorStatus );
			break;
		}//  end of  if( ( errStatus = checkSetup( true ) ) != 0 )		
		if( listNumbers == null && perhapsDeviceIndices == null ) {
			outMsg.putNextShort( (short) AcnetErrors.SAV_RST_NODATA );
			break;
		}//  end of  if( listNumbers == null && perhapsDeviceIndices == null )
		saveStartMillis		= System.currentTimeMillis();
		saveStartString		= new SimpleDateFormat( consoleDateFormat ).format( new Date( saveStartMillis ) );
		saveSingleShotDoneString	= consoleBlankDate;
		saveEndString	= consoleBlankDate;
		saveStatus			= STATUS_SAVE_IN_PROGRESS;
		try {
			disposition		= new SavedDataDisposition( "SaveFile", saveFileNumber, false );
			disposition.setTitle( saveFileTitle );
		} catch ( Exception ee ) {
			ee.printStackTrace();
		}//  end of  catch ( Exception ee )
		outMsg.putNextShort( (short) 0 );
		new Thread( new Runnable(){ public void run() { 
			try {
				Thread.currentThread().setName( "StartTheSave" );
				startTheSave();
			} catch ( Exception ee ) {
				ee.printStackTrace();
			}//  end of catch ( Exception ee )
		}//  end of run()
		} ).start()			;
		break;


	case 5 : 
	
		if( isMult ) {
			//  This simply remembers the node and task ID who requests
			//  statistics as they change in ACNET time.		
			synchronized( lastStatisticsRequestors ) {
				if( classBugs ) System.out.println( "Add statistics requestor " + acnetHeader );
				lastStatisticsRequestors.add( acnetHeader );
			}//  end of  synchronized( lastStatisticsRequestors )
			return;
		}//  end of  if( isMult )
		if( saveStatus != STATUS_NO_SAVE ) {
			sendStatistics( acnetHeader, false );
			return;
		}//  end of  if( saveStatus != STATUS_NO_SAVE )
		//  No save is active, so reply with the save status alone.
		buflen		= 2;
		outMsg		= new AcnetMessage( buflen );
		outMsg.putNextShort( (short) saveStatus );
		break;

	case 7 : 

		//  Connect a console.  Only the first connect, while no console is
		//  connected, sets the node, task ID and connect number of the save.

		buflen		= 2;
		outMsg		= new AcnetMessage( buflen );
				
		if( saveFileConsoleConnect == 0 ) {
			saveFileConsoleAcnetHeader	= acnetHeader.getSourceNode();
			saveFileConsoleConnect		= msg.getNextShort();
			saveFileNumber	= 0;
			listNumbers		= null;
			saveFileTaskId	= acnetHeader.getTaskId();
			saveSetupBeginMillis	= System.currentTimeMillis();
			saveSetupLastMillis		= saveSetupBeginMillis;
		}//  end of  if( saveFileConsoleConnect == 0 )
		outMsg.putNextShort( (short) saveFileConsoleConnect );

		if( classBugs ) System.out.println( "SrAcnet, saveFileConsoleConnect: " + saveFileConsoleConnect
										+ ", taskId: " + acnetHeader.getTaskId()
										+ ", saveFileConsoleAcnetHeader: " + saveFileConsoleAcnetHeader );
		break;

	case 8 : 

		//  This message delete a file.

		buflen		= 2;
		outMsg		= new AcnetMessage( buflen );
				
		short	deleteFileNumber	= msg.getNextShort();
		SavedDataDisposition.deleteSavedDataAlias( "SaveFile", deleteFileNumber );
		outMsg.putNextShort( (short) 0 );

    
		if( classBugs ) System.out.println( "SrAcnet, deleteFile: " + deleteFileNumber
										+ ", taskId: " + acnetHeader.getTaskId()
										+ ", saveFileConsoleAcnetHeader: " + saveFileConsoleAcnetHeader );
		break;
        

    default :
        
        if( classBugs ) System.out.println( "SrAcnet, typecode: " + typeCode + " not implemented" );
		buflen		= 2;
		outMsg		= new AcnetMessage( buflen );
		outMsg.putNextShort( (short) AcnetErrors.SAV_RST_ITYC );
        break;
	}//  end of  switch ( typeCode )

	if( classBugs ) System.out.println( "reply of length: " + buflen
										+ ", in: " + ( System.currentTimeMillis() - saveMillis )
										+ " millis" );

    simpleReply( outMsg, buflen );
	return;
	
}//  end of  SrAcnet	run()


/*==============================================================*/

public int checkSetup( boolean mustHaveSaveFileNumber ) {

	//  Check that a save file number is set, if required, and that the
	//  request comes from the connected console task.

	if( mustHaveSaveFileNumber && saveFileNumber	== 0 ) {
	if( classBugs ) System.out.println( "checkSetup failed, "
										+ "checkFileNumber: " + mustHaveSaveFileNumber
										+ ", saveFileNumber: " + saveFileNumber
										+ ", saveStatus: " + saveStatus );
		return AcnetErrors.SAV_RST_NOFILE;
	}//   end of   if( mustHaveSaveFileNumber && saveFileNumber	== 0 ) 

	if( smallSaveItem == null
			&& saveFileConsoleAcnetHeader == acnetHeader.getSourceNode()
			&& saveFileTaskId == acnetHeader.getTaskId() )
		return 0;

	if( classBugs ) System.out.println( "checkSetup failed"
										+ "\r\n\tsaveFileConsoleAcnetHeader: " + saveFileConsoleAcnetHeader
										+ ", aHdr.getSourceNode: " + acnetHeader.getSourceNode()
										+ "\r\n\tsaveFileTaskId: " + saveFileTaskId
										+ ", aHdr.getTaskId: " + acnetHeader.getTaskId()
										+ "\r\n\tcnsnum: " + saveFileConsoleConnect
										+ "\r\nsacnetHeader: " + acnetHeader
										+ "\r\n\t" + smallSaveItem + ", saveStatus: " + saveStatus );
	return AcnetErrors.SAV_RST_INPROGRESS;
	
}//  end of  checkSetup()

/*==============================================================*/

public static void checkProgress() {

	if( classBugs ) System.out.println( "SrAcnet.checkProgress() saveSetupBeginMillis: " + saveSetupBeginMillis
												+ "saveFileNumber: " + saveFileNumber
												+ "saveSetupLastMillis: " + saveSetupLastMillis
												+ "saveStartMillis: " + saveStartMillis
												+ new Date() );
	
	if( smallSaveItem != null ) return;

	if( saveSetupBeginMillis == 0L ) return;

	if( saveFileNumber == 0 ) {
		if( System.currentTimeMillis() - saveSetupLastMillis > 60000L ) {
			System.out.println( "Cancel save, no save file number specified" );
			cancelSave();
		}//  end of  if( System.currentTimeMillis() - saveSetupLastMillis > 60000L ) 
	} else if( saveStartMillis == 0L ) {
		if( System.currentTimeMillis() - saveSetupLastMillis > 60000L ) {
			System.out.println( "Cancel save, no start or setup recently specified" );
			cancelSave();
		}//  end of  if( System.currentTimeMillis() - saveSetupLastMillis > 60000L )
	} else if ( System.currentTimeMillis() - saveStartMillis > 3600000L ) {	
		if( classBugs ) Thread.dumpStack();
		System.out.println( "Cancel save, too long - saveStartMillis = " + new Date( saveStartMillis ) );
		cancelSave();
	}//  end of  else if ( System.currentTimeMillis() - saveStartMillis > 3600000L )
}//  end of  checkProgress()

/*==============================================================*/

	public void simpleReply( AcnetMessage outMsg, int replySize ) {
		numReplies++;
		AcnetMessage	aMsg		= new AcnetMessage( replySize );
		System.arraycopy( outMsg.getMessage(), 0, aMsg.getMessage(), 0, replySize );
		connection.sendReply( acnetHeader, 0, aMsg.getMessage(), replySize, 0, true );

	}//  end of  simpleReply( AcnetMessage outMsg, int replySize ) 


/*==============================================================*/

	public void cancelRequest() {

		numCancels++;
		if( classBugs ) System.out.println( "SrAcnet, cancelDataCollection() " );
		
	}//  end of  cancelRequest()

	
/*==============================================================*/

	public static double percentComplete() {
	
		try {
			if( countPisToSave == 0 ) return 0.;
			if( disposition == null ) return 0.;
			return 100. * disposition.getTotalDeviceProperties() / countPisToSave;
		} catch ( Exception e ) {
			return 0.;
		}//  end of  catch ( Exception e )

	}//  end of  percentComplete()

/*==============================================================*/

public static void sendStatistics(
	AcnetHeader outAcnetHeader,
	boolean			endMult ) {

	int				buflen			= 484;
	AcnetMessage
					outMsg			= new AcnetMessage( buflen );
	if( endMult ) {
		saveStatus = STATUS_SAVE_FINISHED;
		saveEndString		= new SimpleDateFormat( consoleDateFormat ).format( new Date() );
	}//  end of  if( endMult )
	int savedCount	= ( disposition == null ? 0
						: disposition.getTotalDeviceProperties() );
	if( ( saveStatus == STATUS_SAVE_IN_PROGRESS
			|| saveStatus == STATUS_SAVE_DATABASE_WRITE )
			&& countPisToSave == savedCount ) {

		//  Exclude the single shot property from the save
		//  until the single shot has been done.

		savedCount--;
		if( saveSingleShotDoneString.equals( consoleBlankDate ) ) {
			saveSingleShotDoneString	=
					new SimpleDateFormat( consoleDateFormat ).format( new Date() );
			saveStatus	= STATUS_SAVE_DATABASE_WRITE;
		}//  end of  if( saveSingleShotDoneString.equals( consoleBlankDate ) )
	}//  end of  if( savedCount ==  countPisToSave )
	outMsg.putNextShort( (short) saveStatus	);				// saveStatus
	outMsg.putNextBytes( saveStartString.getBytes(), consoleDateFormat.length() );			// saveStart
	outMsg.putNextBytes( saveEndString.getBytes(), consoleDateFormat.length() );			// saveEnd
	outMsg.putNextBytes( saveSingleShotDoneString.getBytes(), consoleDateFormat.length() ); // saveSingleShotDone
	outMsg.putNextShort( (short) saveFileNumber	);			// runListNumber						
	outMsg.putNextShort( (short) saveFileConsoleConnect	);	// didSetCountInError	

						//  blockCount	
	outMsg.putNextShort( (short) 0 );						

	outMsg.putNextInt( countPisToSave	);	// didCount		
	outMsg.putNextInt( savedCount		);	// readTried	
	outMsg.putNextInt( savedCount		);	// readSuccessful
	outMsg.putNextInt(
			( disposition == null ? 0
			: disposition.getTotalErrors()			) );			// ack count as reads
	outMsg.putNextInt(
			( disposition == null ? 0
			: disposition.getTotalErrors()		) );			// nak count as reads

	if( outAcnetHeader != null ) {
		if( classBugs ) System.out.println( "SrAcnet, send statistics: , "
										+ "toSave: " + countPisToSave
										+ ", saved: " + savedCount
										+ ", " + disposition );
		connection.sendReply( outAcnetHeader, 0,
								outMsg.getMessage(),
								buflen, 0, endMult	);
	}//  end of  if( outAcnetHeader != null )

	if( endMult ) synchronized( lastStatisticsRequestors ) {
		Iterator<AcnetHeader>	iterator = lastStatisticsRequestors.iterator();
		System.out.println( "SrAcnet, send last statistics, users: "
						+  lastStatisticsRequestors.size() );
		while( iterator.hasNext() ) {
			AcnetHeader			aHdr	= iterator.next();
			if( classBugs )
				System.out.println( "SrAcnet, send final statistics, endMult: " + endMult
										+ ", toSave: " + countPisToSave
										+ ", saved: " + savedCount
										+ "\r\n\t" + disposition
										+ "\r\n\t" + aHdr );
			int sts = connection.sendReply( aHdr, 0,
							outMsg.getMessage(),
							buflen, 0, endMult	);
			if( sts != 0 )
				System.out.println( "SrAcnet, send final statistics, sts 0x "
						+ Integer.toHexString( sts & 0xffff )
						+ "\r\n\t" + aHdr );
		}//  end of  while( iterator.hasNext() ) 
		lastStatisticsRequestors.clear();
	}//   end of   if( endMult ) synchronized( lastStatisticsRequestors )

}//  end of  sendStatistics()

/*==============================================================*/

	public static void cancelAcnetRequest( AcnetHeader aHdr ) {

		synchronized( lastStatisticsRequestors ) {
			Iterator<AcnetHeader>	iterator = lastStatisticsRequestors.iterator();
			while( iterator.hasNext() ) {
				AcnetHeader	aHdr2	= iterator.next();
				if( classBugs )
					System.out.println( "cancelAcnetRequest, compare:\r\n\t" + aHdr
										+ "\r\n\t" + aHdr2);
				if( aHdr2.getSourceNode() == aHdr.getSourceNode()
						&& aHdr2.getSourceTrunk() == aHdr.getSourceTrunk()
						&& aHdr2.getTaskId() == aHdr.getTaskId() ) {
					iterator.remove();
					if( classBugs ) System.out.println( "cancelAcnetRequest, removing: " + aHdr2 );
				}//  end of  if( aHdr2.getSourceNode() == aHdr.getSourceNode(
			}//   end of   while( iterator.hasNext() ) 
		}//  end of  synchronized( lastStatisticsRequestors )

	}//  end of  cancelAcnetRequest( AcnetHeader aHdr )

/*==============================================================*/

/**
 * Collects the properties to save from the subsystem lists, the single
 * device indices and the members of family devices, groups them by
 * front-end node and begins the save.
 */

public void startTheSave() {

	WhatDaq					dId			= null;
	int						lastDi		= 0;
	int						countErrors	= 0;
		
	long	mark	= System.currentTimeMillis();
	saveSetupListMillis	= mark;
	
	if( listNumbers != null ) {
	
		int	listCount	= listNumbers.length;		
		boolean				emptyList[]	= new boolean[listCount];
		SaveListIdItem		sslidItem[]	= new SaveListIdItem[listCount];
		for( int il = 0; il < listCount; il++ ) {

			if( listNumbers[il] == 0 ) {
				System.out.println( "SrAcnet, ignoring subsystem list zero" );
				continue;
			}//  end of  SLID Zero

			saveSetupLastMillis	= System.currentTimeMillis();
			
			sslidItem[il]	= new SaveListIdItem( listNumbers[il], true, true, true, true, true, false );
			Vector<WhatDaq>	diVector		= (Vector<WhatDaq>) (Vector<?>) SaveDaq.sslidSaveDaq( 
							sslidItem[il], 
							0,
							new SaveStatistics( false ),
							null, null ); 

			if( diVector.size() == 0 ) {
				emptyList[il]	= true;
			} else {
				emptyList[il]	= false;
				for( Iterator<WhatDaq> iterator = diVector.iterator();
						iterator.hasNext(); ) {
					dId	= iterator.next();
					if( dId.getError() != 0 ) {
						countErrors++;
						continue;
					}//  end of  if( dId.getError() != 0 )
					countPisToSave++;
					if( dId.getDeviceIndex() != lastDi ) {
						countDisToSave++;
						lastDi	= dId.getDeviceIndex();
					}//  end of  if( dId.getDeviceIndex() != lastDi )
					Integer		iDiPi	= new Integer( dId.getDiPi() );
					sslidDiPiMap.put( iDiPi, dId );
					sslidDiMap.put( iDiPi, iDiPi );
				}//  end of  for( Iterator iterator = diVector.iterator();
			}//  end of  SLID not empty
			
			System.out.println( "Srsave, list: " + listNumbers[il]
						+ ", empty: " + emptyList[il]
						+ ", piCount: " + countPisToSave
						+ ", diCount: " + countDisToSave
						+ ", countErrors: " + countErrors	
						+ ", sslidMap.size: " + sslidDiPiMap.size()
						+ ", in: " + ( System.currentTimeMillis() - saveSetupLastMillis )
						+ " millis" );
			
		}//  end of  for( int il = 0; il < listCount; il++ ) 

		int nonEmpty	= 0;
		for( int il = 0; il < listCount; il++ ) {
			if( emptyList[il] ) {
				nonEmpty++;
				if( classBugs ) System.out.println( "EmptyList: " + emptyList[il] );
			}//  end of  if( emptyList[il] )
		}//  end of  for( int il = 0; il < listCount; il++ ) 

	}//  end of  if( listNumbers != null )
	
	if( perhapsDeviceIndices != null ) {

		int	diCount	= perhapsDeviceIndices.length;		
		boolean				emptyDevice[]	= new boolean[diCount];
		int				chazFamily	= 8388608;
		for( int il = 0; il < diCount; il++ ) {

			Integer	iDi	= new Integer( perhapsDeviceIndices[il] );
			if( ( perhapsDeviceIndices[il] & chazFamily ) != 0 ) {
				if( ! familyDiMap.containsKey( iDi ) )
					familyDiMap.put( iDi, iDi );
				emptyDevice[il] = false;
			} else {
				if( ! ( sslidDiMap.containsKey( iDi )
						|| additionalDevicesMap.containsKey( iDi ) ) ) {
					emptyDevice[il]	= true;
					additionalDevicesMap.put( iDi, iDi );
				} else {
					emptyDevice[il]	= false;
				}//  end of  if( ! ( sslidDiMap.containsKey( iDi ) ...
				if( classBugs ) System.out.println( "need " + perhapsDeviceIndices[il] + ": " + emptyDevice[il] );
			}//  end of  family device				
				
		}//  end of  for( int il = 0; il < diCount; il++ ) 

		int nonEmpty	= 0;
		for( int il = 0; il < diCount; il++ ) {
			if( emptyDevice[il] ) nonEmpty++;
		}//  end of  for( int il = 0; il < diCount; il++ ) 
		int[] singleDiArray	= new int[nonEmpty];
		int	ieDi	= 0;
		for( int il = 0; il < diCount; il++ ) {
			if( emptyDevice[il] )
				singleDiArray[ieDi++] = perhapsDeviceIndices[il];
		}//  end of  for( int il = 0; il < diCount; il++ ) 
		
		Vector<WhatDaq>	diVector		= (Vector<WhatDaq>) (Vector<?>) SaveDaq.diSaveDaq(
						new DeviceIndexArrayItem(
								singleDiArray,
								true, true, true, true, true, false ),
						0,
						new SaveStatistics( false ),
						null, null );
		System.out.println( "diSaveDaq of " + diCount
				+ " devices reduced to: " + singleDiArray.length
				+ ", properties: " + diVector.size()
				+ ", device lookups in: "
				+ ( System.currentTimeMillis() - mark ) );
		lastDi		= 0;
		for( Iterator<WhatDaq> iterator = diVector.iterator();
				iterator.hasNext(); ) {
			dId	= iterator.next();
			if( dId.getError() != 0 ) {
				countErrors++;
				continue;
			}//  end of  if( dId.getError() != 0 )
			Integer		iDiPi	= new Integer( dId.getDiPi() );
			sslidDiPiMap.put( iDiPi, dId );
			countPisToSave++;
			if( dId.getDeviceIndex() != lastDi ) {
				countDisToSave++;
				lastDi	= dId.getDeviceIndex();
			}//  end of  if( dId.getDeviceIndex() != lastDi )
		}//  end of  for( Iterator iterator = diVector.iterator();
			
		System.out.println( "Srsave, additionalDevices, piCount: " + countPisToSave
									+ ", diCount: " + countDisToSave
									+ ", countErrors: " + countErrors
									+ ", additionalDevicesMap.size: " + additionalDevicesMap.size() );

	}//  end of  if( perhapsDeviceIndices != null )
	
	additionalDevicesMap.clear();

		//  Here, lookup the device-indexes of the members of family devices

	Integer		iFamily;
	Iterator<Integer>	familyDis	= familyDiMap.values().iterator();
	System.out.println( "lookupFamilyDevices.size(): " + familyDiMap.size() );

	while( familyDis.hasNext() ) {

		iFamily	= familyDis.next();

		String
					selectString	=
						"SELECT b.member_di FROM accdb.device a, accdb.family b WHERE a.di="
							+ iFamily.intValue()
							+ " AND b.di=a.di ORDER BY b.di";
		try {
			CachedResultSet	rset	= null;
			rset	= DbServer.getDbServer( "adbs" ).executeQuery( selectString );
			int		member_di;
			Integer iMemberDi;
			while( rset.next() ) {
				member_di	= rset.getInt( 1 );
				iMemberDi	= new Integer( member_di );
				if( ! ( sslidDiMap.containsKey( iMemberDi )
						|| additionalDevicesMap.containsKey( iMemberDi ) ) ) {					
					additionalDevicesMap.put( iMemberDi, iMemberDi );
				}//  end of  if( ! ( sslidDiMap.containsKey( iMemberDi ) ...
			}//  end of  while( rset.next() ) 
			rset.close();
		} catch ( Exception ee )	{
			ee.printStackTrace();
		}//  end of  catch ( Exception ee )
		
	}//  end of  while( familyDis.hasNext() ) 

	if( additionalDevicesMap.size() != 0 ) {
		int[]						singleDiArray	= new int[additionalDevicesMap.size()];
		Iterator<Integer>			iterator		= additionalDevicesMap.values().iterator();
		int							ii				= 0;
		while( iterator.hasNext() )
			singleDiArray[ii++]		= iterator.next();
		Vector<WhatDaq>	diVector		= (Vector<WhatDaq>) (Vector<?>) SaveDaq.diSaveDaq(
						new DeviceIndexArrayItem(
								singleDiArray,
								true, true, true, true, true, false ),
						0,
						new SaveStatistics( false ),
						null, null );
		for( Iterator<WhatDaq> iterator2 = diVector.iterator(); iterator2.hasNext(); ) {
			dId	= iterator2.next();
			if( dId.getError() != 0 ) {
				countErrors++;
				continue;
			}//  end of  if( dId.getError() != 0 )
			Integer		iDiPi	= new Integer( dId.getDiPi() );
			sslidDiPiMap.put( iDiPi, dId );
			countPisToSave++;
			if( dId.getDeviceIndex() != lastDi ) {
				countDisToSave++;
				lastDi	= dId.getDeviceIndex();
			}//  end of  if( dId.getDeviceIndex() != lastDi )
		}//   end of   for( Iterator iterator2 = diVector.iterator(); ...
	}//   end of   if( additionalDevicesMap.size() != 0 )
	
	System.out.println( "Srsave, familyDevices, piCount: " 
		+ countPisToSave + ", diCount: " + countDisToSave
		+ ", countErrors: " + countErrors
		+ " in: " + ( System.currentTimeMillis() - mark )
		+ " millis" );

	countDisToSave--;
	countPisToSave--;
	Iterator<WhatDaq>
					diPiIterator 	= sslidDiPiMap.values().iterator();
	int				lastNode		= -1;
	SaveFeNodeItem	nodeItem		= null;
	int				tempNode, trunkNode, diPiNode;
	feNodesMap						= new HashMap<Integer,SaveFeNodeItem>();
	while( diPiIterator.hasNext() ) {
		dId	= diPiIterator.next();
		trunkNode	= dId.getTrunk() << 8;
		tempNode	= dId.getNode();
		diPiNode	= trunkNode | tempNode;		
		if( diPiNode != lastNode ) {	
			lastNode	= diPiNode;
			nodeItem	=
				feNodesMap.get( new Integer( lastNode ) );
			if( nodeItem == null ) {
				nodeItem	= new SaveFeNodeItem( 
														dId.getTrunk(),
														dId.getNode() );
				feNodesMap.put( new Integer( lastNode ), nodeItem );
				if( classBugs ) System.out.println( "new SaveFeNodeItem: " + nodeItem );
			}//  end of  if( nodeItem == null )
		}//  end of  if( diPiNode != lastNode )
		nodeItem.addWhatDaq( dId );
	}//  end of  while( diPiIterator.hasNext() )
	
	if( classBugs ) System.out.println( "Number of nodes: " + feNodesMap.size() );

	try {		
		smallSaveItem = new SmallSaveItem(
			feNodesMap,
			listNumbers );
		smallSaveItem.beginSave( disposition );
	} catch ( Exception ee ) {
		ee.printStackTrace();
	}//  end of  catch ( Exception ee ) 
	
	System.out.println( "Save started, prep seconds: "
							+ ( ( System.currentTimeMillis() - saveSetupListMillis ) / 1000L )  );
							
}//  end of  startTheSave()


/*==============================================================*/

	public String toString() {
		return "SrAcnet " + acnetHeader;
	}

/*==============================================================*/

	public static void setClassBugs( boolean classBugs ) {
		SrAcnet.classBugs = classBugs;
	}
/*==============================================================*/

	public static boolean isClassBugs() {
		return classBugs;
	}
/*==============================================================*/

	public static String reportStatistics() {

		++numReportStatistics;		
		StringBuffer	sb		= new StringBuffer();	
		sb.append( "\r\nSrAcnet:" );
		if( numReportStatistics != 0 )
			sb.append( "\r\n\tnumReportStatistics: " + numReportStatistics );
		sb.append( "\r\n" );
		return sb.toString();
		
	}//  end of  reportStatistics()

/*==============================================================*/

	public static void cancelSave() {

		System.out.println( "Canceling this save at: " + new Date()
							+ ", begin: " + new Date( saveSetupBeginMillis )
							+ ", lastSetup: " + new Date( saveSetupLastMillis ) );
		saveComplete();

	}//  end of  cancelSave()

/*==============================================================*/

	public static void saveComplete() {

		smallSaveItem 				= null;
		saveFileNumber				= 0;
		saveFileTaskId				= 0;
		saveFileConsoleAcnetHeader	= 0;
		saveFileConsoleConnect		= 0;
		saveSetupLastMillis			= 0L;
		saveSetupBeginMillis		= 0L;
		saveStartMillis				= 0L;
		saveStatus					= STATUS_NO_SAVE;

	}//  end of  saveComplete()

/*==============================================================*/

public static void abortSave() {

	if( smallSaveItem != null ) {
		smallSaveItem.abortSave();
	} else
		saveComplete();

}//  end of  abortSave()
		
/*==============================================================*/

}//  end of  class SrAcnet
