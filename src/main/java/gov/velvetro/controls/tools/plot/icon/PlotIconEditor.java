/*
 * Edits PlotIcon values as a JavaBeans property editor that has no text form and instead offers a
 * chooser component and paints the current icon. The chooser is created once, on the first
 * getCustomEditor call, from whatever icon is held at that moment. Each item it reports becomes
 * the new value and fires a property-change event so that listeners re-read getValue. setValue
 * only stores the reference.
 */
package gov.velvetro.controls.tools.plot.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;

public class PlotIconEditor implements PropertyEditor {

    private PlotIcon plotIcon = null;
    private PlotIconChooser chooser = null;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public PlotIconEditor() {
        super();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public String getAsText() {
        return null;
    }

    public void setAsText(String s) {
        // Text input is refused, in line with getAsText and getTags returning null.
        throw new IllegalArgumentException("setAsText() not suppoerted");
    }

    public String[] getTags() {
        return null;
    }

    public boolean supportsCustomEditor() {
        return true;
    }


    public Component getCustomEditor() {
        if (chooser == null) {
            chooser = new PlotIconChooser(plotIcon);
            chooser.addItemListener( new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    setValue((PlotIcon) e.getItem());
                    // With null old and new values PropertyChangeSupport cannot treat the change
                    // as a no-op, so the unnamed event always fires.
                    changeSupport.firePropertyChange(null,null,null);
                }

            });
        }
        return chooser;
    }

    public Object getValue() {
        return plotIcon;
    }

    public void setValue(Object o) {
        plotIcon = (PlotIcon) o;
    }


    public boolean isPaintable() {
        return true;
    }

    public void paintValue(Graphics gfx, Rectangle box) {
        // Centres the image in the box: a 19-pixel icon in a 40-pixel-wide box starts at box.x +
        // 10.
        gfx.drawImage(
            plotIcon.getImage(), 
            box.x+(box.width-plotIcon.getWidth())/2, 
            box.y+(box.height-plotIcon.getHeight())/2, 
            null
        );
    }


    public String getJavaInitializationString() {
        // Yields a source expression that rebuilds the icon from its name and size.
        return "PlotIcon.create(\"" + plotIcon.getName() + "\"," + plotIcon.getSize() + ")";
    }

}
