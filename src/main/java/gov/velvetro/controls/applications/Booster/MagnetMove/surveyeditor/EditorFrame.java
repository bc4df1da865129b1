/*
 * Builds the survey editor window: a status bar set to the current date and time, menu actions
 * registered by key, and a table pane over a MagnetSurveyDataSet loaded during construction.
 * Whole-survey import reads sheet Sheet1 of a chosen .xls file and writes each row's coordinates
 * into the matching data-set row. If the user confirms, it saves the set, reloads it and rebuilds
 * the table pane. Closing the window or running the exit action goes through saveSurveyEdits,
 * which offers to save edits and disposes the frame once.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor;

import gov.velvetro.controls.applications.Booster.waller.utilities.ExcelReader;
import gov.velvetro.controls.framework.AbstractControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This frame is the main UI for the Magnet Survey Editor.
 */
public class EditorFrame extends AbstractControlsFrame
{
    private static final long serialVersionUID = 1L;
    private static final Dimension DEFAULT_SIZE = new Dimension(550, 400);
    private static final String EDITOR_HEADER = "Magnet Survey Editor";

    /**
     * Starts true and is cleared only at the end of the constructor; saveSurveyEdits sets it again
     * so dispose runs only once.
     */
    private boolean frameClosed = true;
    /**
     * Self-reference used as the parent of confirmation dialogs, including calls made from inside
     * the anonymous actions.
     */
    private EditorFrame frame;
    private JPanel contentPane;
    private ControlsWidget statusBar, tableEditMenu, menuItem;
    private SurveyTablePane tablePane;
    private MagnetSurveyDataSet dataSet;
    
    EditorFrame()
    {
        // The BorderLayout field is created by its initializer before this body runs, so its gaps
        // can be set before it is installed.
        layoutsInit();

        this.setTitle(EDITOR_HEADER);

        contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(borderLayout1);
        //
        statusBar = getWidget("Status");
        putStatus(DateFormat.getDateTimeInstance().format(new Date()));
        tableEditMenu = getWidget("TableImport");
        setupAppSpecificMenuItems();
        //
        dataSet = new MagnetSurveyDataSet();
        dataSet.updateMagnetSurveyDataSet();
        constructTablePane ();
        //
        frameClosed = false;
        frame = this;
        // Closing with the window button takes the same save-and-dispose path as the exit action.
        addWindowListener(new WindowAdapter()
        	{	
				@Override
				public void windowClosing(WindowEvent e) 
				{	
					saveSurveyEdits ();
				}
        	});
    }

    public Dimension getDefaultSize()
    {
        return DEFAULT_SIZE;
    }

    @Override
    protected void jbInit() throws Exception
    {
        setSize(getDefaultSize());
    }

    public void putStatus(String ds)
    {
        statusBar.setText(ds);
    }

    public void setEditMenuEnable(boolean isEnabled)
    {
        tableEditMenu.setEnabled(isEnabled);
    }

    public boolean isEditMenuEnabled()
    {
        return tableEditMenu.isEnabled();
    }

    public boolean isFrameClosed()
    {
        return frameClosed;
    }

    /**
     * Returns the first direct child of the content pane whose name equals ds, or null if none
     * matches; unnamed children are skipped. The table pane can be found under the name
     * SurveyTablePane.
     */
    public Component getContentPaneComponent(String ds)
    {
        Component[] components = getContentPane().getComponents();
        //
        for (int i=0; i<components.length; i++)
        {
            if (components [i].getName() != null)
                if (components [i].getName().equals(ds))
                    return components [i];
        }
        return null;
    }
    
    public MagnetSurveyDataSet getMagnetSurveyDataSet()
    {
    	return dataSet;
    }

    /* ****************************PRIVATES************************* */
    private BorderLayout borderLayout1 = new BorderLayout();

    private void layoutsInit()
    {
        borderLayout1.setHgap(5);
        borderLayout1.setVgap(5);
    }
    /**
     * Add defined actions to each of the added menu items.
     */
    private void setupAppSpecificMenuItems()
    {	
        // Actions go into the frame's ActionMap under the keys WholeImport, ElevationImport and
        // ExitAction. The elevation action has an empty body and its widget is disabled.
        AbstractAction wholeSurveyImport, elevationImport;
        AbstractAction exitAction;

        wholeSurveyImport = new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                importWholeSurvey ();
            }
        };

        elevationImport  = new AbstractAction()
        {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) 
            {
            }
        };
        exitAction = new AbstractAction()
        {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e)
            {
            	saveSurveyEdits ();
            };
        };
        //
        ActionMap actionMap = getActionMap();
        actionMap.put("WholeImport", wholeSurveyImport);
        actionMap.put("ElevationImport", elevationImport);
        actionMap.put("ExitAction", exitAction);
        //
        menuItem = getWidget("ElevationImport");
        menuItem.setEnabled(false);
    }
    
    /**
     * Creates a table pane over the current data set, names it, and revalidates the content pane
     * so the new child is laid out. importWholeSurvey removes the old pane before calling this.
     */
    private void constructTablePane ()
    {
    	tablePane = new SurveyTablePane (dataSet);
        tablePane.setPreferredSize(new Dimension(530,300));
        tablePane.setName("SurveyTablePane");
		//
        contentPane.add(tablePane,  BorderLayout.CENTER);
        contentPane.validate ();
    }
    
    /**
     * The save prompt appears only when the data set reports changes. The frame is disposed
     * whatever the answer, and the frameClosed guard keeps a second call from disposing again.
     */
    public void saveSurveyEdits ()
    {
        if (getMagnetSurveyDataSet().isDataSetModified())
        {
            int result = JOptionPane.showConfirmDialog (frame, "Save Changes?","Edit not saved!",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (result == JOptionPane.YES_OPTION)
                tablePane.saveSurveyTable ();		
        }                
        if (!frameClosed)
        {
        	dispose ();
        	frameClosed = true;
        }
    }
    
    /**
     * Each imported row is matched to an existing data-set row by sector, magnet and corner label,
     * and only its x, y and z are replaced. Declining the save prompt leaves the updated rows in
     * the data set without saving or rebuilding the table.
     */
    private void importWholeSurvey ()
    {
        Vector surveydata = getSurveyExcelFile (new FileChooserPanel());

        if (surveydata == null)
            return;

        for (Enumeration e = surveydata.elements(); e.hasMoreElements(); )
        {
	        Vector row = (Vector)e.nextElement();
	        //
	        int i = (Integer)row.elementAt(0);
	        int j = (Integer)row.elementAt(1);
	        //
	        double ax = (Double)row.elementAt(3);
	        double ay = (Double)row.elementAt(4);
	        double az = (Double)row.elementAt(5);
	        //
	        Vector row1 = dataSet.getSurveyDataVector(i, j, (String) row.elementAt(2));
	        //
	        row1.setElementAt(new Double(ax), 3);
	        row1.setElementAt(new Double(ay), 4);
	        row1.setElementAt(new Double(az), 5);	
	        //
	        dataSet.updateSurveyTableRow (row1);
        }
        int res = JOptionPane.showConfirmDialog(frame, "Save Imported Survey File?", "Survey File Imported!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (res == JOptionPane.YES_OPTION)
        {
        	  dataSet.saveBaseMagnetSurveyDataSet();  
        	  dataSet.updateMagnetSurveyDataSet();
        	  contentPane.remove(tablePane);	
        	  constructTablePane ();
        }
    }
    /**
     * @param fileChooser
     * @return Vector containing the Excel survey data
     */
    private Vector getSurveyExcelFile (FileChooserPanel fileChooser)
    {
    	// A cancelled chooser yields a null path. Any exception from reading or parsing the sheet
    	// also returns null, so the import quietly does nothing.
    	String sheetName = "Sheet1";
        String excelFile = fileChooser.getFileChooserFile();

        if (excelFile == null)
        {
        	System.out.println ("Unable to open "+excelFile);
            return null;
        }
        try
        {
        	ExcelReader reader = new ExcelReader(excelFile);
        	return surveyDataVector (reader.readWorkSheet(sheetName));
        }
        catch(Exception e)
        {
        	return null;
        }
    }
    
    /**
     * Skips the header row and turns each later row into [sector, magnet, corner, x, y, z]. A
     * label such as 3-2a is uppercased; splitting on non-digits gives sector 3 and magnet 2, and
     * splitting on the run 3-2 leaves corner A. Columns 2, 3 and 5 become the coordinates; columns
     * 1 and 4, and any column past 5, are ignored.
     */
    private Vector surveyDataVector (String[][] attendanceRecord)
    {
    	
        int recLength = attendanceRecord.length;
        int datRow = attendanceRecord[0].length;
        Vector data = new Vector ();
        
        for (int i=1; i<recLength;i++)
        {
            Vector row = new Vector ();
            for (int k=0; k<datRow; k++)
            {
                String dat64 = attendanceRecord[i][k];
                switch (k)
                {
	                case 0:
	                	dat64 = dat64.toUpperCase();
	                	String [] dat65 = dat64.split("\\D");
	                	String [] dat66 = dat64.split("\\d{1,2}"+"+[-_]\\d");	
	                	
	                	Integer i_sec = new Integer(dat65[0]);
	                	Integer i_mag = new Integer(dat65[1]);
	                	String s_cor = dat66[1];
	                	
	                	row.add(i_sec);
	                	row.add(i_mag);
	                	row.add(s_cor);
	                	
	                	break;
		            //
		            case 2:
		            case 3:
		            case 5:
		            	row.add(new Double(dat64));
		            	break;	
		            case 1:
		            case 4:
		            	break;
	            }
            }
            data.add (row);
        }
        return data;
    }
}
