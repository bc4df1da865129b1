/*
 * Places a parameter table on the left and a status panel on the right of a split pane, keeping
 * references to both and to the q value passed in.
 */
package gov.velvetro.controls.applications.lbqpm;

import javax.swing.JSplitPane;

public class CenterPane extends JSplitPane {

    private static final long serialVersionUID = 1L;
    
    int   q;
    TablePane2 pane;
    StatusPanel  circuitStatus;
    public CenterPane(int q, TablePane2 upperPane,
                      StatusPanel circuitStatus) {
       
        this.q = q;
        this.pane = upperPane;
        this.circuitStatus = circuitStatus;
        this.setDividerLocation(350);
        this.setRightComponent(circuitStatus);
        this.setLeftComponent(upperPane);
    }
}
