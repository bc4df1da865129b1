/*
 * Builds a dialog of labelled radio-button rows, one per TEXT row, plus Cancel and OK buttons, all
 * handled by one private action method. The shared view array supplies and receives the
 * selections: view[i+1] holds the 1-based choice for row i. OK writes the choices back and fills
 * view[16..19] from VIEW; either button then sends "CloseView:" plus its name through the global
 * action.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
* <code>ViewPanel</code> is the View dialog of TimeLineGenerator
*/
public class ViewPanel extends GenericPanel
{
    /**
     * Each row is a label followed by its choices; rows 0 to 3 offer two choices and rows 4 and 5
     * offer three.
     */
    private static String[][] TEXT      = {{"Timeline View",   "Modules",        "Machines"},
                                           {"Display View",    "Arrow",          "Text"},
                                           {"Event View",      "Event",          "Event:State"},
                                           {"FE Event View",   "None",           "All"      },
                                           {"NTF Request",     "Default",        "On",      "Off"},
                                           {"Display Size",    "Small",          "Medium",  "Large"}};
    /**
     * Twenty-four rows of four values, one for each combination of the choices in rows 0, 1, 2 and
     * 5; saveView copies one row into view[16..19].
     */
    private static int[][] VIEW         = {{4,12,14,14},{8,16,14,16},{12,18,14,18},
                                           {4,12,14,14},{8,16,14,16},{12,18,14,18},
                                           {4,12,14,14},{4,12,16,16},{4,12,18,18},{4,12,28,14},{4,12,36,16},{4,12,40,18},
                                           {4,12,14,14},{8,16,14,16},{12,18,14,18},
                                           {4,12,14,14},{8,16,14,16},{12,18,14,18},
                                           {4,12,12,14},{4,12,16,16},{4,12,18,18},{4,12,28,14},{4,12,36,16},{4,12,40,18}};
    private int[] view               = null;

   /**
    * ViewPanel class constructor, initialized with current page view settings
    */
    public ViewPanel(int[] _view,
                     AbstractAction _global)
    {
        view      = _view;
        global    = _global;
        setupPanel();
    }

   /**
    * setup ViewPanel panel components, new radio buttons and labels 
    */
    private void setupPanel()
    {
        setLayout(new GridLayout(0,1));
        map  = new HashMap();
        font = new Font("SansSerif",Font.BOLD,10);
        action = new AbstractAction()
                     {   public void actionPerformed(ActionEvent event)
                         {   action(event);
                         }
                     };
        for (int i=0; i<TEXT.length; i++)
        {   JPanel panel = new JPanel();
            String[] string = new String[TEXT[i].length-1];
            for (int j=0; j<string.length; j++) string[j] = TEXT[i][j+1];
            JRadioButton[] radio = radio("View:"+i+":",null,string,null,100,20);
            panel.setBackground(Color.black);
            panel.add(label(TEXT[i][0],100,20,Color.white,Color.black));
            for (int j=0; j<radio.length; j++)
            {   radio[j].setSelected(view[i+1] == j+1);
                panel.add(radio[j]);
            }
            // Two-choice rows get an empty filler label so their layout lines up with the
            // three-choice rows.
            if (radio.length < 3) panel.add(label("",100,20));
            add(panel);
        }
        JPanel panel = new JPanel();
        panel.setBackground(Color.black);
        panel.add(button("Cancel","Cancel",200,20));
        panel.add(button("OK","OK",200,20));
        add(panel);
    }

   /**
    * action handler
    */
    private void action(ActionEvent event)
    {
        Object object = event.getSource();
        if (object instanceof JButton)
        {
            String name = ((JButton)object).getName();
            // Only OK writes selections back; Cancel leaves view as it was, since the radio
            // buttons never change it directly.
            if (name.startsWith("OK"))
            {
                saveView();
            }
            global("CloseView:"+name);
        }
    }

   /**
    * save view preferences 
    */
    private void saveView()
    {   for (int i=0; i<TEXT.length; i++)
            for (int j=0; j<TEXT[i].length-1; j++)
                if (((JRadioButton)map.get("View:"+i+":"+j)).isSelected()) view[i+1] = j+1;
        // Rows 0, 1 and 2 each add a binary digit and row 5 a digit from 0 to 2, giving 0 to 23;
        // view[4] and view[5] play no part. For example, choices 2, 1, 2 and 3 give 3*(4+0+1)+2 =
        // 17, which copies VIEW[17] = {12,18,14,18}.
        int index = 3*(4*(view[1]-1)+2*(view[2]-1)+view[3]-1)+view[6]-1;
        for (int i=0; i<4; i++) view[16+i] = VIEW[index][i];
    }

}
