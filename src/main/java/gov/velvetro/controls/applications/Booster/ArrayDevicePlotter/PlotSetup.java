/*
 * Dialog that edits an x-axis index range and up to eight device rows, each a device name with a
 * y-axis minimum and maximum, and hands the accepted values back through getters. Enter and
 * focus-loss handlers write each edit straight into the live fields and arrays, clamp it against
 * its partner value, and color the text field to show the outcome. A parallel set of _temp fields
 * holds the last accepted snapshot: OK copies the live values into it, and Cancel copies it back
 * over them. initFieldsPlotSetup must run before the getters or restorePlotSetup, because until
 * then the index fields and arrays hold nulls. The getters drop blank or unknown names and return
 * compact arrays whose positions line up with one another.
 */
package gov.velvetro.controls.applications.Booster.ArrayDevicePlotter;

import gov.velvetro.controls.tools.drf2.ArrayRange;
import gov.velvetro.controls.tools.drf2.Range;

import java.awt.Color;
import java.text.ParseException;
import java.util.Arrays;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Dialog box for setting up the array plot.
 */
public class PlotSetup extends javax.swing.JDialog
{
    /**
     * Fixed number of device rows. Every per-device array below is sized by it, and initComponents
     * builds exactly this many name, minimum and maximum fields, so changing it alone does not add
     * rows to the form.
     */
    private static final int MAXDEVICES = 8;
    /**
     * Green marks a value the dialog has accepted or a name the device lookup found, and red marks
     * a name the lookup rejected. restoreFields resets the number fields to black.
     */
    private static final Color darkerGreen = new Color(0, 175, 0);
    private static final Color darkerRed = new Color(175, 0, 0);
    /**
     * Live x-axis bounds written by the handlers. The _temp twins hold the last value accepted by
     * OK or by initFieldsPlotSetup, which Cancel restores. All four stay null until
     * initFieldsPlotSetup runs.
     */
    private Integer startIndex, startIndex_temp;
    private Integer endIndex, endIndex_temp;
    /**
     * Slot k of deviceNames, yMin and yMax belongs to row k+1 of the form. Names are stored
     * upper-cased and trimmed, and blank or rejected names stay in their slot, so a row's position
     * never shifts.
     */
    private String[] deviceNames = new String[MAXDEVICES];
    private String[] deviceNames_temp = new String[MAXDEVICES];
    /**
     * Boxed so that null can mean the row has no range yet. The name handlers fill 0.0 only into
     * null slots, and the getters unbox these values for each device they return.
     */
    private Double[] yMin = new Double[MAXDEVICES];
    private Double[] yMin_temp = new Double[MAXDEVICES];
    /**
     * Upper bounds, paired index for index with yMin. Whenever an edit leaves yMax at or below
     * yMin, the clamping helpers move one bound so the gap becomes exactly 1.0.
     */
    private Double[] yMax = new Double[MAXDEVICES];
    private Double[] yMax_temp = new Double[MAXDEVICES];


    /**
     * Creates new form PlotSetup
     */
    public PlotSetup(java.awt.Frame parent, boolean modal)
    {
	// With modal true, setVisible(true) in the show methods blocks the caller until OK or Cancel
	// hides the dialog.
	super(parent, modal);
	// Must come before positioning, because the pack() at the end of initComponents sets the size
	// that setLocationRelativeTo then centres.
	initComponents();
	this.setLocationRelativeTo(parent);
    }


    /**
     * Shows the dialog without reloading the fields, so they display whatever text they currently
     * hold. revertChanges resets only the live values, so after a Cancel use restorePlotSetup when
     * the fields should match the stored values.
     */
    public void showPlotSetup(final java.awt.Frame parent)
    {
        // Centres again on every show, so the dialog follows the parent's current position rather
        // than its position at construction.
        this.setLocationRelativeTo(parent);
        this.setVisible(true);
    }


    /**
     * Repaints every field from the live values before showing: number fields turn black, and name
     * fields turn green or red after a fresh lookup. After a Cancel this brings the fields back in
     * line with the reverted values.
     */
    public void restorePlotSetup(final java.awt.Frame parent)
    {
        // Must precede setVisible, since on a modal dialog that call blocks until the dialog is
        // hidden.
        restoreFields();
        this.setLocationRelativeTo(parent);
        this.setVisible(true);
    }


    /**
     * Seeds the dialog from the caller: it copies the range bounds and the names and limits,
     * snapshots them as the state Cancel returns to, and paints the fields. Each array may hold at
     * most MAXDEVICES entries, since a ninth throws ArrayIndexOutOfBoundsException. Names must be
     * non-null, and slots past an array's length keep whatever they held before.
     */
    public void initFieldsPlotSetup(String[] names, Range range, double[] min, double[] max)
    {
	// The bounds are taken as given. The start >= 0 and end > start clamps that the edit handlers
	// apply are not applied here.
	startIndex = range.getStartIndex();
	endIndex = range.getEndIndex();
	int i = 0;
	// Names are normalised the same way the edit handlers store them, so " abc " is kept as "ABC".
	for (String val : names) {
	    deviceNames[i++] = val.toUpperCase().trim();
	}
	i = 0;
	for (double val : min) {
	    yMin[i++] = val;
	}
	i = 0;
	for (double val : max) {
	    yMax[i++] = val;
	}
	// Order matters here. Saving first makes these incoming values the Cancel baseline, and
	// restoreFields then shows them with black number text.
	saveChanges();
	restoreFields();
    }


    /**
     * Lets callers size their name and limit arrays to fit initFieldsPlotSetup.
     */
    public static int getMaxDevices()
    {
	return MAXDEVICES;
    }

    
    /**
     * Builds a new ArrayRange from the live bounds. It reflects edits the handlers have accepted
     * even before OK is pressed, and after a Cancel it reflects the reverted values.
     */
    public Range getDeviceRange()
    {
	return new ArrayRange(startIndex, endIndex);
    }


    /**
     * Returns the non-blank names the ACNETDevice.exists lookup accepts, in row order with the
     * gaps closed up. Example: rows "A", "", "C", with A and C found, give {A, C}. Skipped rows
     * are left out rather than returned as null.
     */
    public String[] getDeviceNames()
    {
	int i = 0;
	String[] names = new String[MAXDEVICES];
	for (String name : deviceNames) {
	    // An empty name fails both halves of this test, so only null and empty slots are filtered
	    // here. Whitespace was already trimmed when the name was stored.
	    if ((name != null) && (!name.isEmpty() || !name.matches(""))) {
		// The lookup runs again on every call, so a name accepted or rejected while typing is
		// checked afresh here.
		if (ACNETDevice.exists(name)) {
		    names[i++] = name.trim();
		}
	    }
	}
	// names has room for all MAXDEVICES slots. Copying to length i drops the unused tail and gives
	// a zero-length array when no row qualifies.
	return Arrays.copyOf(names, i);
    }


    /**
     * Returns the minimum of each row that getDeviceNames returns, in the same order, so position
     * p of both results refers to the same device. It repeats the same filter rather than sharing
     * it, so the two filters must be kept in step.
     */
    public double[] getDeviceYMin()
    {
	// i counts the rows kept and indexes the output, while j is the slot being read; the two
	// diverge once a row is skipped. Example: rows A, "", C give dmin[0]=yMin[0] and
	// dmin[1]=yMin[2].
	int i, j;
	i = j = 0;
	double dmin[] = new double[MAXDEVICES];
	for (String name : deviceNames) {
	    if ((name != null) && (!name.isEmpty() || !name.matches(""))) {
		if (ACNETDevice.exists(name)) {
		    // Unboxes yMin[j], so a found device whose row has no minimum throws
		    // NullPointerException. The name handlers avoid this by filling in 0.0 when the lookup
		    // succeeds.
		    dmin[i++] = yMin[j];
		}
	    }
	    // Advanced for every slot, kept or not, so j stays on the same slot as the deviceNames
	    // loop.
	    j++;
	}
	// Trimmed to the kept count, which matches the length from getDeviceNames when the lookup
	// gives the same answers both times.
	return Arrays.copyOf(dmin, i);
    }


    /**
     * Counterpart of getDeviceYMin for upper limits. It uses the same filter and the same i/j
     * pairing, so its result lines up with getDeviceNames.
     */
    public double[] getDeviceYMax()
    {
	int i, j;
	i = j = 0;
	double dmax[] = new double[MAXDEVICES];
	for (String name : deviceNames) {
	    if (name != null && (!name.isEmpty() || !name.matches(""))) {
		if (ACNETDevice.exists(name)) {
		    // Unboxes yMax[j]. As with the minimum, a found device needs a non-null maximum, which
		    // the name handlers supply as 1.0.
		    dmax[i++] = yMax[j];
		}
	    }
	    j++;
	}
	return Arrays.copyOf(dmax, i);
    }


    /** This method is called from within the constructor to
     *  initialize the form. */
    private void initComponents() {

        // Every component of the form is created before any listener or layout refers to it.
        StartIndexField = new javax.swing.JFormattedTextField();
        EndIndexField = new javax.swing.JFormattedTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        DeviceName1Field = new javax.swing.JTextField();
        YMin1Field = new javax.swing.JFormattedTextField();
        YMax1Field = new javax.swing.JFormattedTextField();
        DeviceName2Field = new javax.swing.JTextField();
        YMin2Field = new javax.swing.JFormattedTextField();
        YMax2Field = new javax.swing.JFormattedTextField();
        YMin3Field = new javax.swing.JFormattedTextField();
        YMax3Field = new javax.swing.JFormattedTextField();
        DeviceName3Field = new javax.swing.JTextField();
        DeviceName4Field = new javax.swing.JTextField();
        YMax4Field = new javax.swing.JFormattedTextField();
        YMin4Field = new javax.swing.JFormattedTextField();
        DeviceName5Field = new javax.swing.JTextField();
        YMin5Field = new javax.swing.JFormattedTextField();
        YMax5Field = new javax.swing.JFormattedTextField();
        DeviceName6Field = new javax.swing.JTextField();
        YMin6Field = new javax.swing.JFormattedTextField();
        YMax6Field = new javax.swing.JFormattedTextField();
        DeviceName7Field = new javax.swing.JTextField();
        YMax7Field = new javax.swing.JFormattedTextField();
        YMin7Field = new javax.swing.JFormattedTextField();
        DeviceName8Field = new javax.swing.JTextField();
        YMin8Field = new javax.swing.JFormattedTextField();
        YMax8Field = new javax.swing.JFormattedTextField();
        jSeparator2 = new javax.swing.JSeparator();
        OKButton = new javax.swing.JButton();
        CancelButton = new javax.swing.JButton();

        // The window's close button does nothing, so OK and Cancel are the only built-in ways to
        // hide the dialog, and each goes through saveChanges or revertChanges.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Array Plot Setup");
        setResizable(false);

        // "#0" displays whole numbers with no grouping or fraction, e.g. 12 rather than 12.00.
        // checkNumberField parses the text with this same formatter.
        StartIndexField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
        // Enter reads the raw action command text, while leaving the field by focus goes through
        // checkNumberField instead. Every number field below gets this same pair of listeners.
        StartIndexField.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		StartIndexFieldActionPerformed(evt);
	    }
	});
	// Focus loss lets a value typed without pressing Enter still take effect when the user tabs or
	// clicks away.
	StartIndexField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		StartIndexFieldFocusLost(evt);
            }
        });

        // Same integer format as the start field. The end handlers additionally keep the end above
        // the start.
        EndIndexField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
        EndIndexField.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		EndIndexFieldActionPerformed(evt);
	    }
	});
	EndIndexField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		EndIndexFieldFocusLost(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setText("X-Axis");

        jLabel2.setText("Start Index");

        jLabel3.setText("End Index");

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel4.setText("Y-Axis");

        jLabel5.setText("Device Name");

        jLabel6.setText("Minimum Value");

        jLabel7.setText("Maximum Value");

	// Name fields are plain JTextFields with no formatter. Their handlers upper-case and trim the
	// text and recolor it after the lookup.
	DeviceName1Field.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		DeviceName1FieldActionPerformed(evt);
	    }
	});
	DeviceName1Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		DeviceName1FieldFocusLost(evt);
            }
        });

        // "#0.00" shows limits with two decimals, so a default of 1.0 appears as 1.00. Because
        // checkNumberField compares parsed amounts, that redisplay does not count as an edit.
        YMin1Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMin1Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMin1FieldActionPerformed(evt);
	    }
	});
	YMin1Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMin1FieldFocusLost(evt);
            }
        });

        YMax1Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMax1Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMax1FieldActionPerformed(evt);
	    }
	});
	YMax1Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMax1FieldFocusLost(evt);
            }
        });

        DeviceName2Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		DeviceName2FieldActionPerformed(evt);
	    }
	});
	DeviceName2Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		DeviceName2FieldFocusLost(evt);
            }
        });

        YMin2Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMin2Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMin2FieldActionPerformed(evt);
	    }
	});
	YMin2Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMin2FieldFocusLost(evt);
            }
        });

        YMax2Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMax2Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMax2FieldActionPerformed(evt);
	    }
	});
	YMax2Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMax2FieldFocusLost(evt);
            }
        });

        YMin3Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMin3Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMin3FieldActionPerformed(evt);
	    }
	});
	YMin3Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMin3FieldFocusLost(evt);
            }
        });

        YMax3Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMax3Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMax3FieldActionPerformed(evt);
	    }
	});
	YMax3Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMax3FieldFocusLost(evt);
            }
        });

        DeviceName3Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		DeviceName3FieldActionPerformed(evt);
	    }
	});
	DeviceName3Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		DeviceName3FieldFocusLost(evt);
            }
        });

        DeviceName4Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		DeviceName4FieldActionPerformed(evt);
	    }
	});
	DeviceName4Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		DeviceName4FieldFocusLost(evt);
            }
        });

        YMax4Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMax4Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMax4FieldActionPerformed(evt);
	    }
	});
        YMax4Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMax4FieldFocusLost(evt);
            }
        });

        YMin4Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMin4Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMin4FieldActionPerformed(evt);
	    }
	});
	YMin4Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMin4FieldFocusLost(evt);
            }
        });

        DeviceName5Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		DeviceName5FieldActionPerformed(evt);
	    }
	});
	DeviceName5Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		DeviceName5FieldFocusLost(evt);
            }
        });

        YMin5Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMin5Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMin5FieldActionPerformed(evt);
	    }
	});
	YMin5Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMin5FieldFocusLost(evt);
            }
        });

        YMax5Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMax5Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMax5FieldActionPerformed(evt);
	    }
	});
	YMax5Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMax5FieldFocusLost(evt);
            }
        });

        DeviceName6Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		DeviceName6FieldActionPerformed(evt);
	    }
	});
	DeviceName6Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		DeviceName6FieldFocusLost(evt);
            }
        });

        YMin6Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMin6Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMin6FieldActionPerformed(evt);
	    }
	});
	YMin6Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMin6FieldFocusLost(evt);
            }
        });

        YMax6Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMax6Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMax6FieldActionPerformed(evt);
	    }
	});
	YMax6Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMax6FieldFocusLost(evt);
            }
        });

        DeviceName7Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		DeviceName7FieldActionPerformed(evt);
	    }
	});
	DeviceName7Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		DeviceName7FieldFocusLost(evt);
            }
        });

        YMax7Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMax7Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMax7FieldActionPerformed(evt);
	    }
	});
	YMax7Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMax7FieldFocusLost(evt);
            }
        });

        YMin7Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMin7Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMin7FieldActionPerformed(evt);
	    }
	});
	YMin7Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMin7FieldFocusLost(evt);
            }
        });

        DeviceName8Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		DeviceName8FieldActionPerformed(evt);
	    }
	});
	DeviceName8Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		DeviceName8FieldFocusLost(evt);
            }
        });

        YMin8Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMin8Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMin8FieldActionPerformed(evt);
	    }
	});
	YMin8Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMin8FieldFocusLost(evt);
            }
        });

        YMax8Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        YMax8Field.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		YMax8FieldActionPerformed(evt);
	    }
	});
	YMax8Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(final java.awt.event.FocusEvent evt)
	    {
		YMax8FieldFocusLost(evt);
            }
        });

	OKButton.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	OKButton.setText("OK");
	// OK keeps the live values as the new baseline and hides the dialog; the caller then reads
	// them through the getters.
	OKButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		OKButtonActionPerformed(evt);
	    }
	});

	CancelButton.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
	CancelButton.setText("Cancel");
	// Cancel restores the baseline snapshot and hides the dialog without repainting the fields.
	CancelButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		CancelButtonActionPerformed(evt);
	    }
	});

	// GroupLayout needs each component placed in both the horizontal and the vertical group. A new
	// row must be added to both, or laying out the dialog throws IllegalStateException.
	javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// Horizontally, the rows form three LEADING columns (names, minima, maxima) whose widths
	// follow their header labels, which may stretch to Short.MAX_VALUE. OK and Cancel are pushed
	// to the right by a flexible gap.
	layout.setHorizontalGroup(
	    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
	    .addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING)
	    .addGroup(layout.createSequentialGroup()
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(layout.createSequentialGroup()
		        .addGap(40, 40, 40)
			.addComponent(jLabel2)
			.addGap(18, 18, 18)
			.addComponent(StartIndexField, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addGap(24, 24, 24)
			.addComponent(jLabel3)
			.addGap(18, 18, 18)
			.addComponent(EndIndexField, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE))
		    .addGroup(layout.createSequentialGroup()
			.addGap(174, 174, 174)
			.addComponent(jLabel1))
		    .addGroup(layout.createSequentialGroup()
			.addGap(175, 175, 175)
			.addComponent(jLabel4))
		    .addGroup(layout.createSequentialGroup()
			.addGap(61, 61, 61)
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
			    .addComponent(DeviceName1Field)
			    .addComponent(jLabel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			    .addComponent(DeviceName2Field)
			    .addComponent(DeviceName3Field)
			    .addComponent(DeviceName4Field)
			    .addComponent(DeviceName5Field)
			    .addComponent(DeviceName6Field)
			    .addComponent(DeviceName7Field)
			    .addComponent(DeviceName8Field))
			.addGap(40, 40, 40)
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
			    .addComponent(jLabel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			    .addComponent(YMin1Field)
			    .addComponent(YMin2Field)
			    .addComponent(YMin3Field)
			    .addComponent(YMin4Field)
			    .addComponent(YMin5Field)
			    .addComponent(YMin6Field)
			    .addComponent(YMin7Field)
			    .addComponent(YMin8Field))
			.addGap(47,47,47)
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
			    .addComponent(jLabel7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			    .addComponent(YMax1Field)
			    .addComponent(YMax2Field)
			    .addComponent(YMax3Field)
			    .addComponent(YMax4Field)
			    .addComponent(YMax5Field)
			    .addComponent(YMax6Field)
			    .addComponent(YMax7Field)
			    .addComponent(YMax8Field))))
		.addContainerGap(59, Short.MAX_VALUE))
	    .addComponent(jSeparator2, javax.swing.GroupLayout.Alignment.TRAILING)
	    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
		.addGap(0, 0, Short.MAX_VALUE)
		.addComponent(OKButton)
		.addGap(18, 18, 18)
		.addComponent(CancelButton)
		.addGap(25, 25, 25))
	);
	// Vertically: the title, the index row, a separator, the Y-Axis title, the column headers,
	// then one BASELINE-aligned row per device slot, a separator and the buttons. The gap above
	// the buttons can stretch.
	layout.setVerticalGroup(
	    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
	    .addGroup(layout.createSequentialGroup()
		.addContainerGap()
		.addComponent(jLabel1)
		.addGap(18, 18, 18)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
		    .addComponent(jLabel2)
		    .addComponent(StartIndexField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(jLabel3)
		    .addComponent(EndIndexField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addGap(27, 27, 27)
		.addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		.addComponent(jLabel4)
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
		    .addComponent(jLabel5)
		    .addComponent(jLabel6)
		    .addComponent(jLabel7))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(DeviceName1Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMin1Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMax1Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(YMin2Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(DeviceName2Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMax2Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(DeviceName3Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMax3Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMin3Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(DeviceName4Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMin4Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMax4Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(DeviceName5Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMin5Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMax5Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(DeviceName6Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMin6Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMax6Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(DeviceName7Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMin7Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMax7Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(DeviceName8Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMin8Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(YMax8Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addGap(26, 26, 26)
		.addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 17, Short.MAX_VALUE)
		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(OKButton)
		    .addComponent(CancelButton))
		.addContainerGap())
	);

	// Sizes the dialog to the layout's preferred size; setResizable(false) above keeps it there.
	pack();
    }//GEN-END:initComponents

    /**
     * Enter in the start field. Integer.valueOf accepts only plain integer text and throws
     * NumberFormatException for anything else, before startIndex changes.
     */
    private void StartIndexFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_StartIndexFieldActionPerformed
	startIndex = Integer.valueOf(evt.getActionCommand());
	// Negative starts are clamped to 0, e.g. -4 becomes 0. The end is not rechecked here, so it
	// can sit at or below the new start until an end handler runs again.
	if (startIndex < 0) startIndex = 0;
	// Writing the clamped value back makes the field show 0 rather than the typed -4, and green
	// marks it as accepted.
	StartIndexField.setValue(startIndex);
	StartIndexField.setForeground(darkerGreen);
    }//GEN-LAST:event_StartIndexFieldActionPerformed

    /**
     * Enter in the end field, parsed the same way as in the start handler.
     */
    private void EndIndexFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_EndIndexFieldActionPerformed
	endIndex = Integer.valueOf(evt.getActionCommand());
	// Keeps the range non-empty: with start 10, an entry of 5 or 10 becomes 11. Unboxing
	// startIndex throws NullPointerException if no start has been set yet.
	if (endIndex <= startIndex) endIndex = startIndex+1;
	EndIndexField.setValue(endIndex);
	EndIndexField.setForeground(darkerGreen);
    }//GEN-LAST:event_EndIndexFieldActionPerformed

    /**
     * Enter in row 1's name field, slot 0. The normalised name is stored even when the lookup
     * fails, so a rejected name stays in deviceNames, shown red, and the getters skip it.
     */
    private void DeviceName1FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeviceName1FieldActionPerformed
	deviceNames[0] = evt.getActionCommand().toUpperCase().trim();
	// deviceExists also writes the upper-cased text back, so "ab" is redisplayed as "AB".
	if (!deviceExists(deviceNames[0], DeviceName1Field)) return;
	// Defaults fill only empty slots, so a range already set for this row survives renaming the
	// device. A fresh row gets 0.0 to 1.0, which satisfies yMax > yMin.
	if (yMin[0] == null) {
	    yMin[0] = 0.0;
	    YMin1Field.setValue(yMin[0]);
	    YMin1Field.setForeground(darkerGreen);
	}
	if (yMax[0] == null) {
	    yMax[0] = 1.0;
	    YMax1Field.setValue(yMax[0]);
	    YMax1Field.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_DeviceName1FieldActionPerformed

    /**
     * Enter in row 1's minimum. Double.valueOf parses the raw text, then checkMaxFieldValue
     * reconciles it with the maximum and rewrites the minimum field.
     */
    private void YMin1FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMin1FieldActionPerformed
	yMin[0] = Double.valueOf(evt.getActionCommand());
	checkMaxFieldValue(YMin1Field, YMax1Field, 0);
    }//GEN-LAST:event_YMin1FieldActionPerformed

    /**
     * Enter in row 1's maximum. checkMinFieldValue may then raise this maximum rather than lower
     * the minimum, e.g. a minimum of 5 with 3 entered as the maximum gives a maximum of 6.
     */
    private void YMax1FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMax1FieldActionPerformed
	yMax[0] = Double.valueOf(evt.getActionCommand());
	checkMinFieldValue(YMin1Field, YMax1Field, 0);
    }//GEN-LAST:event_YMax1FieldActionPerformed

    /**
     * Row 2 uses slot 1. Every handler below keeps this row-to-slot offset of one, and it must be
     * kept when copying a handler.
     */
    private void DeviceName2FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeviceName2FieldActionPerformed
	deviceNames[1] = evt.getActionCommand().toUpperCase().trim();
	if (!deviceExists(deviceNames[1], DeviceName2Field)) return;
	if (yMin[1] == null) {
	    yMin[1] = 0.0;
	    YMin2Field.setValue(yMin[1]);
	    YMin2Field.setForeground(darkerGreen);
	}
	if (yMax[1] == null) {
	    yMax[1] = 1.0;
	    YMax2Field.setValue(yMax[1]);
	    YMax2Field.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_DeviceName2FieldActionPerformed

    /**
     * Row 2's limit handlers pass slot 1 to the helpers together with that row's own two fields. A
     * mismatched field or index would repaint another row.
     */
    private void YMin2FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMin2FieldActionPerformed
	yMin[1] = Double.valueOf(evt.getActionCommand());
	checkMaxFieldValue(YMin2Field, YMax2Field, 1);
    }//GEN-LAST:event_YMin2FieldActionPerformed

    private void YMax2FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMax2FieldActionPerformed
	yMax[1] = Double.valueOf(evt.getActionCommand());
	checkMinFieldValue(YMin2Field, YMax2Field, 1);
    }//GEN-LAST:event_YMax2FieldActionPerformed

    /**
     * Row 3's limits use slot 2. A limit can be edited before any name is entered, since nothing
     * here checks the name.
     */
    private void YMin3FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMin3FieldActionPerformed
	yMin[2] = Double.valueOf(evt.getActionCommand());
	checkMaxFieldValue(YMin3Field, YMax3Field, 2);
    }//GEN-LAST:event_YMin3FieldActionPerformed

    private void YMax3FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMax3FieldActionPerformed
	yMax[2] = Double.valueOf(evt.getActionCommand());
	checkMinFieldValue(YMin3Field, YMax3Field, 2);
    }//GEN-LAST:event_YMax3FieldActionPerformed

    /**
     * Row 3, slot 2. If the lookup rejects the name, the early return leaves row 3's limit fields
     * as they are, blank or not.
     */
    private void DeviceName3FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeviceName3FieldActionPerformed
	deviceNames[2] = evt.getActionCommand().toUpperCase().trim();
	if (!deviceExists(deviceNames[2], DeviceName3Field)) return;
	if (yMin[2] == null) {
	    yMin[2] = 0.0;
	    YMin3Field.setValue(yMin[2]);
	    YMin3Field.setForeground(darkerGreen);
	}
	if (yMax[2] == null) {
	    yMax[2] = 1.0;
	    YMax3Field.setValue(yMax[2]);
	    YMax3Field.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_DeviceName3FieldActionPerformed

    /**
     * Row 4, slot 3. A blank name on Enter still reaches the lookup here, unlike the focus-loss
     * handler, which skips blank text.
     */
    private void DeviceName4FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeviceName4FieldActionPerformed
	deviceNames[3] = evt.getActionCommand().toUpperCase().trim();
	if (!deviceExists(deviceNames[3], DeviceName4Field)) return;
	if (yMin[3] == null) {
	    yMin[3] = 0.0;
	    YMin4Field.setValue(yMin[3]);
	    YMin4Field.setForeground(darkerGreen);
	}
	if (yMax[3] == null) {
	    yMax[3] = 1.0;
	    YMax4Field.setValue(yMax[3]);
	    YMax4Field.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_DeviceName4FieldActionPerformed

    /**
     * Row 4's maximum handler comes before its minimum in the file. Only the slot 3 passed to the
     * helper matters, not the order.
     */
    private void YMax4FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMax4FieldActionPerformed
	yMax[3] = Double.valueOf(evt.getActionCommand());
	checkMinFieldValue(YMin4Field, YMax4Field, 3);
    }//GEN-LAST:event_YMax4FieldActionPerformed

    private void YMin4FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMin4FieldActionPerformed
	yMin[3] = Double.valueOf(evt.getActionCommand());
	checkMaxFieldValue(YMin4Field, YMax4Field, 3);
    }//GEN-LAST:event_YMin4FieldActionPerformed

    /**
     * Row 5, slot 4. The defaults written here appear green, while the other number fields keep
     * their current color.
     */
    private void DeviceName5FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeviceName5FieldActionPerformed
	deviceNames[4] = evt.getActionCommand().toUpperCase().trim();
	if (!deviceExists(deviceNames[4], DeviceName5Field)) return;
	if (yMin[4] == null) {
	    yMin[4] = 0.0;
	    YMin5Field.setValue(yMin[4]);
	    YMin5Field.setForeground(darkerGreen);
	}
	if (yMax[4] == null) {
	    yMax[4] = 1.0;
	    YMax5Field.setValue(yMax[4]);
	    YMax5Field.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_DeviceName5FieldActionPerformed

    /**
     * Row 5's minimum, slot 4. An entry above the current maximum, e.g. 9 against 4, moves the
     * minimum to 3 rather than moving the maximum.
     */
    private void YMin5FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMin5FieldActionPerformed
	yMin[4] = Double.valueOf(evt.getActionCommand());
	checkMaxFieldValue(YMin5Field, YMax5Field, 4);
    }//GEN-LAST:event_YMin5FieldActionPerformed

    /**
     * Row 5's maximum. When the minimum is still null, it is derived as this maximum minus 1.0,
     * e.g. a maximum of 2.5 gives a minimum of 1.5.
     */
    private void YMax5FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMax5FieldActionPerformed
	yMax[4] = Double.valueOf(evt.getActionCommand());
	checkMinFieldValue(YMin5Field, YMax5Field, 4);
    }//GEN-LAST:event_YMax5FieldActionPerformed

    /**
     * Row 6, slot 5. Its name is looked up again if the field later loses focus as well.
     */
    private void DeviceName6FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeviceName6FieldActionPerformed
	deviceNames[5] = evt.getActionCommand().toUpperCase().trim();
	if (!deviceExists(deviceNames[5], DeviceName6Field)) return;
	if (yMin[5] == null) {
	    yMin[5] = 0.0;
	    YMin6Field.setValue(yMin[5]);
	    YMin6Field.setForeground(darkerGreen);
	}
	if (yMax[5] == null) {
	    yMax[5] = 1.0;
	    YMax6Field.setValue(yMax[5]);
	    YMax6Field.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_DeviceName6FieldActionPerformed

    /**
     * Row 6's minimum, slot 5, reconciled through checkMaxFieldValue like every other minimum.
     */
    private void YMin6FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMin6FieldActionPerformed
	yMin[5] = Double.valueOf(evt.getActionCommand());
	checkMaxFieldValue(YMin6Field, YMax6Field, 5);
    }//GEN-LAST:event_YMin6FieldActionPerformed

    private void YMax6FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMax6FieldActionPerformed
	yMax[5] = Double.valueOf(evt.getActionCommand());
	checkMinFieldValue(YMin6Field, YMax6Field, 5);
    }//GEN-LAST:event_YMax6FieldActionPerformed

    /**
     * Row 7, slot 6.
     */
    private void DeviceName7FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeviceName7FieldActionPerformed
	deviceNames[6] = evt.getActionCommand().toUpperCase().trim();
	if (!deviceExists(deviceNames[6], DeviceName7Field)) return;
	if (yMin[6] == null) {
	    yMin[6] = 0.0;
	    YMin7Field.setValue(yMin[6]);
	    YMin7Field.setForeground(darkerGreen);
	}
	if (yMax[6] == null) {
	    yMax[6] = 1.0;
	    YMax7Field.setValue(yMax[6]);
	    YMax7Field.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_DeviceName7FieldActionPerformed

    /**
     * Row 7's maximum, again placed before its minimum handler; both pass slot 6.
     */
    private void YMax7FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMax7FieldActionPerformed
	yMax[6] = Double.valueOf(evt.getActionCommand());
	checkMinFieldValue(YMin7Field, YMax7Field, 6);
    }//GEN-LAST:event_YMax7FieldActionPerformed

    private void YMin7FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMin7FieldActionPerformed
	yMin[6] = Double.valueOf(evt.getActionCommand());
	checkMaxFieldValue(YMin7Field, YMax7Field, 6);
    }//GEN-LAST:event_YMin7FieldActionPerformed

    /**
     * Row 8 uses the last slot, 7, which is MAXDEVICES - 1.
     */
    private void DeviceName8FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeviceName8FieldActionPerformed
	deviceNames[7] = evt.getActionCommand().toUpperCase().trim();
	if (!deviceExists(deviceNames[7], DeviceName8Field)) return;
	if (yMin[7] == null) {
	    yMin[7] = 0.0;
	    YMin8Field.setValue(yMin[7]);
	    YMin8Field.setForeground(darkerGreen);
	}
	if (yMax[7] == null) {
	    yMax[7] = 1.0;
	    YMax8Field.setValue(yMax[7]);
	    YMax8Field.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_DeviceName8FieldActionPerformed

    /**
     * Row 8's minimum, slot 7.
     */
    private void YMin8FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMin8FieldActionPerformed
	yMin[7] = Double.valueOf(evt.getActionCommand());
	checkMaxFieldValue(YMin8Field, YMax8Field, 7);
    }//GEN-LAST:event_YMin8FieldActionPerformed

    /**
     * Row 8's maximum, slot 7.
     */
    private void YMax8FieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_YMax8FieldActionPerformed
	yMax[7] = Double.valueOf(evt.getActionCommand());
	checkMinFieldValue(YMin8Field, YMax8Field, 7);
    }//GEN-LAST:event_YMax8FieldActionPerformed

    /**
     * Makes the current live values the new Cancel baseline before hiding, which also unblocks a
     * modal caller.
     */
    private void OKButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OKButtonActionPerformed
	saveChanges();
	this.setVisible(false);
    }//GEN-LAST:event_OKButtonActionPerformed

    /**
     * Restores the snapshot into the live values. The text fields keep showing the abandoned edits
     * until restoreFields runs, as it does in restorePlotSetup.
     */
    private void CancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CancelButtonActionPerformed
	revertChanges();
	this.setVisible(false);
    }//GEN-LAST:event_CancelButtonActionPerformed

    /**
     * Focus loss on the start field. checkNumberField returns null when the text is unchanged or
     * cannot be parsed, so tabbing through without editing changes nothing.
     */
    private void StartIndexFieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_StartIndexFieldFocusLost
    {
	// An empty field comes back as 0, so clearing the start index sets it to 0.
	final Number value = checkNumberField(StartIndexField);
	if (value != null) {
	    startIndex = value.intValue();
	    // Same negative-to-zero clamp as the Enter handler.
	    if (startIndex < 0) startIndex = 0;
	    StartIndexField.setValue(startIndex);
	    StartIndexField.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_StartIndexFieldFocusLost


    /**
     * Focus loss on the end field, applying the same end > start rule as the Enter handler.
     */
    private void EndIndexFieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_EndIndexFieldFocusLost
    {
	final Number value = checkNumberField(EndIndexField);
	if (value != null) {
	    endIndex = value.intValue();
	    // Example: with start 0, an emptied end field reads as 0 and becomes 1.
	    if (endIndex <= startIndex) endIndex = startIndex+1;
	    EndIndexField.setValue(endIndex);
	    EndIndexField.setForeground(darkerGreen);
	}
    }//GEN-LAST:event_EndIndexFieldFocusLost


    /**
     * Focus loss on row 1's name. It reads the field's text rather than an action command, and
     * skips the lookup and the defaults entirely for blank text.
     */
    private void DeviceName1FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_DeviceName1FieldFocusLost
    {
	deviceNames[0] = DeviceName1Field.getText().toUpperCase().trim();
	// A cleared name is still stored as "", so the getters skip the row, but its limits and field
	// color are left as they were.
	if ((deviceNames[0] != null) && (!deviceNames[0].isEmpty())) {
	    if (!deviceExists(deviceNames[0], DeviceName1Field)) return;
	    if (yMin[0] == null) {
		yMin[0] = 0.0;
		YMin1Field.setValue(yMin[0]);
		YMin1Field.setForeground(darkerGreen);
	    }
	    if (yMax[0] == null) {
		yMax[0] = 1.0;
		YMax1Field.setValue(yMax[0]);
		YMax1Field.setForeground(darkerGreen);
	    }
	}
    }//GEN-LAST:event_DeviceName1FieldFocusLost


    /**
     * Row 2's focus handler, slot 1. A name confirmed with Enter and then left by focus is looked
     * up twice.
     */
    private void DeviceName2FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_DeviceName2FieldFocusLost
    {
	deviceNames[1] = DeviceName2Field.getText().toUpperCase().trim();
	if ((deviceNames[1] != null) && (!deviceNames[1].isEmpty())) {
	    if (!deviceExists(deviceNames[1], DeviceName2Field)) return;
	    if (yMin[1] == null) {
		yMin[1] = 0.0;
		YMin2Field.setValue(yMin[1]);
		YMin2Field.setForeground(darkerGreen);
	    }
	    if (yMax[1] == null) {
		yMax[1] = 1.0;
		YMax2Field.setValue(yMax[1]);
		YMax2Field.setForeground(darkerGreen);
	    }
	}
    }//GEN-LAST:event_DeviceName2FieldFocusLost


    /**
     * Row 3, slot 2, following row 1's focus flow.
     */
    private void DeviceName3FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_DeviceName3FieldFocusLost
    {      
	deviceNames[2] = DeviceName3Field.getText().toUpperCase().trim();
	if ((deviceNames[2] != null) && (!deviceNames[2].isEmpty())) {
	    if (!deviceExists(deviceNames[2], DeviceName3Field)) return;
	    if (yMin[2] == null) {
		yMin[2] = 0.0;
		YMin3Field.setValue(yMin[2]);
		YMin3Field.setForeground(darkerGreen);
	    }
	    if (yMax[2] == null) {
		yMax[2] = 1.0;
		YMax3Field.setValue(yMax[2]);
		YMax3Field.setForeground(darkerGreen);
	    }
	}
    }//GEN-LAST:event_DeviceName3FieldFocusLost


    /**
     * Row 4, slot 3. The typed name is stored before the lookup, so even a rejected name replaces
     * the earlier one.
     */
    private void DeviceName4FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_DeviceName4FieldFocusLost
    {
	deviceNames[3] = DeviceName4Field.getText().toUpperCase().trim();
	if ((deviceNames[3] != null) && (!deviceNames[3].isEmpty())) {
	    if (!deviceExists(deviceNames[3], DeviceName4Field)) return;
	    if (yMin[3] == null) {
		yMin[3] = 0.0;
		YMin4Field.setValue(yMin[3]);
		YMin4Field.setForeground(darkerGreen);
	    }
	    if (yMax[3] == null) {
		yMax[3] = 1.0;
		YMax4Field.setValue(yMax[3]);
		YMax4Field.setForeground(darkerGreen);
	    }
	}
    }//GEN-LAST:event_DeviceName4FieldFocusLost


    /**
     * Row 5, slot 4.
     */
    private void DeviceName5FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_DeviceName5FieldFocusLost
    {
	deviceNames[4] = DeviceName5Field.getText().toUpperCase().trim();
	if ((deviceNames[4] != null) && (!deviceNames[4].isEmpty())) {
	    if (!deviceExists(deviceNames[4], DeviceName5Field)) return;
	    if (yMin[4] == null) {
		yMin[4] = 0.0;
		YMin5Field.setValue(yMin[4]);
		YMin5Field.setForeground(darkerGreen);
	    }
	    if (yMax[4] == null) {
		yMax[4] = 1.0;
		YMax5Field.setValue(yMax[4]);
		YMax5Field.setForeground(darkerGreen);
	    }
	}
    }//GEN-LAST:event_DeviceName5FieldFocusLost


    /**
     * Row 6, slot 5.
     */
    private void DeviceName6FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_DeviceName6FieldFocusLost
    {
	deviceNames[5] = DeviceName6Field.getText().toUpperCase().trim();
	if ((deviceNames[5] != null) && (!deviceNames[5].isEmpty())) {
	    if (!deviceExists(deviceNames[5], DeviceName6Field)) return;
	    if (yMin[5] == null) {
		yMin[5] = 0.0;
		YMin6Field.setValue(yMin[5]);
		YMin6Field.setForeground(darkerGreen);
	    }
	    if (yMax[5] == null) {
		yMax[5] = 1.0;
		YMax6Field.setValue(yMax[5]);
		YMax6Field.setForeground(darkerGreen);
	    }
	}
    }//GEN-LAST:event_DeviceName6FieldFocusLost


    /**
     * Row 7, slot 6.
     */
    private void DeviceName7FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_DeviceName7FieldFocusLost
    {
	deviceNames[6] = DeviceName7Field.getText().toUpperCase().trim();
	if ((deviceNames[6] != null) && (!deviceNames[6].isEmpty())) {
	    if (!deviceExists(deviceNames[6], DeviceName7Field)) return;
	    if (yMin[6] == null) {
		yMin[6] = 0.0;
		YMin7Field.setValue(yMin[6]);
		YMin7Field.setForeground(darkerGreen);
	    }
	    if (yMax[6] == null) {
		yMax[6] = 1.0;
		YMax7Field.setValue(yMax[6]);
		YMax7Field.setForeground(darkerGreen);
	    }
	}
    }//GEN-LAST:event_DeviceName7FieldFocusLost


    /**
     * Row 8, slot 7, the last slot.
     */
    private void DeviceName8FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_DeviceName8FieldFocusLost
    {
	deviceNames[7] = DeviceName8Field.getText().toUpperCase().trim();
	if ((deviceNames[7] != null) && (!deviceNames[7].isEmpty())) {
	    if (!deviceExists(deviceNames[7], DeviceName8Field)) return;
	    if (yMin[7] == null) {
		yMin[7] = 0.0;
		YMin8Field.setValue(yMin[7]);
		YMin8Field.setForeground(darkerGreen);
	    }
	    if (yMax[7] == null) {
		yMax[7] = 1.0;
		YMax8Field.setValue(yMax[7]);
		YMax8Field.setForeground(darkerGreen);
	    }
	}
    }//GEN-LAST:event_DeviceName8FieldFocusLost


    /**
     * Focus loss on row 1's minimum. A null from checkNumberField, meaning unchanged or
     * unparseable, leaves both yMin[0] and the maximum alone.
     */
    private void YMin1FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMin1FieldFocusLost
    {
	// After an Enter on this field, the committed value already equals the text, so this check
	// finds no change and does not apply the edit a second time.
	final Number value = checkNumberField(YMin1Field);
	if (value != null) {
	    // doubleValue accepts whatever Number subtype the formatter produced.
	    yMin[0] = value.doubleValue();
	    checkMaxFieldValue(YMin1Field, YMax1Field, 0);
	}
    }//GEN-LAST:event_YMin1FieldFocusLost


    /**
     * Row 2's minimum, slot 1.
     */
    private void YMin2FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMin2FieldFocusLost
    {
	final Number value = checkNumberField(YMin2Field);
	if (value != null) {
	    yMin[1] = value.doubleValue();
	    checkMaxFieldValue(YMin2Field, YMax2Field, 1);
	}
    }//GEN-LAST:event_YMin2FieldFocusLost


    /**
     * Row 3's minimum, slot 2.
     */
    private void YMin3FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMin3FieldFocusLost
    {
	final Number value = checkNumberField(YMin3Field);
	if (value != null) {
	    yMin[2] = value.doubleValue();
	    checkMaxFieldValue(YMin3Field, YMax3Field, 2);
	}
    }//GEN-LAST:event_YMin3FieldFocusLost


    /**
     * Row 4's minimum, slot 3.
     */
    private void YMin4FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMin4FieldFocusLost
    {
	final Number value = checkNumberField(YMin4Field);
	if (value != null) {
	    yMin[3] = value.doubleValue();
	    checkMaxFieldValue(YMin4Field, YMax4Field, 3);
	}
    }//GEN-LAST:event_YMin4FieldFocusLost


    /**
     * Row 5's minimum, slot 4.
     */
    private void YMin5FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMin5FieldFocusLost
    {
	final Number value = checkNumberField(YMin5Field);
	if (value != null) {
	    yMin[4] = value.doubleValue();
	    checkMaxFieldValue(YMin5Field, YMax5Field, 4);
	}
    }//GEN-LAST:event_YMin5FieldFocusLost


    /**
     * Row 6's minimum, slot 5.
     */
    private void YMin6FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMin6FieldFocusLost
    {
	final Number value = checkNumberField(YMin6Field);
	if (value != null) {
	    yMin[5] = value.doubleValue();
	    checkMaxFieldValue(YMin6Field, YMax6Field, 5);
	}
    }//GEN-LAST:event_YMin6FieldFocusLost


    /**
     * Row 7's minimum, slot 6.
     */
    private void YMin7FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMin7FieldFocusLost
    {
	final Number value = checkNumberField(YMin7Field);
	if (value != null) {
	    yMin[6] = value.doubleValue();
	    checkMaxFieldValue(YMin7Field, YMax7Field, 6);
	}
    }//GEN-LAST:event_YMin7FieldFocusLost


    /**
     * Row 8's minimum, slot 7.
     */
    private void YMin8FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMin8FieldFocusLost
    {
	final Number value = checkNumberField(YMin8Field);
	if (value != null) {
	    yMin[7] = value.doubleValue();
	    checkMaxFieldValue(YMin8Field, YMax8Field, 7);
	}
    }//GEN-LAST:event_YMin8FieldFocusLost


    /**
     * Focus loss on row 1's maximum. An emptied field reads as 0, so with a minimum of 5 the
     * maximum becomes 6.
     */
    private void YMax1FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMax1FieldFocusLost
    {
	final Number value = checkNumberField(YMax1Field);
	if (value != null) {
	    yMax[0] = value.doubleValue();
	    checkMinFieldValue(YMin1Field, YMax1Field, 0);
	}
    }//GEN-LAST:event_YMax1FieldFocusLost


    /**
     * Row 2's maximum, slot 1.
     */
    private void YMax2FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMax2FieldFocusLost
    {
	final Number value = checkNumberField(YMax2Field);
	if (value != null) {
	    yMax[1] = value.doubleValue();
	    checkMinFieldValue(YMin2Field, YMax2Field, 1);
	}
    }//GEN-LAST:event_YMax2FieldFocusLost


    /**
     * Row 3's maximum, slot 2.
     */
    private void YMax3FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMax3FieldFocusLost
    {
	final Number value = checkNumberField(YMax3Field);
	if (value != null) {
	    yMax[2] = value.doubleValue();
	    checkMinFieldValue(YMin3Field, YMax3Field, 2);
	}
    }//GEN-LAST:event_YMax3FieldFocusLost


    /**
     * Row 4's maximum, slot 3.
     */
    private void YMax4FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMax4FieldFocusLost
    {
	final Number value = checkNumberField(YMax4Field);
	if (value != null) {
	    yMax[3] = value.doubleValue();
	    checkMinFieldValue(YMin4Field, YMax4Field, 3);
	}
    }//GEN-LAST:event_YMax4FieldFocusLost


    /**
     * Row 5's maximum, slot 4.
     */
    private void YMax5FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMax5FieldFocusLost
    {
	final Number value = checkNumberField(YMax5Field);
	if (value != null) {
	    yMax[4] = value.doubleValue();
	    checkMinFieldValue(YMin5Field, YMax5Field, 4);
	}
    }//GEN-LAST:event_YMax5FieldFocusLost


    /**
     * Row 6's maximum, slot 5.
     */
    private void YMax6FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMax6FieldFocusLost
    {
	final Number value = checkNumberField(YMax6Field);
	if (value != null) {
	    yMax[5] = value.doubleValue();
	    checkMinFieldValue(YMin6Field, YMax6Field, 5);
	}
    }//GEN-LAST:event_YMax6FieldFocusLost


    /**
     * Row 7's maximum, slot 6.
     */
    private void YMax7FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMax7FieldFocusLost
    {
	final Number value = checkNumberField(YMax7Field);
	if (value != null) {
	    yMax[6] = value.doubleValue();	
	    checkMinFieldValue(YMin7Field, YMax7Field, 6);
	}
    }//GEN-LAST:event_YMax7FieldFocusLost


    /**
     * Row 8's maximum, slot 7.
     */
    private void YMax8FieldFocusLost(final java.awt.event.FocusEvent evt)//GEN-FIRST:event_YMax8FieldFocusLost
    {
	final Number value = checkNumberField(YMax8Field);
	if (value != null) {
	    yMax[7] = value.doubleValue();	
	    checkMinFieldValue(YMin8Field, YMax8Field, 7);
	}
    }//GEN-LAST:event_YMax8FieldFocusLost

    /**
     * Compares through doubleValue, so Number subtypes holding the same amount compare equal, e.g.
     * 2 and 2.0 give 0.
     */
    private int compareNumber(Number obj1, Number obj2) {
	return Double.compare(obj1.doubleValue(), obj2.doubleValue());
    }

    /**
     * Decides whether a number field holds a new value. It returns 0 for blank text and the parsed
     * value when that differs from the field's committed value or nothing is committed. It returns
     * null when the text parses to the committed value or does not parse at all, and callers treat
     * null as nothing to apply.
     */
    private Number checkNumberField(final JFormattedTextField numberField)
    {
	Number field_value;
	String str = numberField.getText().trim(); 
	// Blank text is reported as 0 without parsing, so clearing a field counts as entering zero
	// even when zero was already stored.
	if ((str == null) || (str.isEmpty())) return 0;
	try {
	    // Parses with the field's own formatter, "#0" or "#0.00", so the text is read the same way
	    // it is displayed.
	    field_value = (Number)numberField.getFormatter().stringToValue(str);
	    // getValue is the last committed value, which the handlers set through setValue after
	    // every accepted edit.
	    Number tmp = (Number)numberField.getValue();
	    if (tmp == null) return field_value;
	    // Example: a committed 1.0 and the text "1.00" parse to equal amounts, so null is
	    // returned, while the text "1.50" returns 1.5.
	    if ((tmp != null) && (compareNumber(tmp, field_value) != 0)) {
		return field_value;
	    }
	} catch (ParseException pe) {
	    // Text the formatter cannot parse is ignored rather than reported; the field keeps the
	    // unparsed text and its old color.
	    return null;
	}
	return null;
    }


    /**
     * Shows the normalised name in its field and asks ACNETDevice.exists whether it is known. It
     * colors the field green for yes and red for no, and returns the answer so the caller can
     * decide whether to fill defaults.
     */
    private boolean deviceExists(final String device, final JTextField devicePropertyField)
    {
	// Done before the lookup, so the field shows the upper-cased, trimmed form whatever the
	// answer.
	devicePropertyField.setText(device);
	boolean exists = ACNETDevice.exists(device);
	if (exists) {
	    devicePropertyField.setForeground(darkerGreen);
	} else {
	    devicePropertyField.setForeground(darkerRed);
	}
	return exists;
    }


    /**
     * Reconciles row index after its maximum changed. The maximum is only left as entered when the
     * minimum is missing or already below it.
     */
    private void checkMinFieldValue(final JFormattedTextField minField,
				    final JFormattedTextField maxField,
				    final int index)
    {
	// No minimum yet, so one is derived one below the maximum and displayed, e.g. a maximum of 3
	// gives a minimum of 2.
	if (yMin[index] == null) {
	    yMin[index] = yMax[index]-1.0;
	    minField.setValue(yMin[index]);
	    minField.setForeground(darkerGreen);
	} else {
	    // Both set and out of order, so the maximum is raised to one above the minimum, e.g. a
	    // minimum of 5 and a maximum of 4 become a maximum of 6. A valid pair such as 5 and 5.5 is
	    // left as it is.
	    if (yMax[index] <= yMin[index]) yMax[index] = yMin[index]+1.0;
	}
	// Always rewritten, so the field shows the possibly raised value committed in "#0.00" format,
	// and the next focus loss finds no change.
	maxField.setValue(yMax[index]);
	maxField.setForeground(darkerGreen);
    }


    /**
     * Mirror of checkMinFieldValue, run after the minimum changed; here the minimum is the bound
     * that moves when the pair is out of order.
     */
    private void checkMaxFieldValue(final JFormattedTextField minField,
				    final JFormattedTextField maxField,
				    final int index)
    {
	// No maximum yet, so one is derived one above the minimum, e.g. a minimum of 2 gives a maximum
	// of 3.
	if (yMax[index] == null) {
	    yMax[index] = yMin[index]+1.0;
	    maxField.setValue(yMax[index]);
	    maxField.setForeground(darkerGreen);
	} else {
	    // Out of order, so the minimum is lowered to one below the maximum, e.g. a maximum of 4
	    // and a minimum of 9 become a minimum of 3. Equal bounds count as out of order.
	    if (yMax[index] <= yMin[index]) yMin[index] = yMax[index]-1.0;
	}
	// Always rewritten and committed, for the same reason as in checkMinFieldValue.
	minField.setValue(yMin[index]);
	minField.setForeground(darkerGreen);
    }


    /**
     * Copies every live value into its field. Number fields turn black, while name fields go
     * through deviceExists, so each name is looked up again and shown green or red.
     */
    private void restoreFields()
    {
	// setValue with a null bound or limit leaves the field with nothing committed, so
	// checkNumberField treats any parsed text there as new.
	StartIndexField.setValue(startIndex);
	StartIndexField.setForeground(Color.black);
	EndIndexField.setValue(endIndex);
	EndIndexField.setForeground(Color.black);
	// setText runs before the lookup, so a null slot empties its name field.
	deviceExists(deviceNames[0], DeviceName1Field);
	deviceExists(deviceNames[1], DeviceName2Field);
	deviceExists(deviceNames[2], DeviceName3Field);
	deviceExists(deviceNames[3], DeviceName4Field);
	deviceExists(deviceNames[4], DeviceName5Field);
	deviceExists(deviceNames[5], DeviceName6Field);
	deviceExists(deviceNames[6], DeviceName7Field);
	deviceExists(deviceNames[7], DeviceName8Field);
	YMin1Field.setValue(yMin[0]);
	YMin1Field.setForeground(Color.black);
	YMin2Field.setValue(yMin[1]);
	YMin2Field.setForeground(Color.black);
	YMin3Field.setValue(yMin[2]);
	YMin3Field.setForeground(Color.black);
	YMin4Field.setValue(yMin[3]);
	YMin4Field.setForeground(Color.black);
	YMin5Field.setValue(yMin[4]);
	YMin5Field.setForeground(Color.black);
	YMin6Field.setValue(yMin[5]);
	YMin6Field.setForeground(Color.black);
	YMin7Field.setValue(yMin[6]);
	YMin7Field.setForeground(Color.black);
	YMin8Field.setValue(yMin[7]);
	YMin8Field.setForeground(Color.black);
	YMax1Field.setValue(yMax[0]);
	YMax1Field.setForeground(Color.black);
	YMax2Field.setValue(yMax[1]);
	YMax2Field.setForeground(Color.black);
	YMax3Field.setValue(yMax[2]);
	YMax3Field.setForeground(Color.black);
	YMax4Field.setValue(yMax[3]);
	YMax4Field.setForeground(Color.black);
	YMax5Field.setValue(yMax[4]);
	YMax5Field.setForeground(Color.black);
	YMax6Field.setValue(yMax[5]);
	YMax6Field.setForeground(Color.black);
	YMax7Field.setValue(yMax[6]);
	YMax7Field.setForeground(Color.black);
	YMax8Field.setValue(yMax[7]);
	YMax8Field.setForeground(Color.black);
    }


    /**
     * Copies every live value into its _temp twin. Only references are copied, but Strings and
     * Doubles are immutable and the arrays are separate, so later edits to the live arrays do not
     * reach the snapshot.
     */
    private void saveChanges()
    {
	startIndex_temp = startIndex;
	endIndex_temp = endIndex;
	int i = 0;
	// Both arrays have MAXDEVICES slots, so the running index stays within the target.
	for (String name : deviceNames) {
	    deviceNames_temp[i++] = name;
	}
	i = 0;
	for (Double val : yMin) {
	    yMin_temp[i++] = val;
	}
	i = 0;
	for (Double val : yMax) {
	    yMax_temp[i++] = val;
	}
    }


    /**
     * Inverse of saveChanges. The snapshot overwrites the live values slot for slot, nulls
     * included, so a row never accepted becomes empty again.
     */
    private void revertChanges()
    {
	startIndex = startIndex_temp;
	endIndex = endIndex_temp;
	int i = 0;
	for (String name : deviceNames_temp) {
	    deviceNames[i++] = name;
	}
	i = 0;
	for (Double val : yMin_temp) {
	    yMin[i++] = val;
	}
	i = 0;
	for (Double val : yMax_temp) {
	    yMax[i++] = val;
	}
    }


    /**
     * Standalone entry point that shows the dialog over a throwaway frame. It never calls
     * initFieldsPlotSetup, so every field starts blank.
     */
    public static void main(String args[])
    {
	/* Set the Nimbus look and feel */
	try {
	    // Uses Nimbus when the runtime lists it and otherwise keeps the default look and feel.
	    // Each failure is logged, and the dialog is still shown.
	    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
		if ("Nimbus".equals(info.getName())) {
		    UIManager.setLookAndFeel(info.getClassName());
		    break;
		}
	    }
	} catch (ClassNotFoundException ex) {
	    java.util.logging.Logger.getLogger(PlotSetup.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
	} catch (InstantiationException ex) {
	    java.util.logging.Logger.getLogger(PlotSetup.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
	} catch (IllegalAccessException ex) {
	    java.util.logging.Logger.getLogger(PlotSetup.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
	} catch (javax.swing.UnsupportedLookAndFeelException ex) {
	    java.util.logging.Logger.getLogger(PlotSetup.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
	}

	/* Create and display the dialog */
	java.awt.EventQueue.invokeLater(new Runnable() {
	    public void run()
	    {
		// Created modal on the event dispatch thread, where Swing components are meant to be
		// built.
		PlotSetup dialog = new PlotSetup(new javax.swing.JFrame(), true);
		// The dialog ignores the close button, but windowClosing still fires on a close attempt,
		// so closing the window ends the process.
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
		    public void windowClosing(java.awt.event.WindowEvent e)
		    {
			System.exit(0);
		    }
		});
		dialog.setVisible(true);
	    }
	});
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton CancelButton;
    /**
     * Row k's name field, whose slot in deviceNames, yMin and yMax is k-1.
     */
    private javax.swing.JTextField DeviceName1Field;
    private javax.swing.JTextField DeviceName2Field;
    private javax.swing.JTextField DeviceName3Field;
    private javax.swing.JTextField DeviceName4Field;
    private javax.swing.JTextField DeviceName5Field;
    private javax.swing.JTextField DeviceName6Field;
    private javax.swing.JTextField DeviceName7Field;
    private javax.swing.JTextField DeviceName8Field;
    private javax.swing.JFormattedTextField EndIndexField;
    private javax.swing.JButton OKButton;
    private javax.swing.JFormattedTextField StartIndexField;
    /**
     * Row k's maximum field, paired with the YMin field of the same row and slot k-1 in every
     * helper call.
     */
    private javax.swing.JFormattedTextField YMax1Field;
    private javax.swing.JFormattedTextField YMax2Field;
    private javax.swing.JFormattedTextField YMax3Field;
    private javax.swing.JFormattedTextField YMax4Field;
    private javax.swing.JFormattedTextField YMax5Field;
    private javax.swing.JFormattedTextField YMax6Field;
    private javax.swing.JFormattedTextField YMax7Field;
    private javax.swing.JFormattedTextField YMax8Field;
    private javax.swing.JFormattedTextField YMin1Field;
    private javax.swing.JFormattedTextField YMin2Field;
    private javax.swing.JFormattedTextField YMin3Field;
    private javax.swing.JFormattedTextField YMin4Field;
    private javax.swing.JFormattedTextField YMin5Field;
    private javax.swing.JFormattedTextField YMin6Field;
    private javax.swing.JFormattedTextField YMin7Field;
    private javax.swing.JFormattedTextField YMin8Field;
    /**
     * jLabel1 and jLabel4 are the bold X-Axis and Y-Axis titles, while jLabel2, jLabel3 and
     * jLabel5 to jLabel7 head the index fields and the three columns.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    // End of variables declaration//GEN-END:variables
}
