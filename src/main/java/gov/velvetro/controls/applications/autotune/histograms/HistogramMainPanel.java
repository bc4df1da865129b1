/*
 * Shows the configured histogram plots in a grid and manages their configuration. The constructor
 * loads the defaults and per-plot properties from the servlet, unless the
 * autotune.suppressDBProperties system property is true, and falls back to empty settings if
 * loading fails. It then builds one panel per plot by reflection from each plot's "class" entry.
 * edit() opens the editor dialog, whose done callback rebuilds the grid from the shared
 * PropertiesManager. load and loadDb replace the configuration and rebuild, while save and saveDb
 * write each panel's current properties to a file or to the servlet.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import gov.velvetro.controls.applications.autotune.Autotune;
import gov.velvetro.controls.applications.autotune.Servlet;

import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class HistogramMainPanel extends JPanel {
    static final long serialVersionUID = 5525178187509641648L;
    
    private static final Logger logger =
        Logger.getLogger(HistogramMainPanel.class.getName());
    
    private final HistogramData histogramData;
    private final Window parent;

    private final Servlet servlet;
	
    private final PropertiesManager propertiesManager;
	/**
	 * Replaced as a whole on each rebuild; clear, restore, save and saveDb go through it in grid
	 * order.
	 */
	private HistogramPanel[] panels;
	private final JFileChooser fileChooser = new JFileChooser();


	public HistogramMainPanel(final HistogramData histogramData, final Window parent, final Servlet servlet) {
		super();
		
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileFilter(new FileFilter() {
		    @Override public boolean accept(File f) {
		        return f.isDirectory() || f.getName().toLowerCase().endsWith(".properties");
		    }
		    @Override public String getDescription() {
		        return "Properties files";
		    }
		});

		this.parent = parent;
		this.servlet = servlet;
		this.histogramData = histogramData;
		
		PropertiesManager pm;
    	if (Boolean.getBoolean("autotune.suppressDBProperties")) {
    		pm = new PropertiesManager(servlet.getBeamName(), new HistogramProperties(), new HistogramProperties[0]);
    	}
    	else {
    		try {
    			// The expected shape is a Map whose "defaults" entry is a Map and whose "panels"
    			// entry is a List of Maps. A failed cast or a missing "panels" entry lands in the
    			// catch below.
    			final Object o = servlet.loadHistogramProperties();
    			final HistogramProperties defaults = new HistogramProperties((Map<?, ?>)((Map<?, ?>)o).get("defaults"));
    			List<?> pplist = (List<?>)((Map<?, ?>)o).get("panels");
    			final HistogramProperties plocals[] = new HistogramProperties[pplist.size()];
    			for (int i=0; i<plocals.length; ++i) {
    				plocals[i] = new HistogramProperties((Map<?, ?>)pplist.get(i));
    			}
    			pm = new PropertiesManager(servlet.getBeamName(), defaults, plocals);
    		}
    		catch (final Exception ex) {
    			logger.log(Level.WARNING, "Error loading histogram configuration", ex);
    			Autotune.displayException(ex, "Error loading histogram configuration");
    			pm = new PropertiesManager(servlet.getBeamName(), new HistogramProperties(), new HistogramProperties[0]);
    		}
    	}

    	propertiesManager = pm;

    	// Passing zero columns lets GridLayout derive them from the panel count. With rows 2 and 5
    	// panels, it uses (5 + 2 - 1) / 2 = 3 columns.
    	setLayout(new GridLayout(pm.getDefaults().getInt("rows"), 0, 5, 5));
		setBorder(new EmptyBorder(5, 5, 5, 5));
		
		panels = buildPanels(histogramData, pm.getPanels());
	}
	
	/**
	 * Each panel is added to this container as soon as it is built. Its "class" entry must name a
	 * JComponent that implements HistogramPanel and has a (HistogramData, HistogramProperties)
	 * constructor. Checked reflection errors are wrapped in RuntimeException, and runtime ones
	 * pass through unchanged.
	 */
	private HistogramPanel[] buildPanels(final HistogramData histogramData, final HistogramProperties[] pplist) {
		final HistogramPanel rv[] = new HistogramPanel[pplist.length];
		for (int i=0; i<rv.length; ++i) {
    		try {
				rv[i] = (HistogramPanel)pplist[i].
						getClass("class").
						getConstructor(HistogramData.class, HistogramProperties.class).
						newInstance(histogramData, pplist[i]);
				add((JComponent)rv[i]);
			}
			catch (RuntimeException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return rv;
	}

	public void clear() {
		for (final HistogramPanel panel : panels) {
			panel.clear();
		}
	}

	public void restore() {
		for (final HistogramPanel panel : panels) {
			panel.restore();
		}
	}
	
	public void edit(final JFrame parent) {
		final HistogramEditorDialog histogramEditorDialog =
				new HistogramEditorDialog(parent, histogramData, propertiesManager,
				        new HistogramEditDone() {
                            // The callback ties the editor's commit to a rebuild of this grid.
                            public void editDone() { updatePanels(); } }, servlet.getTitleString());
		histogramEditorDialog.setVisible(true);
	}
	
	/**
	 * removeAll clears the old components before the rows are reset from the defaults and the new
	 * panels are added. parent.pack() then resizes the window to fit the new grid.
	 */
	private void updatePanels() {
		removeAll();
		((GridLayout)getLayout()).setRows(
				propertiesManager.getDefaults().getInt("rows"));
		panels = buildPanels(histogramData, propertiesManager.getPanels());
		parent.pack();
	}
	
	/**
	 * Writes keys of the form "autotune.<index>.<key>", so key "class" of plot 1 becomes
	 * autotune.1.class, plus a single autotune.rows. Properties.entrySet only covers entries set
	 * directly, not values inherited through defaults.
	 */
	public void save() {
		final Properties p = new Properties();
		p.setProperty("autotune.rows", propertiesManager.getDefaults().getString("rows"));
		for (int i=0; i<panels.length; ++i) {
			for (final Map.Entry<Object,Object> ent : panels[i].getProperties().entrySet()) {
				p.setProperty("autotune." + i + "." + ent.getKey(), ent.getValue().toString());
			}
		}

		writeProperties(p, servlet.getBeamName() + " Histogram Properties");
	}

	public void load() {
		final Properties p = readProperties();
		// A null result means the chooser was cancelled or the read failed, and the configuration
		// is left unchanged.
		if (p != null) {
			propertiesManager.reload(p);
			updatePanels();
		}
	}

	/**
	 * Only "rows" goes into the defaults sent to the servlet. Failures are logged and shown to the
	 * user, not thrown.
	 */
	public void saveDb() {
		final Properties p1 = new Properties();
		p1.setProperty("rows", propertiesManager.getDefaults().getString("rows"));
		final Properties[] p2 = new Properties[panels.length];
		for (int i=0; i<panels.length; ++i) {
			p2[i] = panels[i].getProperties();
		}
		try {
			servlet.saveHistogramProperties(p1, p2);
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, "Error saving configuration", ex);
			Autotune.displayException(ex, "Error saving configuration");
		}
	}

	/**
	 * Expects the same Map shape as the constructor. A failure before setDefaults leaves the
	 * current configuration untouched, and any failure is logged and shown rather than thrown.
	 */
	public void loadDb() {
		try {
			final Object o = servlet.loadHistogramProperties();
			final HistogramProperties defaults = new HistogramProperties((Map<?, ?>)((Map<?, ?>)o).get("defaults"));
			List<?> pplist = (List<?>)((Map<?, ?>)o).get("panels");
			final HistogramProperties plocals[] = new HistogramProperties[pplist.size()];
			for (int i=0; i<plocals.length; ++i) {
				plocals[i] = new HistogramProperties((Map<?, ?>)pplist.get(i));
			}
			propertiesManager.setDefaults(defaults);
			propertiesManager.setPanels(plocals);
			updatePanels();
		}
		catch (final Exception ex) {
			logger.log(Level.WARNING, "Error loading histogram configuration", ex);
			Autotune.displayException(ex, "Error loading histogram configuration");
		}
	}

	private void writeProperties(final Properties p, final String title) {
		fileChooser.setDialogTitle("Save Histogram Configuration");
		if (JFileChooser.APPROVE_OPTION == fileChooser.showDialog(this, "Save")) {
			final File f = fileChooser.getSelectedFile();
			// An existing file needs the user's confirmation and write permission; a new file
			// needs a writable parent directory.
			if (f.exists()) {
				if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this,
						"file: " + f + " already exists: Overwrite?",
						"File exists", JOptionPane.YES_NO_OPTION)) return;
				if (!f.canWrite()) {
					JOptionPane.showMessageDialog(this, "Unable to write file: " + f,
							"File not writeable", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			else if (!f.getParentFile().canWrite()) {
				JOptionPane.showMessageDialog(this, "Unable to create file: " + f,
						"Directory not writeable", JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				@SuppressWarnings("resource")
                final OutputStream os = new FileOutputStream(f);
				try {
					p.store(os, title);
				}
				finally {
					// Errors from close are ignored; only open or store failures reach the message
					// dialog.
					try {os.close();}catch(final IOException ex2){}
				}
			}
			catch (final IOException ex2) {
				JOptionPane.showMessageDialog(this, "Unable to open file: " + ex2.getMessage(),
						"IOException", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Returns null when the dialog is cancelled, the file is unreadable, or opening or parsing it
	 * throws an IOException.
	 */
	private Properties readProperties() {
		fileChooser.setDialogTitle("Load Histogram Configuration");
		if (JFileChooser.APPROVE_OPTION == fileChooser.showDialog(this, "Load")) {
			final File f = fileChooser.getSelectedFile();
			if (!f.canRead()) {
				JOptionPane.showMessageDialog(this, "Unable to read file: " + f,
						"File not readable", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			try {
				@SuppressWarnings("resource")
                final InputStream is = new FileInputStream(f);
				try {
					final Properties rv = new Properties();
					rv.load(is);
					return rv;
				}
				finally {
					try {is.close();}catch(final IOException ex2){}
				}
			}
			catch (final IOException ex2) {
				JOptionPane.showMessageDialog(this, "Unable to open file: " + ex2.getMessage(),
						"IOException", JOptionPane.ERROR_MESSAGE);
			}
		}
		return null;
	}
}
