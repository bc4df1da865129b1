/*
 * Keeps the registered tools in registration order and passes events to each of them: mouse
 * events, painting, the image display, and refresh calls when the units or the pixel calibration
 * constant change. render chains the tools, so each one receives the previous tool's output.
 * engage and disengage put a tool's display component on or take it off the shared tool display
 * panel, which must first be set through setToolDisplayPanel.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class ToolManager {
    /**
     * A tool without a display component only triggers a repaint. If the panel has not been set,
     * the repaint throws NullPointerException.
     */
    public void disengage(Tool tool) {
        Component c = tool.getDisplayComponent();
        if (c != null)
            _toolDispPanel.remove(c);
        _toolDispPanel.repaint();
    }

    public void engage(Tool tool) {
        Component c = tool.getDisplayComponent();
        // Engaging the same tool twice re-adds a component that is already a child, and AWT moves
        // an existing child to the end instead of adding a duplicate.
        if (c != null)
            _toolDispPanel.add(c);
        _toolDispPanel.repaint();
    }


    public Iterator<Tool> getAll() {
        return _tools.iterator();
    }

    public ButtonGroup getButtonGroup() {
        return _btnGroup;
    }
    public Tool getDefaultTool() {
        return _defaultTool;
    }

    public double getPixelCC() {
        return _pixelCC;
    }

    public ProjectionAnalysisPanel.Units getUnits() {
        return _units;
    }

    public void register(Tool tool) {
        register(tool,false);
    }

    /**
     * No duplicate check: a tool registered twice gets every event twice and renders twice. Each
     * default registration replaces the previous default.
     */
    public void register(Tool tool, boolean isDefault) {
        _tools.add(tool);
        if (isDefault == true) 
            _defaultTool = tool;
    }
    ////////////////////////////////////////////////////////
    // Mouse event handling (delegated to each of the     //
    // registered tools)                                  //
    ////////////////////////////////////////////////////////
    public void mouseDragged(MouseEvent e) {
        Iterator<Tool> it = getAll();
        while (it.hasNext()) {
            Tool tool = it.next();
            tool.mouseDragged(e);
        }
    }

    public void mouseMoved(MouseEvent e) {
        Iterator<Tool> it = getAll();
        while (it.hasNext()) {
            Tool tool = it.next();
            tool.mouseMoved(e);
        }
    }
    public void mousePressed(MouseEvent e) {
        Iterator<Tool> it = getAll();
        while (it.hasNext()) {
            Tool tool = it.next();
            tool.mousePressed(e);
        }
    }
    public void mouseReleased(MouseEvent e) {
        Iterator<Tool> it = getAll();
        while (it.hasNext()) {
            Tool tool = it.next();
            tool.mouseReleased(e);
        }
    }
    public void paintImageDisplay(Graphics g) {
        Iterator<Tool> it = getAll();
        while (it.hasNext()) {
            Tool tool = it.next();
            tool.paintImageDisplay(g);
        }
    }
    public void setImageDisplay(ImageDisplay id) {
        Iterator<Tool> it = getAll();
        while (it.hasNext()) {
            Tool tool = it.next();
            tool.setImageDisplay(id);
        }
    }

    public void setToolDisplayPanel(JPanel panel) {
        _toolDispPanel = panel;
    }

    /**
     * The units are stored before the refresh loop, so any tool that reads them back during
     * refresh sees the new value.
     */
    public void setUnits(ProjectionAnalysisPanel.Units units) {
        _units = units;
        Iterator<Tool> it = getAll();
        while (it.hasNext()) {
            Tool tool = it.next();
            tool.refresh();
        }
    }

    /**
     * As with setUnits, the constant is stored first and then every tool is refreshed.
     */
    public void setPixelCC(double pixelCC) {
        _pixelCC = pixelCC;
        Iterator<Tool> it = getAll();
        while (it.hasNext()) {
            Tool tool = it.next();
            tool.refresh();
        }
    }
    /**
     * The order of the tools decides the result: tools A then B give B(A(image)). A tool that
     * returns its input passes the image through unchanged.
     */
    public BufferedImage render(BufferedImage image) {
        Iterator<Tool> it = getAll();
        while (it.hasNext()) {
            Tool tool = it.next();
            image = tool.render(image);
        }
        return image;
    }

    /////////////
    // PRIVATE //
    /////////////
    private ButtonGroup _btnGroup = new ButtonGroup();
    private Component _glue;
    private ArrayList<Tool> _tools = new ArrayList<Tool>();
    private Tool _defaultTool;
    private JPanel _toolDispPanel;
    /**
     * Defaults are microns and a pixel calibration constant of 1.0, so the scale is one to one
     * until setPixelCC is called.
     */
    private ProjectionAnalysisPanel.Units _units = ProjectionAnalysisPanel.Units.MICRONS;
    private double _pixelCC = 1.0;
}
