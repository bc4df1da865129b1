/*
 * Builds a read-only Swing panel describing one node. A constructor creates a NodeInfo from either
 * a name or a trunk/node pair, then init() sizes and colours paired caption/value labels, fills
 * the values from that NodeInfo, and places them in a grid. The outer grid holds the IP row on
 * top, then three stacked sub-panels: identity and keeper, the six named devices, and platform
 * details and capability flags. Values are read once, during construction.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Each detail is a pair of labels: the _l label holds the caption and the _t label the value.
 * description_l and ipName_l are the exceptions, since they carry node data rather than fixed
 * caption text.
 */
public class NodeInfoPane extends JPanel {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Only the matching constructor sets these, so the other constructor leaves nodeName null or
     * trunk and node at 0.
     */
    String nodeName;
    int trunk;
    int node;
    
    /**
     * Every value shown comes from this object; it must exist before init() reads it.
     */
    NodeInfo acnetNode;
    
    /**
     * Looks the node up by name. The assignment to acnetNode has to come before init(), which
     * reads it immediately.
     */
    public NodeInfoPane(String nodeName) {
        super(new GridBagLayout());
        this.nodeName = nodeName;
        this.acnetNode = new NodeInfo(nodeName);
        init();
    }
    
    /**
     * Looks the node up by trunk and node number. nodeName stays null here, and the caption row
     * still shows acnetNode.getNodeName().
     */
    public NodeInfoPane(int trunk, int node) {
        super(new GridBagLayout());
        this.trunk = trunk;
        this.node = node;
        acnetNode = new NodeInfo(trunk, node);
        init();
    }

    
    /**
     * Called at the end of both constructors. The label and panel fields are declared below, but
     * their initializers run right after super() and before the constructor body, so they already
     * exist here. The steps are: panel sizes, colours, label sizes, text from acnetNode, then grid
     * placement.
     */
    void init() {

        // A height of 420 fits the three sub-panels (60 + 120 + 220 = 400) plus the 17-pixel IP
        // row.
        this.setPreferredSize(new Dimension(300, 420));

        pane_1.setPreferredSize(new Dimension(300, 60));
        pane_2.setPreferredSize(new Dimension(300, 120));
        pane_3.setPreferredSize(new Dimension(300, 220));
        
        
        // Values use darkened cyan and captions use black. The description and IP captions are
        // cyan too, because they show node data rather than fixed text.
        description_l.setForeground(Color.CYAN.darker());
        description_t.setForeground(Color.CYAN.darker());

        ipName_l.setForeground(Color.CYAN.darker());
        ipName_t.setForeground(Color.CYAN.darker());

        location_l.setForeground(Color.BLACK);
        location_t.setForeground(Color.CYAN.darker());

        keeperName_l.setForeground(Color.BLACK);
        keeperName_t.setForeground(Color.CYAN.darker());
        keeperEmail_t.setForeground(Color.CYAN.darker());    
        
        timeOfDayDevice_l.setForeground(Color.BLACK);
        timeOfDayDevice_t.setForeground(Color.CYAN.darker());
        
        readableDevice_l.setForeground(Color.BLACK);
        readableDevice_t.setForeground(Color.CYAN.darker());

        settableDevice_l.setForeground(Color.BLACK);
        settableDevice_t.setForeground(Color.CYAN.darker());

        uptimeDevice_l.setForeground(Color.BLACK);
        uptimeDevice_t.setForeground(Color.CYAN.darker());

        downloadDevice_l.setForeground(Color.BLACK);
        downloadDevice_t.setForeground(Color.CYAN.darker());

        rebootDevice_l.setForeground(Color.BLACK);
        rebootDevice_t.setForeground(Color.CYAN.darker());

        system_l.setForeground(Color.BLACK);
        system_t.setForeground(Color.CYAN.darker());

        hardwarePlatform_l.setForeground(Color.BLACK);
        hardwarePlatform_t.setForeground(Color.CYAN.darker());
        
        softwarePlatform_l.setForeground(Color.BLACK);
        softwarePlatform_t.setForeground(Color.CYAN.darker());
        
        status_l.setForeground(Color.BLACK);
        status_t.setForeground(Color.CYAN.darker());

        area_l.setForeground(Color.BLACK);
        area_t.setForeground(Color.CYAN.darker());

        OperatingSystem_l.setForeground(Color.BLACK);
        OperatingSystem_t.setForeground(Color.CYAN.darker());
        
        isOpenAccessFE_l.setForeground(Color.BLACK);
        isOpenAccessFE_t.setForeground(Color.CYAN.darker());

        isAlarmSupported_l.setForeground(Color.BLACK);
        isAlarmSupported_t.setForeground(Color.CYAN.darker());
        
        isFTPSupported_l.setForeground(Color.BLACK);
        isFTPSupported_t.setForeground(Color.CYAN.darker());

        alarmSubsystems_l.setForeground(Color.BLACK);
        // The alarm subsystem value is the only one drawn in darkened green.
        alarmSubsystems_t.setForeground(Color.GREEN.darker());
        
        isTCLKAvailable_l.setForeground(Color.BLACK);
        isTCLKAvailable_t.setForeground(Color.CYAN.darker());
        
        acnetVersion_l.setForeground(Color.BLACK);
        acnetVersion_t.setForeground(Color.CYAN.darker());
        
        moocVersion_l.setForeground(Color.BLACK);
        moocVersion_t.setForeground(Color.CYAN.darker());
        
        // Identity rows use an 80-pixel caption and a 200-pixel value, which totals 280 of the
        // 300-pixel width.
        Dimension d_l = new Dimension(80, 17);
        Dimension d_t = new Dimension(200, 17);
        
        description_l.setPreferredSize(d_l);
        description_t.setPreferredSize(d_t);

        ipName_l.setPreferredSize(d_l);
        ipName_t.setPreferredSize(d_t);

        location_l.setPreferredSize(d_l);
        location_t.setPreferredSize(d_t);

        keeperName_l.setPreferredSize(d_l);
        keeperName_t.setPreferredSize(d_t);
        // The email takes the value width because it sits in the value column, under the keeper
        // name.
        keeperEmail_t.setPreferredSize(d_t);    
        
        // Device rows reverse the split: long captions such as "Guaranteed-readable device:" get
        // 200 pixels and values get 100, which totals 300.
        Dimension d_ll = new Dimension(200, 17);
        Dimension d_tt = new Dimension(100, 17);
        
        timeOfDayDevice_l.setPreferredSize(d_ll);
        timeOfDayDevice_t.setPreferredSize(d_tt);
        
        readableDevice_l.setPreferredSize(d_ll);
        readableDevice_t.setPreferredSize(d_tt);
        
        settableDevice_l.setPreferredSize(d_ll);
        settableDevice_t.setPreferredSize(d_tt);
        
        uptimeDevice_l.setPreferredSize(d_ll);
        uptimeDevice_t.setPreferredSize(d_tt);
        
        downloadDevice_l.setPreferredSize(d_ll);
        downloadDevice_t.setPreferredSize(d_tt);
        
        rebootDevice_l.setPreferredSize(d_ll);
        rebootDevice_t.setPreferredSize(d_tt);
        
        // Platform and flag rows split the width 150 and 150, and d_t2 sizes both the caption and
        // the value.
        Dimension d_l2 = new Dimension(150, 17);
        Dimension d_t2 = new Dimension(150, 17);
        
        system_l.setPreferredSize(d_t2);
        system_t.setPreferredSize(d_t2);
        
        hardwarePlatform_l.setPreferredSize(d_t2);
        hardwarePlatform_t.setPreferredSize(d_t2);

        softwarePlatform_l.setPreferredSize(d_t2);
        softwarePlatform_t.setPreferredSize(d_t2);

        status_l.setPreferredSize(d_t2);
        status_t.setPreferredSize(d_t2);

        area_l.setPreferredSize(d_t2);
        area_t.setPreferredSize(d_t2);
        
        OperatingSystem_l.setPreferredSize(d_t2);
        OperatingSystem_t.setPreferredSize(d_t2);
        
        isOpenAccessFE_l.setPreferredSize(d_t2);
        isOpenAccessFE_t.setPreferredSize(d_t2);
        
        isAlarmSupported_l.setPreferredSize(d_t2);
        isAlarmSupported_t.setPreferredSize(d_t2);
        
        isFTPSupported_l.setPreferredSize(d_t2);
        isFTPSupported_t.setPreferredSize(d_t2);
        
        alarmSubsystems_l.setPreferredSize(d_t2);
        alarmSubsystems_t.setPreferredSize(d_t2);
        
        isTCLKAvailable_l.setPreferredSize(d_t2);
        isTCLKAvailable_t.setPreferredSize(d_t2);
        
        acnetVersion_l.setPreferredSize(d_t2);
        acnetVersion_t.setPreferredSize(d_t2);
        
        moocVersion_l.setPreferredSize(d_t2);
        moocVersion_t.setPreferredSize(d_t2);
           
        // value receives the node's IP name, and name receives its resolved address from
        // InetAddress.getByName, which may query DNS and so holds up construction. Both labels are
        // set only after resolution succeeds. If getIpName or the lookup throws, the trace is
        // printed, both IP labels stay empty, and the rest of the pane still fills.
        String value = "";
        String name = "";
        try {
            value = acnetNode.getIpName();
            name = InetAddress.getByName(value).getHostAddress();
            ipName_l.setText(value);
            ipName_t.setText(name);
            
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        // The node name goes in the caption slot of the first row, with the description beside it.
        description_l.setText(acnetNode.getNodeName());
        description_t.setText(acnetNode.getDescription());
        location_t.setText(acnetNode.getLocation());
        keeperName_t.setText(acnetNode.getKeeperName());
        keeperEmail_t.setText(acnetNode.getKeeperEmail());
        
        timeOfDayDevice_t.setText(acnetNode.getTimeOfDayDevice());
        readableDevice_t.setText(acnetNode.getReadableDevice());
        settableDevice_t.setText(acnetNode.getSettableDevice());
        uptimeDevice_t.setText(acnetNode.getUptimeDevice());
        downloadDevice_t.setText(acnetNode.getDownloadDevice());
        rebootDevice_t.setText(acnetNode.getRebootDevice());
        
        system_t.setText(acnetNode.getSystem());
        hardwarePlatform_t.setText(acnetNode.getHardwarePlatform());
        softwarePlatform_t.setText(acnetNode.getSoftwarePlatform());
        status_t.setText(acnetNode.getStatus());
        area_t.setText(acnetNode.getArea());
        OperatingSystem_t.setText(acnetNode.getOperatingSystem());
        // Shows Yes only when the node is both a front end and open access; if either is false, it
        // shows No.
        if (acnetNode.isFrontEnd && acnetNode.isOpenAccess) isOpenAccessFE_t.setText("Yes");
        else isOpenAccessFE_t.setText("No");
        isAlarmSupported_t.setText((acnetNode.isAlarmSupported ? "Yes" : "No"));
        isFTPSupported_t.setText((acnetNode.isFTPSupported() ? "Yes" : "No"));
        // Only a subsystem value of exactly 1 selects the first eight-character pattern. Any other
        // value, including 0, shows the second.
        alarmSubsystems_t.setText((acnetNode.getSubSystems() == 1) ? ".......0" : "........");
        isTCLKAvailable_t.setText((acnetNode.isTCLKAvailable() ? "Yes" : "No"));

        
        // One constraints object is reused and changed in place, so each field change carries over
        // to later add calls. Row 0 puts the IP name right-aligned in column 0 and the address
        // left-aligned in column 1.
        GridBagConstraints c = new GridBagConstraints(0,0,1,1,1.0,1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0);
        add(ipName_l,c);
        c.gridx=1;
        c.anchor=GridBagConstraints.WEST;
        add(ipName_t, c);
        
        // From row 1 on, each sub-panel spans both columns (gridwidth 2) and fills its cell. gridx
        // has to go back to 0 because the previous add left it at 1.
        c.gridx=0;
        c.gridy=1;
        c.gridwidth=2;
        c.fill=GridBagConstraints.BOTH;
        add(pane_1,c);

        
        c.gridy=2;
        add(pane_2,c);
        
        c.gridy=3;
        add(pane_3,c);
        
        
        // A fresh constraints object for the sub-panels resets gridwidth to 1, anchors west and
        // fills BOTH. It is reused across all three panes; each pane has its own independent grid,
        // so each one restarts at row 0.
        c = new GridBagConstraints(0,0,1,1,1.0,1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0);
        pane_1.add(description_l, c);
        c.gridx=1;
        pane_1.add(description_t, c);
    
        c.gridy=1;
        c.gridx=0;
        pane_1.add(location_l, c);
        c.gridx=1;
        pane_1.add(location_t, c);
    
        c.gridy=2;
        c.gridx=0;
        pane_1.add(keeperName_l, c);
        c.gridx=1;
        pane_1.add(keeperName_t, c);
   
        // The email sits in the value column of row 3 with column 0 left empty, so it lines up
        // under the keeper name.
        c.gridx=1;
        c.gridy=3;
        pane_1.add(keeperEmail_t, c);
        
        // gridx and gridy are reset here because the pane_1 placements left them at 1 and 3.
        c.gridx=0;
        c.gridy=0;
        pane_2.add(timeOfDayDevice_l, c);
        c.gridx=1;
        pane_2.add(timeOfDayDevice_t, c);
        
        
        c.gridx=0;
        c.gridy=1;
        pane_2.add(readableDevice_l, c);
        c.gridx=1;
        pane_2.add(readableDevice_t, c);
        
        
        c.gridx=0;
        c.gridy=2;
        pane_2.add(settableDevice_l, c);
        c.gridx=1;
        pane_2.add(settableDevice_t, c);
        
        c.gridx=0;
        c.gridy=3;
        pane_2.add(uptimeDevice_l, c);
        c.gridx=1;
        pane_2.add(uptimeDevice_t, c);
        
        c.gridx=0;
        c.gridy=4;
        pane_2.add(downloadDevice_l, c);
        c.gridx=1;
        pane_2.add(downloadDevice_t, c);
        
        c.gridx=0;
        c.gridy=5;
        pane_2.add(rebootDevice_l, c);
        c.gridx=1;
        pane_2.add(rebootDevice_t, c);
              
        
        // pane_3 has thirteen rows, 0 through 12, one for each platform detail or flag.
        c.gridx=0;
        c.gridy=0;
        pane_3.add(system_l, c);
        c.gridx=1;
        pane_3.add(system_t, c);
        
        c.gridx=0;
        c.gridy=1;
        pane_3.add(hardwarePlatform_l, c);
        c.gridx=1;
        pane_3.add(hardwarePlatform_t, c);
        
        
        c.gridx=0;
        c.gridy=2;
        pane_3.add(softwarePlatform_l, c);
        c.gridx=1;
        pane_3.add(softwarePlatform_t, c);
        
        c.gridx=0;
        c.gridy=3;
        pane_3.add(status_l, c);
        c.gridx=1;
        pane_3.add(status_t, c);
        
        c.gridx=0;
        c.gridy=4;
        pane_3.add(area_l, c);
        c.gridx=1;
        pane_3.add(area_t, c);
   
        c.gridx=0;
        c.gridy=5;
        pane_3.add(OperatingSystem_l, c);
        c.gridx=1;
        pane_3.add(OperatingSystem_t, c);
   
        c.gridx=0;
        c.gridy=6;
        pane_3.add(isOpenAccessFE_l, c);
        c.gridx=1;
        pane_3.add(isOpenAccessFE_t, c);
   
        c.gridx=0;
        c.gridy=7;
        pane_3.add(isAlarmSupported_l, c);
        c.gridx=1;
        pane_3.add(isAlarmSupported_t, c);
   
        c.gridx=0;
        c.gridy=8;
        pane_3.add(isFTPSupported_l, c);
        c.gridx=1;
        pane_3.add(isFTPSupported_t, c);

        c.gridx=0;
        c.gridy=9;
        pane_3.add(alarmSubsystems_l, c);
        c.gridx=1;
        pane_3.add(alarmSubsystems_t, c);
   
        c.gridx=0;
        c.gridy=10;
        pane_3.add(isTCLKAvailable_l, c);
        c.gridx=1;
        pane_3.add(isTCLKAvailable_t, c);

        c.gridx=0;
        c.gridy=11;
        pane_3.add(acnetVersion_l, c);
        c.gridx=1;
        pane_3.add(acnetVersion_t, c);
        
        c.gridx=0;
        c.gridy=12;
        pane_3.add(moocVersion_l, c);
        c.gridx=1;
        pane_3.add(moocVersion_t, c);
        
        
    }
    
    /**
     * The caption slot is filled with the node name in init().
     */
    JLabel description_l = new JLabel("",SwingConstants.LEFT);
    JLabel description_t = new JLabel("",SwingConstants.LEFT);
    
    
    /**
     * The caption slot is filled with the node's IP name, and its partner gets the resolved
     * address.
     */
    JLabel ipName_l = new JLabel("",SwingConstants.LEFT);
    JLabel ipName_t = new JLabel("",SwingConstants.LEFT);
    
    JLabel location_l = new JLabel("Location:",SwingConstants.LEFT);
    JLabel location_t = new JLabel("",SwingConstants.LEFT);
    
    JLabel keeperName_l = new JLabel("Keeper:",SwingConstants.LEFT);
    JLabel keeperName_t = new JLabel("",SwingConstants.LEFT);
    JLabel keeperEmail_t = new JLabel("",SwingConstants.LEFT);
    
    JLabel timeOfDayDevice_l = new JLabel("Time-of-day device:",SwingConstants.LEFT);
    JLabel timeOfDayDevice_t = new JLabel("",SwingConstants.LEFT);
    
    JLabel readableDevice_l = new JLabel("Guaranteed-readable device:",SwingConstants.LEFT);
    JLabel readableDevice_t = new JLabel("",SwingConstants.LEFT);
 
    JLabel settableDevice_l = new JLabel("Guaranteed-settable device:",SwingConstants.LEFT);
    JLabel settableDevice_t = new JLabel("",SwingConstants.LEFT);  
    
    JLabel uptimeDevice_l = new JLabel("Uptime device:",SwingConstants.LEFT);
    JLabel uptimeDevice_t = new JLabel("",SwingConstants.LEFT);  
    

    JLabel downloadDevice_l = new JLabel("Download device:",SwingConstants.LEFT);
    JLabel downloadDevice_t = new JLabel("",SwingConstants.LEFT);    
    

    JLabel rebootDevice_l = new JLabel("Reboot device:",SwingConstants.LEFT);
    JLabel rebootDevice_t = new JLabel("",SwingConstants.LEFT);   
    
    
    JLabel system_l = new JLabel("System:",SwingConstants.LEFT);
    JLabel system_t = new JLabel("",SwingConstants.LEFT);   
    
    
    JLabel hardwarePlatform_l = new JLabel("Hardware Platform:",SwingConstants.LEFT);
    JLabel hardwarePlatform_t = new JLabel("",SwingConstants.LEFT);   
    
    
    JLabel softwarePlatform_l = new JLabel("Software Platform:",SwingConstants.LEFT);
    JLabel softwarePlatform_t = new JLabel("",SwingConstants.LEFT);   
    
    JLabel status_l = new JLabel("Status:",SwingConstants.LEFT);
    JLabel status_t = new JLabel("",SwingConstants.LEFT);   
    
    JLabel area_l = new JLabel("Area:",SwingConstants.LEFT);
    JLabel area_t = new JLabel("",SwingConstants.LEFT);   
    
    JLabel OperatingSystem_l = new JLabel("Operating System:",SwingConstants.LEFT);
    JLabel OperatingSystem_t = new JLabel("",SwingConstants.LEFT);   
    
    JLabel isOpenAccessFE_l = new JLabel("Open Access FE:",SwingConstants.LEFT);
    JLabel isOpenAccessFE_t = new JLabel("",SwingConstants.LEFT);   
    
    JLabel isAlarmSupported_l = new JLabel("Alarms Supported:",SwingConstants.LEFT);
    JLabel isAlarmSupported_t = new JLabel("",SwingConstants.LEFT);   
    
    JLabel isFTPSupported_l = new JLabel("FTP Supported",SwingConstants.LEFT);
    JLabel isFTPSupported_t = new JLabel("",SwingConstants.LEFT);   
    
    JLabel alarmSubsystems_l = new JLabel("Alarm Subsystems:",SwingConstants.LEFT);
    JLabel alarmSubsystems_t = new JLabel("",SwingConstants.LEFT);
    
    JLabel isTCLKAvailable_l = new JLabel("TCLK Available:",SwingConstants.LEFT);
    JLabel isTCLKAvailable_t = new JLabel("",SwingConstants.LEFT);
    
    /**
     * Unlike the other value labels, these two versions are fixed text set here and are never
     * taken from acnetNode.
     */
    JLabel acnetVersion_l = new JLabel("ACNET Version:",SwingConstants.LEFT);
    JLabel acnetVersion_t = new JLabel("1.18",SwingConstants.LEFT);
    
    JLabel moocVersion_l = new JLabel("MOOC Version:",SwingConstants.LEFT);
    JLabel moocVersion_t = new JLabel("3.2",SwingConstants.LEFT);
    
    /**
     * These sub-panels fill rows 1 to 3 of the outer grid: identity and keeper first, then the six
     * device rows, then platform details and flags.
     */
    JPanel pane_1 = new JPanel(new GridBagLayout());
    JPanel pane_2 = new JPanel(new GridBagLayout());
    JPanel pane_3 = new JPanel(new GridBagLayout());

}
