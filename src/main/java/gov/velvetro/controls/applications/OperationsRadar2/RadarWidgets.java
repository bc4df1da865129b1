/*
 * Builds a transparent, left-aligned panel holding one indeterminate progress bar that shows a
 * startup message while radar images are fetched.
 */
package gov.velvetro.controls.applications.OperationsRadar2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;

public class RadarWidgets extends JPanel {
    /**
     * Static, so each new RadarWidgets replaces it, and the field refers to the bar of the most
     * recently built panel.
     */
    public static JProgressBar radarProgressBar;
    
    public RadarWidgets() {
        super();
        setBackground(null);
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setOpaque(false);
        
        radarProgressBar = new JProgressBar();
        radarProgressBar.setBorder(new LineBorder(Color.GRAY, 1, false));
        radarProgressBar.setForeground(Color.LIGHT_GRAY);
        radarProgressBar.setPreferredSize(new Dimension(525, 27));
        radarProgressBar.setStringPainted(true);
        radarProgressBar.setString("Starting Operations Radar Program, Grabing NWS Radar Images.");
        radarProgressBar.setValue(0);
        radarProgressBar.setIndeterminate(true);
        add(radarProgressBar);
        
        setVisible(true);
    }
}
