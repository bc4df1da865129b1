/*
 * Pops up a dialog that explains an error value for a named item. The constructor stores the name,
 * point and error, then calls init. init parses facility and error numbers from the error's text
 * and gets the verbose description from AcnetError. It writes the description one sentence per
 * line into a yellow-on-black text area above a Close button.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.acnet.AcnetError;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ErrorDialog extends JDialog
    {
private static final long serialVersionUID = 1L;
    JTextArea ta = new JTextArea(10,30);
    Object name;
    Point point;
    Object error;

    public ErrorDialog(Object name,Point p,Object error)
        {
        this.name = name;
        point = p;
        this.error = error;
        init();
        }

//-------------------------------------------------------------------------------
    void init()
//-------------------------------------------------------------------------------
        {
        setResizable(false);
        setTitle(name.toString());

        ta.setBackground(Color.black);
        ta.setForeground(Color.yellow);
        
        // Expects text shaped like "12 -34": the facility is 12, the characters before the one
        // ahead of '-', and ecode is -34, everything after the first space. These parses sit
        // outside the try, so text of another shape makes the constructor throw.
        int facility = 
            new Integer(error.toString().substring(0,error.toString().indexOf("-")-1));
        int ecode = new Integer(error.toString().substring(error.toString().indexOf(" ")+1));
        
        try
        		{
            String theText = AcnetError.errorCodeToVerboseText(AcnetError.facilityErrorToErrorCode(facility, ecode));
            int begin = 0;
            int end = theText.indexOf(".") + 1;
            
            // one sentence per line; ends when substring runs past the text
            try
                {
                while (true)
                    {
                    ta.append(theText.substring(begin,end) + "\n");
                    // Skips the one character after each period, taken as the space between
                    // sentences, so "A. B." appends "A." and then "B.". With no period left,
                    // indexOf gives -1, end becomes 0 and substring throws, ending the loop; any
                    // text after the last period is dropped.
                    begin = end + 1;
                    end = theText.indexOf(".",begin) + 1;
                    }
                }
                
            catch (Exception e)
                {
                // do nothing                
                }
                
        		}
        
        catch (Exception e)
        		{
        		e.printStackTrace();
        		}
        		
        JButton bexit = new JButton("Close");
        bexit.setBackground(Color.black);
        bexit.setForeground(Color.white);

        bexit.addActionListener(
            new ActionListener() 
                {
                public void actionPerformed(ActionEvent e)
                    {
                    dispose();
                    }
                });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBackground(Color.red);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        panel.add(ta,gbc);
        panel.add(bexit,gbc);

        getContentPane().add(panel);
        pack();

        // Places the dialog 100 pixels left of the given point.
        setLocation(point.x-100,point.y);
        setVisible(true);
        }
    }
