/*
 * Provides a Swing window that watches everything written to System.out and System.err for a
 * substring the user types. Pressing Enter in the field enables Begin. Begin replaces both
 * standard streams with PrintStreams over wrapper OutputStreams; these forward each write to the
 * stream they replaced and test each array write for the substring. The first matching write
 * records the text, the time and a call stack into static fields, puts the original streams back,
 * resets the buttons and appends a statistics report to the text area. The watch results and the
 * report counter are static, so the static reportStatistics and clearStatistics share that state
 * with any open window.
 */
package gov.velvetro.controls.servers.dae;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WatchLogFile extends JFrame implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * All of these fields are static, so every WatchLogFile window shares the same watch results.
	 */
	private static transient boolean classBugs = false;
	/**
	 * Text of the most recent matching write, with the substring, time and trimmed stack; null
	 * until a match and again after clearStatistics.
	 */
	private static transient String lastWatchLogFileResult = null;
	/**
	 * Last chunk passed to either wrapper's array write, whether it matched or not.
	 */
	private static transient String lastWatchLogFileCompare = null;
	/**
	 * Incremented by every reportStatistics call, including the call that builds the report;
	 * clearStatistics does not reset it.
	 */
	private static transient int numReportStatistics = 0;
	/**
	 * Set only by clearStatistics, so reports omit the cleared line until it has been called.
	 */
	private static Date lastClearedStatistics = null;

	private transient JTextArea instructions;
	private transient JTextArea textArea;
	private transient JButton beginWatch;
	private transient JButton endWatch;
	private transient JButton showButton;
	private transient JButton clearButton;
	private transient JButton exitButton;
	/**
	 * Captured when the window is built and overwritten on each Begin, so End and a match restore
	 * the streams active at Begin; an End before any Begin restores the streams seen at
	 * construction.
	 */
	private transient PrintStream oldSystemDotOut = System.out;
	private transient PrintStream oldErrorDotOut = System.err;
	/**
	 * Static and set by main after it builds its frame; ExitListener reads it at click time to
	 * choose between exiting the JVM and hiding the window.
	 */
	private static transient boolean startedFromMain = false;
	private transient WatchLogTextField WatchLogText;
	private transient GridBagLayout layout;
    
	public WatchLogFile()
	{
		super();
		if (classBugs)
			System.out.println("WatchLogFile");
		
		instructions = new JTextArea(1,40);
		instructions.setEditable(false);
		JScrollPane instructionPanel = new JScrollPane(instructions);
		instructions.append("Enter string (above) to watch for in the log file, then \"Begin\"");
		WatchLogText = new WatchLogTextField();
		WatchLogText.addActionListener(new WatchLogTextTextAction());

		textArea = new JTextArea(20,40);
		textArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(textArea);
		
		beginWatch = new JButton("Begin");
		// Stays disabled until Enter is pressed in a non-empty field or a watch ends.
		beginWatch.setEnabled(false);
		beginWatch.addActionListener(new beginWatchListener());
		endWatch = new JButton("End");
		endWatch.setEnabled(false);
		endWatch.addActionListener(new endWatchListener());
		showButton = new JButton("Show Statistics");
		showButton.addActionListener(new ShowListener());
		clearButton = new JButton("Clear");
		clearButton.addActionListener(new ClearListener());
		exitButton = new JButton("Exit");
		exitButton.addActionListener(new ExitListener());
	
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(beginWatch);
		buttonPanel.add(endWatch);
		buttonPanel.add(showButton);
		buttonPanel.add(clearButton);
		buttonPanel.add(exitButton);
		
		Container content = getContentPane();
		layout = new GridBagLayout();
		content.setLayout(layout);
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0.0;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(2, 2, 1, 2);
		layout.setConstraints(WatchLogText, constraints);
		content.add(WatchLogText);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 1;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(1, 2, 1, 2);
		layout.setConstraints(instructionPanel, constraints);
		content.add(instructionPanel);
		
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = 2;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(1, 2, 1, 2);
		layout.setConstraints(scrollPane, constraints);
		content.add(scrollPane);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 3;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(1, 2, 2, 2);
		layout.setConstraints(buttonPanel, constraints);
		content.add(buttonPanel);

		// Both launchers below call pack afterwards, which resizes the frame to its preferred
		// size, so this size holds only for callers that skip pack.
		setSize(900, 750);
		setLocation(50,50);
		setWatchLogFrameTitle();
	}
	
	private void setWatchLogFrameTitle()
	{
		setTitle("DAE Watch Log File");
	}

	class beginWatchListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (classBugs)
				System.out.println("WatchLogFile, beginWatchListener: "+WatchLogText.getText());
			// An empty target would match every write, because indexOf of an empty string returns
			// 0.
			if (WatchLogText.getText().length() == 0)
			{
				System.out.println("WatchLogFile, will not watch an empty string");
				return;
			}
			// The wrappers read the field text on each write, so edits made while watching change
			// the target.
			redirectSystemDotOut(true);
			beginWatch.setEnabled(false);
			endWatch.setEnabled(true);
		}
	}

	class endWatchListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (classBugs)
				System.out.println("WatchLogFile, endWatchListener");
			// Begin comes back only when there is something to watch.
			if (WatchLogText.getText().length() != 0)
				beginWatch.setEnabled(true);
			endWatch.setEnabled(false);
			redirectSystemDotOut(false);
		}
	}
	
	class ShowListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (classBugs)
				System.out.println("WatchLogFile, ShowListener");
			textArea.append(reportStatistics());
		}
	}

	class ExitListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (classBugs)
				System.out.println("WatchLogFile, ExitListener");
			if (startedFromMain)
				System.exit(0);
			else
				setVisible(false);
		}
	}

	class ClearListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (classBugs)
				System.out.println("WatchLogFile, ClearListener");
			textArea.setText("");
		}
	}
	
	class WatchLogTextTextAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			if (classBugs)
				System.out.println("WatchLogFile, WatchLogTextTextAction");
			// Begin is not offered while End is live; a second Begin would wrap the already
			// wrapped streams and make End restore a wrapper.
			if (WatchLogText.getText().length() != 0 && !endWatch.isEnabled())
				beginWatch.setEnabled(true);
		}
	}
	
	/**
	 * Only logs when classBugs is set; the constructor registers this frame with no list.
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		if (classBugs)
			System.out.println("WatchLogFile, valueChanged");
	}

	private void redirectSystemDotOut(boolean establish)
	{
		if (classBugs)
			System.out.println("WatchLogFile, redirectSystemDotOut: "+establish);
		if (establish == false)
		{
			System.setOut(oldSystemDotOut);
			System.setErr(oldErrorDotOut);
			return;
		}
		final PrintStream savedOut = System.out;
		final PrintStream savedErr = System.err;
		OutputStream stdOutOutstream = new OutputStream()
		{
			// Single bytes are forwarded unchecked, so only text passed in one array write can
			// match, and a substring split across two writes is not seen.
			public void write(int b) throws IOException
			{
				savedOut.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException
			{
				// Bytes are decoded with the platform default charset.
				String thisString = new String(b,off,len);
				lastWatchLogFileCompare = thisString;
				// With target "ERR" and the chunk "disk ERR 5", indexOf returns 5, so it matches;
				// if the field is emptied mid-watch, indexOf returns 0 and the next write matches.
				if (thisString.indexOf(WatchLogText.getText())!= -1)
				{
					lastWatchLogFileResult =
						"found: "+ WatchLogText.getText()+"\r\n"+"\tin string: "+thisString+"\r\n"+"\tat: "+new Date().toString()+"\r\n"+
						"\r\n\t"+stackTrace();
					// The matching text is still forwarded before the streams are restored, so the
					// normal output keeps it.
					savedOut.write(b,off,len);
					if (WatchLogText.getText().length() != 0)
						beginWatch.setEnabled(true);
					endWatch.setEnabled(false);
					// Restoring here makes the watch one-shot: later output goes straight to the
					// original streams.
					redirectSystemDotOut(false);
					// The report is built after the restore, and this call also counts toward
					// numReportStatistics.
					textArea.append(reportStatistics());
				}
				else
					savedOut.write(b,off,len);
			}
			
			public void write(byte[] b) throws IOException
			{
				// Delegates so that whole arrays get the same check as ranges.
				write(b, 0, b.length);
			}
		};

		OutputStream stdErrOutstream = new OutputStream()
		{
			public void write(int b) throws IOException
			{
				// Single bytes on the error side are likewise never checked.
				savedErr.write(b);
				if (classBugs)
					System.out.println("WatchLogFile, write b err");
			}

			public void write(byte[] b, int off, int len) throws IOException
			{
				// Same matching as the stdout wrapper, but forwarding goes to the saved error
				// stream.
				String thisString = new String(b,off,len);
				lastWatchLogFileCompare = thisString;
				if (thisString.indexOf(WatchLogText.getText())!= -1)
				{
					lastWatchLogFileResult =
						"found: "+ WatchLogText.getText()+"\r\n"+"\tin string: "+thisString+"\r\n"+"\tat: "+new Date().toString()+"\r\n"+
						"\r\n\t"+stackTrace();
					savedErr.write(b,off,len);
					if (WatchLogText.getText().length() != 0)
						beginWatch.setEnabled(true);
					endWatch.setEnabled(false);
					redirectSystemDotOut(false);
					textArea.append(reportStatistics());
				}
				else
					savedErr.write(b,off,len);
			}
 			public void write(byte[] b) throws IOException
			{
				write(b, 0, b.length);
			}
		};
		// The current streams must be saved before setOut/setErr. Each wrapper writes to the
		// stream it replaced, captured above, so it never writes into itself.
		oldSystemDotOut = System.out;
		System.setOut(new PrintStream(stdOutOutstream, true));
		oldErrorDotOut = System.err;
		System.setErr(new PrintStream(stdErrOutstream, true));
		if (classBugs)
			System.out.println("WatchLogFile, establish redirect");
	}

	
	private String stackTrace()
	{
		if (classBugs)
			System.out.println("WatchLogFile, stackTrace");
		StringBuilder tmpMsg = new StringBuilder();
		// A new Throwable records the stack of the thread doing the write, so the trace shows
		// which code printed the matching text.
		StackTraceElement[] ST = new Throwable().getStackTrace();
		boolean include = false;
		// Frames 0 and 1 are this method and the wrapper's write, so they are always skipped.
		// Output starts at the first later frame whose class name contains gov.velvetro.controls,
		// which drops the JDK stream frames above the caller. If no such frame exists, the result
		// is empty.
		for (int i = 3; i < ST.length; i++)
		{
			if (ST[i].getClassName().indexOf("gov.velvetro.controls") != -1)
				include = true;
			if (include)
				tmpMsg.append(ST[i].toString() + "\r\n\t");
		}
		return tmpMsg.toString();
	}
	
	/**
	 * Opens a window from inside a running program; the closing handler does nothing, so the
	 * JFrame default hide-on-close applies and startedFromMain is left unchanged.
	 */
	public static void showWatchLogFile()
	{
		JFrame frame = new WatchLogFile();
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
			}
			
		});
		frame.pack();
		frame.setVisible(true);
	}

	class WatchLogTextField extends JTextField
    {
 		private static final long serialVersionUID = -2560442565164379351L;
		/**
		 * Every key event resets the title to its fixed text after normal handling.
		 */
		protected void processKeyEvent(KeyEvent e)
		{
			super.processKeyEvent(e);
			setWatchLogFrameTitle();
		}
	}

	public static String reportStatistics()
	{
		// Counting first means the number printed includes this call, so the first report shows 1.
		numReportStatistics++;
		StringBuffer result = new StringBuffer();
		result.append("\r\n"+"WatchLogFile statistics:");
		if (lastWatchLogFileResult != null)
			result.append("\r\n" + "\tlastWatchLogFileResult: " + lastWatchLogFileResult);
		if (lastWatchLogFileCompare != null)
			result.append("\r\n" + "\tlastWatchLogFileCompare: " + lastWatchLogFileCompare);
		if (lastClearedStatistics != null)
			result.append("\r\n" + "\tlastClearedStatistics: " + lastClearedStatistics);
		// The counter was just incremented, so in practice the count line appears on each report.
		if (numReportStatistics != 0)
			result.append("\r\n" + "\tnumReportStatistics: " + numReportStatistics);
		result.append("\r\n");
		return result.toString();
	}
	
	/**
	 * numReportStatistics is left untouched, so the report count keeps running across clears.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new Date();
		lastWatchLogFileResult = null;
		lastWatchLogFileCompare = null;
	}

	public static void main (String args[])
	{
		JFrame frame = new WatchLogFile();
		startedFromMain = true;
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing the window exits the JVM, like the Exit button does in this mode.
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
	}
}
