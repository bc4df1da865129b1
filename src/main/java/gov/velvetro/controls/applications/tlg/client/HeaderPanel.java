/*
 * Renders a three-row status header on a black grid. The first two rows show the current and the
 * next sequence (id, name, length, repeat or oneshot, status), and the third holds a front-end
 * selector, a state label and a tick field. setupPanel rebuilds every cell from the setup held by
 * the compute thread, and both updateSize and update end up calling it. update rebuilds only when
 * the setup changes and otherwise just rewrites the tick text. Both entry points hold the same
 * lock, so a resize and a data update never rebuild at the same time.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ComputeThread;
import gov.velvetro.controls.applications.tlg.server.RuleEngine;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class HeaderPanel extends GenericPanel {
  /**
   * Supplies the setup read on every rebuild, the id-to-name lookup and the selected source index.
   */
  private ComputeThread compute;
  public HeaderPanel(ComputeThread computeThread, AbstractAction global) {
    compute = computeThread;
    this.global = global;
    setupPanel();
  }

  /**
   * Last formatted tick, kept so that a rebuild shows the latest value and not an empty field.
   */
  private String tick = "";
  private String fe = "Responding";
  /**
   * Pixel width of one of the 20 grid columns; updateSize sets it from the panel width.
   */
  private int lastWidth = 70;
  protected boolean isResizing = false;
  /**
   * Held by update and updateSize, so setupPanel never runs from both at once.
   */
  protected Object lock = new Object();

  public void setupPanel() {
    removeAll();
    map = new HashMap<>();
    action =
        new AbstractAction() {
          @Override
          public void actionPerformed(ActionEvent e) {
            action(e);
          }
        };
    GridBagConstraints c = new GridBagConstraints();
    // A oneshot counts as running when one is current and next_oneshot_id is -1. isOneShot is true
    // when a oneshot is current or queued, and isRunning when anything is queued as next.
    boolean isOneShotRunning =
        (compute.getSetup().current_oneshot_id > 0)
            && (compute.getSetup().next_oneshot_id == (short) -1);
    boolean isOneShot =
        (compute.getSetup().current_oneshot_id > 0)
            || (compute.getSetup().next_oneshot_id > 0);
    boolean isRunning =
        (compute.getSetup().next_continuous_id > 0)
            || (compute.getSetup().next_oneshot_id > 0);
    short Id = compute.getSetup().current_oneshot_id > 0
        ? compute.getSetup().current_oneshot_id
        : compute.getSetup().next_oneshot_id;
    short Len = compute.getSetup().current_oneshot_id > 0
        ? compute.getSetup().current_oneshot_length
        : compute.getSetup().next_oneshot_length;
    // Row 0 is always the current continuous sequence; row 1 shows the oneshot if there is one,
    // else the next continuous one. Example: current_oneshot_id 4 with next_oneshot_id -1 makes
    // row 1 show id 4 as Current and RUNNING, while row 0 turns PENDING in red.
    int[] currId =
        new int[] {
            compute.getSetup().current_continuous_id,
            isOneShot ? Id : compute.getSetup().next_continuous_id
        };
    int[] Lengths =
        new int[] {
            compute.getSetup().current_continuous_length,
            isOneShot ? Len : compute.getSetup().next_continuous_length
        };
    // With nothing running or queued, row 1 gets blank fields and the name NONE, which is drawn in
    // yellow below.
    String[] id = new String[] {"" + currId[0], isRunning || isOneShotRunning
        ? (currId[1] > 0 ? (currId[1] + "") : "")
        : ""};
    String[] len =
        new String[] {
            len(Lengths[0], 2), isRunning || isOneShotRunning
                ? (Lengths[1] > 0 ? len(Lengths[1], 2) : "")
                : ""
        };
    String[] name =
        new String[] {
            currId[0] > 0 ? compute.mapIdToName(0, currId[0]) : "",
            isRunning || isOneShotRunning
                ? (currId[1] > 0 ? compute.mapIdToName(0, currId[1]) : "NONE")
                : "NONE"
        };
    String[] when =
        new String[] {
            " Repeat", isRunning || isOneShotRunning
                ? (currId[1] > 0 ? (isOneShot ? " OneShot" : " Repeat") : "")
                : ""
        };
    String[] status =
        new String[] {isOneShotRunning ? "PENDING" : "RUNNING", isOneShotRunning ? "RUNNING"
            : (currId[1] > 0)
                ? "PENDING"
                : ""};
    String[] title = new String[] {isOneShotRunning ? " Current" : " Current", isOneShotRunning
        ? " Current"
        : " Next"};
    // Column spans add up to 20 (title 2, id 1, name 12, length 1, when 2, status 2), and each
    // cell is its span times ww wide; for ww 70 the name cell is 840 pixels.
    int ww = lastWidth;
    setLayout(new GridBagLayout());
    setBackground(Color.black);

    add(label(title[0], 2 * ww, 20, Color.white, Color.black), grid(c, 0, 2, 0));
    add(label(id[0], 1 * ww, 20, Color.magenta, Color.black), grid(c, 2, 1, 0));
    add(label(name[0], 12 * ww, 20, Color.cyan, Color.black), grid(c, 3, 12, 0));
    add(label(len[0], 1 * ww, 20, Color.white, Color.black), grid(c, 15, 1, 0));
    add(label(when[0], 2 * ww, 20, Color.magenta, Color.black), grid(c, 16, 2, 0));
    add(
        label(status[0], 2 * ww, 20, isOneShotRunning ? Color.red : Color.green, Color.black),
        grid(c, 18, 2, 0));

    add(label(title[1], 2 * ww, 20, Color.white, Color.black), grid(c, 0, 2, 1));
    add(label(id[1], 1 * ww, 20, Color.magenta, Color.black), grid(c, 2, 1, 1));
    add(
        label(
            name[1],
            12 * ww,
            20,
            name[1].startsWith("NONE") ? Color.yellow : Color.cyan,
            Color.black),
        grid(c, 3, 12, 1));
    add(label(len[1], 1 * ww, 20, Color.white, Color.black), grid(c, 15, 1, 1));
    add(label(when[1], 2 * ww, 20, Color.magenta, Color.black), grid(c, 16, 2, 1));
    add(
        label(status[1], 2 * ww, 20, isOneShotRunning ? Color.green : Color.red, Color.black),
        grid(c, 18, 2, 1));

    // getSource must return 0 to 3, the valid indices of feName.
    String[] feName = {"TST FE", "TLG FE", "TST ARCHIVE", "TLG ARCHIVE"};
    add(
        box("Fe", feName[compute.getSource()], feName, "", 2 * ww, 20, Color.cyan, Color.black),
        grid(c, 0, 2, 2));
    add(label("", 1 * ww, 20, Color.cyan, Color.black), grid(c, 2, 1, 2));
    add(label(fe, 12 * ww, 20, Color.green, Color.black), grid(c, 3, 12, 2));
    // Named Tick so that update can find this field by name and set its text without a rebuild.
    add(field("Tick", tick, "", 1 * ww, 20, Color.green, Color.black), grid(c, 15, 1, 2));
    add(label(" Sec(s)", 2 * ww, 20, Color.magenta, Color.black), grid(c, 16, 2, 2));
    add(label("", 2 * ww, 20, Color.magenta, Color.black), grid(c, 18, 2, 2));
    isResizing = false;
  }

  public void updateSize(int w, int h) {
    System.out.println(System.currentTimeMillis() + " ) updateSize: called");
    synchronized (lock) {
      System.out.println(System.currentTimeMillis() + " ) updateSize: enter lock");
      // Integer division, so a width of 1390 gives columns of 69 pixels.
      lastWidth = w / 20;
      isResizing = true;
      setupPanel();
    }
  }

  public void update(double[] vs) {
    System.out.println(System.currentTimeMillis() + " ) update: called");
    synchronized (lock) {
      System.out.println(System.currentTimeMillis() + " ) update: enter lock");
      boolean isDiff = false;
      // vs[0] holds the tick and vs[5] onward hold the setup in compressed order, so vs needs at
      // least compress().length + 5 entries.
      short[] oldSetup = compute.getSetup().compress();
      short[] newSetup = new short[oldSetup.length];
      tick = RuleEngine.format(vs[0], 2);
      for (int i = 0; i < newSetup.length; newSetup[i] = (short) vs[i + 5], i++);

      for (int i = 0; !isDiff && (i < newSetup.length); isDiff = oldSetup[i] != newSetup[i], i++);

      // Only a changed setup triggers a full rebuild and relayout; an unchanged one costs just a
      // text update.
      if (isDiff) {
        compute.setSetup(newSetup);
        setupPanel();
        revalidate();
      } else {
        if (get("Tick") != null) {
          ((JTextField) get("Tick")).setText(tick);
        }
      }
    }
  }

  /**
   * Divides by 15.0 before formatting with n, so a length of 45 is formatted from 3.0.
   */
  private String len(int lenus, int n) {
    return RuleEngine.format(lenus / 15.0, n);
  }

  /**
   * Only the front-end combo box acts here: its selected index goes out as SwitchFE:<index>
   * through the global action, and other sources are ignored.
   */
  private void action(ActionEvent e) {
    Object o = e.getSource();

    if (o instanceof JComboBox) {
      int index = ((JComboBox) o).getSelectedIndex();
      global("SwitchFE:" + index);
    }
  }
}
