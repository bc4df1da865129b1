/*
 * Draws six 16 by 16 state icons, builds the tray popup menu, and adds a TrayIcon when the desktop
 * supports one. Plain menu items and check items both report to AutoCopy.MenuPost, and a left
 * click on the icon calls AutoCopy.ArmToggle. current holds the image last chosen whether or not a
 * tray exists. That lets setFermiIcon redraw the icon set and swap in the matching new image.
 */
package gov.velvetro.controls.applications.AutoCopy;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/*
 * Notify is the system tray icon of AutoCopy: its image shows the state (unarmed, armed, busy,
 * success, fail), its tool tip the last message, a left click arms or disarms, and its popup menu
 * posts the menu commands to AutoCopy.MenuPost. Where the desktop has no system tray the icon is
 * not shown, but the menu items keep their state.
 */
public class Notify {

  /**
   * AutoCopy passes these images back to Update or ChangeIcon, and setFermiIcon recognises them by
   * object identity, so they must not be copied.
   */
  public Image iconUnarmed, iconArmed, iconArmedInv, iconBusy, iconSuccess, iconFail;
  /**
   * The png and jpg items are independent check items, so keeping only one of them ticked is left
   * to the code that receives MenuPost.
   */
  public CheckboxMenuItem pumPNG = new CheckboxMenuItem("png", true);
  public CheckboxMenuItem pumJPG = new CheckboxMenuItem("jpg", false);
  public CheckboxMenuItem pumBackToPNG = new CheckboxMenuItem("Default Back to PNG", true);

  /**
   * trayIcon stays null when there is no tray or adding the icon failed; every update checks for
   * null first.
   */
  private TrayIcon trayIcon = null;
  private Image current;
  private String message = "[AutoCopy]";
  /**
   * This field is set before makeIcons runs in the constructor, so the first icons already use the
   * right mark.
   */
  private boolean fermiIcon = AutoCopy.FERMI_ICON;

  public Notify() {
    makeIcons();
    current = iconUnarmed;
    PopupMenu menu = new PopupMenu();
    // Plain items post their action command (the label, unless set otherwise), the state 0, and
    // their label.
    ActionListener post = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        AutoCopy.MenuPost(e.getActionCommand(), 0, ((MenuItem) e.getSource()).getLabel());
      }
    };
    // Check items post their label, ItemEvent.SELECTED or DESELECTED as the state, and their label
    // again.
    ItemListener postItem = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        CheckboxMenuItem item = (CheckboxMenuItem) e.getSource();
        AutoCopy.MenuPost(item.getLabel(), e.getStateChange(), item.getLabel());
      }
    };
    String[] labels = { "Capture Buffer", "System Messages", " ---- Options", "Help", "About" };
    for (String label : labels) {
      MenuItem item = new MenuItem(label);
      item.addActionListener(post);
      menu.add(item);
    }
    menu.addSeparator();
    pumPNG.addItemListener(postItem);
    pumJPG.addItemListener(postItem);
    pumBackToPNG.addItemListener(postItem);
    menu.add(pumPNG);
    menu.add(pumJPG);
    menu.add(pumBackToPNG);
    menu.addSeparator();
    MenuItem exit = new MenuItem("Exit");
    exit.addActionListener(post);
    menu.add(exit);

    if (SystemTray.isSupported()) {
      trayIcon = new TrayIcon(current, message, menu);
      trayIcon.setImageAutoSize(true);
      trayIcon.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (e.getButton() == MouseEvent.BUTTON1) { AutoCopy.ArmToggle(); }
        }
      });
      try {
        SystemTray.getSystemTray().add(trayIcon);
      } catch (AWTException e) {
        // If the tray rejects the icon, it is dropped and the object behaves as if no tray were
        // supported.
        trayIcon = null;
      }
    }
  }

  private void makeIcons() {
    iconUnarmed  = icon(Color.gray, Color.white);
    iconArmed    = icon(Color.red, Color.white);
    iconArmedInv = icon(Color.white, Color.red);
    iconBusy     = icon(Color.orange, Color.black);
    iconSuccess  = icon(Color.green.darker(), Color.white);
    iconFail     = icon(Color.black, Color.red);
  }

  /**
   * Draws an antialiased filled circle in fill, then in mark either three lines forming an F or
   * the letter "A".
   */
  private Image icon(Color fill, Color mark) {
    BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(fill);
    g.fillOval(1, 1, 14, 14);
    g.setColor(mark);
    if (fermiIcon) {
      g.drawLine(5, 4, 5, 12);
      g.drawLine(5, 4, 11, 4);
      g.drawLine(5, 8, 9, 8);
    } else {
      g.drawString("A", 4, 12);
    }
    g.dispose();
    return img;
  }

  public void Update(Image icon, String msg) {
    ChangeIcon(icon);
    ChangeMsg(msg);
  }

  public void ChangeIcon(Image icon) {
    current = icon;
    if (trayIcon != null) { trayIcon.setImage(icon); }
  }

  public void ChangeMsg(String msg) {
    message = msg;
    if (trayIcon != null) { trayIcon.setToolTip(msg); }
  }

  /*
   * Redraws the state icons with or without the Fermi mark, keeping the state shown.
   */
  public void setFermiIcon(boolean action) {
    // Swapping works by reference: if current is one of the six old images, the new image in the
    // same slot is shown; any other image is left in place.
    Image[] old = { iconUnarmed, iconArmed, iconArmedInv, iconBusy, iconSuccess, iconFail };
    fermiIcon = action;
    makeIcons();
    Image[] now = { iconUnarmed, iconArmed, iconArmedInv, iconBusy, iconSuccess, iconFail };
    for (int i = 0; i < old.length; i++) {
      if (current == old[i]) { ChangeIcon(now[i]); }
    }
  }
}
