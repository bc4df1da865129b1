/*
 * Provides an evaluator: expressions typed one per line in the upper pane are loaded into an
 * FsmFunction, reformatted back into the pane, executed, and the resulting matrix is printed in
 * the lower area as rows of doubles or as characters. The Type button switches between those two
 * modes, Compute runs the evaluation and Clear empties the result area. The layout is rebuilt
 * after Compute and Clear; because pane and area are fields created once, their text survives each
 * rebuild.
 */
package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmFunction;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

public class FsmCommandPanel extends GenericPanel
{ public FsmCommandPanel()
  { super();
    setupPanel();
  }

  public void setupPanel()
  { font=new Font("SansSerif",Font.BOLD,10);
    action=new AbstractAction()
           { public void actionPerformed(ActionEvent e)
             { action(e);
             }
           };
    removeAll();
    setLayout(new BorderLayout());
    setupUpperPanel();
    setupLowerPanel();
    revalidate();
    repaint();
  }

  private int type=0;

  private void setupUpperPanel()
  { int width1=100,height1=20;
    JPanel p=new JPanel(new GridBagLayout());
    GridBagConstraints c=new GridBagConstraints();
    int ii=0;
    p.add(button("Compute","Compute",width1,height1),grid(c,ii++,1,0));
    // The label follows type, so a rebuild keeps it in step with the current mode.
    p.add(button("Type",(type==0?"Doubles":"String"),width1,height1),grid(c,ii++,1,0));
    p.add(button("Clear","Clear",width1,height1),grid(c,ii++,1,0));
    add(p,BorderLayout.NORTH);
  }

  private JTextPane pane=new JTextPane();
  private JTextArea area=new JTextArea("");

  private void setupLowerPanel()
  { JPanel p=new JPanel(new GridLayout(0,1));
    p.add(new JScrollPane(pane));
    p.add(new JScrollPane(area));
    add(p,BorderLayout.CENTER);
  }

  private void action(ActionEvent e)
  { Object o=e.getSource();
    if (o instanceof JButton)
    { JButton jb=(JButton)o;
      String name=jb.getName();
      if (name.startsWith("Compute"))
      { compute();
        setupPanel();
      }
      else if (name.startsWith("Type"))
      { type=(type+1)%2;
        jb.setText((type==0?"Doubles":"String"));
      }
      else if (name.startsWith("Clear"))
      { clear();
        setupPanel();
      }
    }
  }

  private void compute()
  {
    try
    { FsmFunction function=new FsmFunction();
      getFunctionExpressions(function);
      this.displayExpressions(function);
      HashMap map=new HashMap();
      // mapGlobal fills map for setGlobal and returns rows of {position, text}, which are merged
      // back among the expressions afterwards; e.g. expressions e0, e1 with the row {1, "d"}
      // become e0, d, e1.
      Object[][] deco=FsmDefinitions.mapGlobal(function,map);
      function.setGlobal(map);
      gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject m=(gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject)function.execute(false);
      int deco_size=deco.length;
      String[] copy=new String[function.getNexpressions()+deco_size];
      int decoindex=0;
      int execuindex=0;
      for (int i=0 ; deco_size>0 && i<copy.length ; i++)
      { if (decoindex<deco_size && i>=((Integer)deco[decoindex][0]).intValue())
          copy[i]=new String((String)deco[decoindex++][1]);
        else
          copy[i]=new String(function.getExpression(execuindex++));
      }
      function.addExpressions(deco_size);
      for (int i=0 ; deco_size>0 && i<copy.length ; i++)
        function.setExpression(i,copy[i]);
      int[] d=m.getDimension();
      // Read row-major, with element (i,j) at d[1]*i+j; in String mode each value is cast to int
      // and then char, so 65.0 appends 'A'.
      double[] obj=m.compressObject();
      area.setBounds(0,0,25*d[1],25*d[0]);
      area.setText("");
      for (int i=0 ; type==0 && i<d[0] ; i++)
      { for (int j=0 ; j<d[1] ; j++)
          area.append(obj[d[1]*i+j]+" ");
        area.append("\n");
      }
      if (type==1)
      { StringBuffer b=new StringBuffer();
        for (int i=0 ; i<obj.length ; i++)
          b.append((char)(int)obj[i]);
        area.setText(b.toString()+"\n");
      }
    }
    catch (Exception e)
    { JOptionPane.showMessageDialog(frameIt(getParent()),e);
    }
  }

  /**
   * Replaces the function's expressions with the pane's non-blank lines, trimmed and in order,
   * then calls fitExpressions.
   */
  public void getFunctionExpressions(FsmFunction function) throws Exception
  { String s=pane.getText();
    StringTokenizer st=new StringTokenizer(s,"\n");
    int j=0;
    function.deleteExpressions(null);
    try
    { while (st.hasMoreTokens())
      { String as=st.nextToken().trim();
        if (!"".equals(as))
        { function.addExpressions(1);
          function.setExpression(j++,as.trim());
        }
      }
      function.fitExpressions();
    }
    catch (Exception ee)
    { throw ee;
    }
  }

  /**
   * Puts the function's expressions back into the pane, one per line, as formatted by
   * FsmParseDialog.tabExpressions.
   */
  public void displayExpressions(FsmFunction function) throws Exception
  { String[] s=gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog.tabExpressions(function.getExpression());
    int max=function.getNexpressions();
    String ss="";
    for (int i=0 ; i<max ; i++)
      ss=ss.concat(s[i]+"\n");
    gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog.setupPane(pane,ss);
  }

  /**
   * Only the result area is emptied; the typed expressions stay.
   */
  private void clear()
  { area.setText("");
  }


}
