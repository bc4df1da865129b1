/*
 * Keeps the most recently constructed panel component in a static field so any code can reach it.
 */
package gov.velvetro.controls.applications.display400mevlinebpm;

import java.awt.Component;

public class MainPanel {

    public static Component mainPanelStatic = null;

    public MainPanel(Component mainPanel) {
        // Each construction overwrites the static field, so only the last panel passed in is kept.
        MainPanel.mainPanelStatic = mainPanel;
    }

}
