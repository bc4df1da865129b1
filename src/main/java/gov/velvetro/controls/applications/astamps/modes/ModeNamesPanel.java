package gov.velvetro.controls.applications.astamps.modes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Editor for the mode names. Each row is a String[2] of mode name and description. Edits are
 * written back into the same list, so that list must allow add, set and remove.
 */
public class ModeNamesPanel extends BasePanel
  {
  private List<String[]>                modeNames;

  public ModeNamesPanel(List<String[]> modeNames, AbstractAction global)
    {
    this.modeNames = modeNames;

    this.global    = global;
    action = new AbstractAction() {@Override
                                   public void actionPerformed(ActionEvent event) {action(event);}};
    map    = new HashMap<String, JComponent>();
    font   = new Font("SansSerif", Font.BOLD, 10);

    setLayout(new BorderLayout());
    setupPanel();
    }

  @Override
  public void refresh()
    {
    setupPanel();
    }

  public void refresh(List<String[]> modeNames)
    {
    this.modeNames = modeNames;

    refresh();
    }

  /**
   * Every widget is rebuilt from modeNames. Field text not yet copied back by mapFromWidgets does
   * not survive a rebuild.
   */
  private void setupPanel()
    {
    JPanel data = new JPanel();

    data.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();

    int currentRow  = 0;
    int compLength  = 20;
    int compHeight  = 20;

      {
      // Clearing map drops the names of the old rows, so mapFromWidgets only sees the current
      // ones.
      removeAll();
      map.clear();

      c.fill = GridBagConstraints.HORIZONTAL;
      c.weighty = 0.0;

      // Without rows there is one control column, so data starts at grid column 1 and the filler
      // spans 25. With rows there are five control columns and it spans 29.
      if(modeNames.isEmpty())
        {
        c.weightx = 0.0;

        data.add(label(""         , compLength, compHeight, Color.black, Color.black), grid(c, 0,  1, currentRow));

        c.weightx = 0.5;

        data.add(label("Mode", 10*compLength, compHeight, Color.black, Color.black), grid(c, 1,  10, currentRow));
        data.add(label("Description", 10*compLength, compHeight, Color.black, Color.black), grid(c, 11, 14, currentRow));
        }
      else
        {
        c.weightx = 0.0;

        data.add(label(""         , compLength, compHeight, Color.black, Color.black), grid(c, 0,  1, currentRow));
        data.add(label(""         , compLength, compHeight, Color.black, Color.black), grid(c, 1,  1, currentRow));
        data.add(label(""         , compLength, compHeight, Color.black, Color.black), grid(c, 2,  1, currentRow));
        data.add(label(""         , compLength, compHeight, Color.black, Color.black), grid(c, 3,  1, currentRow));
        data.add(label(""         , compLength, compHeight, Color.black, Color.black), grid(c, 4,  1, currentRow));

        c.weightx = 0.5;

        data.add(label("Mode", 10*compLength, compHeight, Color.black, Color.black), grid(c, 5,  10, currentRow));
        data.add(label("Description", 10*compLength, compHeight, Color.black, Color.black), grid(c, 15, 14, currentRow));
        }

      currentRow += 1;

      for(int j = 0; j < modeNames.size(); ++j)
        {
        String[] current = modeNames.get(j);

        c.weightx = 0.0;

        // Names carry the row index, which action reads back with indices.
        data.add(button  (("Add:" + j), "+", "Insert Row", compLength, compHeight, Color.black, Color.green), grid(c, 0,  1, currentRow));
        data.add(button  (("Up:" + j), "<", "Shift Up", compLength, compHeight, Color.black, Color.white), grid(c, 1,  1, currentRow));
        data.add(button  (("Down:" + j), ">", "Shift Down", compLength, compHeight, Color.black, Color.white), grid(c, 2,  1, currentRow));
        data.add(button  (("Delete:" + j), "x", "Remove Row", compLength, compHeight, Color.black, Color.red), grid(c, 3,  1, currentRow));
        data.add(field (("Status:" + j), "", "", compLength, compHeight, Color.white, Color.white), grid(c, 4,  1, currentRow));

        c.weightx = 0.5;

        data.add(field  (("Data:" + j + ":0"), current[0], "", 10*compLength, compHeight, Color.black, Color.cyan), grid(c, 5,   10, currentRow));
        data.add(field  (("Data:" + j + ":1"), current[1], "", 14*compLength, compHeight, Color.black, Color.cyan), grid(c, 15,  14, currentRow));

        currentRow += 1;
        }

      if(modeNames.isEmpty())
        {
        c.weightx = 0.0;

        // With no rows, one Insert button and the Data:-1 fields form an entry row. Insert reads
        // that row through data(-1).
        data.add(button(("Insert:0:0"), "+", "Insert Row", compLength, compHeight, Color.black, Color.green), grid(c, 0,  1, currentRow));

        c.weightx = 0.5;

        data.add(field(("Data:-1:0"), " ", "", 10*compLength, compHeight, Color.black, Color.cyan), grid(c, 1,   10, currentRow));
        data.add(field(("Data:-1:1"), " ", "", 14*compLength, compHeight, Color.black, Color.cyan), grid(c, 11,  14, currentRow));

        currentRow += 1;
        }

      // The bottom filler takes all extra height, so rows stay at the top.
      c.weighty = 1.0;

      data.add(label(" "   , (modeNames.isEmpty() ? 25 : 29) * compLength, compHeight, Color.black, Color.black), grid(c, 0, (modeNames.isEmpty() ? 25 : 29), currentRow));
      }

    add(new JScrollPane(data), BorderLayout.CENTER);

    revalidate();
    repaint();
    }

  private void action(ActionEvent event)
    {
    Object widget = event.getSource();

    if(widget instanceof JButton)
      {
      String   name = ((JButton) widget).getName();
      int[]    ids  = indices(name, ":");

      if(name.startsWith("Insert"))
        {
        modeNames.add(data(-1));
        setupPanel();
        }
      else if(name.startsWith("Add"))
        {
        // Edits are copied into modeNames first, since setupPanel redraws from the list.
        mapFromWidgets();
        // The new blank row goes directly below the clicked one.
        modeNames.add((ids[0]+1), new String[]{"", ""});
        setupPanel();
        }
      else if(name.startsWith("Delete"))
        {
        mapFromWidgets();
        modeNames.remove(ids[0]);
        setupPanel();
        }
      else if(name.startsWith("Up"))
        {
        // Up on the first row and Down on the last row do nothing.
        if(ids[0] > 0)
          {
          mapFromWidgets();

          String[][] shift = {modeNames.get(ids[0]-1), modeNames.get(ids[0])};

          modeNames.set(ids[0]-1, shift[1]);
          modeNames.set(ids[0]  , shift[0]);

          setupPanel();
          }
        }
      else if(name.startsWith("Down"))
        {
        if(ids[0] < (modeNames.size()-1))
          {
          mapFromWidgets();

          String[][] shift = {modeNames.get(ids[0]+1), modeNames.get(ids[0])};

          modeNames.set(ids[0]+1, shift[1]);
          modeNames.set(ids[0]  , shift[0]);

          setupPanel();
          }
        }

      }
    else if(widget instanceof JTextField)
      {
      // Enter in any text field commits all fields.
      mapFromWidgets();
      }
    }

  /**
   * Needs the two Data:id fields in map. Their text is trimmed.
   */
  private String[] data(int id)
    {
    return (new String[] {((JTextField) map.get("Data:" + id + ":0")).getText().trim(),
                          ((JTextField) map.get("Data:" + id + ":1")).getText().trim()});
    }

  public void mapFromWidgets()
    {
    for(String key: map.keySet())
      {
      int[] ids = indices(key, ":");

      // Keys not starting with "Data" and the -1 entry row are skipped. Each row is rewritten once
      // per field, with the same result each time.
      if(key.startsWith("Data") && (ids[0] >= 0))
        {
        modeNames.set(ids[0], data(ids[0]));
        }
      }
    }
  }
