/*
 * Standalone window with two tabs, "X Analysis" and "Y Analysis", each holding its own new
 * AnalysisPanel that the frame gives no data. main builds the frame, titles it and shows it.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class ImageAnalysisFrame extends JFrame{
    
    public ImageAnalysisFrame(){
        _init();
    }
    
    private void _init(){
        _xAnalysisPanel = new AnalysisPanel();
        _yAnalysisPanel = new AnalysisPanel();
        
        _tabs = new JTabbedPane();
        _tabs.addTab("X Analysis", _xAnalysisPanel);
        _tabs.addTab("Y Analysis", _yAnalysisPanel);
        
        setLayout(new BorderLayout());
        // The 5-pixel empty border pads the tabs away from the frame edges, and CENTER lets the
        // tabs take all the remaining space.
        _tabs.setBorder(new EmptyBorder(5, 5, 5, 5));
        add(_tabs, BorderLayout.CENTER);
    }
    
    public static void main(String[] args){
        ImageAnalysisFrame frame = new ImageAnalysisFrame();
        frame.setTitle("Image Tool - Image Analysis");
        frame.setVisible(true);
    }
    
    private JTabbedPane _tabs;
    private AnalysisPanel _xAnalysisPanel;
    private AnalysisPanel _yAnalysisPanel;
}
