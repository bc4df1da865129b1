/*
 * A popup menu type that adds no members to JPopupMenu.
 */
package gov.velvetro.controls.applications.TevQpm;

import javax.swing.JPopupMenu;

public class PopupPlotMenu extends JPopupMenu {

    private static final long serialVersionUID = 1L;

}
