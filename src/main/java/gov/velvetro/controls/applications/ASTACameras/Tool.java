/*
 * Base class for image-display tools. It holds the tool manager, the image display, and two
 * optional components, one for the tool panel and one for the display area, which subclasses
 * assign in their constructors. The mouse, paint, refresh and select hooks do nothing, and render
 * returns its input unchanged, so a subclass overrides only the hooks it uses.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

public class Tool
{
    public Component getDisplayComponent() {
        return _displayComponent;
    }

    public ImageDisplay _getImageDisplay() {
        return _imageDisplay;
    }

    protected ButtonGroup _getToolboxButtonGroup() {
        return _toolMgr.getButtonGroup();
    }
    protected ToolManager _getToolManager() {
        return _toolMgr;
    }

    public Component getToolPanelComponent() {
        return _toolPanelComponent;
    }
    /**
     * Loads the file from an "icons/" path resolved against this class's package. A read failure
     * prints the stack trace and returns null. A missing resource makes getResource return null,
     * and ImageIO.read rejects that with an exception this method does not catch.
     */
    protected ImageIcon _loadIcon(String filename) {
        BufferedImage iconimg = null;
        try {
            iconimg = ImageIO.read(getClass().getResource("icons/"+filename));
            return new ImageIcon(iconimg);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    public void mouseDragged(MouseEvent e) {
    }
    public void mouseMoved(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }
    public void paintImageDisplay(Graphics g) {
    }
    public void refresh() {
    }
    public BufferedImage render(BufferedImage image) {
        return image;
    }
    public void select() {
    }
    /**
     * Called for every registered tool by ToolManager.setImageDisplay. Until then,
     * _getImageDisplay returns null.
     */
    public void setImageDisplay(ImageDisplay id) {
        _imageDisplay = id;
    }


    ////////////////////
    // PROTECTED Area //
    ////////////////////
    protected Component _displayComponent = null;
    protected Component _toolPanelComponent = null;

    //////////
    // CTOR //
    //////////
    public Tool(ToolManager mgr) {
        _toolMgr = mgr;
    }
    ////////////
    // FIELDS //
    ////////////
    private ImageDisplay _imageDisplay;
    private ToolManager _toolMgr;
}
