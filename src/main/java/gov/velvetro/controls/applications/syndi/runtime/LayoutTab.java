/*
 * Builds the header of one display tab: a title label, an error-toggle check box and, for tabs
 * outside the center region, detach and close buttons drawn as small vector glyphs. Label clicks
 * and button presses all go to one shared action as ActionEvents whose source is a String such as
 * "TabClosed:" followed by the tab key, so the receiver tells tabs and gestures apart by that
 * string. While the check box is selected, showErrors paints the label red and swaps in an HTML
 * error tooltip. Unchecking the box restores the original tooltip and transparent label. All
 * tooltips are HTML with text broken into 40-character lines.
 */
package gov.velvetro.controls.applications.syndi.runtime;

import gov.velvetro.controls.tools.timed.TimedError;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicButtonUI;

/** A panel to hold display tab properties. */
public class LayoutTab extends JPanel implements LayoutShowErrors
{
  //----------------------------------------------------------------------------
  // private variables
  //----------------------------------------------------------------------------
  
  private String key = "";
  private AbstractAction action = null;
  private String tip;
  
  private final JCheckBox check = new TabErrorCheckBox();
  private final JButton detach  = new TabDetachButton();
  private final JButton close   = new TabCloseButton();
  private final JLabel  label   = new JLabel();
  
//----------------------------------------------------------------------------
//Constructor
//----------------------------------------------------------------------------
  
  public LayoutTab(boolean onCenterRegion, String key, String title, String tip, AbstractAction action)
  {
    super(new FlowLayout(FlowLayout.LEADING, 0, 0));
    
    this.key    = key;
    // The tip is stored already wrapped as HTML, so the check box can restore exactly this string
    // after an error tooltip replaced it.
    this.tip    = generateTooltip(tip);
    this.action = action;
    
    setOpaque(false);
    
    label.setText(title);
    label.setToolTipText(this.tip);
    label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    label.addMouseListener(labelMouseListener);
    
    add(check);
    add(label);
    // Center-region tabs get only the check box and label, so they cannot be detached or closed
    // from the tab.
    if (!onCenterRegion)
    {
    	add(detach);
    	add(close);
    }
    
    setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
  }
  
//----------------------------------------------------------------------------
// Customized Swing Components
//----------------------------------------------------------------------------
  
  private class TabCloseButton extends JButton implements ActionListener 
  {
    public TabCloseButton()
    {
      int size = 17;
      setPreferredSize(new Dimension(size, size));
      setBackground(Color.red);
      setToolTipText("Close this display");
      // A basic UI gives the same flat look under any look and feel, and the empty updateUI
      // override keeps a later look-and-feel change from replacing it.
      setUI(new BasicButtonUI());
      setContentAreaFilled(false);
      setFocusable(false);
      setBorder(BorderFactory.createEtchedBorder());
      setBorderPainted(false);
      addMouseListener(buttonMouseListener);
      setRolloverEnabled(true);
      addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e) 
    {
      if (action != null) {
        // The event has id 0 and no command string, so the tab key travels only inside the source
        // string, here "TabClosed:" plus key.
        action.actionPerformed(new ActionEvent("TabClosed:"+key, 0, null));
      }
    }

    public void updateUI() {}
    
    @Override
    protected void paintComponent(Graphics g) 
    {
      super.paintComponent(g);
      // Drawing on a copy keeps the translate and stroke from leaking into later painting of other
      // components, and the copy is disposed at the end.
      Graphics2D g2 = (Graphics2D) g.create();
      // A pressed button shifts its glyph one pixel down and right as press feedback.
      if (getModel().isPressed()) {
        g2.translate(1, 1);
      }
      g2.setStroke(new BasicStroke(2));
      g2.setColor(Color.RED);
      if (getModel().isRollover()) {
        g2.setColor(Color.MAGENTA);
      }
      int delta = 6;
      // With the preferred 17x17 size and delta 6, the strokes run from (6,6) to (10,10) and from
      // (10,6) to (6,10), forming a small X.
      g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
      g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
      g2.dispose();
    }
  }
  
private class TabDetachButton extends JButton implements ActionListener 
{
	public TabDetachButton()
	{
		int size = 17;
		setPreferredSize(new Dimension(size, size));
		setBackground(Color.green);
		setToolTipText("Detach this display");
		setUI(new BasicButtonUI());
		setContentAreaFilled(false);
		setFocusable(false);
		setBorder(BorderFactory.createEtchedBorder());
		setBorderPainted(false);
		addMouseListener(buttonMouseListener);
		setRolloverEnabled(true);
		addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
    if (action != null) {
      action.actionPerformed(new ActionEvent("TabDetached:"+key, 0, null));
    }
	}

	public void updateUI() {}
	
	@Override
	protected void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		
		if (getModel().isPressed()) {
      g2.translate(1, 1);
    }
	    
		g2.setStroke(new BasicStroke(2));
		g2.setColor(Color.GREEN);
		    
		if (getModel().isRollover()) {
      g2.setColor(Color.GREEN);
    }
		    
		int delta = 6;
		
		// At 17x17 the horizontal stroke runs along y=8 from x=6 to x=10 and the vertical along
		// x=8 from y=6 to y=10, forming a plus sign.
		g2.drawLine(delta,               getHeight()/2 - 0, getWidth() - delta - 1, getHeight()/2 - 0);
		g2.drawLine(getWidth()/2 - 0, delta,	            getWidth()/2 - 0,       getHeight() - delta - 1);
	    
		g2.dispose();
	}
}

private class TabErrorCheckBox extends JCheckBox implements ActionListener
{
	public TabErrorCheckBox()
	{
		int size = 17;
		setPreferredSize(new Dimension(size, size));
		setBackground(Color.green);
		setToolTipText("Show/Hide Display Errors");
		setFocusable(false);
		setBorder(BorderFactory.createEtchedBorder());
		setBorderPainted(false);
		addMouseListener(buttonMouseListener);
		setRolloverEnabled(true);
		addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
	  // Only unchecking changes the label; checking shows nothing until the next showErrors call
	  // arrives.
	  if (!check.isSelected()) {
	    label.setOpaque(false);
	    label.setToolTipText(tip);
	    label.repaint();
	  }
	}
}

//----------------------------------------------------------------------------
// Listeners
//----------------------------------------------------------------------------

private static final MouseListener buttonMouseListener = new MouseAdapter() 
{
  @Override
  public void mouseEntered(MouseEvent e) 
  {
    // One static listener serves every button of every tab, so it works only through the event's
    // component, showing the etched border just while the pointer is over it.
    Component component = e.getComponent();
    if (component instanceof AbstractButton) {
      ((AbstractButton) component).setBorderPainted(true);
    }
  }
  
  @Override
  public void mouseExited(MouseEvent e) 
  {
    Component component = e.getComponent();
    if (component instanceof AbstractButton) {
      ((AbstractButton) component).setBorderPainted(false);
    }
  }
};

/**
 * This listener is per instance, unlike the button one, because it needs this tab's action and
 * key.
 */
private final MouseListener labelMouseListener = new MouseAdapter()
{
  @Override 
  public void mouseClicked(MouseEvent e)
  {
    if (action != null) {
      action.actionPerformed(new ActionEvent("TabClicked:"+key, 0, null));
    }
  }
};

//----------------------------------------------------------------------------
// Interface: LayoutShowErrors
//----------------------------------------------------------------------------

@Override public synchronized void showErrors(String tag, TimedError error)
{
  // Errors arriving while the box is unchecked are dropped, not queued, so checking it later shows
  // only errors reported after that.
  if (check.isSelected())
  {
    label.setOpaque(true);
    label.setBackground(Color.red);
    label.setToolTipText(generateTooltip(tag, error));
    label.repaint();
  }
}

//----------------------------------------------------------------------------
// Error Visibility
//----------------------------------------------------------------------------

public boolean isErrorShown()
{
  return check.isSelected();
}

public void setErrorShown(boolean value)
{
  // Setting the selection in code fires no action event, so unlike a user click this does not
  // clear a red highlight already shown.
  check.setSelected(value);
}

//----------------------------------------------------------------------------
// Tooltip Helpers
//----------------------------------------------------------------------------

public String generateTooltip(String tag)
{
  // Unlike the error tooltip, this one has only the wrapped text with no styling.
  StringBuilder result = new StringBuilder();
  
  result.append("<HTML>");
  result.append("<SPAN>");
  result.append(multiline(tag));
  result.append("</SPAN>");
  result.append("</HTML>");
  
  return result.toString();
}

public String generateTooltip(String tag, TimedError error)
{
  StringBuilder result = new StringBuilder();

  result.append("<HTML>");

  result.append("<SPAN style=\"color:#000000;\">");
  result.append(date(error.getTime()));
  result.append("</SPAN>");
  
  result.append("<BR/>");
  
  result.append("<SPAN style=\"color:#04B404;\">");
  // The tag is inserted unwrapped, while the message below is split into 40-character lines.
  result.append(tag);
  result.append("</SPAN>");

  result.append("<BR/>");
  
  result.append("<SPAN style=\"font-weight:bold;color:#DF0101;\">");
  result.append(multiline(error.getMessage()));
  result.append("</SPAN>");

  result.append("</HTML>");

  return result.toString();
}

public String multiline(String tip)
{
  StringBuilder buffer = new StringBuilder();

  int lineWidth    = 40;
  // Rounds up: a 95-character tip gives 95/40 = 2 plus 1 for the remainder, so 3 lines covering
  // 0-40, 40-80 and 80-95. An empty tip gives 0 lines and an empty result.
  int lineCount    = tip.length() / lineWidth + ((tip.length() % lineWidth == 0) ? 0 : 1);
  
  for (int i=0;i<lineCount;i++) {
    int    beg = i*lineWidth;
    // Math.min trims the last slice to the string end, and breaks fall at fixed positions even
    // inside words.
    String str = tip.substring(beg, Math.min(beg + lineWidth, tip.length()));
    buffer.append(str);
    if (i<lineCount-1) {
    	buffer.append("<BR/>");
    }
  }
  
  return buffer.toString();
}

private String date(long timeInMillis)
{
  try {
    // Uses a short date with a long time in the default locale, and falls back to Date.toString if
    // formatting throws.
    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date(timeInMillis));
  } catch (Exception e) {
    return new Date(timeInMillis).toString();
  }
}
}
