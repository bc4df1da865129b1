/*
 * Shows one live numeric reading as a Christmas tree whose decoration level follows the value
 * between a minimum and a maximum. The constructor reads the minimum, the maximum and up to five
 * request strings from the command line, builds the tree panel and status widgets, then opens a
 * DAQ client and starts a reading job. Each value from the job updates the tree's name, label and
 * level, redraws the tree, and refreshes the status and progress bars. The menu actions share the
 * readingJob and dataRequests fields: submitting setup replaces the requests and restarts the job,
 * pause disposes it, and resume starts a new one.
 */
package gov.velvetro.controls.applications.ChristmasIntensityTree;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.swing.JControlsMenuItem;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Event;
import gov.velvetro.controls.tools.drf2.RequestFormatException;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.dio.DIODMQ;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * The widget fields below are filled by getWidget during field initialization, which runs after
 * the JControlsFrame constructor returns, so the named widgets must be available by then.
 */
class ChristmasIntensityTree extends JControlsFrame
{
 //--------------------------------------------------------------------
 // Statics
 //--------------------------------------------------------------------
    private static final long          serialVersionUID    = 1L;
    private static Logger              logger              = Logger.getLogger("gov.velvetro.controls.applications.ChristmasIntensityTree");


 //--------------------------------------------------------------------
 // Members
 //--------------------------------------------------------------------
    private final CITChristmasTree     christmasTree;
    /**
     * Each widget is taken as child component 0 of the named widget, so the cast depends on that
     * child being of the expected type.
     */
    private final JProgressBar         progressBar         = (JProgressBar)getWidget("Progress").getComponents()[0];
    private final JLabel               statusBar           = (JLabel)getWidget("Status").getComponents()[0];
    private       JControlsMenuItem    pauseMenuItem       = (JControlsMenuItem)getWidget("Pause").getComponents()[0];
    private final DmqControlButton     dmqStatusButton     = (DmqControlButton)getWidget("DMQStatus").getComponents()[0];
    /**
     * Used both to show values and to parse typed numbers: 12.3456 is shown as "12.35", and
     * parsing reads from the start of the text, so "12abc" yields 12 without an exception.
     */
    private final DecimalFormat        doubleFormat        = new DecimalFormat("0.##");
    private       ReadingJob           readingJob;
    /**
     * Default requests, used unless every request argument on the command line parses; as a set,
     * duplicates collapse and iteration order is not fixed.
     */
    private final Set<String>          dataRequests        = new HashSet<String>(Arrays.asList("I:BEAM.READING@E,28,E,0", "I:BEAM.READING@E,26,E,0"));
    /**
     * Defaults for the decoration range, replaced by the first two command line arguments when
     * they parse.
     */
    private       double               min                 = 0.0;
    private       double               max                 = 30.0;
    private       CITSetupDialog       setupDialog;
    private       DaqClient            daqClient;
    private       CITLookDialog        lookDialog;


 //--------------------------------------------------------------------
 // Constructor
 //--------------------------------------------------------------------
    public ChristmasIntensityTree(String[] args) throws IOException
    {
        //--Validate command line arguments
        if (args.length >= 2)
        {
            try
            {
                // The two values are assigned one at a time, so with args "5" and "x", min becomes
                // 5 while max stays 30.
                min = doubleFormat.parse(args[0]).doubleValue();
                max = doubleFormat.parse(args[1]).doubleValue();
            }
            catch (ParseException e)
            {
                logger.warning("JNLP Min or Max arguments do not parse to a double value.");
            }
        }
        // Only three to seven arguments are read for requests, giving one to five request strings
        // at indices 2 to 6.
        if ((args.length > 2) && (args.length <= 7))
        {
            // If any request argument fails to parse, the loop stops and the defaults are
            // kept. Once every argument has parsed, the whole set is replaced with every
            // argument from index 2 on.
            for (int i = 2; i < args.length; i++)
            {
                try
                {
                    // The parse only validates the argument; its result is discarded.
                    DiscreteRequest.parse(args[i]).toString();
                }
                catch (RequestFormatException e)
                {
                    logger.warning("JNLP Request: " + args[i] + ", does not parse to a valid DRF2 data request.");
                    break;
                }
                if (i == args.length - 1)
                {
                    dataRequests.clear();
                    // The raw argument strings are stored as typed, unlike setup submit, which
                    // stores each parsed request's toString form.
                    dataRequests.addAll(Arrays.asList(Arrays.copyOfRange(args, 2, args.length)));
                }
            }
        }

        //--Layout frame
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout(0, 0));
        // The listener resizes the tree whenever this panel is resized.
        contentPane.addComponentListener(new ComponentListen());

        //--Initialize Christmas tree
        christmasTree = new CITChristmasTree("", "Graphics/christmas_tree_plain.png", "Graphics/christmas_tree_decorated.png", min, max);
        christmasTree.setSize(getContentPane().getWidth(), getContentPane().getHeight());
        // pack sizes the frame from this preferred size of 400 by 500.
        christmasTree.setPreferredSize(new Dimension(400, 500));
        // Level 0 is shown until the first reading arrives.
        christmasTree.setDecorationLevel(0);
        christmasTree.setFont(new Font("Arial Narrow", Font.BOLD, 12));
        contentPane.add(christmasTree, BorderLayout.CENTER);

        //--Initialize components
        setupDialog = new CITSetupDialog();
        lookDialog = new CITLookDialog();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        // The bar starts full; startReadingJob switches it to indeterminate until data comes in.
        progressBar.setValue(100);
        statusBar.setFont(new Font("Arial", Font.PLAIN, 11));
        statusBar.setText("Starting...");
        setTitle("Christmas Intensity Tree");
        setIconImage(new ImageIcon(this.getClass().getResource("Graphics/fermi_icon.gif")).getImage());
        setContentPane(contentPane);
        pack();
        // The frame is shown before the DAQ client exists, so the status text reads "Starting..."
        // until the job is created.
        setVisible(true);

        //--Initialize DMQ data communication
        daqClient = new DaqClient();
        daqClient.setCredentialHandler(new DefaultCredentialHandler());
        dmqStatusButton.setClient(daqClient);
        // The job reads whatever dataRequests holds at this point: the defaults or the command
        // line requests.
        startReadingJob();
    } // constructor


 //--------------------------------------------------------------------
 // Reading job
 //--------------------------------------------------------------------
    private void stopReadingJob()
    {
        // Requires a job created by startReadingJob; the bar is set to 0 to show that no data is
        // arriving.
        readingJob.dispose();
        progressBar.setIndeterminate(false);
        progressBar.setValue(0);
    } // stopReadingJob()


    private void startReadingJob()
    {
        // The job is built from the set's current contents; later edits to dataRequests take
        // effect only through another call here.
        readingJob = daqClient.createReadingJob(dataRequests);
        // Each start registers a further hook tied to the job just created, so every job started
        // in a session is disposed again at JVM exit.
        Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(readingJob));

        // The local class reaches the frame's fields through the enclosing instance; its
        // constructor logs the request of the job stored in readingJob when it is built.
        class ReadingJobCallback extends TimedNumberCallback
        {
            public ReadingJobCallback()
            {
                logger.info("DMQ reading job initialized: " + readingJob.getDataRequest().toString());
            }
            /**
             * Called for each update of any request in the job; request names which request
             * produced the number.
             */
            public void dataChanged(String request, TimedNumber number)
            {
                //--Validate request and data
                if (DIODMQ.isPendingStatus(number))
                    return;
                if (number instanceof TimedError)
                {
                    // Errors are only logged; the tree keeps showing its last good value.
                    logger.warning("DMQ reading callback error: " + number.toString());
                }
                else
                {
                    //--Parse request
                    String device = ((DiscreteRequest)DiscreteRequest.parse(request)).getDevice();
                    ((DiscreteRequest)DiscreteRequest.parse(request)).getRange();
                    // The request string is parsed again for each value; only the device and event
                    // are used for display.
                    Event event = ((DiscreteRequest)DiscreteRequest.parse(request)).getEvent();

                    //--Set Christmas tree data
                    getChristmasTree().setTreeName(device);
                    // A value of 12.3456 gives a label of "12.35", a space and then the number's
                    // unit.
                    getChristmasTree().setDecorationLabel(doubleFormat.format(number.doubleValue()) + " " + number.getUnit());
                    // The raw value is passed on; placing it within the min to max range is left
                    // to the tree.
                    getChristmasTree().setDecorationLevel(number.doubleValue());
                    getChristmasTree().decorateTree();

                    //--Update status bar
                    statusBar.setText(device + "@" + event);
                    progressBar.setIndeterminate(false);
                    // The first good value ends the indeterminate state and fills the bar.
                    progressBar.setValue(100);
                }
            }
        }
        readingJob.addDataCallback(new ReadingJobCallback());
        // Indeterminate until the callback receives its first non-pending, non-error value.
        progressBar.setIndeterminate(true);
    } // startReadingJob()


 //--------------------------------------------------------------------
 // Accessors
 //--------------------------------------------------------------------
    public CITChristmasTree getChristmasTree()
    {
        return christmasTree;
    } // getChristmasTree()


 //--------------------------------------------------------------------
 // Frame initializer
 //--------------------------------------------------------------------
    /**
     * Registers the actions for the setup, look, pause and resume commands.
     *
     * @throws Exception
     */
    protected void jbInit() throws Exception
    {
        // One listener class serves all four commands and dispatches on the action command string.
        getActionMap().put("SETUP",  new ActionListen());
        getActionMap().put("LOOK",   new ActionListen());
        getActionMap().put("PAUSE",  new ActionListen());
        getActionMap().put("RESUME", new ActionListen());
    } // jbInit()


 //--------------------------------------------------------------------
 // Application bootstrap
 //--------------------------------------------------------------------
    /**
     * Main entry-point of the application.
     *
     * @param args command line arguments.
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        //--Log command line arguments
        logger.info(String.format("Got %d command line arguments: ", args.length));
        // Each argument is logged on its own line before the application manager is set up.
        for (String s : args)
        {
            logger.info("Command line arguments: " + s);
        }

        //--Initialize application
        ApplicationManager.init(args);

        //--Create application
        new ChristmasIntensityTree(args);
    } // main()


 //--------------------------------------------------------------------
 // Utility classes
 //--------------------------------------------------------------------
    @SuppressWarnings("serial")
    private class ActionListen extends AbstractAction
    {
        public void actionPerformed(ActionEvent event)
        {
            // Opens the setup dialog filled with the tree's current range and the running job's
            // requests.
            if (event.getActionCommand().equals("SETUP"))
            {
                setupDialog.getMinTextField().setText(doubleFormat.format(christmasTree.getDecorationMin()));
                setupDialog.getMaxTextField().setText(doubleFormat.format(christmasTree.getDecorationMax()));

                // The dialog must offer at least as many request fields as the job has requests;
                // field i gets element i of the set's array form.
                for (int i = 0; i < readingJob.getDataRequest().size(); i++)
                {
                    setupDialog.getDataRequestTextFields()[i].setText(readingJob.getDataRequest().toArray(new String[readingJob.getDataRequest().size()])[i]);
                }
                setupDialog.getSubmitButton().setActionCommand("SETUP_SUBMIT");
                // Earlier ActionListen listeners are removed first, so each press of submit runs
                // one handler per opening.
                for (ActionListener l : setupDialog.getSubmitButton().getActionListeners())
                {
                    if (l instanceof ActionListen)
                        setupDialog.getSubmitButton().removeActionListener(l);
                }
                setupDialog.getSubmitButton().addActionListener(new ActionListen());
                setupDialog.getValidationLabel().setText("");
                setupDialog.setLocationRelativeTo(ChristmasIntensityTree.this);
                setupDialog.setVisible(true);
            }
            else if (event.getActionCommand().equals("SETUP_SUBMIT"))
            {
                double minValue;
                double maxValue;
                try
                {
                    // On a parse failure the dialog stays open with a message and the tree range
                    // is unchanged.
                    minValue = doubleFormat.parse(setupDialog.getMinTextField().getText()).doubleValue();
                    maxValue = doubleFormat.parse(setupDialog.getMaxTextField().getText()).doubleValue();
                }
                catch (ParseException e)
                {
                    setupDialog.getValidationLabel().setText("Check min/max values!");
                    logger.warning("Min or Max values do not parse to a double value.");
                    return;
                }
                // The range is applied before the requests are checked, so it stays applied even
                // when a request below fails to parse.
                christmasTree.setDecorationMin(minValue);
                christmasTree.setDecorationMax(maxValue);

                // The set is cleared first; returning on a bad field leaves it holding only the
                // fields parsed so far, while the running job keeps the requests it was created
                // with.
                dataRequests.clear();
                for (JTextField tf : setupDialog.getDataRequestTextFields())
                {
                    DiscreteRequest dr = null;
                    try
                    {
                        // Blank fields are skipped, so three filled fields out of five give three
                        // requests.
                        if (tf.getText().trim().length() > 0)
                        {
                            dr = (DiscreteRequest)DiscreteRequest.parse(tf.getText());
                            // Requests are stored in their parsed toString form, so equal requests
                            // typed differently can collapse into one set entry.
                            dataRequests.add(dr.toString());
                        }
                    }
                    catch (RequestFormatException e)
                    {
                        setupDialog.getValidationLabel().setText("Check data requests!");
                        logger.warning("Request: " + tf.getText() + ", does not parse to a valid DRF2 data request.");
                        return;
                    }
                }

                // The job is restarted, and the dialog closed, only when at least one request was
                // entered.
                if (dataRequests.size() > 0)
                {
                    stopReadingJob();
                    startReadingJob();
                    setupDialog.setVisible(false);

                }
                else // no data request
                {
                    setupDialog.getValidationLabel().setText("One data request is required!");
                    logger.warning("No data request was provided.");
                }
            }
            else if (event.getActionCommand().equals("LOOK"))
            {
                lookDialog.getFontNameComboBox().setSelectedItem(christmasTree.getFont().getName());
                // The style combo box index is used as the Font style value, so its entries must
                // follow PLAIN 0, BOLD 1, ITALIC 2, BOLD plus ITALIC 3.
                lookDialog.getFontStyleComboBox().setSelectedIndex(christmasTree.getFont().getStyle());
                lookDialog.getSubmitButton().setActionCommand("LOOK_SUBMIT");
                lookDialog.getSubmitButton().addActionListener(new ActionListen());
                lookDialog.getBackgroundColorComboBox().setSelectedItem(christmasTree.getBackground());
                lookDialog.getForegroundColorComboBox().setSelectedItem(christmasTree.getForeground());
                lookDialog.getValidationLabel().setText("");
                lookDialog.setLocationRelativeTo(ChristmasIntensityTree.this);
                lookDialog.setVisible(true);
            }
            else if (event.getActionCommand().equals("LOOK_SUBMIT"))
            {
                // The font size is fixed at 12; only the name and style come from the dialog.
                christmasTree.setFont(new Font(lookDialog.getFontNameComboBox().getSelectedItem().toString(), lookDialog.getFontStyleComboBox().getSelectedIndex(), 12));
                christmasTree.setBackground((Color)lookDialog.getBackgroundColorComboBox().getSelectedItem());
                christmasTree.setForeground((Color)lookDialog.getForegroundColorComboBox().getSelectedItem());
                lookDialog.setVisible(false);
            }
            else if (event.getActionCommand().equals("PAUSE"))
            {
                // The menu item now issues RESUME, so the next selection takes the resume branch.
                pauseMenuItem.setText("Resume");
                pauseMenuItem.setActionCommand("RESUME");
                statusBar.setText("Paused");
                stopReadingJob();
            }
            else if (event.getActionCommand().equals("RESUME"))
            {
                pauseMenuItem.setText("Pause");
                pauseMenuItem.setActionCommand("PAUSE");
                statusBar.setText("Resuming...");
                // A job already disposed by pause is not disposed again; a new job is then started
                // from the current dataRequests.
                if (!readingJob.isDisposed())
                    stopReadingJob();
                startReadingJob();
            }
        } // actionPerformed()
    } // ActionListen


    private class ComponentListen extends ComponentAdapter
    {
        public void componentResized(ComponentEvent event)
        {
            // Keeps the tree sized to the whole content pane.
            christmasTree.setSize(getContentPane().getWidth(), getContentPane().getHeight());
        }
    } // ComponentListen


    /**
     * Static, so the hook refers only to its job and not to the frame.
     */
    private static class ShutdownHookImpl extends Thread
    {
        final ReadingJob readingJob;

        ShutdownHookImpl(ReadingJob readingJob)
        {
            assert readingJob != null;
            this.readingJob = readingJob;
        }

        public void run()
        {
            // Prints a confirmation only when the job reports itself disposed after the call.
            this.readingJob.dispose();
            if (readingJob.isDisposed())
            {
                System.out.println("DMQ reading job disposed.");
            }
        } // run()
    } // ShutdownHookImpl


} // ChristmasIntensityTree
