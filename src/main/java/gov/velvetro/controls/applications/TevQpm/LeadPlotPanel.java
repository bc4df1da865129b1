/*
 * An internal frame that holds Ptolemy Plot panels for one house, with a Legend menu of coloured
 * labels and a Special menu of actions. The number of leads decides its layout and preferred size.
 * About and Help show fixed dialogs. Fill, Reset axes and Clear act on the shared plot at
 * Qpm.powerLeads.housePlot rather than on the plots added to this frame.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ptolemy.plot.Plot;

public class LeadPlotPanel extends JInternalFrame {

    private static final long serialVersionUID = 1L;
    
    /**
     * This holds the house number given at construction, which getHouse returns.
     */
    private int h;

    public LeadPlotPanel(String title, int numLeads, int house) {
        super(title);

        h = house;
        // Four leads get a 2x2 grid; two leads only get a smaller preferred size; any other count
        // keeps the defaults.
        if (numLeads == 4) {
            getContentPane().setLayout(new GridLayout(2, 2));
            setPreferredSize(new Dimension(650, 500));
        }

        if (numLeads == 2) {
            setPreferredSize(new Dimension(500, 350));
        }
 
        // Field initializers run before the constructor body, so the menu bar and both menus
        // already exist here.
        _specialMenu.setMnemonic(KeyEvent.VK_S);

        // The legend items are coloured labels with no listeners.
        JMenuItem lead = new JMenuItem("Lead");
        lead.setForeground(Color.red);

        JMenuItem up = new JMenuItem("up limit");
        up.setForeground(Color.blue);

        JMenuItem dwn = new JMenuItem("Dwn limit");
        dwn.setForeground(Color.green);

        _menubar.add(_legendMenu);
        _legendMenu.add(up);
        _legendMenu.add(lead);
        _legendMenu.add(dwn);
 
        JMenuItem[] specialMenuItems = {
                new JMenuItem("About", KeyEvent.VK_A),
                new JMenuItem("Help", KeyEvent.VK_H),
                new JMenuItem("Clear", KeyEvent.VK_C),
                new JMenuItem("Fill", KeyEvent.VK_F),
                new JMenuItem("Reset axes", KeyEvent.VK_R) };

        SpecialMenuListener sml = new SpecialMenuListener();

        for (int i = 0; i < specialMenuItems.length; i++) {
            // The item text becomes the action command, which the listener compares against.
            specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
            specialMenuItems[i].addActionListener(sml);
            _specialMenu.add(specialMenuItems[i]);
        }

        _menubar.add(_specialMenu);
        setJMenuBar(_menubar);

        // Center the frame on the screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns the current size, which setPreferredSize does not change, so centring
        // uses whatever size the frame has at this point.
        Dimension frameSize = getSize();
        int x = (screenSize.width - frameSize.width) / 2;
        int y = (screenSize.height - frameSize.height) / 2;
        setLocation(x, y);

        // The frame is shown as soon as it is built; plots are added to it afterwards through add.
        setVisible(true);       
    }
    
    /**
     * Plots go straight into the content pane, so with four leads they fill the grid cells in the
     * order they are added.
     */
    public void add(Plot plot) {
        getContentPane().add(plot);
    }

    public int getHouse() {
        return h;
    }

    /** The menu bar of this frame. */
    protected JMenuBar _menubar = new JMenuBar();

    /** The special menu. */
    protected JMenu _specialMenu = new JMenu("Special");
    
    /** The Legend Menu. */
    protected JMenu _legendMenu = new JMenu("Legend");

    /**
     * Shows a fixed informational dialog.
     */
    protected void _about() {
        JOptionPane
                .showMessageDialog(
                        this,
                        "PlotFrame class\n"
                                + "By: Alex Sample, asample@mail.example and Robin Example, rexample@mail.example\n"
                                + "Version 5.1p2"
                                + ", Build: $Id: LeadPlotPanel.java,v 1.5 2006/06/06 13:29:18 jdoe Exp $\n\n"
                                + "For more information, see\n"
                                + "http://ptolemy.eecs.berkeley.edu/java/ptplot\n\n"
                                + "Copyright (c) 1997-2001, The Regents of the University "
                                + "of California.", "About Ptolemy Plot",
                        JOptionPane.INFORMATION_MESSAGE);
    }

    protected void _close() {
        dispose();
    }

    /**
     * Shows a fixed help dialog.
     */
    protected void _help() {
        JOptionPane.showMessageDialog(this, "PlotFrame is a plot in a "
                + "top-level window.\n"
                + "  File formats understood: Ptplot ASCII.\n"
                + "  Left mouse button: Zooming.", "About Ptolemy Plot",
                JOptionPane.INFORMATION_MESSAGE);
    }

    class SpecialMenuListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The cast holds because the constructor registers this listener only on JMenuItems.
            JMenuItem target = (JMenuItem) e.getSource();
            String actionCommand = target.getActionCommand();

            if (actionCommand.equals("About")) {
                _about();
            } else if (actionCommand.equals("Help")) {
                _help();
            } else if (actionCommand.equals("Fill")) {
                // These actions use the shared plot, whichever frame's menu was used.
                Qpm.powerLeads.housePlot.fillPlot();
            } else if (actionCommand.equals("Reset axes")) {
                Qpm.powerLeads.housePlot.resetAxes();
                Qpm.powerLeads.housePlot.repaint();
            } else if (actionCommand.equals("Clear")) {
                // Clear passes false to clear, then repaints so the change shows.
                Qpm.powerLeads.housePlot.clear(false);
                Qpm.powerLeads.housePlot.repaint();
            }
        }
    }
}
