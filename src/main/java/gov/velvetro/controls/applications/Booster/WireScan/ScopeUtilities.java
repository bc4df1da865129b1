/*
 * Drives a TDS3xxx oscilloscope at a network address: it resets the scope while keeping its setup,
 * saves the setup string to a file, restores a setup from a file, and passes single commands or
 * queries through. Each operation except closeScope calls openScope first when finalizeExecuted is
 * true. resetScope, saveFile and restoreFile finalize the connection when they finish. sendQuery
 * and sendCommand leave it open until closeScope. A fixed pause follows each scope command.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;

import java.awt.Cursor;

import javax.swing.JOptionPane;

public class ScopeUtilities {
	private TDS3xxxScopeControl theScope;
	private ApplicationFrame parentFrame = ControlsApplication.frame;
	private String scopeAddress;
	/**
	 * True while no open connection is held. openScope clears it on success, and each finalize
	 * call sets it back.
	 */
	private boolean finalizeExecuted;
	
	public ScopeUtilities(String scopeIPAddress) {
		scopeAddress = scopeIPAddress;
		// Starting true makes the first operation open a connection.
		finalizeExecuted = true;
	}

	public void resetScope()
	{
		String scopeCommand;
		String scopeResponse = null;

	// Open the scope if needed
		if (finalizeExecuted)
			openScope();

	// Escape if no scope was open
		if (theScope == null)
			return;

		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// *LRN? asks for the scope's current setup as a string of commands. It is kept here so it
		// can be sent back at the end, after the factory reset has wiped it.
		scopeCommand = "*LRN?";
		scopeResponse =  theScope.tds3xxxSendQueryCommand(scopeCommand);
		pause(500L);

		// The longer wait gives the factory reset time to finish before the register and header
		// commands that follow.
		scopeCommand = "FACTORY";
		theScope.tds3xxxSendScopeCommand(scopeCommand);
		pause(2000L);

		scopeCommand = "DESE 189";
		theScope.tds3xxxSendScopeCommand(scopeCommand);
		pause(500L);

		scopeCommand = "*ESE 189";
		theScope.tds3xxxSendScopeCommand(scopeCommand);
		pause(500L);

		scopeCommand = "*SRE 0";
		theScope.tds3xxxSendScopeCommand(scopeCommand);
		pause(500L);

		scopeCommand = "HEADer OFF";
		theScope.tds3xxxSendScopeCommand(scopeCommand);
		pause(500L);

		// Sending the learned setup last restores the user's configuration on top of the defaults
		// and settings sent above.
		scopeCommand = scopeResponse;
		theScope.tds3xxxSendScopeCommand(scopeCommand);
		pause(500L);
		
		// The connection is closed after the reset, so the next operation opens a new one.
		theScope.finalize();
		finalizeExecuted = true;
	
		parentFrame.setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(null, "Scope initialization complete!", "Scope Initialized", JOptionPane.INFORMATION_MESSAGE);
		parentFrame.putStatus("Scope initialization complete!");
		parentFrame.putMessage("Scope initialization complete!");
		}

	@SuppressWarnings("unused")
  public void saveFile(String fileName)
	{
		String scopeCommand;
		String scopeResponse = null;

	// Open output file
		WSFileIO outFile = new WSFileIO();
		// The file is opened only if it does not exist yet or the user confirms overwriting it.
		// Cancelling returns before any scope traffic.
		if (!outFile.existsWSFile(fileName) || JOptionPane.showConfirmDialog(null, "Overwrite existing file?", "Confirm Overwrite",
			    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION)
			{
			if (!outFile.openWSFileForWrite(fileName))
				{
				JOptionPane.showMessageDialog(null, "Unable to open file: " + fileName, "File Open Error", JOptionPane.WARNING_MESSAGE);
				return;
				}
			}
		else
			return;
		
	// Open the scope if needed
		if (finalizeExecuted)
			openScope();

	// Escape if no scope was open
		if (theScope == null)
			return;

		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		scopeCommand = "*LRN?";
		scopeResponse =  theScope.tds3xxxSendQueryCommand(scopeCommand);
		pause(500L);
		
		theScope.finalize();
    finalizeExecuted = true;
	
		// The setup text is written after the scope connection is finalized. It is the text that
		// restoreFile later sends back as one command.
		outFile.writeWSFile(scopeResponse);
		outFile.closeWSFileWrite();
		
		parentFrame.setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(null, "Scope setup saved!", "Setup Saved", JOptionPane.INFORMATION_MESSAGE);
		parentFrame.putStatus("Scope setup saved!");
		parentFrame.putMessage("Scope setup saved!");
		}

	@SuppressWarnings("unused")
  public void restoreFile(String fileName)
	{
		String scopeCommand;

	// Open input file
		WSFileIO inFile = new WSFileIO();
		if (!inFile.openWSFileForRead(fileName))
			{
			JOptionPane.showMessageDialog(null, "Unable to open file: " + fileName, "File Open Error", JOptionPane.WARNING_MESSAGE);
			return;
			}
		
	// Read file contents
		scopeCommand = inFile.readWSFile();
		// A null result from readWSFile counts as a read failure, and the file is closed before
		// returning.
		if (scopeCommand == null)
			{
			JOptionPane.showMessageDialog(null, "Unable to read file: " + fileName, "File Read Error", JOptionPane.WARNING_MESSAGE);
			inFile.closeWSFileRead();
			return;
			}
		
	// Open the scope if needed
		if (finalizeExecuted)
			openScope();

	// Escape if no scope was open
		if (theScope == null)
			return;

		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// The whole file is sent as a single command.
		theScope.tds3xxxSendScopeCommand(scopeCommand);
		pause(500L);

		theScope.finalize();
		finalizeExecuted = true;
		
		inFile.closeWSFileRead();
		
		parentFrame.setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(null, "Scope setup restored!", "Setup Restored", JOptionPane.INFORMATION_MESSAGE);
		parentFrame.putStatus("Scope setup restored!");
		parentFrame.putMessage("Scope setup restored!");
		
		return;
		}
	
// Open scope connection and get instrument ID
	private void openScope()
	{
	  theScope = new TDS3xxxScopeControl(this.scopeAddress, true);
	  theScope.tds3xxxGetInstrumentID();
	  finalizeExecuted = false;
	  // A nonzero status after the ID query counts as a failed connection. theScope is set to null
	  // and the flag reset, so callers return early and the next call tries again.
	  if (theScope.tds3xxxGetStatus() != 0)
	  {
	      JOptionPane.showMessageDialog(null, "Unable to connect to scope!", "Scope Error", JOptionPane.ERROR_MESSAGE);
	      parentFrame.putStatus("Unable to connect to scope!");
	      parentFrame.putMessage("Unable to connect to scope!");
	      theScope = null;
	      finalizeExecuted = true;
	    }
	}
	
// Close scope connection
	public void closeScope()
	{
		theScope.finalize();
		finalizeExecuted = true;
	}
	
// Public facility for programmers to send queries to scope
	public String sendQuery(String command)
	{
		String result = null;
		
		if (finalizeExecuted)
			openScope();

		if (theScope == null)
			return result;
		else
			{
			// The connection stays open after the query, so later calls reuse it until closeScope
			// finalizes it.
			String response = theScope.tds3xxxSendQueryCommand(command);
			pause(200L);
			return response;
			}
	}
	
	public void sendCommand(String command)
	{
		if (finalizeExecuted)
			openScope();

		if (theScope == null)
			return;
		else
			{
			theScope.tds3xxxSendScopeCommand(command);
			// A shorter pause than the one used for queries, since no response is read.
			pause(100L);
			}
	}
	
// Utility to pause a specified number of milliseconds 
	private void pause(long millis)
	{
		try
			{
			Thread.sleep(millis);
		} catch (InterruptedException e)
			{
			// On interruption the stack trace is printed and the wait ends early. The caller then
			// goes on as if the full delay had passed.
			e.printStackTrace();
			}  
	}

}
