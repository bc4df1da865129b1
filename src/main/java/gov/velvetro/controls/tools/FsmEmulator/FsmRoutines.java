/*
 * Swing helpers that show a double array as image file bytes. Each value is narrowed to a byte and
 * given to ImageIcon, which decodes the bytes as image data, and the image is shown in a JLabel
 * inside a scroll pane. BinaryPanel keeps its label, so reload can swap in a new image.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * FSM Routine Class
 */
public class FsmRoutines
{
    /**
     * A panel whose image can be replaced through reload without building a new panel.
     */
    public class BinaryPanel extends javax.swing.JPanel
    {
        private double data[] = null;
        private int width = 0;
        private int height = 0;
        private JLabel label = null;
        public BinaryPanel(double data[], int width, int height)
        {
            this.data = data;
            this.width = width;
            this.height = height;
            setupPanel();
        }
        public void setupPanel()
        {
            byte bd[] = new byte[data.length];
            for(int i=0; i < bd.length; i++)
            {
                // Narrowing keeps only the low 8 bits, so 255.0 becomes the byte 0xFF (-1).
                bd[i] = (byte)data[i];
            }
            label = new JLabel(new ImageIcon(bd));
            JScrollPane scroll = new JScrollPane(label);
            // The scroll size is set only when both dimensions are positive; otherwise Swing's
            // default sizing applies.
            if(width > 0 && height > 0)
            {
                scroll.setPreferredSize(new Dimension(width, height));
            }
            add(scroll);
        }
        public void reload(double data[])
        {
            byte bd[] = new byte[data.length];
            for(int i=0; i < bd.length; i++)
            {
                bd[i] = (byte)data[i];
            }
            label.setIcon(new ImageIcon(bd));
            label.repaint();
            // Resizes to the parent so the scroll pane fills it after the image changes.
            if(getParent() != null)
            {
                setPreferredSize(getParent().getSize());
            }
            revalidate();
            repaint();
        }

    }
    public JPanel createBinaryPanel(double data[], int width, int height)
    {
        byte bd[] = new byte[data.length];
        for(int i=0; i < bd.length; i++)
        {
            bd[i] = (byte)data[i];
        }
        ImageIcon ii = new ImageIcon(bd);
        JPanel jp = new JPanel();
        JScrollPane scroll = new JScrollPane(new JLabel(ii));
        if(width > 0 && height > 0)
        {
            scroll.setPreferredSize(new Dimension(width, height));
        }
        jp.add(scroll);
        return jp;
    }
}
