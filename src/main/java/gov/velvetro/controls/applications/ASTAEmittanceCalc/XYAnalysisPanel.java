package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import gov.velvetro.controls.applications.ASTACameras.ActiveImageAnalysis;
import gov.velvetro.controls.applications.ASTACameras.IActiveImageAnalysisObserver;
import gov.velvetro.controls.applications.ASTACameras.IProjectionAnalysisPanelObserver;
import gov.velvetro.controls.applications.ASTACameras.ProjectionAnalysis;
import gov.velvetro.controls.applications.ASTACameras.ProjectionAnalysisPanel;

import java.util.ArrayList;

import javax.swing.JTabbedPane;

/* This class is responsible for the creation and maintenance of the
 * tabbed x and y projection analysis panels.
 */
public class XYAnalysisPanel extends JTabbedPane
                             implements IActiveImageAnalysisObserver,
                                        IProjectionAnalysisPanelObserver {

    // Private Instance Fields ************************************************
    /** The set of external observers, if any, of this panel. */
    private ArrayList<IXYAnalysisPanelObserver> _observers;

    /** The x projection analysis panel. This is one of the
     *  panels that constitute the the tabbed pane. */
    private ProjectionAnalysisPanel _xPanel;

    /** The y projection analysis panel. This is one of the
     *  panels that constitute the the tabbed pane. */
    private ProjectionAnalysisPanel _yPanel;

    // Interface Impl: IActiveImageAnalysisObserver ***************************
    /**
     * This handler accepts the passed image analysis and, in turn, passes
     * the contents through to the flow of events to the underlying
     * x and y projection panels.
     * @param analysis the projection analysis passed of interest.
     */
    @Override
    public void activeAnalysisUpdate(final ActiveImageAnalysis analysis) {

        // Both panels get the same scale, and it is set before any projection is passed on.
        _xPanel.setMicronsPerPixel(analysis.getPixelCC());
        _yPanel.setMicronsPerPixel(analysis.getPixelCC());

        ProjectionAnalysis xAnalysis = analysis.getProjectionAnalysisX();
        // A null projection leaves that panel showing its previous analysis. Only a non-null one
        // replaces it.
        if(xAnalysis != null) _xPanel.setProjectionAnalysis(xAnalysis);

        ProjectionAnalysis yAnalysis = analysis.getProjectionAnalysisY();
        if(yAnalysis != null) _yPanel.setProjectionAnalysis(yAnalysis);
    }

    // Public Constructors ****************************************************
    /** Constructs a default instance of this object. */
    public XYAnalysisPanel() {
        // The list must exist before _init, because _init makes this panel a listener of the
        // projection panels, whose events walk this list.
        _observers = new ArrayList<IXYAnalysisPanelObserver>();
        _init();
    }

    // Public Instance Methods ************************************************
    /**
     * Adds the passed instance as an observer of this panel.
     * @param observer the instance to register as an observer of this panel.
     */
    public void attach(IXYAnalysisPanelObserver observer) {
        // There is no duplicate check. An observer attached twice receives every guess twice.
        _observers.add(observer);
    }

    // Interface Impl: IProjectionAnalysisPanelObserver ***********************
    /**
     * Handler: Indicates that a user has specified a new set of initial
     *          setup parameters for a projection.
     * @param panel the projection panel that received the event
     *              associated with the new user guess.
     * @param numPeaks the number of peaks.
     * @param slitWidth the slit width.
     * @param driftLength the distance between the detector screen and
     *                    the material of interest.
     * @param slitSpacing  the distance between adjacent slits.
     * @param beamEnergy the beam energy associated with the particle beam
     *                   this panel is managing.
     */
    @Override
    public void projectionAnalysisNewGuess(final ProjectionAnalysisPanel panel,
                                             final int numPeaks,
                                             final double slitWidth,
                                             final double driftLength,
                                             final double slitSpacing,
                                             final double beamEnergy) {
        // Routing is by identity with the two panels built in _init. An event from any other panel
        // is dropped.
        if(panel == _xPanel) {
            // Observers are notified in the order they were attached.
            for(IXYAnalysisPanelObserver o : _observers) {
                o.newXGuess(numPeaks, slitWidth, driftLength, slitSpacing,
                            beamEnergy);
            }
        }

        else if(panel == _yPanel) {
            for(IXYAnalysisPanelObserver o : _observers) {
                o.newYGuess(numPeaks, slitWidth, driftLength, slitSpacing,
                            beamEnergy);
            }
        }
    }

    /**
     * Handler: Indicates that a user has specified a new baseline value
     *          corresponding to a projection. Ignored by this panel.
     * @param panel the projection panel that received the event
     *              associated with the new user specified baseline value.
     * @param baseline the baseline value in question.
     */
    @Override
    public void projectionAnalysisNewBaseline(final ProjectionAnalysisPanel panel,
                                               final double baseline) { }

    /**
     * Registers this panel as an observer of the passed active image
     * analysis so that its updates reach the projection panels.
     * @param analysis the active image analysis to observe.
     */
    public void setActiveImageAnalysis(final ActiveImageAnalysis analysis) {
        // From here on, updates arrive through activeAnalysisUpdate.
        analysis.attach(this);
    }

    // Private Instance Methods ***********************************************
    /** Initializes and lays out the contents of this panel. */
    private void _init() {

        // Each panel reports its guesses back to this object. The X tab is added first, so it is
        // at index 0.
        _xPanel = new ProjectionAnalysisPanel();
        _xPanel.attach(this);
        addTab("X Projection", _xPanel);

        _yPanel = new ProjectionAnalysisPanel();
        _yPanel.attach(this);
        addTab("Y Projection", _yPanel);
    }
}
