/*
 * Empty JPanel subclass that adds no behavior of its own.
 */
package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ApplicationPlotPanel extends JPanel
{

}
