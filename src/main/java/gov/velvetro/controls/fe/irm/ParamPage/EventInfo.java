/*
 * Turns a text field event into a row index by dividing the field's y position by its height.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.AWTEvent;

import javax.swing.JTextField;

public class EventInfo
//-------------------------------------------------------------------------------
    {
    public int getLocation(AWTEvent e)
    //-------------------------------------------------------------------------------
        {
        JTextField tf = (JTextField) e.getSource();
        // With equal-height fields stacked from y 0, a field at y 60 that is 20 high gives row 3;
        // any other event source fails the cast.
        return tf.getLocation().y/tf.getHeight();
        }
    }
