/*
 * Builds a settings dialog for an FSM display: a global form when the index is negative, editing
 * the whole FsmDisplay, or a per-state form editing one state's StateDisplay and OutputDisplay.
 * Each row of a table becomes a label plus a text field, a Yes/No toggle button or a combo box.
 * Each control is named by its row index so that action() can map its events back to a setting. In
 * the global form most edits are applied at once and followed by a command string passed to
 * global(...); in the per-state form most values are only read back by closePanel() when the
 * window closes. Colors travel as "fore x back" strings built from twelve named AWT colors.
 */
package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class ConfigureDialog extends JDialog
{ public ConfigureDialog()
  { super();
  }
  /**
   * A negative i gives the global form and 0 or more the form for that state; action is stored in
   * the panel's global field.
   */
  public ConfigureDialog(FsmDisplay display,int i,AbstractAction action)
  { panel=new Panel(display,i,action);
    getContentPane().add(panel);
    // Closing through the window frame applies values and sends "Closing", but with false the
    // dialog is neither hidden nor disposed here.
    addWindowListener(new WindowAdapter()
              { public void windowClosing(WindowEvent we)
                { closeWindow(false);
                }
              }
                     );
    pack();
    setTitle("Configure "+display.getName());
  }

  /**
   * closePanel does nothing in the global form; only b true also hides and disposes the dialog,
   * which per-state field entries request.
   */
  public void closeWindow(boolean b)
  { panel.closePanel();
    panel.global("Closing");
    if (b==true)
    { setVisible(false);
      dispose();
    }
  }

  /**
   * Set only by the three-argument constructor, so closeWindow needs a dialog built that way.
   */
  private Panel panel=null;

  public class Panel extends GenericPanel
  
  { public Panel(FsmDisplay display,int stateIndex,AbstractAction action)
      { this.stateIndex=stateIndex;
        this.display=display;
        // Math.max clamps a negative index to 0, so the global form still gets state 0's displays
        // to seed its color rows.
        this.state=display.getStateDisplay(Math.max(stateIndex,0));
        this.output=display.getOutputDisplay(Math.max(stateIndex,0));
        this.global=action;
        if (stateIndex>=0)
          setupPanel(state,output);
        else
          setupPanel(display);
      }

    private void setupPanel(FsmDisplay display)
      { // rows : 0 label, 1 kind (1 field, 2 button, negative: box using choice[-kind-1]), 2 initial value
        int width=200;
        int height=20;
        // choice[1]'s positions are the values passed to setJustify, since the combo's selected
        // index is stored directly.
        String[][] choice=
          {java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(),
           {"Left","Center","Right"}};
        // Each row's position becomes its control's name, and action() dispatches on those numbers
        // (2 tolerance, 5 state colors, 7/8 font style/size, 14 output colors, 18 entry size), so
        // inserting or reordering rows means renumbering there.
        String[][] opts={  {"All Connectors Shown",       "2",""+(display.isConnectorShown()?"Yes":"No")},
                           {"Align Dragged Widgets",      "2",""+(display.isAligned()?"Yes":"No")},
                           {"Alignment Tolerance (pixels)","1", ""+(display.getAlignTol())},
                           {"Statistics Logger",          "2",""+(display.isStatsLogged()?"Yes":"No")},
                           {"Transitions shown",          "2",""+(display.isConnect()?"Yes":"No")},
                           {"State Colors",               "1",""+(getColor(state.getFore())+" x "+getColor(state.getBack()))},
                           {"State Font Names",           "-1",parseFont(display.getFont())[0]},
                           {"State Font Style",           "1", parseFont(display.getFont())[1]},
                           {"State Font Size",            "1", parseFont(display.getFont())[2]},
                           {"State Text Fitted",          "2",""+(display.isFitted()?"Yes":"No")},
                           {"State Text Justified",       "-2",""},
                           {"Outputs Are Collapsed",      "2",""+(!display.isPopup()?"Yes":"No")},
                           {"Outputs Are Shown",          "2",""+(display.isShown()?"Yes":"No")},
                           {"Outputs Are Cleared",        "2","Yes"},
                           {"Output colors",              "1",""+(getColor(output.getFore())+" x "+getColor(output.getBack()))},
                           {"Output format String",       "1",""+output.getFormat() },
                           {"Outputs Are Logged",         "2",""+(display.isLogged()?"Yes":"No") },
                           {"Output Log filter String",   "1",""+"****"},
                           {"Output Log Entry Size",      "1",""+"65536"},
                           {"Nested Fsms Expanded",       "2",""+(display.isFsmShown()?"Yes":"No")},
                           {"Nested Fsms MouseOver",      "2",""+(display.isMouseOver()?"Yes":"No")},
                      };
        map=new HashMap();
        action=new AbstractAction()
                   { public void actionPerformed(ActionEvent e)
                       { action(e);
                       }
                   };
        // Any number of rows, with the label on the left and the control on the right.
        setLayout(new GridLayout(0,2));
        for (int i=0 ; i<opts.length ; i++)
          { int thisx=-Integer.parseInt(opts[i][1])-1;
            add(label(opts[i][0],width,height));
            if (opts[i][1].equals("1"))
              add(field(""+i,opts[i][2],"",width,height));
            else if (opts[i][1].equals("2"))
              add(button(""+i,opts[i][2],width,height));
            else
              add(box(""+i,opts[i][2],choice[thisx],"",width,height));
          }

      }

      private void setupPanel(FsmDisplay.StateDisplay state,FsmDisplay.OutputDisplay output)
      { // rows : 0 label, 1 kind (1 field, 2 button, negative: box using choice[-kind-1]), 2 initial value
        int width=200;
        int height=20;
        String[][] choice={java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(),
                           {"Left","Center","Right"}};
        // Seventeen rows, matching the indexes 0 to 16 that closePanel() reads back; row 0's
        // "Select" text is never toggled by action().
        String[][] opts={  
                           {"State Transitions",          "2","Select"},

                           {"State Color",                "1",""+(getColor(state.getFore())+" x "+getColor(state.getBack()))},
                           {"State Font Names",           "-1",parseFont(state.getFont())[0]},
                           {"State Font Style",           "1", parseFont(state.getFont())[1]},
                           {"State Font Size",            "1", parseFont(state.getFont())[2]},
                           {"State Text Fitted",          "2",""+(state.isFitted()?"Yes":"No")},
                           {"State Text Justified",       "-2",""+(choice[1][state.getJustify()])},

                           {"Output Is Collapsed",        "2",""+(!output.isPopup()?"Yes":"No")},
                           {"Last Output Is Shown",       "2",""+(output.isShown()?"Yes":"No")},
                           {"Output Is Cleared",          "2","Yes"},
                           {"Output Color",               "1",""+(getColor(output.getFore())+" x "+getColor(output.getBack()))},
                           {"Output Format String",       "1",""+output.getFormat() },
                           {"Output Is Logged",           "2",""+(output.isLogged()?"Yes":"No") },
                           {"Output Log Filter String",   "1",""+output.getFilter() },
                           {"Output Log Entry Size",      "1",""+output.getStackSize() },

                           {"Nested Fsm Is Expanded",     "2",""+(state.isFsmShown()?"Yes":"No")},
                           {"Nested Fsm Is MouseOver",    "2",""+(state.isMouseOver()?"Yes":"No")}
                      };
        map=new HashMap();
        action=new AbstractAction()
                   { public void actionPerformed(ActionEvent e)
                       { action(e);
                       }
                   };
        setLayout(new GridLayout(0,2));
        for (int i=0 ; i<opts.length ; i++)
          { int thisx=-Integer.parseInt(opts[i][1])-1;
            add(label(opts[i][0],width,height));
            if (opts[i][1].equals("1"))
              add(field(""+i,opts[i][2],"",width,height));
            else if (opts[i][1].equals("2"))
              add(button(""+i,opts[i][2],width,height));
            else
              add(box(""+i,opts[i][2],choice[thisx],"",width,height));
          }

      }

    /**
     * The source's type picks the branch and its name, parsed as the row index, picks the setting;
     * bb holds only for index -1, where edits go straight to the FsmDisplay.
     */
    private void action(ActionEvent e)
      { Object o=e.getSource();
        boolean bb=(stateIndex==-1);
        if (o instanceof JTextField)
          { JTextField tx=(JTextField)o;
            String sx=tx.getText().trim();
            int ix=Integer.parseInt(tx.getName());
            // Rows 7 and 8 rebuild the whole font description from the family combo and both
            // fields; a non-numeric tolerance or entry size throws NumberFormatException out of
            // this handler.
            if (bb) 
                if (ix==2)  display.setAlignTol(Integer.parseInt(sx));
                else if (ix==5)
                    { display.setFore(parseColors(sx)[0]);
                      display.setBack(parseColors(sx)[1]);  
                      global("setupPanel");                 
                   }else if (ix==7||ix==8)
                   { display.setFont(getFontDesc()); 
                     global("setupPanel");    
                   }else if (ix==14)
                    { display.setOutputFore(parseColors(sx)[0]);
                      display.setOutputBack(parseColors(sx)[1]);  
                   }else if (ix==15)
                      display.setFormat(sx);
                   else if (ix==17)
                      display.setFilter(sx);
                   else if (ix==18)
                       display.setStackSize(Integer.parseInt(sx));

            tx.selectAll();
            // In the per-state form any field's action event closes the dialog, and closePanel()
            // then applies every row.
            if (bb==false) closeWindow(true);
          }
        else if (o instanceof JButton)
          { JButton jb=(JButton)o;
            int ix=Integer.parseInt(jb.getName());
            // The toggle happens before reading, so b is the new state: a button showing "No"
            // becomes "Yes" and b is true.
            if (!"Select".equals(jb.getText())) jb.setText("Yes".equals(jb.getText())?"No":"Yes");
            boolean b="Yes".equals(jb.getText().trim());
            // Row 11 stores the inverse because it asks whether outputs are collapsed while the
            // setter is setPopup; row 13 clears output on every click, whatever the text.
            if (bb)
              if (ix==0) display.setConnectorShown(b);
              else if (ix==1) display.setAligned(b);
              else if (ix==3) display.setStatsLogged(b);
              else if (ix==4) display.setConnect(b);
              else if (ix==9) display.setFitted(b);
              else if (ix==11) display.setPopup(!b);
              else if (ix==12) display.setShown(b);
              else if (ix==13) display.clearOutput();
              else if (ix==16) display.setLogged(b);
              else if (ix==19) display.setFsmShown(b);
              else if (ix==20)  display.setMouseOver(b);
            // After any global button, row 4 sends "allTransitions" and every other row sends
            // "setupPanel".
            if (bb)
              if (ix==0) global("setupPanel");                   
              else if (ix==4) global("allTransitions");
              else if (ix==9) global("setupPanel");
              else global("setupPanel");
            // Per-state, only Select and rows 7 and 8 act at once; other toggles wait for
            // closePanel().
            if (bb==false) 
            { if ("Select".equals(jb.getText()))
                global("Select"+stateIndex);
            else if (ix==7)
                { output.setPopup(!b);
                  global("displayOutput"+stateIndex);
                }
              else if (ix==8)
                { output.setShown(b);
                  global("displayOutput"+stateIndex);
                }
            }
          }
        else if (o instanceof JComboBox)
       { JComboBox cx=(JComboBox)o;
          int ix=Integer.parseInt(cx.getName());
          // Row 6 rereads the whole font description; row 10 stores the selected position in
          // choice[1].
          if (bb)
          if (ix==6) display.setFont(getFontDesc());
          else if (ix==10) display.setJustify(cx.getSelectedIndex());
          if (bb) global("setupPanel");
        }
      }

      /**
       * Reads each per-state row as field text, button text or the combo's selected index. Rows 0
       * and 9 have no case; rows 2 and 3 are covered by row 4's getFontDesc() call.
       */
      private void closePanel()
      {  if (stateIndex==-1) return;
           int loop=17;
        for (int i=0; i<loop ; i++)
        { Object o=get(""+i);
          String s=(o instanceof JTextField?((JTextField)o).getText().trim():(o instanceof JButton?((JButton)o).getText():""+((JComboBox)o).getSelectedIndex()));
          switch(i)
          { case 1 : { if (!s.equals((getColor(state.getFore())+" x "+getColor(state.getBack())).trim()))
                         { state.setFore(parseColors(s)[0]);state.setBack(parseColors(s)[1]); }
                       break; }
            case 4 : { state.setFont(getFontDesc()); break; }
            case 5 : { state.setFitted("Yes".equals(s)); break; }
            case 6 : { state.setJustify(Integer.parseInt(s)); break; }
            // Collapsed means not popup, hence the negation.
            case 7 : { output.setPopup(!"Yes".equals(s));break; }
            case 8 : { output.setShown("Yes".equals(s));break; }
            case 10: { if (!s.equals((getColor(output.getFore())+" x "+getColor(output.getBack())).trim()))
                         { output.setFore(parseColors(s)[0]);output.setBack(parseColors(s)[1]); }
                       break;}
            case 11: { output.setFormat(s); break; }
            case 12: { state.setLogged("Yes".equals(s));break;}
            case 13: { output.setFilter(s);  break ;}
            // A non-numeric entry size throws NumberFormatException here, skipping rows 15 and 16
            // and the rest of closeWindow.
            case 14: { output.setStackSize(Integer.parseInt(s)); break;}
            case 15: { state.setFsmShown("Yes".equals(s));break; }
            case 16: { state.setMouseOver("Yes".equals(s));break; }          
            default : { break; }
          }
        }
      }

      /**
       * The family combo sits at row 2 per-state and row 6 globally (0*4+2 or 1*4+2), with style
       * and size in the next two rows; e.g. SansSerif, "1", "12" gives "SansSerif,1,12", and blank
       * style and size give "".
       */
      private String getFontDesc()
      { int x=(stateIndex==-1?1:0)*4+2;
        String f=""+((JComboBox)get(""+x)).getSelectedItem();
        String s=((JTextField)get(""+(x+1))).getText().trim();
        String t=((JTextField)get(""+(x+2))).getText().trim();
        return ("".equals(s) && "".equals(t))?"":f+","+s+","+t;
      }
    private int stateIndex=0;
    private FsmDisplay display=null;
    private FsmDisplay.StateDisplay state=null;
    private FsmDisplay.OutputDisplay output=null;

  }

  /**
   * Compares packed ARGB values, so only exact matches of the twelve constants, alpha included,
   * get a name; anything else yields "".
   */
  public static String getColor(Color c) {
    String s = "";
    if (c.getRGB() == Color.black.getRGB()) {
      s = "black";
    } else if (c.getRGB() == Color.blue.getRGB()) {
      s = "blue";
    } else if (c.getRGB() == Color.white.getRGB()) {
      s = "white";
    } else if (c.getRGB() == Color.red.getRGB()) {
      s = "red";
    } else if (c.getRGB() == Color.green.getRGB()) {
      s = "green";
    } else if (c.getRGB() == Color.yellow.getRGB()) {
      s = "yellow";
    } else if (c.getRGB() == Color.lightGray.getRGB()) {
      s = "lightGray";
    } else if (c.getRGB() == Color.cyan.getRGB()) {
      s = "cyan";
    } else if (c.getRGB() == Color.gray.getRGB()) {
      s = "gray";
    } else if (c.getRGB() == Color.magenta.getRGB()) {
      s = "magenta";
    } else if (c.getRGB() == Color.orange.getRGB()) {
      s = "orange";
    } else if (c.getRGB() == Color.pink.getRGB()) {
      s = "pink";}

     return s;

  }

   /**
    * Matches the trimmed name case-insensitively against getColor's names; c is set on every pass
    * and the loop stops after the pass that matched.
    */
   public static Color parseColor(String s)
   { Color c=Color.black;
     String[] color={ "black", "blue", "white", "red", "green", "yellow", "lightGray", "cyan", "gray", "magenta", "orange", "pink" };
     boolean b=false;
     for (int i=0 ; b==false&&i<color.length ; i++)
     { b=s.trim().equalsIgnoreCase(color[i]);
       switch (i)
       { case 0 :{c=Color.black;break;}
         case 1 :{c=Color.blue;break;}
         case 2 :{c=Color.white;break;}
         case 3 :{c=Color.red;break;}
         case 4 :{c=Color.green; break;}
         case 5 :{c=Color.yellow; break;}
         case 6 :{c=Color.lightGray; break;}
         case 7 :{c=Color.cyan;break;}
         case 8 :{c=Color.gray;break;}
         case 9:{c=Color.magenta;break;}
         case 10:{c=Color.orange;break;}
         case 11:{c=Color.pink;break;}
         default : break;
       }
     }
     return c;
   }

   /**
    * Splits on commas into trimmed parts: "Serif,2" gives {"Serif","2",""} and "" gives three
    * empty strings; a fourth part throws ArrayIndexOutOfBoundsException.
    */
   private String[] parseFont(String s)
   { String x[]={"","",""};
     int i=0;
     StringTokenizer st=new StringTokenizer(s,",");
     while (st.hasMoreTokens())
       x[i++]=st.nextToken().trim();
     return x;
   }

     /**
      * Defaults are a black foreground and a lightGray background.
      */
     public static Color[] parseColors(String s)
   { return parseColors(s,new Color[]{Color.black,Color.lightGray});
   }

   /**
    * Splits on the character x, so "blue x white" gives blue and white, while "red" changes only
    * the first entry; the array is filled in place, and any exception, such as a third part
    * overflowing two slots, is swallowed.
    */
   public static Color[] parseColors(String s,Color[] color)
    { try
      { StringTokenizer st=new StringTokenizer(s,"x");
        int i=0;
        while(st.hasMoreTokens())
        { String as=st.nextToken();
          color[i++]=parseColor(as.trim());
        }
      }
      catch (Exception ee) { }
      return color;
    }
}
