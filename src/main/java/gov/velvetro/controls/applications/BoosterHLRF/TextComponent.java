/*
 * Draws a movable, resizable box that hosts either a JLabel or a JTextField, chosen by isLabel.
 * The child is built lazily inside draw and is swapped when isLabel changes. draw also applies
 * colors, font and any pending text. Property changes arrive as "Name:value" strings through
 * update, which sets isModified and, for text, isUpdated so the next draw pushes the new text into
 * the child. Mouse presses choose between dragging and resizing, and released commits the new
 * position or size.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TextComponent extends ComponentBase
{

  public String text = "";
  public int width = 0;
  public int height = 0;
  public boolean isLabel = false; // true shows a label instead of a text field
  public Color fore = Color.green;
  public Color back = Color.black;
  public String fName = "SansSerif";
  public int fStyle = Font.BOLD;
  public int fSize = 10;
  public int nPrecision = 3;
  private boolean isUpdated = false;

  private JTextField field = null;
  private JLabel label = null;
                                                                                
  public TextComponent(String id, String text, int xP, int yP, int width, int height, AbstractAction action)
  {
    // The component is clickable so that clickedText can report left clicks.
    super(id,xP,yP,action);
    isClickable = true;
    this.text = text;
    this.width = width;
    this.height = height;
    // No child exists yet at this point, so only the outer bounds are set here.
    setBounds();
  }

  /**
   * The steps run in a fixed order: outline or fill, then make sure a child exists, then styling,
   * then pending text, then the focus frame. isModified is cleared at the end.
   */
  public void draw(Graphics g, int xPixel, int yPixel)
  { 
    Graphics2D g2 = (Graphics2D) g;
    g2.setColor(isAnyDragged ? Color.black : color);

    if (isDragged) 
    {
      g2.drawRect(xPixel,yPixel,width,height);
    }
    else if (isResized)
    {
      // While resizing, the preview never shrinks below 10×10 pixels.
      g2.drawRect(xStart,yStart,Math.max(xPixel - xStart,10),Math.max(yPixel - yStart,10));
    }
    else if (isFilled)
    {
      g2.fillRect(xPixel,yPixel,width,height);
    }

    // Switching to label mode drops any text field and builds the label once. Every child is inset
    // 4 pixels on each side, hence width-8 and height-8.
    if (isLabel && label == null)
    {
      if (field != null) this.remove(field);
      field = null;
      label = new JLabel(text);
      label.addMouseListener(new MouseAdapter()
                                 {
                                   public void mouseClicked(MouseEvent e) { clickedText(e); }
                                 }); 
      label.setBounds(4,4,width-8,height-8);
      this.setLayout(null);
      this.add(label);
    }
    else if (isLabel && isResized)
    {
      // During a resize, the child tracks the pointer instead of the stored size.
      label.setBounds(4,4,xPixel - xStart - 8,yPixel - yStart - 8);
      label.revalidate();
    }
    else if (!isLabel && field == null)
    {
      // A field that cannot be edited is disabled and shows black text. Pressing Enter copies the
      // typed text back through action.
      if (label != null) this.remove(label);
      label = null;
      field = new JTextField(text);
      field.setEnabled(isEditable);
      field.setDisabledTextColor(Color.black);
      field.addActionListener(new AbstractAction()
                                  {
                                    public void actionPerformed(ActionEvent e) { action(e); }
                                  });
      field.addMouseListener(new MouseAdapter()
                                 {
                                   public void mouseEntered(MouseEvent e) { entered(e); }
                                   public void mouseExited(MouseEvent e) { exited(e); }
                                   public void mouseClicked(MouseEvent e) { clickedText(e); }
                                 }); 
      field.setBounds(4,4,width-8,height-8);
      this.setLayout(null);
      this.add(field);
    }
    else if (isResized)
    {
      field.setBounds(4,4,xPixel - xStart - 8,yPixel - yStart - 8);
      field.revalidate();
    }

    if (isLabel && label != null)
    {
      label.setForeground(fore);
      label.setBackground(back);
      label.setFont(new Font(fName,fStyle,fSize));
      label.repaint();
    }
    else if (field != null)
    {
      field.setForeground(fore);
      field.setBackground(back);
      field.setFont(new Font(fName,fStyle,fSize));
      field.repaint();
    }

    // Text is pushed only once per update, so text the user types is not overwritten on every
    // repaint.
    if (isUpdated && isLabel && label != null)
    {
      label.setText(text);
      label.repaint();
    }
    else if (isUpdated && !isLabel && field != null)
    {
      field.setText(text);
      field.repaint();
    }
    isUpdated = false;

    // The focus frame is two nested green rectangles, each one pixel wide.
    if (!isAnyDragged && hasFocus)
    { 
      g2.setColor(Color.green);
      g2.drawRect(xPixel+0,yPixel+0,width-0,height-0);
      g2.drawRect(xPixel+1,yPixel+1,width-2,height-2);
    }
    isModified = false;
  }

  public void draw(Graphics g)
  {
    if (g == null) return;
    draw(g,xStart,yStart);
  }

  /**
   * The pointer coordinates are added to xStart and yStart before aligning.
   */
  public void released(int xPixel, int yPixel)
  {
    if (isAnyDragged)
    {
      if (isDragged)
      {
        int[] align = align(xStart + xPixel,yStart + yPixel);
        xStart = align[0];
        yStart = align[1];
        setLocation(xStart,yStart);
      }
      else if (isResized)
      {
        int[] align = align(xStart + xPixel,yStart + yPixel);
        // If the aligned corner equals the start, the old size is kept. For example, xStart=100
        // and an aligned x of 150 give width 50. The minimum is 10.
        width = Math.max( (align[0] == xStart) ? width : (align[0] - xStart),10);
        height = Math.max( (align[1] == yStart) ? height : (align[1] - yStart),10);
        setBounds(xStart,yStart,width,height);
        if (label != null)
        {
          label.setBounds(4,4,width-8,height-8);
        }
        else if (field != null)
        {
          field.setBounds(4,4,width-8,height-8);
        }
        if (label != null)
        {
          label.revalidate();
          label.repaint();
        }
        else if (field != null)
        {
          field.revalidate();
          field.repaint();
        }
      }
    }
  }

  public void pressed(MouseEvent e)
  {
    int xPixel = e.getX();
    int yPixel = e.getY();
    if (!isDragged && !isResized)
    {
      // The tolerance is 20% of the size and at least 2 pixels. With width 100, a press at x=85
      // leaves 15 < 20 and starts a resize. A press that is clear of both the right and bottom
      // margins starts a drag.
      int tolW = (int) Math.max((float) width*0.2,2);
      int tolH = (int) Math.max((float) height*0.2,2);
      if (width - xPixel >= tolW && height - yPixel >= tolH) isDragged = true;
      else  isResized = true;
    }
  }

  public void copy(TextComponent comp)
  {
    // Base properties are copied first, then the text, size, font, mode and colors.
    copy((ComponentBase) comp);
    text = new String(comp.text);
    width = comp.width;
    height = comp.height;
    fName = new String(comp.fName);
    fStyle = comp.fStyle;
    fSize = comp.fSize;
    isLabel = comp.isLabel;
    fore = new Color(comp.fore.getRGB());
    back = new Color(comp.back.getRGB());
  }

  private void action(ActionEvent e)
  {
    text = ((JTextField) e.getSource()).getText();
  }

  /**
   * Reapplies the bounds, text, tooltip and editability to whichever child exists, and marks the
   * component modified.
   */
  public void setBounds()
  {
    setBounds(xStart,yStart,width,height);
    if (label != null)
    {
      label.setBounds(4,4,width-8,height-8);
    }
    else if (field != null)
    {
      field.setBounds(4,4,width-8,height-8);
    }
    if (label != null)
    {
      label.setText(text);
    }
    else if (field != null)
    { 
      field.setText(text);
    }
    if (!"".equals(tip)) setToolTipText(tip);
    if (!"".equals(tip))
    {
      if (label != null)
      {
        label.setToolTipText(tip);
      }
      else if (field != null)
      {
        field.setToolTipText(tip);
      }
    }
    if (field != null) field.setEnabled(isEditable);
    isModified = true; 
  }

  public void update(String value)
  {
    // The value is split at the first colon only, so the text can itself contain colons. The colon
    // is put back so the prefix checks match whole keys.
    String[] data = value.split(":",2);
    isModified = true;
    data[0] = data[0] + ":";
    // color(...) turns a Color into a string for comparison and a string into a Color. A property
    // changes only when its value differs, and otherwise isModified ends false.
    if (data[0].startsWith("Text ForeGround:") && !data[1].equalsIgnoreCase((String) color(fore))) 
    {  
      fore = (Color) color(data[1]);
    } 
    else if (data[0].startsWith("Text BackGround:") && !data[1].equalsIgnoreCase((String) color(back))) 
    { 
      back = (Color) color(data[1]);
    } 
    else if (data[0].startsWith("Color:") && !data[1].equalsIgnoreCase((String) color(color))) 
    { 
      color = (Color) color(data[1]);
    } 
    else if (data[0].startsWith("Text:") && !format(data[1]).equalsIgnoreCase(text)) 
    { 
      text = format(data[1]);
      isUpdated = true;
    } 
    else 
    {  
      isModified = false;
    }
  }

  /**
   * Values without a dot return unchanged. Otherwise each space-separated token is cut, not
   * rounded, to nPrecision decimals and followed by a space, so "1.23456 V" gives "1.234 V ".
   */
  private String format(String data)
  {
    // simple check to see if it's a float
    if (data.indexOf(".") == -1) return data;
    String format = "";
    String[] values = parse(data," "); 
    for (int ii=0; ii<values.length; ii++)
    {
      // split takes a regex, where "." matches any character, so the dot is escaped.
      String[] value = values[ii].split("\\.");
      format += (value != null && value.length >= 2) 
                ? value[0]+"."+value[1].substring(0,Math.min(nPrecision,value[1].length()))+" " : values[ii]+" ";
    }
    return format;
  }

  private String[] parse(String text, String delimiter)
  {
    boolean found = text.indexOf(delimiter) >= 0;
    // The delimiter is used as a regular expression by split.
    String[] data = found ? text.split(delimiter) : new String[] { text };
    return data;
  }

  public void clickedText(MouseEvent e)
  {
    // Only the primary button is reported, as "Left Clicked:" followed by the id.
    if (e.getButton() == MouseEvent.BUTTON1) action("Left Clicked:"+id);
  }
}
