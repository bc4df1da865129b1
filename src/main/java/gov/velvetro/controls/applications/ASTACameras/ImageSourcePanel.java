/*
 * A three-tab Swing panel (live acquisition, one-shot acquisition, load from file) that turns
 * button presses and analysis-source choices into calls on every attached
 * IImageSourcePanelObserver. Observers read the current settings back through the getters, such as
 * transfer size, rate, image count and destination. At the end of init the panel attaches itself
 * to the ImageToolState singleton and replays the current comm and DAQ states, so which controls
 * are enabled follows those state updates. The private enable helpers switch overlapping sets of
 * components, so within each state branch the order of the calls decides the final enabled state.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Panel for setting parameters and controls for retrieving various types of
 * images, in either live or one-shot mode.
 */
@SuppressWarnings("serial")
public class ImageSourcePanel extends JTabbedPane
        implements IStateObserver, ActionListener {
    /**
     * Width of component labels.
     */
    private static final int LABEL_WIDTH = 100;

    /**
     * Width of high-frequency numeric components.
     */
    private static final int READING_WIDTH = 100;

    /**
     * Width of component units.
     */
    private static final int UNITS_WIDTH = 50;

    /**
     * Width of configuration spinboxes.
     */
    private static final int SET_SPIN_WIDTH = 100;

    /**
     * Width of configuration combo-boxes.
     */
    private static final int SET_CB_WIDTH = 100;

    /**
     * Possible transfer intervals.
     */
    private static final TransferFrequency[] TRANSFER_FREQUENCIES =
        new TransferFrequency[] {
            new TransferFrequency("10S", 0.1, "1/10 Hz"),
            new TransferFrequency("5S", 0.2, "1/5 Hz"),
            new TransferFrequency("2S", 0.5, "1/2 Hz"),
            new TransferFrequency("1H", 1.0, "1 Hz"),
            new TransferFrequency("2H", 2.0, "2 Hz"),
            new TransferFrequency("5H", 5.0, "5 Hz") };

    /**
     * Default image size in bytes for live acquisition.
     */
    private static final int SIZE_SETTING_DEFAULT = 30000;

    private JPanel _filePanel;
    private JPanel _livePanel;
    private JButton _liveStartBtn;
    private JButton _liveStopBtn;
    /**
     * Read by getOneshotCount; starts at 1 with the spinner's default model, which sets no lower
     * bound.
     */
    private JSpinner _numImagesSettingSpin;
    /**
     * Starts at SIZE_SETTING_DEFAULT bytes and is read by getLiveSizeSetting; it is enabled and
     * disabled together with the rate combo box.
     */
    private JSpinner _sizeSettingSpin;
    private JButton _oneshotAbortBtn;
    private JButton _oneshotAcquireBtn;
    private JPanel _oneshotPanel;
    private JButton _oneshotSaveBtn;
    private JTabbedPane _tabPanel;
    private JButton _fileOpenBtn;

    /**
     * Defined actions for acquisition components.
     */
    public static enum Action {
        /**
         * Sent by the Start button, which then also re-sends the selected analysis source.
         */
        LIVE_START,
        LIVE_STOP,
        ONESHOT_ABORT,
        ONESHOT_ACQUIRE,
        ONESHOT_SAVE,
        /**
         * Sent by the "Save All" button, as opposed to ONESHOT_SAVE from "Save".
         */
        ONESHOT_SAVE_ZIP,
        /**
         * Sent by the "Load from File" button on the third tab.
         */
        OPEN
    }

    /**
     * Observers are notified in registration order; an observer attached twice is called twice per
     * event.
     */
    List<IImageSourcePanelObserver> _observers;
    private JRadioButton _analysisFEBtn;
    private JRadioButton _analysisITBtn;
    private ButtonGroup _analysisGroup;
    /**
     * Holds only the TRANSFER_FREQUENCIES entries, so the cast in getLiveFrequencySetting holds.
     */
    private JComboBox _rateSettingCBox;
    /**
     * Shown in the file tab; it receives image data only after setActiveImage attaches it to an
     * ActiveImage.
     */
    private SavedParametersPanel _saveParamsPanel;
    /**
     * Defaults to the current date formatted as year-month-day; its text is returned unchecked by
     * getOneshotDestination.
     */
    private JTextField _destinationSettingTxt;
    private JButton _oneshotSaveZipBtn;

    /**
     * Create an instance of the panel.
     */
    public ImageSourcePanel() {
        // The list is created before init so that it already exists when any listener built there
        // fires.
        _observers = new ArrayList<IImageSourcePanelObserver>();
        init();
    }

    /**
     * Handles only the two analysis radio buttons, forwarding each click straight to observers;
     * events from other sources are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Notify observers of live analysis source selection
        if (event.getSource() == _analysisFEBtn) {
            for (IImageSourcePanelObserver obs : _observers)
                obs.selectAnalysisSource(ActiveImageAnalysis.Source.FRONTEND);
        } else if (event.getSource() == _analysisITBtn) {
            for (IImageSourcePanelObserver obs : _observers)
                obs.selectAnalysisSource(ActiveImageAnalysis.Source.INTERNAL);
        }
    }

    /**
     * Attach an observer to state change notifications.
     *
     * @param obs the image source panel observer to attach
     */
    public void attach(IImageSourcePanelObserver obs) {
        // There is no duplicate check, so attaching the same observer twice doubles its
        // notifications.
        _observers.add(obs);
    }

    @Override
    public void commStateUpdate(ImageToolState.CommState comm) {
        // FE_CONNECTED trace: _setLiveEnabled(true) turns on everything, and then the start and
        // stop helpers leave Start, size and rate enabled and Stop disabled.
        switch (comm) {
        case FE_CONNECTED:
            _setLiveEnabled(true);
            _setLiveStartEnabled(true);
            _setLiveStopEnabled(false);
            _setOneshotEnabled(true);
            _setOfflineEnabled(true);
            break;
        // On disconnect, the live controls (including size and rate) and the one-shot controls are
        // disabled, but loading from file stays available.
        case FE_DISCONNECTED:
            _setLiveEnabled(false);
            _setOneshotEnabled(false);
            _setOfflineEnabled(true);
            break;
        // Any other comm state leaves the controls as they were.
        default:
            break;
        }

    }

    /**
     * Control-state changes do not affect this panel.
     */
    @Override
    public void ctrlStateUpdate(ImageToolState.CtrlState ctrl) {
    }

    @Override
    public void daqStateUpdate(ImageToolState.DAQState daq) {
        switch (daq) {
        // IDLE runs the same sequence as FE_CONNECTED, so Start is ready, Stop is off and the file
        // and one-shot controls are on.
        case IDLE:
            _setLiveEnabled(true);
            _setLiveStartEnabled(true);
            _setLiveStopEnabled(false);
            _setOneshotEnabled(true);
            _setOfflineEnabled(true);
            break;
        // Trace: Start, size and rate go off, then _setLiveStopEnabled(x) sets Stop to x and
        // size/rate to !x. During REQUESTING and PENDING this leaves Stop off with size and rate
        // on; during READOUT it leaves Stop on with size and rate off.
        case LIVE_REQUESTING:
        case LIVE_PENDING:
        case LIVE_READOUT:
            _setLiveEnabled(true);
            _setLiveStartEnabled(false);
            _setLiveStopEnabled(daq == ImageToolState.DAQState.LIVE_READOUT);
            _setOneshotEnabled(false);
            _setOfflineEnabled(false);
            break;
        // Only Stop is switched off, which also re-enables size and rate; Start keeps whatever
        // state the preceding live branch left.
        case LIVE_STOPPING:
            _setLiveStopEnabled(false);
            break;
        // While a one-shot request is pending, the live, one-shot and file controls are all
        // disabled; Abort is handled after the switch.
        case ONESHOT_REQUESTING:
        case ONESHOT_PENDING:
            _setOneshotEnabled(false);
            _setLiveEnabled(false);
            _setOfflineEnabled(false);
            break;
        case ONESHOT_READOUT:
            _setOneshotEnabled(false);
            _setLiveEnabled(false);
            _setOfflineEnabled(false);
            break;
        default:
            break;
        }

        // Runs for every DAQ state, including the default branch, so Abort is enabled exactly
        // during the three one-shot phases and disabled otherwise.
        _oneshotAbortBtn
                .setEnabled(daq == ImageToolState.DAQState.ONESHOT_REQUESTING ||
                            daq == ImageToolState.DAQState.ONESHOT_PENDING ||
                            daq == ImageToolState.DAQState.ONESHOT_READOUT);
    }

    /**
     * Return live transfer rate setting in Hz.
     *
     * @return TransferFrequency instance
     */
    public TransferFrequency getLiveFrequencySetting() {
        // Returns the TransferFrequency object itself; callers take the rate and labels from it.
        return (TransferFrequency) _rateSettingCBox.getSelectedItem();
    }

    /**
     * Return live image size setting is bytes.
     *
     * @return integer value of image size setting in bytes.
     */
    public int getLiveSizeSetting() {
        // Parses the spinner value's string form; the spinner has no bounds, so zero or a negative
        // number can be returned.
        return Integer.parseInt(_sizeSettingSpin.getValue().toString());
    }

    /**
     * Return number of images to transfer in a one-shot acquisition.
     *
     * @return integer value of the transfer count setting.
     */
    public int getOneshotCount() {
        // Parsed the same way as the size setting and also unbounded, so zero or a negative count
        // is possible.
        return Integer.parseInt(_numImagesSettingSpin.getValue().toString());
    }

    /**
     * Return the destination folder for saved image.
     *
     * @return String path of the save destination directory.
     */
    public String getOneshotDestination() {
        // Returns the raw text, which may be empty or a relative name; nothing here validates it.
        return _destinationSettingTxt.getText();
    }

    /**
     * Initialize the panel.
     */
    public void init() {
        // Called from the constructor; a second call would build new components, add three more
        // tabs and attach to ImageToolState again.
        JLabel sizeLabel = new JLabel("Image Transfer Size: ");
        _sizeSettingSpin = new JSpinner();
        _sizeSettingSpin.setValue(SIZE_SETTING_DEFAULT);
        JLabel rateLabel = new JLabel("Image Transfer Rate: ");
        _rateSettingCBox = new JComboBox(TRANSFER_FREQUENCIES);
        // Index 3 is the fourth array entry, the "1 Hz" choice.
        _rateSettingCBox.setSelectedIndex(3);
        JLabel analysisLabel = new JLabel("Analysis: ");
        _analysisFEBtn = new JRadioButton("Front End");
        _analysisITBtn = new JRadioButton("Image Tool");
        // Both radio buttons route to this class's actionPerformed, which maps them to FRONTEND or
        // INTERNAL.
        _analysisFEBtn.addActionListener(this);
        _analysisITBtn.addActionListener(this);
        _analysisGroup = new ButtonGroup();
        _analysisGroup.add(_analysisFEBtn);
        _analysisGroup.add(_analysisITBtn);
        // No observer exists yet, so the initial Front End choice reaches observers only when
        // Start is pressed or a radio button is clicked.
        _analysisGroup.setSelected(_analysisFEBtn.getModel(), true);

        // Configure Live Acquisition panel.
        _liveStartBtn = new JButton("Start");
        // LIVE_START goes to all observers first, then the current analysis source, so each
        // observer sees the start action before the source selection.
        _liveStartBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (IImageSourcePanelObserver obs : _observers)
                    obs.doImageSourceAction(Action.LIVE_START);
                for (IImageSourcePanelObserver obs : _observers)
                    obs.selectAnalysisSource(_analysisFEBtn.isSelected() ?
                            ActiveImageAnalysis.Source.FRONTEND : ActiveImageAnalysis.Source.INTERNAL);
            }
        });
        _liveStopBtn = new JButton("Stop");
        _liveStopBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (IImageSourcePanelObserver obs : _observers)
                    obs.doImageSourceAction(Action.LIVE_STOP);
            }
        });
        _livePanel = new JPanel();
        _livePanel.setLayout(new BorderLayout());
        // Fixes the live tab's preferred size; pack() in main sizes the frame from it.
        _livePanel.setPreferredSize(new Dimension(500, 150));
        JPanel liveSettingsPanel = new JPanel();
        GroupLayout liveLayout = new GroupLayout(liveSettingsPanel);
        liveSettingsPanel.setLayout(liveLayout);
        liveLayout.setAutoCreateGaps(true);
        liveLayout.setAutoCreateContainerGaps(true);
        // Three columns: labels at a fixed 200 px, then size spinner, rate box and Front End
        // button, then the Image Tool button alone in the third column.
        liveLayout.setHorizontalGroup(liveLayout.createSequentialGroup()
                .addGroup(liveLayout
                      .createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addComponent(sizeLabel, 200, 200, 200)
                      .addComponent(rateLabel)
                      .addComponent(analysisLabel))
                .addGroup(liveLayout
                      .createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addComponent(_sizeSettingSpin,
                              SET_SPIN_WIDTH, SET_SPIN_WIDTH, SET_SPIN_WIDTH)
                      .addComponent(_rateSettingCBox,
                              SET_SPIN_WIDTH, SET_SPIN_WIDTH, SET_SPIN_WIDTH)
                      .addComponent(_analysisFEBtn))
                      .addGroup(liveLayout
                      .createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addComponent(_analysisITBtn,
                              SET_SPIN_WIDTH, SET_SPIN_WIDTH, SET_SPIN_WIDTH)));
        // Three baseline-aligned rows; the third row holds both radio buttons so they sit side by
        // side.
        liveLayout.setVerticalGroup(liveLayout.createSequentialGroup()
                .addGroup(liveLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(sizeLabel)
                        .addComponent(_sizeSettingSpin))
                .addGroup(liveLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(rateLabel)
                        .addComponent(_rateSettingCBox))
                .addGroup(liveLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(analysisLabel)
                        .addComponent(_analysisFEBtn)
                        .addComponent(_analysisITBtn)));
        JPanel liveButtonPanel = new JPanel();
        liveButtonPanel.add(_liveStartBtn);
        liveButtonPanel.add(_liveStopBtn);
        // Settings fill the centre and the Start/Stop row sits at the bottom.
        _livePanel.add(liveSettingsPanel, BorderLayout.CENTER);
        _livePanel.add(liveButtonPanel, BorderLayout.SOUTH);

        // Configure One-shot Acquisition panel.
        JLabel numImagesLabel = new JLabel("Number of Images: ");
        _numImagesSettingSpin = new JSpinner();
        _numImagesSettingSpin.setValue(1);
        JLabel destinationLabel = new JLabel("Destination Folder: ");
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        _destinationSettingTxt = new JTextField(format.format(date));
        _oneshotAcquireBtn = new JButton("Acquire");
        _oneshotAcquireBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (IImageSourcePanelObserver obs : _observers)
                    obs.doImageSourceAction(Action.ONESHOT_ACQUIRE);
            }
        });
        // Abort's enabled state is set only by the last statement of daqStateUpdate;
        // _setOneshotEnabled does not touch it.
        _oneshotAbortBtn = new JButton("Abort");
        _oneshotAbortBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (IImageSourcePanelObserver obs : _observers)
                    obs.doImageSourceAction(Action.ONESHOT_ABORT);
            }
        });
        // Save and Save All only send their actions; choosing files and locations is left to
        // observers.
        _oneshotSaveBtn = new JButton("Save");
        _oneshotSaveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (IImageSourcePanelObserver obs : _observers)
                    obs.doImageSourceAction(Action.ONESHOT_SAVE);
            }
        });

        _oneshotSaveZipBtn = new JButton("Save All");
        _oneshotSaveZipBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (IImageSourcePanelObserver obs : _observers)
                    obs.doImageSourceAction(Action.ONESHOT_SAVE_ZIP);
            }
        });
        _oneshotPanel = new JPanel();
        _oneshotPanel.setLayout(new BorderLayout());
        JPanel oneshotSettingsPanel = new JPanel();
        GroupLayout oneshotLayout = new GroupLayout(oneshotSettingsPanel);
        oneshotSettingsPanel.setLayout(oneshotLayout);
        oneshotLayout.setAutoCreateGaps(true);
        oneshotLayout.setAutoCreateContainerGaps(true);
        // Two columns: labels at a fixed 200 px, then the count spinner and the destination field,
        // which takes the remaining width.
        oneshotLayout.setHorizontalGroup(oneshotLayout.createSequentialGroup()
                .addGroup(oneshotLayout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(numImagesLabel, 200, 200, 200)
                        .addComponent(destinationLabel))
                .addGroup(oneshotLayout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(_numImagesSettingSpin,
                                SET_SPIN_WIDTH, SET_SPIN_WIDTH, SET_SPIN_WIDTH)
                        .addComponent(_destinationSettingTxt)));
        oneshotLayout.setVerticalGroup(oneshotLayout.createSequentialGroup()
                .addGroup(oneshotLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(numImagesLabel)
                        .addComponent(_numImagesSettingSpin))
                .addGroup(oneshotLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(destinationLabel)
                        .addComponent(_destinationSettingTxt)));
        JPanel oneshotButtonPanel = new JPanel();
        oneshotButtonPanel.add(_oneshotAcquireBtn);
        oneshotButtonPanel.add(_oneshotAbortBtn);
        oneshotButtonPanel.add(_oneshotSaveBtn);
        oneshotButtonPanel.add(_oneshotSaveZipBtn);
        _oneshotPanel.add(oneshotSettingsPanel, BorderLayout.CENTER);
        _oneshotPanel.add(oneshotButtonPanel, BorderLayout.SOUTH);

        // Configure Read from File panel.
        _fileOpenBtn = new JButton("Load from File");
        // The open action carries no file choice; observers receive only Action.OPEN.
        _fileOpenBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (IImageSourcePanelObserver obs : _observers)
                    obs.doImageSourceAction(Action.OPEN);
            }
        });
        _filePanel = new JPanel();
        _filePanel.setLayout(new BorderLayout());
        JPanel fileButtonPanel = new JPanel();
        fileButtonPanel.add(_fileOpenBtn);
        // Placed in the centre of the file tab with the Load button below it.
        _saveParamsPanel = new SavedParametersPanel();
        _filePanel.add(_saveParamsPanel, BorderLayout.CENTER);
        _filePanel.add(fileButtonPanel, BorderLayout.SOUTH);
        // Add the three tabs.
        addTab("Live Acquisition", null, _livePanel, "Live Image Acquisition");
        addTab("One-shot Acquisition", null, _oneshotPanel, "One-shot Image Acquisition");
        addTab("Load from File", null, _filePanel, "Load Image from File");

        // The panel attaches itself and then replays comm before DAQ. For controls both updates
        // touch, the DAQ branch runs last and its settings remain; for example, comm
        // FE_DISCONNECTED followed by DAQ IDLE leaves the live and one-shot controls enabled.
        ImageToolState state = ImageToolState.getInstance();
        state.attach(this);
        commStateUpdate(state.getComm());
        daqStateUpdate(state.getDAQ());
    }

    /**
     * Set the active image to be used for reading acquisition parameters.
     *
     * @param image the ActiveImage to query
     */
    public void setActiveImage(ActiveImage image) {
        // Each call attaches the saved-parameters panel to the given image; nothing here detaches
        // it from an image passed earlier.
        image.attach(_saveParamsPanel);
    }

    /**
     * Enable/disable live acquisition controls.
     *
     * @param enabled true to enable, false to disable
     */
    private void _setLiveEnabled(boolean enabled) {
        // Switches Start and Stop together; callers that need them apart follow with
        // _setLiveStartEnabled and _setLiveStopEnabled.
        _liveStartBtn.setEnabled(enabled);
        _liveStopBtn.setEnabled(enabled);
        _sizeSettingSpin.setEnabled(enabled);
        _rateSettingCBox.setEnabled(enabled);
    }

    /**
     * Enable/disable live acquisition 'Start' control.
     *
     * @param enabled true to enable, false to disable
     */
    private void _setLiveStartEnabled(boolean enabled) {
        // Shares size and rate with _setLiveStopEnabled, so whichever helper runs last decides
        // their state.
        _liveStartBtn.setEnabled(enabled);
        _sizeSettingSpin.setEnabled(enabled);
        _rateSettingCBox.setEnabled(enabled);
    }

    /**
     * Enable/disable live acquisition 'Stop' control.
     *
     * @param enabled true to enable, false to disable
     */
    private void _setLiveStopEnabled(boolean enabled) {
        // Size and rate are set opposite to Stop, so they can't be edited while Stop is enabled.
        _liveStopBtn.setEnabled(enabled);
        _sizeSettingSpin.setEnabled(!enabled);
        _rateSettingCBox.setEnabled(!enabled);
    }

    /**
     * Enable/disable one-shot acquisition controls.
     *
     * @param enabled true to enable, false to disable
     */
    private void _setOneshotEnabled(boolean enabled) {
        // The count spinner and the Acquire, Save and Save All buttons change together; the
        // destination field and Abort are left alone.
        _numImagesSettingSpin.setEnabled(enabled);
        _oneshotAcquireBtn.setEnabled(enabled);
        _oneshotSaveBtn.setEnabled(enabled);
        _oneshotSaveZipBtn.setEnabled(enabled);
    }

    /**
     * Enable/disable read from file controls.
     *
     * @param enabled true to enable, false to disable
     */
    public void _setOfflineEnabled(boolean enabled) {
        // Public despite its prefix; it switches only the Load from File button.
        _fileOpenBtn.setEnabled(enabled);
    }

    /**
     * User-mode changes do not affect this panel.
     */
    @Override
    public void userModeUpdate(ImageToolState.UserMode mode) {
    }

    /**
     * Create a sample panel for testing
     *
     * @param args command-line arguments
     */
    public static void main(String[] args) {
        // A standalone test harness that initialises the framework with the command-line arguments
        // before building the panel, whose constructor then attaches to ImageToolState. No
        // observers are attached, so the buttons notify nobody.
        ApplicationManager.init(args);
        JFrame frame = new JFrame();
        frame.setTitle("Image Source Panel Test");
        ImageSourcePanel panel = new ImageSourcePanel();
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }
}
