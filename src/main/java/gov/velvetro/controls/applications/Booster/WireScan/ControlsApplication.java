/*
 * Entry point that builds the wire-scan window: an ApplicationPanel inside an ApplicationFrame,
 * and a toolbar with Setup, Convert File and View File buttons. Menu actions are registered for
 * those three and for Diagnostics. The frame, panel and toolbar are static, so the actions and
 * Runnable helpers reach them directly. The file actions share one chooser helper that remembers
 * the last directory in a static path. Viewing and converting run on new threads that turn on the
 * frame's wait cursor while they use the shared ControlsPlot. The constructor ends by stopping the
 * app without confirmation, so Run becomes enabled.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

/**
 * 
 * ControlsApplication 
 * Booster Wire Scanner
 * 
 */
public class ControlsApplication {
	
	public static ApplicationFrame frame;
	public static ApplicationPanel panel;
	public static ApplicationToolBar toolBar; 
	
	/**
	 * Starts null, and the chooser's own starting directory is then left unchanged; it is set
	 * after each selection.
	 */
	private static String fileDirectoryPath = null;
	private static ControlsPlot  plot;
	
    AbstractAction Setup = new AbstractAction() {
    	public void actionPerformed(ActionEvent e) {
    		// Wait cursor covers only the building and showing of the setup frame.
    		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    		WSSetupFrame setupFrame = new WSSetupFrame();
    		setupFrame.setVisible(true);
    		frame.setCursor(Cursor.getDefaultCursor());
    		if (debug) System.out.println("Wire Scanner Setup Dialog opened.");
    	}
    };
    
    AbstractAction ViewFile = new AbstractAction() {
    	public void actionPerformed(ActionEvent e) {
    		String openFileName = selectWireDataFile("View");
    		// If selection returns null, the thread still starts, but its run does nothing.
    		FileViewer fileViewerThread = new FileViewer(openFileName);
    		new Thread(fileViewerThread).start();
    		if (debug) System.out.println("File View Dialog opened.");
    	}
    };
    
    AbstractAction ConvertFile = new AbstractAction() {
    	public void actionPerformed(ActionEvent e) {
    		String openFileName = selectWireDataFile("Convert");
    		FileConverter fileConverterThread = new FileConverter(openFileName);
    		new Thread(fileConverterThread).start();
    		if (debug) System.out.println("File Convert Dialog opened.");
    	}
    };
    
    AbstractAction Diagnostics = new AbstractAction() {
    	public void actionPerformed(ActionEvent e) {
    		String devicename;
    		String openFileName = selectWireDataFile("Diagnostics");
    		if (openFileName != null) {
    			// The device name is the text after the last file separator; for example,
    			// /data/B:WS1.wsd gives B:WS1.wsd. A path with no separator is used whole.
    			devicename = openFileName.substring(openFileName.lastIndexOf(java.io.File.separator) + 1);
    			// Each use replaces the previous diagnostics object; the frame is shown only when
    			// the file opens, after one plotNextWirePosition call.
    			diagnostics = new WSDiagnostics(devicename);
    			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    			if (diagnostics.openDiagnosticsFile(openFileName)) {
    				diagnostics.plotNextWirePosition();
    				diagnostics.showDiagnosticsFrame(true);
    			}
    			frame.setCursor(Cursor.getDefaultCursor());
    		}
    		if (debug) System.out.println("Diagnostics View Dialog opened.");
    	}
    };
    
    
    private WSDiagnostics diagnostics;
    

	private boolean debug = false;
    
    public ControlsApplication() {   	
    	panel = new ApplicationPanel();
		frame = new ApplicationFrame(panel);
		toolBar = new ApplicationToolBar(frame);
		
		// Buttons go on the toolbar in the order Setup, Convert, View; Diagnostics has a menu
		// action only and no button.
		JButton button1 = new JButton(Setup);
		button1.setText(" Setup ");
		
		JButton button2 = new JButton(ViewFile);
		button2.setText(" View File ");
		
		JButton button3 = new JButton(ConvertFile);
		button3.setText(" Convert File ");
		

		toolBar.addToolBarButton(button1);
		toolBar.addToolBarButton(button3);
		toolBar.addToolBarButton(button2);
		frame.addToolBar(toolBar);
		
		frame.addMenuAction("Setup", Setup);
		frame.addMenuAction("ViewFile", ViewFile);
		frame.addMenuAction("ConvertFile", ConvertFile);
		frame.addMenuAction("Diag", Diagnostics);
		// Turns the frame's initial state (Run disabled, Stop enabled) into Run enabled and Stop
		// disabled; with confirm false no dialog appears, though the panel's abort is still
		// called.
		frame.stopApp(false);
		// getControlsPlotPanel returns null until this line has run.
		plot = new ControlsPlot();
    }
    
    public static ControlsPlot getControlsPlotPanel() {
    	return plot;
    }
    
    public static String getApplicationFilePath() {
    	return fileDirectoryPath;
    }
    
    public static void setApplicationFilePath(String filePath) {
    	fileDirectoryPath = filePath;
    }
    
    /**
     * The chooser opens in the remembered directory when one is set, and the directory it ends in
     * is stored back for the next call.
     */
    private String selectWireDataFile(String fileChooserTitle) {
    	String fileTitle = null;
    	
    	FileSelectionPanel fileSelectionPanel = new FileSelectionPanel("Select Wire Data File", fileChooserTitle);
    	fileSelectionPanel.addFileSelectionFilter("Wire Scanner Data File", "wsd");
    	String currentFilePath = getApplicationFilePath();
    	if (currentFilePath != null) fileSelectionPanel.setCurrentFilePath(currentFilePath);
    	
    	fileTitle = fileSelectionPanel.getFileChooserFile();
    	
    	setApplicationFilePath(fileSelectionPanel.getCurrentFilePath());
    	
    	return fileTitle;
    }
    
	/**
	 * Main method used for stand-alone run.
	 * Passes the command-line arguments to the ApplicationManager's init() method.
	 * 
	 * @param args - String-array of arguments
	 */
	public static void main(String[] args) {
		ApplicationManager.init(args); //This call must be here to initialize the framework parameters.
		new ControlsApplication();
	}
	
    private class FileViewer implements Runnable {
    	String fileName;
  
    	FileViewer(String fileName) {
    		this.fileName = fileName;
    	}

        /**
         * Runs on its own thread; the frame shows the wait cursor while the plot file loads and
         * its frame is shown.
         */
        public void run() {
        	if (fileName != null) {
        		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        		plot.displayControlsPlotDataFile(fileName);
        		plot.showControlsPlotFrame(true);
        		frame.setCursor(Cursor.getDefaultCursor());
        	}
        }
    }
    
	private class FileConverter implements Runnable {
    	String fileName;
  
    	FileConverter(String fileName) {
    		this.fileName = fileName;
    	}

        public void run() {
        	if (fileName != null) {
        		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        		plot.convertControlsPlotDataFile(fileName);
        		frame.setCursor(Cursor.getDefaultCursor());
        	}
        }
    }
	
}
