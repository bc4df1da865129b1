/*
 * Stacks two ProjectionAnalysisPanel views, X on top and Y below, and feeds them from the active
 * image analysis. The panel registers itself as an observer of both views. Guesses and baselines
 * edited in either view are relayed to this panel's own observers as X or Y events, chosen by
 * which view sent them.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ImageAnalysisPanel extends JPanel implements IActiveImageAnalysisObserver, IActiveROIObserver, IProjectionAnalysisPanelObserver{
    
    public void activeAnalysisUpdate(ActiveImageAnalysis aIA){
        
        // Both axes get the same micron-per-pixel factor from getPixelCC. A null projection leaves
        // that view showing its previous analysis.
        _xPAP.setMicronsPerPixel(aIA.getPixelCC());
        _yPAP.setMicronsPerPixel(aIA.getPixelCC());
        
        ProjectionAnalysis projX = aIA.getProjectionAnalysisX();
        if(projX != null)
            _xPAP.setProjectionAnalysis(projX);
        
        ProjectionAnalysis projY = aIA.getProjectionAnalysisY();
        if(projY != null)
            _yPAP.setProjectionAnalysis(projY);
    }
    
    public void activeROIUpdate(ActiveROI aROI){
        
    }
    
    /**
     * Observers are appended without a duplicate check, so an observer attached twice receives
     * each event twice.
     */
    public void attach(IImageAnalysisPanelObserver observer){
        _observers.add(observer);
    }
    
    public ImageAnalysisPanel(){
        init();
    }
    
    protected void init(){
        
      _xPAP = new ProjectionAnalysisPanel();
      _yPAP = new ProjectionAnalysisPanel();
      
      // Attaching here routes edits in either view back through projectionAnalysisNewGuess and
      // projectionAnalysisNewBaseline.
      _xPAP.attach(this);
      _yPAP.attach(this);
      
      setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
      add(_xPAP);
      add(_yPAP);
    }
    
    public void projectionAnalysisNewGuess(ProjectionAnalysisPanel pAP, int selElement, double amplitude, double position, double sigma, double baseline){
        // A reference comparison picks the axis, and an event from any other panel is dropped.
        if(pAP == _xPAP){
            for(IImageAnalysisPanelObserver o : _observers)
                o.imageAnalysisNewXGuess(selElement, amplitude, position, sigma, baseline);
        }
        else if(pAP == _yPAP){
            for(IImageAnalysisPanelObserver o : _observers)
                o.imageAnalysisNewYGuess(selElement, amplitude, position, sigma, baseline);
        }
    }
    
    public void projectionAnalysisNewBaseline(ProjectionAnalysisPanel pAP, double baseline){
        if(pAP == _xPAP){
            for(IImageAnalysisPanelObserver o : _observers)
                o.imageAnalysisNewXBaseline(baseline);
        }
        else if(pAP == _yPAP){
            for(IImageAnalysisPanelObserver o : _observers)
                o.imageAnalysisNewYBaseline(baseline);
        }
    }
    
    /**
     * Both views always share one unit setting.
     */
    public void setUnits(ProjectionAnalysisPanel.Units units){
        _xPAP.setUnits(units);
        _yPAP.setUnits(units);
    }
    
    private ArrayList<IImageAnalysisPanelObserver> _observers = new ArrayList<IImageAnalysisPanelObserver>();
    ProjectionAnalysisPanel _xPAP;
    ProjectionAnalysisPanel _yPAP;
}
