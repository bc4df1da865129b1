package gov.velvetro.controls.applications.pbarglobalhealth;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The frame registers itself as the mouse and mouse-motion listener on the layered pane and the
 * value panels, so pointer handling for the whole display goes through this one object.
 */
public final class PbarGlobalHealth extends JControlsFrame implements ReadingCallback, MouseListener,
        ActionListener, MouseMotionListener, DataEventObserver {
    private JLayeredPane layeredPane = null;
    private JLabel mapLabel = null;
    private URL sourcePictureURL = null;

    /**
     * Index i names the device shown by one panel, and its label text comes straight from this
     * array. See setPanels for which slot reads which index.
     */
    private String[] event80DeviceNames = null;
    /**
     * Indexes 0 to 5 are read by the Stack RT, a_prdctn, IB Beam, APS MODE, a_r2dds1 and a_xfrnxt
     * panels, in that order.
     */
    private String[] timedDeviceNames = null;

    private JPanel m_tor109Panel;
    private JPanel d_tgtchkPanel;
    private JPanel d_injflxPanel;
    private JPanel d_flxbtlPanel;
    private JPanel a_stckrtPanel;
    private JPanel a_prdctnPanel;
    private JPanel a_ibeamPanel;
    private JPanel eventDetectedPanel;
    private JPanel programRunningPanel;
    private JPanel a_stckavPanel;
    private JPanel v_apsmodPanel;
    private JPanel a_emt3hnPanel;
    private JPanel a_emt3vnPanel;
    private JPanel a_stckctPanel;
    private JPanel d_r1hlfbPanel;
    private JPanel g_turn14Panel;
    private JPanel i_14sum3Panel;
    private JPanel miEffPanel;
    private JPanel a_ibminjPanel;
    private JPanel a_lftovrPanel;
    private JPanel a_stmedsPanel;
    private JPanel a_frwdthPanel;
    private JPanel D_BPMI10Panel;
    private JPanel d_prdctnPanel;
    private JPanel d_tgtpwrPanel;
    private JPanel a_r1hlfbPanel;
    private JPanel a_cenfrqPanel;
    private JPanel a_r2dds1Panel;
    private JPanel d_724torPanel;
    private JPanel g_rd2116Panel;
    private JTextField m_tor109TextField;
    private JTextField d_tgtchkTextField;
    private JTextField d_injflxTextField;
    private JTextField d_flxbtlTextField;
    private JTextField a_stckrtTextField;
    private JTextField a_prdctnTextField;
    private JTextField a_ibeamTextField;
    private JTextField eventDetectedTextField;
    private JTextField a_stckavTextField;
    private JTextField a_emt3hnTextField;
    private JTextField a_emt3vnTextField;
    private JTextField a_stckctTextField;
    private JTextField d_r1hlfbTextField;
    private JPanel a_xfrnxtPanel;
    private JTextField a_ibminjTextField;
    private JTextField a_lftovrTextField;
    private JTextField a_stmedsTextField;
    private JTextField a_frwdthTextField;
    private JTextField D_BPMI10TextField;
    private JTextField d_prdctnTextField;
    private JTextField d_tgtpwrTextField;
    private JTextField a_r1hlfbTextField;
    private JTextField a_cenfrqTextField;
    private JTextField a_r2dds1TextField;
    private JTextField d_724torTextField;
    private JTextField g_rd2116TextField;

    private JTextField a_xfrnxtTextField;

    private JTextField g_turn14TextField;
    private JTextField i_14sum3TextField;
    private JTextField miEffTextField;

    /**
     * Slot order is fixed by setPanels: 0 to 18 are event panels, 19 to 24 timed panels, 25 to 27
     * the g_rd2116, g_turn14 and i_14sum3 panels, and 28 the MI EFF panel. Slot 7 holds a panel
     * that is never added to the display. The Event Detected and Program Running panels have no
     * slot.
     */
    private JPanel[] panelReferences = null;

    private JLabel programRunningLabel2 = null;

    private JLabel m_tor109Label1 = null;
    private JLabel m_tor109Label2 = null;

    private JLabel d_tgtchkLabel1 = null;
    private JLabel d_tgtchkLabel2 = null;

    private JLabel a_prdctnLabel1 = null;
    private JLabel a_prdctnLabel2 = null;

    private JLabel a_emt3hnLabel1 = null;
    private JLabel a_emt3hnLabel2 = null;

    private JLabel a_emt3vnLabel1 = null;
    private JLabel a_emt3vnLabel2 = null;

    private JLabel d_flxbtlLabel1 = null;
    private JLabel d_flxbtlLabel2 = null;

    private JLabel d_prdctnLabel1 = null;
    private JLabel d_prdctnLabel2 = null;

    private JLabel a_xfrnxtLabel1 = null;
    private JLabel a_xfrnxtLabel2 = null;

    private JLabel a_ibeambLabel1 = null;
    private JLabel a_ibeambLabel2 = null;

    private JLabel v_apsmodLabel2 = null;

    private JLabel g_rd2116Label1 = null;
    private JLabel g_rd2116Label2 = null;

    private JLabel a_ibminjLabel1 = null;
    private JLabel a_ibminjLabel2 = null;

    private JLabel a_lftovrLabel1 = null;
    private JLabel a_lftovrLabel2 = null;

    private JLabel d_r1hlfbLabel1 = null;
    private JLabel d_r1hlfbLabel2 = null;

    private JLabel D_BPMI10Label1 = null;
    private JLabel D_BPMI10Label2 = null;

    private JLabel a_stckavLabel1 = null;
    private JLabel a_stckavLabel2 = null;

    private JLabel d_injflxLabel1 = null;
    private JLabel d_injflxLabel2 = null;

    private JLabel a_stmedsLabel1 = null;
    private JLabel a_stmedsLabel2 = null;

    private JLabel a_frwdthLabel1 = null;
    private JLabel a_frwdthLabel2 = null;

    private JLabel d_tgtpwrLabel1 = null;
    private JLabel d_tgtpwrLabel2 = null;

    private JLabel P1 = null;

    /**
     * Builds the whole display and shows the frame. It must run after sourcePictureURL,
     * panelReferences, event80DeviceNames and timedDeviceNames are set. panelReferences needs at
     * least 29 slots (0 to 28), event80DeviceNames at least 30 entries (index 29 is read) and
     * timedDeviceNames at least 6. A null array or a shorter one stops the build part way with an
     * exception, before the frame is packed or shown.
     */
    private void setPanels() {
        // The frame also listens for mouse events on the layered pane itself, which covers the
        // picture area outside the panels.
        layeredPane = new JLayeredPane();
        layeredPane.addMouseListener(this);

        // Add accumulator picture to layered pane.
        //
        mapLabel = new JLabel();
        // The raised bevel border is painted inside the label's bounds, so it shows along the edge
        // of the picture.
        mapLabel.setBorder(BorderFactory.createRaisedBevelBorder());

        // Scale picture to fit into specific size (1000 x 600).
        //
        Image pbarImage = Toolkit.getDefaultToolkit().getImage(sourcePictureURL);
        // Overlay positions below are fixed pixel values for this 1000 x 600 size. The rightmost
        // edge is g_turn14 at 805 + 170 = 975, and the lowest is d_prdctn at 525 + 30 = 555. A
        // different scale would leave the panels out of line with the picture.
        Image scaledPbarImage = pbarImage.getScaledInstance(1000, 600, Image.SCALE_SMOOTH);

        // Create icon from image.
        //
        ImageIcon imageIcon = new ImageIcon(scaledPbarImage);
        mapLabel.setIcon(imageIcon);
        mapLabel.setBounds(0, 0, imageIcon.getIconWidth(), imageIcon.getIconHeight());

        // Add icon label to pane.
        //
        layeredPane.add(mapLabel, new Integer(0));

        // Position map title label.
        //
        JLabel title1 = new JLabel(" Pbar Source Accumulator, Debuncher, AP1, AP2, & AP3 Beamline Views ");
        // A JLayeredPane has no layout manager, so a child shows only once setBounds gives it a
        // size. Each component added below needs its own bounds.
        title1.setBounds(5, 5, 500, 30);
        layeredPane.add(title1, new Integer(1));

        // Position BPM title label.
        //
        JLabel title2 = new JLabel(" Pbar Beamlines BPM House Status ");
        title2.setBounds(675, 250, 300, 30);
        layeredPane.add(title2, new Integer(1));

        // The section title and the route labels below sit on layer 1 at fixed positions on the
        // right of the picture. The route labels are stacked 25 pixels apart, from 275 down to
        // 375.
        title3 = new JLabel(" Overthruster Status ");
        title3.setBounds(760, 522, 200, 30);
        layeredPane.add(title3, new Integer(1));

        P1 = new JLabel(" P1 ");
        P1.setBounds(760, 275, 50, 30);
        layeredPane.add(P1, new Integer(1));

        P2 = new JLabel(" P2 ");
        P2.setBounds(760, 300, 50, 30);
        layeredPane.add(P2, new Integer(1));

        AP1 = new JLabel(" AP1 ");
        AP1.setBounds(760, 325, 50, 30);
        layeredPane.add(AP1, new Integer(1));

        AP2_F27 = new JLabel(" AP2 F27 ");
        AP2_F27.setBounds(760, 350, 100, 30);
        layeredPane.add(AP2_F27, new Integer(1));

        AP2_AP50 = new JLabel(" AP2 AP50 ");
        AP2_AP50.setBounds(760, 375, 100, 30);
        layeredPane.add(AP2_AP50, new Integer(1));

        // Create and place MI Tor 1/09 panel.
        //
        m_tor109Panel = new JPanel();
        m_tor109Panel.addMouseMotionListener(this);
        // Only m_tor109, d_tgtchk, a_emt3hn, a_emt3vn, a_prdctn and a_xfrnxt get a mouse listener.
        // Clicks on any other value panel reach this frame only through motion events.
        m_tor109Panel.addMouseListener(this);
        panelReferences[0] = m_tor109Panel;
        m_tor109Label1 = new JLabel(event80DeviceNames[0]);
        // The second label of each panel is a fixed units string. Only the first label and the
        // value field change with the device.
        m_tor109Label2 = new JLabel("E12");
        // Every later value field takes its font from this first label, and so does the bold Stack
        // RT font. The m_tor109 panel must therefore be built before any other panel that reads
        // valueFont.
        valueFont = m_tor109Label1.getFont();
        m_tor109TextField = new JTextField(4);
        // Value fields are display only: they are not editable, have no border and share
        // valueFont. Each new field should follow the same pattern so it matches the rest.
        m_tor109TextField.setEditable(false);
        m_tor109TextField.setBackground(Color.white);
        m_tor109TextField.setBorder(BorderFactory.createEmptyBorder());
        m_tor109TextField.setFont(valueFont);
        m_tor109TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        m_tor109Panel.add(m_tor109Label1);
        m_tor109Panel.add(m_tor109TextField);
        m_tor109Panel.add(m_tor109Label2);
        m_tor109Panel.setOpaque(true);
        m_tor109Panel.setBackground(Color.white);
        m_tor109Panel.setForeground(Color.black);
        // Panel bounds are absolute pixels within the 1000 x 600 picture. Value panels are 170
        // wide and either 25 or 30 high, so those in one column, such as 35, 60, 85 and 110 on the
        // left, sit 25 pixels apart.
        m_tor109Panel.setBounds(650, 60, 170, 25);
        layeredPane.add(m_tor109Panel, new Integer(1));

        // Create and place TGT CHK panel.
        //
        d_tgtchkPanel = new JPanel();
        d_tgtchkPanel.addMouseMotionListener(this);
        d_tgtchkPanel.addMouseListener(this);
        panelReferences[1] = d_tgtchkPanel;
        d_tgtchkLabel1 = new JLabel(event80DeviceNames[1]);
        d_tgtchkLabel2 = new JLabel("%");
        d_tgtchkTextField = new JTextField(4);
        d_tgtchkTextField.setEditable(false);
        d_tgtchkTextField.setBackground(Color.white);
        d_tgtchkTextField.setBorder(BorderFactory.createEmptyBorder());
        d_tgtchkTextField.setFont(valueFont);
        d_tgtchkTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_tgtchkPanel.add(d_tgtchkLabel1);
        d_tgtchkPanel.add(d_tgtchkTextField);
        d_tgtchkPanel.add(d_tgtchkLabel2);
        d_tgtchkPanel.setOpaque(true);
        d_tgtchkPanel.setBackground(Color.white);
        d_tgtchkPanel.setForeground(Color.black);
        d_tgtchkPanel.setBounds(649, 185, 170, 25);
        layeredPane.add(d_tgtchkPanel, new Integer(1));

        // Create and place INJ FLX panel.
        //
        d_injflxPanel = new JPanel();
        d_injflxPanel.addMouseMotionListener(this);
        // This panel and most that follow get only a motion listener, so mouse presses and clicks
        // on them are not passed to this frame.
        panelReferences[2] = d_injflxPanel;
        d_injflxLabel1 = new JLabel(event80DeviceNames[2]);
        d_injflxLabel2 = new JLabel("McG");
        d_injflxTextField = new JTextField(4);
        d_injflxTextField.setEditable(false);
        d_injflxTextField.setBackground(Color.white);
        d_injflxTextField.setBorder(BorderFactory.createEmptyBorder());
        d_injflxTextField.setFont(valueFont);
        d_injflxTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_injflxPanel.add(d_injflxLabel1);
        d_injflxPanel.add(d_injflxTextField);
        d_injflxPanel.add(d_injflxLabel2);
        d_injflxPanel.setOpaque(true);
        d_injflxPanel.setBackground(Color.white);
        d_injflxPanel.setForeground(Color.black);
        d_injflxPanel.setBounds(400, 425, 170, 30);
        layeredPane.add(d_injflxPanel, new Integer(1));

        // Create and place FLX BTL panel.
        //
        d_flxbtlPanel = new JPanel();
        d_flxbtlPanel.addMouseMotionListener(this);
        panelReferences[3] = d_flxbtlPanel;
        d_flxbtlLabel1 = new JLabel(event80DeviceNames[3]);
        d_flxbtlLabel2 = new JLabel("uSec");
        d_flxbtlTextField = new JTextField(4);
        d_flxbtlTextField.setEditable(false);
        d_flxbtlTextField.setBackground(Color.white);
        d_flxbtlTextField.setBorder(BorderFactory.createEmptyBorder());
        d_flxbtlTextField.setFont(valueFont);
        d_flxbtlTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_flxbtlPanel.add(d_flxbtlLabel1);
        d_flxbtlPanel.add(d_flxbtlTextField);
        d_flxbtlPanel.add(d_flxbtlLabel2);
        d_flxbtlPanel.setOpaque(true);
        d_flxbtlPanel.setBackground(Color.white);
        d_flxbtlPanel.setForeground(Color.black);
        d_flxbtlPanel.setBounds(404, 450, 170, 30);
        layeredPane.add(d_flxbtlPanel, new Integer(1));

        // Create and place Stack AV panel.
        //
        a_stckavPanel = new JPanel();
        a_stckavPanel.addMouseMotionListener(this);
        panelReferences[4] = a_stckavPanel;
        a_stckavLabel1 = new JLabel(event80DeviceNames[4]);
        a_stckavLabel2 = new JLabel("Secs");
        a_stckavTextField = new JTextField(4);
        a_stckavTextField.setEditable(false);
        a_stckavTextField.setBackground(Color.white);
        a_stckavTextField.setBorder(BorderFactory.createEmptyBorder());
        a_stckavTextField.setFont(valueFont);
        a_stckavTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_stckavPanel.add(a_stckavLabel1);
        a_stckavPanel.add(a_stckavTextField);
        a_stckavPanel.add(a_stckavLabel2);
        a_stckavPanel.setOpaque(true);
        a_stckavPanel.setBackground(Color.white);
        a_stckavPanel.setForeground(Color.black);
        a_stckavPanel.setBounds(748, 450, 170, 30);
        layeredPane.add(a_stckavPanel, new Integer(1));

        a_emt3hnPanel = new JPanel();
        a_emt3hnPanel.addMouseMotionListener(this);
        a_emt3hnPanel.addMouseListener(this);
        panelReferences[5] = a_emt3hnPanel;
        a_emt3hnLabel1 = new JLabel(event80DeviceNames[5]);
        a_emt3hnLabel2 = new JLabel("pimm");
        a_emt3hnTextField = new JTextField(4);
        a_emt3hnTextField.setEditable(false);
        a_emt3hnTextField.setBackground(Color.white);
        a_emt3hnTextField.setBorder(BorderFactory.createEmptyBorder());
        a_emt3hnTextField.setFont(valueFont);
        a_emt3hnTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_emt3hnPanel.add(a_emt3hnLabel1);
        a_emt3hnPanel.add(a_emt3hnTextField);
        a_emt3hnPanel.add(a_emt3hnLabel2);
        a_emt3hnPanel.setOpaque(true);
        a_emt3hnPanel.setBackground(Color.white);
        a_emt3hnPanel.setForeground(Color.black);
        a_emt3hnPanel.setBounds(350, 35, 170, 25);
        layeredPane.add(a_emt3hnPanel, new Integer(1));

        a_emt3vnPanel = new JPanel();
        a_emt3vnPanel.addMouseMotionListener(this);
        a_emt3vnPanel.addMouseListener(this);
        panelReferences[6] = a_emt3vnPanel;
        a_emt3vnLabel1 = new JLabel(event80DeviceNames[6]);
        a_emt3vnLabel2 = new JLabel("pimm");
        a_emt3vnTextField = new JTextField(4);
        a_emt3vnTextField.setEditable(false);
        a_emt3vnTextField.setBackground(Color.white);
        a_emt3vnTextField.setBorder(BorderFactory.createEmptyBorder());
        a_emt3vnTextField.setFont(valueFont);
        a_emt3vnTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_emt3vnPanel.add(a_emt3vnLabel1);
        a_emt3vnPanel.add(a_emt3vnTextField);
        a_emt3vnPanel.add(a_emt3vnLabel2);
        a_emt3vnPanel.setOpaque(true);
        a_emt3vnPanel.setBackground(Color.white);
        a_emt3vnPanel.setForeground(Color.black);
        a_emt3vnPanel.setBounds(350, 60, 170, 25);
        layeredPane.add(a_emt3vnPanel, new Integer(1));

        // Create Stack CT panel; it is not added to the layered pane.
        //
        a_stckctPanel = new JPanel();
        a_stckctPanel.addMouseMotionListener(this);
        panelReferences[7] = a_stckctPanel;
        a_stckctLabel1 = new JLabel(event80DeviceNames[7]);
        a_stckctLabel2 = new JLabel("Secs");
        a_stckctTextField = new JTextField(4);
        a_stckctTextField.setEditable(false);
        a_stckctTextField.setBackground(Color.white);
        a_stckctTextField.setBorder(BorderFactory.createEmptyBorder());
        a_stckctTextField.setFont(valueFont);
        a_stckctTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_stckctPanel.add(a_stckctLabel1);
        a_stckctPanel.add(a_stckctTextField);
        a_stckctPanel.add(a_stckctLabel2);
        a_stckctPanel.setOpaque(true);
        a_stckctPanel.setBackground(Color.white);
        a_stckctPanel.setForeground(Color.black);
        a_stckctPanel.setBounds(748, 475, 170, 30);

        // Create and place R1 HLFB panel.
        //
        d_r1hlfbPanel = new JPanel();
        d_r1hlfbPanel.addMouseMotionListener(this);
        panelReferences[8] = d_r1hlfbPanel;
        d_r1hlfbLabel1 = new JLabel(event80DeviceNames[8]);
        d_r1hlfbLabel2 = new JLabel("MV");
        d_r1hlfbTextField = new JTextField(4);
        d_r1hlfbTextField.setEditable(false);
        d_r1hlfbTextField.setBackground(Color.white);
        d_r1hlfbTextField.setBorder(BorderFactory.createEmptyBorder());
        d_r1hlfbTextField.setFont(valueFont);
        d_r1hlfbTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_r1hlfbPanel.add(d_r1hlfbLabel1);
        d_r1hlfbPanel.add(d_r1hlfbTextField);
        d_r1hlfbPanel.add(d_r1hlfbLabel2);
        d_r1hlfbPanel.setOpaque(true);
        d_r1hlfbPanel.setBackground(Color.white);
        d_r1hlfbPanel.setForeground(Color.black);
        d_r1hlfbPanel.setBounds(399, 475, 170, 30);
        layeredPane.add(d_r1hlfbPanel, new Integer(1));

        // Create and place IB Min Inj panel.
        //
        a_ibminjPanel = new JPanel();
        a_ibminjPanel.addMouseMotionListener(this);
        panelReferences[9] = a_ibminjPanel;
        a_ibminjLabel1 = new JLabel(event80DeviceNames[9]);
        // The trailing space widens this label. The panel's default flow layout centres its
        // contents, so changing the padding shifts the value field sideways within the 170-pixel
        // panel.
        a_ibminjLabel2 = new JLabel("e07 ");
        a_ibminjTextField = new JTextField(4);
        a_ibminjTextField.setEditable(false);
        a_ibminjTextField.setBackground(Color.white);
        a_ibminjTextField.setBorder(BorderFactory.createEmptyBorder());
        a_ibminjTextField.setFont(valueFont);
        a_ibminjTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_ibminjPanel.add(a_ibminjLabel1);
        a_ibminjPanel.add(a_ibminjTextField);
        a_ibminjPanel.add(a_ibminjLabel2);
        a_ibminjPanel.setOpaque(true);
        a_ibminjPanel.setBackground(Color.white);
        a_ibminjPanel.setForeground(Color.black);
        a_ibminjPanel.setBounds(10, 35, 170, 25);
        layeredPane.add(a_ibminjPanel, new Integer(1));

        a_lftovrPanel = new JPanel();
        a_lftovrPanel.addMouseMotionListener(this);
        panelReferences[10] = a_lftovrPanel;
        a_lftovrLabel1 = new JLabel(event80DeviceNames[10]);
        // The three trailing spaces widen the label in the same way, so trimming them moves the
        // row's contents.
        a_lftovrLabel2 = new JLabel("%   ");
        a_lftovrTextField = new JTextField(4);
        a_lftovrTextField.setEditable(false);
        a_lftovrTextField.setBackground(Color.white);
        a_lftovrTextField.setBorder(BorderFactory.createEmptyBorder());
        a_lftovrTextField.setFont(valueFont);
        a_lftovrTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_lftovrPanel.add(a_lftovrLabel1);
        a_lftovrPanel.add(a_lftovrTextField);
        a_lftovrPanel.add(a_lftovrLabel2);
        a_lftovrPanel.setOpaque(true);
        a_lftovrPanel.setBackground(Color.white);
        a_lftovrPanel.setForeground(Color.black);
        a_lftovrPanel.setBounds(5, 60, 170, 25);
        layeredPane.add(a_lftovrPanel, new Integer(1));

        a_stmedsPanel = new JPanel();
        a_stmedsPanel.addMouseMotionListener(this);
        panelReferences[11] = a_stmedsPanel;
        a_stmedsLabel1 = new JLabel(event80DeviceNames[11]);
        a_stmedsLabel2 = new JLabel("MeV ");
        a_stmedsTextField = new JTextField(4);
        a_stmedsTextField.setEditable(false);
        a_stmedsTextField.setBackground(Color.white);
        a_stmedsTextField.setBorder(BorderFactory.createEmptyBorder());
        a_stmedsTextField.setFont(valueFont);
        a_stmedsTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_stmedsPanel.add(a_stmedsLabel1);
        a_stmedsPanel.add(a_stmedsTextField);
        a_stmedsPanel.add(a_stmedsLabel2);
        a_stmedsPanel.setOpaque(true);
        a_stmedsPanel.setBackground(Color.white);
        a_stmedsPanel.setForeground(Color.black);
        a_stmedsPanel.setBounds(9, 85, 170, 25);
        layeredPane.add(a_stmedsPanel, new Integer(1));

        a_frwdthPanel = new JPanel();
        a_frwdthPanel.addMouseMotionListener(this);
        panelReferences[12] = a_frwdthPanel;
        a_frwdthLabel1 = new JLabel(event80DeviceNames[12]);
        a_frwdthLabel2 = new JLabel("Hz  ");
        a_frwdthTextField = new JTextField(4);
        a_frwdthTextField.setEditable(false);
        a_frwdthTextField.setBackground(Color.white);
        a_frwdthTextField.setBorder(BorderFactory.createEmptyBorder());
        a_frwdthTextField.setFont(valueFont);
        a_frwdthTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_frwdthPanel.add(a_frwdthLabel1);
        a_frwdthPanel.add(a_frwdthTextField);
        a_frwdthPanel.add(a_frwdthLabel2);
        a_frwdthPanel.setOpaque(true);
        a_frwdthPanel.setBackground(Color.white);
        a_frwdthPanel.setForeground(Color.black);
        a_frwdthPanel.setBounds(180, 35, 170, 25);
        layeredPane.add(a_frwdthPanel, new Integer(1));

        D_BPMI10Panel = new JPanel();
        D_BPMI10Panel.addMouseMotionListener(this);
        panelReferences[13] = D_BPMI10Panel;
        D_BPMI10Label1 = new JLabel(event80DeviceNames[13]);
        D_BPMI10Label2 = new JLabel("McG");
        D_BPMI10TextField = new JTextField(4);
        D_BPMI10TextField.setEditable(false);
        D_BPMI10TextField.setBackground(Color.white);
        D_BPMI10TextField.setBorder(BorderFactory.createEmptyBorder());
        D_BPMI10TextField.setFont(valueFont);
        D_BPMI10TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        D_BPMI10Panel.add(D_BPMI10Label1);
        D_BPMI10Panel.add(D_BPMI10TextField);
        D_BPMI10Panel.add(D_BPMI10Label2);
        D_BPMI10Panel.setOpaque(true);
        D_BPMI10Panel.setBackground(Color.white);
        D_BPMI10Panel.setForeground(Color.black);
        D_BPMI10Panel.setBounds(401, 500, 170, 30);
        layeredPane.add(D_BPMI10Panel, new Integer(1));

        d_prdctnPanel = new JPanel();
        d_prdctnPanel.addMouseMotionListener(this);
        panelReferences[14] = d_prdctnPanel;
        d_prdctnLabel1 = new JLabel(event80DeviceNames[14]);
        d_prdctnLabel2 = new JLabel("E-6");
        d_prdctnTextField = new JTextField(4);
        d_prdctnTextField.setEditable(false);
        d_prdctnTextField.setBackground(Color.white);
        d_prdctnTextField.setBorder(BorderFactory.createEmptyBorder());
        d_prdctnTextField.setFont(valueFont);
        d_prdctnTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_prdctnPanel.add(d_prdctnLabel1);
        d_prdctnPanel.add(d_prdctnTextField);
        d_prdctnPanel.add(d_prdctnLabel2);
        d_prdctnPanel.setOpaque(true);
        d_prdctnPanel.setBackground(Color.white);
        d_prdctnPanel.setForeground(Color.black);
        d_prdctnPanel.setBounds(400, 525, 170, 30);
        layeredPane.add(d_prdctnPanel, new Integer(1));

        d_tgtpwrPanel = new JPanel();
        d_tgtpwrPanel.addMouseMotionListener(this);
        panelReferences[15] = d_tgtpwrPanel;
        d_tgtpwrLabel1 = new JLabel(event80DeviceNames[15]);
        d_tgtpwrLabel2 = new JLabel("KW");
        d_tgtpwrTextField = new JTextField(4);
        d_tgtpwrTextField.setEditable(false);
        d_tgtpwrTextField.setBackground(Color.white);
        d_tgtpwrTextField.setBorder(BorderFactory.createEmptyBorder());
        d_tgtpwrTextField.setFont(valueFont);
        d_tgtpwrTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_tgtpwrPanel.add(d_tgtpwrLabel1);
        d_tgtpwrPanel.add(d_tgtpwrTextField);
        d_tgtpwrPanel.add(d_tgtpwrLabel2);
        d_tgtpwrPanel.setOpaque(true);
        d_tgtpwrPanel.setBackground(Color.white);
        d_tgtpwrPanel.setForeground(Color.black);
        d_tgtpwrPanel.setBounds(657, 210, 170, 25);
        layeredPane.add(d_tgtpwrPanel, new Integer(1));

        a_r1hlfbPanel = new JPanel();
        a_r1hlfbPanel.addMouseMotionListener(this);
        panelReferences[16] = a_r1hlfbPanel;
        a_r1hlfbLabel1 = new JLabel(event80DeviceNames[16]);
        a_r1hlfbLabel2 = new JLabel("kV");
        a_r1hlfbTextField = new JTextField(4);
        a_r1hlfbTextField.setEditable(false);
        a_r1hlfbTextField.setBackground(Color.white);
        a_r1hlfbTextField.setBorder(BorderFactory.createEmptyBorder());
        a_r1hlfbTextField.setFont(valueFont);
        a_r1hlfbTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_r1hlfbPanel.add(a_r1hlfbLabel1);
        a_r1hlfbPanel.add(a_r1hlfbTextField);
        a_r1hlfbPanel.add(a_r1hlfbLabel2);
        a_r1hlfbPanel.setOpaque(true);
        a_r1hlfbPanel.setBackground(Color.white);
        a_r1hlfbPanel.setForeground(Color.black);
        a_r1hlfbPanel.setBounds(4, 110, 170, 25);
        layeredPane.add(a_r1hlfbPanel, new Integer(1));

        // Create and place Center Freq panel.
        //
        a_cenfrqPanel = new JPanel();
        a_cenfrqPanel.addMouseMotionListener(this);
        panelReferences[17] = a_cenfrqPanel;
        a_cenfrqLabel1 = new JLabel(event80DeviceNames[17]);
        a_cenfrqLabel2 = new JLabel("Hz");
        a_cenfrqTextField = new JTextField(4);
        a_cenfrqTextField.setEditable(false);
        a_cenfrqTextField.setBackground(Color.white);
        a_cenfrqTextField.setBorder(BorderFactory.createEmptyBorder());
        a_cenfrqTextField.setFont(valueFont);
        a_cenfrqTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_cenfrqPanel.add(a_cenfrqLabel1);
        a_cenfrqPanel.add(a_cenfrqTextField);
        a_cenfrqPanel.add(a_cenfrqLabel2);
        a_cenfrqPanel.setOpaque(true);
        a_cenfrqPanel.setBackground(Color.white);
        a_cenfrqPanel.setForeground(Color.black);
        a_cenfrqPanel.setBounds(178, 60, 170, 25);
        layeredPane.add(a_cenfrqPanel, new Integer(1));

        // Create and place 724 Tor panel.
        //
        d_724torPanel = new JPanel();
        d_724torPanel.addMouseMotionListener(this);
        panelReferences[18] = d_724torPanel;
        d_724torLabel1 = new JLabel(event80DeviceNames[18]);
        d_724torLabel2 = new JLabel("E09");
        d_724torTextField = new JTextField(4);
        d_724torTextField.setEditable(false);
        d_724torTextField.setBackground(Color.white);
        d_724torTextField.setBorder(BorderFactory.createEmptyBorder());
        d_724torTextField.setFont(valueFont);
        d_724torTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_724torPanel.add(d_724torLabel1);
        d_724torPanel.add(d_724torTextField);
        d_724torPanel.add(d_724torLabel2);
        d_724torPanel.setOpaque(true);
        d_724torPanel.setBackground(Color.white);
        d_724torPanel.setForeground(Color.black);
        d_724torPanel.setBounds(403, 315, 170, 25);
        layeredPane.add(d_724torPanel, new Integer(1));

        g_rd2116Panel = new JPanel();
        g_rd2116Panel.addMouseMotionListener(this);
        // From here on, the panel slot and the name index differ by two: slot 25 takes name 27,
        // slot 26 takes name 28 and slot 27 takes name 29. Event names 19 to 26 are not read
        // anywhere in this method. Slots 19 to 24 are filled later by the timed panels, so
        // inserting a panel means keeping both numberings in step.
        panelReferences[25] = g_rd2116Panel;
        g_rd2116Label1 = new JLabel(event80DeviceNames[27]);
        g_rd2116Label2 = new JLabel("mRem");
        g_rd2116TextField = new JTextField(4);
        g_rd2116TextField.setEditable(false);
        g_rd2116TextField.setBackground(Color.white);
        g_rd2116TextField.setBorder(BorderFactory.createEmptyBorder());
        g_rd2116TextField.setFont(valueFont);
        g_rd2116TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        g_rd2116Panel.add(g_rd2116Label1);
        g_rd2116Panel.add(g_rd2116TextField);
        g_rd2116Panel.add(g_rd2116Label2);
        g_rd2116Panel.setOpaque(true);
        g_rd2116Panel.setBackground(Color.white);
        g_rd2116Panel.setForeground(Color.black);
        g_rd2116Panel.setBounds(410, 340, 170, 25);
        layeredPane.add(g_rd2116Panel, new Integer(1));

        // Create and place g_turn14 panel.
        //
        g_turn14Panel = new JPanel();
        g_turn14Panel.addMouseMotionListener(this);
        panelReferences[26] = g_turn14Panel;
        g_turn14Label1 = new JLabel(event80DeviceNames[28]);
        g_turn14Label2 = new JLabel("Turns");
        g_turn14TextField = new JTextField(4);
        g_turn14TextField.setEditable(false);
        g_turn14TextField.setBackground(Color.white);
        g_turn14TextField.setBorder(BorderFactory.createEmptyBorder());
        g_turn14TextField.setFont(valueFont);
        g_turn14TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        g_turn14Panel.add(g_turn14Label1);
        g_turn14Panel.add(g_turn14TextField);
        g_turn14Panel.add(g_turn14Label2);
        g_turn14Panel.setOpaque(true);
        g_turn14Panel.setBackground(Color.white);
        g_turn14Panel.setForeground(Color.black);
        g_turn14Panel.setBounds(805, 100, 170, 25);
        layeredPane.add(g_turn14Panel, new Integer(1));

        // Create and place i_14sum3 panel.
        //
        i_14sum3Panel = new JPanel();
        i_14sum3Panel.addMouseMotionListener(this);
        panelReferences[27] = i_14sum3Panel;
        i_14sum3Label1 = new JLabel(event80DeviceNames[29]);
        i_14sum3Label2 = new JLabel("E12");
        i_14sum3TextField = new JTextField(4);
        i_14sum3TextField.setEditable(false);
        i_14sum3TextField.setBackground(Color.white);
        i_14sum3TextField.setBorder(BorderFactory.createEmptyBorder());
        i_14sum3TextField.setFont(valueFont);
        i_14sum3TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        i_14sum3Panel.add(i_14sum3Label1);
        i_14sum3Panel.add(i_14sum3TextField);
        i_14sum3Panel.add(i_14sum3Label2);
        i_14sum3Panel.setOpaque(true);
        i_14sum3Panel.setBackground(Color.white);
        i_14sum3Panel.setForeground(Color.black);
        i_14sum3Panel.setBounds(800, 125, 170, 25);
        layeredPane.add(i_14sum3Panel, new Integer(1));

        // Create and place Stack RT panel, shown in a larger bold font.
        //
        a_stckrtPanel = new JPanel();
        a_stckrtPanel.addMouseMotionListener(this);
        // Timed panels fill slots 19 to 24 from timedDeviceNames 0 to 5, so slot = name index +
        // 19; for example, a_xfrnxt is slot 24 and name 5.
        panelReferences[19] = a_stckrtPanel;
        a_stckrtLabel1 = new JLabel(timedDeviceNames[0]);
        a_stckrtLabel2 = new JLabel("mA/h");
        // Stack RT uses the same font family as valueFont, but bold at size 17 for both labels and
        // the field. Only the font name is reused, not its size or style.
        Font a_stckrtFont = valueFont;
        String valueFontName = a_stckrtFont.getFontName();
        a_stckrtLabel1.setFont(new Font(valueFontName, Font.BOLD, 17));
        a_stckrtLabel2.setFont(new Font(valueFontName, Font.BOLD, 17));
        a_stckrtTextField = new JTextField(4);
        a_stckrtTextField.setEditable(false);
        a_stckrtTextField.setBackground(Color.white);
        a_stckrtTextField.setBorder(BorderFactory.createEmptyBorder());
        a_stckrtTextField.setFont(new Font(valueFontName, Font.BOLD, 17));
        a_stckrtTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_stckrtPanel.add(a_stckrtLabel1);
        a_stckrtPanel.add(a_stckrtTextField);
        a_stckrtPanel.add(a_stckrtLabel2);
        a_stckrtPanel.setOpaque(true);
        a_stckrtPanel.setBackground(Color.white);
        a_stckrtPanel.setForeground(Color.black);
        // The panel is 240 x 40 instead of 170 x 25 to fit the larger bold text. With the smaller
        // bounds the centred row would be cut off.
        a_stckrtPanel.setBounds(100, 315, 240, 40);
        layeredPane.add(a_stckrtPanel, new Integer(1));

        // Create and place a_prdctn panel.
        //
        a_prdctnPanel = new JPanel();
        a_prdctnPanel.addMouseMotionListener(this);
        a_prdctnPanel.addMouseListener(this);
        panelReferences[20] = a_prdctnPanel;
        a_prdctnLabel1 = new JLabel(timedDeviceNames[1]);
        a_prdctnLabel2 = new JLabel("E-6");
        a_prdctnTextField = new JTextField(4);
        a_prdctnTextField.setEditable(false);
        a_prdctnTextField.setBackground(Color.white);
        a_prdctnTextField.setBorder(BorderFactory.createEmptyBorder());
        a_prdctnTextField.setFont(valueFont);
        a_prdctnTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_prdctnPanel.add(a_prdctnLabel1);
        a_prdctnPanel.add(a_prdctnTextField);
        a_prdctnPanel.add(a_prdctnLabel2);
        a_prdctnPanel.setOpaque(true);
        a_prdctnPanel.setBackground(Color.white);
        a_prdctnPanel.setForeground(Color.black);
        a_prdctnPanel.setBounds(124, 358, 170, 25);
        layeredPane.add(a_prdctnPanel, new Integer(1));

        // Create and place IB Beam panel.
        //
        a_ibeamPanel = new JPanel();
        a_ibeamPanel.addMouseMotionListener(this);
        panelReferences[21] = a_ibeamPanel;
        a_ibeambLabel1 = new JLabel(timedDeviceNames[2]);
        a_ibeambLabel2 = new JLabel("mA");
        a_ibeamTextField = new JTextField(4);
        a_ibeamTextField.setEditable(false);
        a_ibeamTextField.setBackground(Color.white);
        a_ibeamTextField.setBorder(BorderFactory.createEmptyBorder());
        a_ibeamTextField.setFont(valueFont);
        a_ibeamTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_ibeamPanel.add(a_ibeambLabel1);
        a_ibeamPanel.add(a_ibeamTextField);
        a_ibeamPanel.add(a_ibeambLabel2);
        a_ibeamPanel.setOpaque(true);
        a_ibeamPanel.setBackground(Color.white);
        a_ibeamPanel.setForeground(Color.black);
        a_ibeamPanel.setBounds(130, 395, 170, 30);
        layeredPane.add(a_ibeamPanel, new Integer(1));

        // Create and place APS MODE panel.
        //
        v_apsmodPanel = new JPanel();
        v_apsmodPanel.addMouseMotionListener(this);
        panelReferences[22] = v_apsmodPanel;
        // This panel has no value field. The second label starts empty and carries the value, and
        // the first label gets ": " appended to the device name.
        JLabel v_apsmodLabel1 = new JLabel(timedDeviceNames[3] + ": ");
        v_apsmodLabel2 = new JLabel("");
        v_apsmodPanel.add(v_apsmodLabel1);
        v_apsmodPanel.add(v_apsmodLabel2);
        v_apsmodPanel.setOpaque(true);
        v_apsmodPanel.setBackground(Color.white);
        v_apsmodPanel.setForeground(Color.black);
        v_apsmodPanel.setBounds(700, 7, 250, 25);
        layeredPane.add(v_apsmodPanel, new Integer(1));

        a_r2dds1Panel = new JPanel();
        a_r2dds1Panel.addMouseMotionListener(this);
        panelReferences[23] = a_r2dds1Panel;
        a_r2dds1Label1 = new JLabel(timedDeviceNames[4]);
        a_r2dds1Label2 = new JLabel("Hz");
        a_r2dds1TextField = new JTextField(4);
        a_r2dds1TextField.setEditable(false);
        a_r2dds1TextField.setBackground(Color.white);
        a_r2dds1TextField.setBorder(BorderFactory.createEmptyBorder());
        a_r2dds1TextField.setFont(valueFont);
        a_r2dds1TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_r2dds1Panel.add(a_r2dds1Label1);
        a_r2dds1Panel.add(a_r2dds1TextField);
        a_r2dds1Panel.add(a_r2dds1Label2);
        a_r2dds1Panel.setOpaque(true);
        a_r2dds1Panel.setBackground(Color.white);
        a_r2dds1Panel.setForeground(Color.black);
        a_r2dds1Panel.setBounds(178, 85, 170, 25);
        layeredPane.add(a_r2dds1Panel, new Integer(1));

        // Create and place a_xfrnxt panel.
        //
        a_xfrnxtPanel = new JPanel();
        a_xfrnxtPanel.addMouseMotionListener(this);
        a_xfrnxtPanel.addMouseListener(this);
        panelReferences[24] = a_xfrnxtPanel;
        a_xfrnxtLabel1 = new JLabel(timedDeviceNames[5]);
        a_xfrnxtLabel2 = new JLabel("mA");
        a_xfrnxtTextField = new JTextField(4);
        a_xfrnxtTextField.setEditable(false);
        a_xfrnxtTextField.setBackground(Color.white);
        a_xfrnxtTextField.setBorder(BorderFactory.createEmptyBorder());
        a_xfrnxtTextField.setFont(valueFont);
        a_xfrnxtTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_xfrnxtPanel.add(a_xfrnxtLabel1);
        a_xfrnxtPanel.add(a_xfrnxtTextField);
        a_xfrnxtPanel.add(a_xfrnxtLabel2);
        a_xfrnxtPanel.setOpaque(true);
        a_xfrnxtPanel.setBackground(Color.white);
        a_xfrnxtPanel.setForeground(Color.black);
        a_xfrnxtPanel.setBounds(345, 85, 170, 25);
        layeredPane.add(a_xfrnxtPanel, new Integer(1));

        // Create and place Event Detected panel.
        //
        eventDetectedPanel = new JPanel();
        // The label text is fixed here and not taken from either device name array.
        JLabel eventDetectedLabel = new JLabel(" 0x80 Event Detected ");
        eventDetectedTextField = new JTextField(3);
        eventDetectedTextField.setEditable(false);
        eventDetectedTextField.setBackground(Color.white);
        eventDetectedPanel.add(eventDetectedLabel);
        eventDetectedPanel.add(eventDetectedTextField);
        eventDetectedPanel.setOpaque(true);
        eventDetectedPanel.setBackground(Color.white);
        eventDetectedPanel.setForeground(Color.black);
        eventDetectedPanel.setBounds(715, 420, 250, 30);
        layeredPane.add(eventDetectedPanel, new Integer(1));

        // Create Program Running panel.
        //
        programRunningPanel = new JPanel();

        JLabel programRunningLabel1 = new JLabel(" Program Running: ");
        // The status label starts as a red "No". The text and colour stay that way until some
        // other code changes them.
        programRunningLabel2 = new JLabel("No");

        programRunningLabel2.setForeground(Color.red);

        programRunningPanel.add(programRunningLabel1);
        programRunningPanel.add(programRunningLabel2);
        programRunningPanel.setOpaque(true);
        programRunningPanel.setBackground(Color.white);
        programRunningPanel.setForeground(Color.black);
        programRunningPanel.setBounds(500, 7, 200, 30);
        layeredPane.add(programRunningPanel, new Integer(1));

        // The pane's preferred size is the icon's size, 1000 x 600 after scaling. It has to be set
        // before pack() below, or pack() would size the frame to the pane's default preferred size
        // rather than the picture.
        Dimension dimension1 = new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight());
        layeredPane.setPreferredSize(dimension1);

        // Slot 28 is the only value panel with a fixed label instead of a device name, and it has
        // no units label. It is also built after the pane's preferred size is set, which is
        // harmless because that size comes from the icon alone.
        miEffPanel = new JPanel();
        miEffPanel.addMouseMotionListener(this);
        panelReferences[28] = miEffPanel;
        miEffLabel = new JLabel(" MI EFF ");
        miEffTextField = new JTextField(4);
        miEffTextField.setEditable(false);
        miEffTextField.setBackground(Color.white);
        miEffTextField.setBorder(BorderFactory.createEmptyBorder());
        miEffTextField.setFont(valueFont);
        miEffTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        miEffPanel.add(miEffLabel);
        miEffPanel.add(miEffTextField);
        miEffPanel.setOpaque(true);
        miEffPanel.setBackground(Color.white);
        miEffPanel.setForeground(Color.black);
        miEffPanel.setBounds(650, 35, 170, 25);
        layeredPane.add(miEffPanel, new Integer(1));

        // Order matters here. The pane is added to the content pane first, then pack() sizes the
        // frame from the preferred size set above, and only then is the frame shown. Showing the
        // frame before pack() would display it at its default size.
        getContentPane().add(layeredPane);
        pack();
        setVisible(true);

        layeredPane.getComponentCount();
    }

}
