/*
 * Swing panel for viewing and editing one Privileges object. Sixteen mutually exclusive radio
 * buttons, sixteen check boxes, four flag check boxes and two minute pickers each mirror one
 * Privileges property. init copies the held privilege into the widgets, and getPrvilege writes the
 * widgets back into that same object. The two reset methods swap in a new privilege: either a
 * user's, or one per node built from a query result and keyed by upper-cased node name. The Select
 * Node button then loads the chosen node's entry. showSelectNode must run before
 * reset(CachedResultSet), or the node map is never filled.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class PrivTab extends JPanel implements DbServer.Constants {
	private static final long serialVersionUID = 1L;

	/**
	 * Runs the no-arg constructor first so every widget exists before init pushes p's values into
	 * them; a null p leads init to substitute a fresh default Privileges.
	 */
	public PrivTab(Privileges p) {
		this();
		privilege=p;
		init();
	}

	/**
	 * Builds and places all widgets but does not call init, so privilege stays null and the
	 * widgets stay at their defaults until a reset method runs.
	 */
	public PrivTab(){

		// The panel starts hidden; whoever embeds it must make it visible.
		this.setVisible(false);

		// With a null layout, every child is positioned only by its setBounds call, so any added
		// component needs explicit bounds or it will not appear.
		this.setLayout(null);
		this.setBounds(2, 27, 559, 354);
		LTitle.setText("Selected User:");
		LTitle.setBounds(200, 2, 100, 17);
		LTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		LTitleUser.setBounds(300, 2, 100, 17);
		LTitleUser.setVerticalTextPosition(SwingConstants.TOP);

		LTitleUser.setText("");
		this.add(LTitleUser);
		this.add(LTitle);


		radioTitledBorder = new TitledBorder(new LineBorder(new java.awt.Color(102, 102, 153),1,false),"Select one",TitledBorder.CENTER,TitledBorder.TOP,null,new java.awt.Color(102, 102, 153));
		checkTitledBorder = new TitledBorder(new LineBorder(new java.awt.Color(102, 102, 153),1,false),"Set Privilege",TitledBorder.CENTER,TitledBorder.TOP,null,new java.awt.Color(102, 102, 153));

		//radios
		radioButtonGroup.setBorder(radioTitledBorder);
		// Zero rows and two columns lets the grid grow as needed: the sixteen radio buttons plus
		// two label/picker pairs fill ten rows.
		radioButtonGroup.setLayout(new GridLayout(0,2,0,0));
		this.add(radioButtonGroup);
		radioButtonGroup.setBounds(10, 25, 278, 249);

		MCRRadioButton.setText("1.MCR");
		MCRRadioButton.setActionCommand("MCR");
		radioButtonGroup.add(MCRRadioButton);
		// Each radio is also added to rbg, making the sixteen mutually exclusive, so through this
		// panel at most one of masks 1 to 16 can be true at a time.
		rbg.add(MCRRadioButton);

		RemoteMCRRadioButton.setText("2.RemoteMCR");
		RemoteMCRRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(RemoteMCRRadioButton);
		rbg.add(RemoteMCRRadioButton);

		CHLRadioButton.setText("3.CHL");
		CHLRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(CHLRadioButton);
		rbg.add(CHLRadioButton);

		MCRCCRadioButton.setText("4.MCRCC");
		MCRCCRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(MCRCCRadioButton);
		rbg.add(MCRCCRadioButton);

		DZeroRadioButton.setText("5.DZero");
		DZeroRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(DZeroRadioButton);
		rbg.add(DZeroRadioButton);

		CDFRadioButton.setText("6.CDF");
		CDFRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(CDFRadioButton);
		rbg.add(CDFRadioButton);

		WebUserRadioButton.setText("7.WebUser");
		WebUserRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(WebUserRadioButton);
		rbg.add(WebUserRadioButton);

		MinimalRadioButton.setText("8.Minimal");
		MinimalRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(MinimalRadioButton);
		rbg.add(MinimalRadioButton);

		OperationsRadioButton.setText("9.Operations");
		OperationsRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(OperationsRadioButton);
		rbg.add(OperationsRadioButton);

		KTevRadioButton.setText("10.KTev");
		KTevRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(KTevRadioButton);
		rbg.add(KTevRadioButton);


		AccelPrgmmerRadioButton.setText("11.AccelPrgmmer");
		AccelPrgmmerRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(AccelPrgmmerRadioButton);
		rbg.add(AccelPrgmmerRadioButton);

		MesonRadioButton.setText("12.Meson");
		MesonRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(MesonRadioButton);
		rbg.add(MesonRadioButton);

		ProtonRadioButton.setText("13.Proton");
		ProtonRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(ProtonRadioButton);
		rbg.add(ProtonRadioButton);

		CentralOtherRadioButton.setText("14.CentralOther");
		CentralOtherRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(CentralOtherRadioButton);
		rbg.add(CentralOtherRadioButton);

		CentralServRadioButton.setText("15.CentralServ");
		CentralServRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(CentralServRadioButton);
		rbg.add(CentralServRadioButton);

		PBarServRadioButton.setText("16.PBar");
		PBarServRadioButton.setActionCommand("jradioButton");
		radioButtonGroup.add(PBarServRadioButton);
		rbg.add(PBarServRadioButton);

		// The timeout label/picker pairs share the radio panel's two-column grid, so each label
		// sits directly left of its picker.
		APLable.setText("AP Timeout(min)");
		APLable.setLabelFor(APPicker);
		radioButtonGroup.add(APLable);
		radioButtonGroup.add(APPicker);
		UnlockLable.setText("Max Unlock Time(min)");
		UnlockLable.setLabelFor(UnlockPicker);
		radioButtonGroup.add(UnlockLable);
		radioButtonGroup.add(UnlockPicker);

		ChecksPanel.setBorder(checkTitledBorder);
		ChecksPanel.setLayout(new GridLayout(0,2,0,0));
		this.add(ChecksPanel);
		ChecksPanel.setBounds(294, 25, 278, 249);

		FSWriteOKCheckBox.setText("17.FSWriteOK");
		ChecksPanel.add(FSWriteOKCheckBox);
		DevelopmentCheckBox.setText("18.Development");
		ChecksPanel.add(DevelopmentCheckBox);
		ColliderCheckBox.setText("19.Collider");
		ChecksPanel.add(ColliderCheckBox);
		LinacCheckBox.setText("20.Linac");
		ChecksPanel.add(LinacCheckBox);
		BoosterCheckBox.setText("21.Booster");
		ChecksPanel.add(BoosterCheckBox);
		MainInjectorCheckBox.setText("22.Main Injector");
		ChecksPanel.add(MainInjectorCheckBox);
		SwitchYardCheckBox.setText("23.Switch Yard");
		ChecksPanel.add(SwitchYardCheckBox);
		TevatronCheckBox.setText("24.Tevatron");
		ChecksPanel.add(TevatronCheckBox);
		NuMICheckBox.setText("25.NuMI");
		ChecksPanel.add(NuMICheckBox);
		BooneCheckBox.setText("26.Boone");
		ChecksPanel.add(BooneCheckBox);
		RFCheckBox.setText("27.RF");
		ChecksPanel.add(RFCheckBox);
		FrigCheckBox.setText("28.Frig");
		ChecksPanel.add(FrigCheckBox);
		RPCCheckBox.setText("29.RPC");
		ChecksPanel.add(RPCCheckBox);
		RemoteSetCheckBox.setText("30.RemoteSet");
		ChecksPanel.add(RemoteSetCheckBox);
		ManagerCheckBox.setText("31.Manager");
		ChecksPanel.add(ManagerCheckBox);
		// The mask-0 box is placed after mask 31, with the same setter pattern as the other masks.
		UnusedCheckBox.setText("0.Unused");
		ChecksPanel.add(UnusedCheckBox);
		// The last four boxes are not numbered masks; they map to separate unlock and off-site
		// flags in getPrvilege and init.
		DefaultUnlockCheckBox.setText("Default Unlocked");
		ChecksPanel.add(DefaultUnlockCheckBox);
		UnlockedCheckBox.setText("Current Unlocked");
		ChecksPanel.add(UnlockedCheckBox);
		OffSiteCheckBox.setText("OffSite Allowed");
		ChecksPanel.add(OffSiteCheckBox);

		AllowUnlockCheckBox.setText("Allow Unlock");
		ChecksPanel.add(AllowUnlockCheckBox);



	}

	/**
	 * Creates the node button and picker for node mode and clears the insert-user field
	 * references, which reset(CachedResultSet) and toggleToolTip then treat as absent.
	 */
	public void showSelectNode(){

		SelectNodeButton=new JButton();
		NodePicker=new ComboBoxSearchPicker();
		SelectNodeButton.setText("Select Node");
		this.add(SelectNodeButton);
		SelectNodeButton.setBounds(60, 284, 132, 25);
		SelectNodeButton.addActionListener(new selectActionListener());

		NodePicker.setEditable(true);
		NodePicker.setMaximumRowCount(10);
		NodePicker.setDebugGraphicsOptions(javax.swing.DebugGraphics.BUFFERED_OPTION);
		NodePicker.setOpaque(true);
		// Forcing upper case matches the node map, whose keys are upper-cased in
		// reset(CachedResultSet), so typed names can find their entry.
		NodePicker.setForceUpperCase(true);

		this.add(NodePicker);
		NodePicker.setBounds(207, 284, 151, 25);
		this.NameTextField = null;
		this.NameLabel = null;
		this.IdTextField = null;
		this.IdLabel = null;


	}
	/**
	 * Sets the node controls to null so reset(CachedResultSet) skips node loading and
	 * toggleToolTip skips them, then adds name and ID entry fields and hides the selected-user
	 * title.
	 */
	public void showInsertUser() {

		this.SelectNodeButton = null;
		this.NodePicker = null;
		this.NameTextField = new JTextField();
		this.NameLabel = new JLabel();
		this.IdTextField = new JTextField();
		this.IdLabel = new JLabel();
		IdLabel.setText("User Id:");
		NameLabel.setText("User Name:");
		IdLabel.setLabelFor(IdTextField);
		NameLabel.setLabelFor(NameTextField);
		this.add(NameTextField);
		this.add(NameLabel);
		this.add(IdTextField);
		this.add(IdLabel);
		NameTextField.setBounds(134,278,102,17);
		NameLabel.setBounds(60,278,66,17);
		IdTextField.setBounds(134,300,102,17);
		IdLabel.setBounds(60,300,66,17);

		IdTextField.setEditable(true);
		NameTextField.setEditable(true);
		this.LTitle.setVisible(false);
		this.LTitleUser.setVisible(false);


	}

    /**
     * Writes every widget's state into the held privilege and returns that same object rather than
     * a new one, so privilege must already be set by a constructor argument or a reset call.
     */
    public Privileges getPrvilege(){

	privilege.setMask_1_MCR(MCRRadioButton.isSelected());
	privilege.setMask_2_RemoteMCR(RemoteMCRRadioButton.isSelected());
	privilege.setMask_3_CHL(CHLRadioButton.isSelected());
	privilege.setMask_4_MCRCC(MCRCCRadioButton.isSelected());
	privilege.setMask_5_DZero(DZeroRadioButton.isSelected());
	privilege.setMask_6_CDF(CDFRadioButton.isSelected());
	privilege.setMask_7_WebUser(WebUserRadioButton.isSelected());
	privilege.setMask_8_Minimal(MinimalRadioButton.isSelected());
	privilege.setMask_9_Operations(OperationsRadioButton.isSelected());
	privilege.setMask_10_KTev(KTevRadioButton.isSelected());
	privilege.setMask_11_AccelPrgmmer(AccelPrgmmerRadioButton.isSelected());
	privilege.setMask_12_Meson(MesonRadioButton.isSelected());
	privilege.setMask_13_Proton(ProtonRadioButton.isSelected());
	privilege.setMask_14_CentralOther(CentralOtherRadioButton.isSelected());
	privilege.setMask_15_CentralServ(CentralServRadioButton.isSelected());
	privilege.setMask_16_Pbar(PBarServRadioButton.isSelected());
	privilege.setMask_17_FSWriteOK(FSWriteOKCheckBox.isSelected());
	privilege.setMask_18_Development(DevelopmentCheckBox.isSelected());
	privilege.setMask_19_Collider(ColliderCheckBox.isSelected());
	privilege.setMask_20_Linac(LinacCheckBox.isSelected());
	privilege.setMask_21_Booster(BoosterCheckBox.isSelected());
	privilege.setMask_22_MainInjector(MainInjectorCheckBox.isSelected());
	privilege.setMask_23_SwitchYard(SwitchYardCheckBox.isSelected());
	privilege.setMask_24_Tevatron(TevatronCheckBox.isSelected());
	privilege.setMask_25_NuMI(NuMICheckBox.isSelected());
	privilege.setMask_26_BooNE(BooneCheckBox.isSelected());
	privilege.setMask_27_RF(RFCheckBox.isSelected());
	privilege.setMask_28_Frig(FrigCheckBox.isSelected());
	privilege.setMask_29_RPC(RPCCheckBox.isSelected());
	privilege.setMask_30_RemoteSet(RemoteSetCheckBox.isSelected());
	privilege.setMask_31_Manager(ManagerCheckBox.isSelected());
	privilege.setMask_0_unused(UnusedCheckBox.isSelected());
	privilege.setAllowUnlock(AllowUnlockCheckBox.isSelected());
	// Diagnostic output through pt appears only when zongbug is true.
	pt("1.allow is checked = "+AllowUnlockCheckBox.isSelected());
	privilege.setCurrentUnlocked(UnlockedCheckBox.isSelected());
	privilege.setDefaultUnlocked(DefaultUnlockCheckBox.isSelected());
	privilege.setOffsiteAllowed(OffSiteCheckBox.isSelected());

	String sa=(String)APPicker.getSelectedItem();
	// The last AP entry, "Forever", is stored as Integer.MAX_VALUE; any other entry is parsed as
	// minutes, so "120" gives 120.
	privilege.setApTimeout(sa.equals(APString[8])?Integer.MAX_VALUE:Integer.parseInt(sa));

	String s=(String)UnlockPicker.getSelectedItem();
	pt("2.s = "+s+"///end s equals is"+s.equals(unlockString[5]));
	// Same mapping for the unlock picker: "Forever" at index 5 becomes Integer.MAX_VALUE, and
	// "480" becomes 480.
	privilege.setUnlockTime(s.equals(unlockString[5])?Integer.MAX_VALUE:Integer.parseInt(s));
	pt("3.permission = "+"0x"+Integer.toHexString(privilege.getPermissions()));

	return privilege;
    }

	/**
	 * Copies the held privilege into every widget, first replacing a null privilege with a default
	 * Privileges so that all controls still receive a value.
	 */
	private void init(){
	    if (privilege==null) {
		privilege=new Privileges();
	    }
	// clearSelection is needed because setSelected(false) on a grouped radio does not deselect it;
	// without it, a user with none of masks 1 to 16 set would keep the previous user's radio. If
	// several masks are true, the last one set here stays selected.
	rbg.clearSelection();
	MCRRadioButton.setSelected(privilege.isMask_1_MCR());
	RemoteMCRRadioButton.setSelected(privilege.isMask_2_RemoteMCR());
	CHLRadioButton.setSelected(privilege.isMask_3_CHL());
	MCRCCRadioButton.setSelected(privilege.isMask_4_MCRCC());
	DZeroRadioButton.setSelected(privilege.isMask_5_DZero());
	CDFRadioButton.setSelected(privilege.isMask_6_CDF());
	WebUserRadioButton.setSelected(privilege.isMask_7_WebUser());
	MinimalRadioButton.setSelected(privilege.isMask_8_Minimal());
	OperationsRadioButton.setSelected(privilege.isMask_9_Operations());
	KTevRadioButton.setSelected(privilege.isMask_10_KTev());
	AccelPrgmmerRadioButton.setSelected(privilege.isMask_11_AccelPrgmmer());
	MesonRadioButton.setSelected(privilege.isMask_12_Meson());
	ProtonRadioButton.setSelected(privilege.isMask_13_Proton());
	CentralOtherRadioButton.setSelected(privilege.isMask_14_CentralOther());
	CentralServRadioButton.setSelected(privilege.isMask_15_CentralServ());
	PBarServRadioButton.setSelected(privilege.isMask_16_Pbar());

	int ap=privilege.getApTimeout();
	// A zero timeout selects index 0, which holds "0"; other values go through the same
	// Forever/number mapping as getPrvilege, so MAX_VALUE shows "Forever".
	if(ap==0){
	    APPicker.setSelectedIndex(privilege.getApTimeout());
	}else{
	    	APPicker.setSelectedItem(ap==Integer.MAX_VALUE?APString[8]:String.valueOf(ap));
	}


	int u=privilege.getUnlockTime();
	// Integer.MAX_VALUE shows as "Forever"; any other value is selected by its decimal string, for
	// example 60 selects "60".
	UnlockPicker.setSelectedItem(u==Integer.MAX_VALUE?unlockString[5]:String.valueOf(u));

	// Check boxes are filled by property, not in panel order; Collider (19) is set after BooNE
	// (26) here, and the order does not affect the result.
	FSWriteOKCheckBox.setSelected(privilege.isMask_17_FSWriteOK());
	DevelopmentCheckBox.setSelected(privilege.isMask_18_Development());
	LinacCheckBox.setSelected(privilege.isMask_20_Linac());
	BoosterCheckBox.setSelected(privilege.isMask_21_Booster());
	MainInjectorCheckBox.setSelected(privilege.isMask_22_MainInjector());
	SwitchYardCheckBox.setSelected(privilege.isMask_23_SwitchYard());
	TevatronCheckBox.setSelected(privilege.isMask_24_Tevatron());
	NuMICheckBox.setSelected(privilege.isMask_25_NuMI());
	BooneCheckBox.setSelected(privilege.isMask_26_BooNE());
	ColliderCheckBox.setSelected(privilege.isMask_19_Collider());
	RFCheckBox.setSelected(privilege.isMask_27_RF());
	FrigCheckBox.setSelected(privilege.isMask_28_Frig());
	RPCCheckBox.setSelected(privilege.isMask_29_RPC());
	RemoteSetCheckBox.setSelected(privilege.isMask_30_RemoteSet());
	ManagerCheckBox.setSelected(privilege.isMask_31_Manager());
	UnusedCheckBox.setSelected(privilege.isMask_0_unused());

	DefaultUnlockCheckBox.setSelected(privilege.isDefaultUnlocked());
	UnlockedCheckBox.setSelected(privilege.isCurrentUnlocked());
	OffSiteCheckBox.setSelected(privilege.isOffsiteAllowed());
	AllowUnlockCheckBox.setSelected(privilege.isAllowUnlock());


    }

	/**
	 * Adopts p as the edited privilege and shows its person's Kerberos name as the title; p and
	 * its person must be non-null, and init then refreshes all widgets.
	 */
	public void reset(Privileges p){
	    this.privilege=p;
	    LTitleUser.setText(privilege.getPerson().getKerberosName());
	    init();
	}
	/**
	 * Rebuilds the per-node privileges from a query result when node mode is active, selects the
	 * first node in sorted order, and refreshes the widgets.
	 */
	public void reset(CachedResultSet rs) {
		// Dropping the old privilege means that, if no node gets loaded below, init falls back to
		// a fresh default and clears all widgets.
		if(privilege!=null){
			privilege=null;

		}

		LTitle.setText("Selected Node:");
		
		if(NodePicker!=null){
			nodemap=new TreeMap<>();
			// The list starts with a single blank entry so the picker holds no stale node while
			// rows are read.
			NodePicker.setItems(new String [] {""});
			for(int i=0;i<rs.size();i++){
				Privileges p1=new Privileges();
				p1.setUserNode(rs.get(i, "node_name").toString());
	
				// Each flag column is an Integer in which only 1 means true; 0 or any other value
				// gives false.
				p1.setMask_0_unused(((Integer)rs.get(i, "unused_0")).intValue() ==1);
				p1.setMask_1_MCR(((Integer)rs.get(i,"mcr_1")).intValue()==1);
				p1.setMask_2_RemoteMCR(((Integer)rs.get(i,"remotemcr_2")).intValue()==1);
				p1.setMask_3_CHL(((Integer)rs.get(i,"chl_3")).intValue()==1);
				p1.setMask_4_MCRCC(((Integer)rs.get(i,"mcrcc_4")).intValue()==1);
				p1.setMask_5_DZero(((Integer)rs.get(i,"dzero_5")).intValue()==1);
				p1.setMask_6_CDF(((Integer)rs.get(i,"cdf_6")).intValue()==1);
				p1.setMask_7_WebUser(((Integer)rs.get(i,"webuser_7")).intValue()==1);
				p1.setMask_8_Minimal(((Integer)rs.get(i,"minimal_8")).intValue()==1);
				p1.setMask_9_Operations(((Integer)rs.get(i,"operations_9")).intValue()==1);
				p1.setMask_10_KTev(((Integer)rs.get(i,"ktev_10")).intValue()==1);
				p1.setMask_11_AccelPrgmmer( ((Integer)rs.get(i,"accelprgmmer_11")).intValue()==1);
				p1.setMask_12_Meson(((Integer)rs.get(i,"meson_12")).intValue()==1);
				p1.setMask_13_Proton(((Integer)rs.get(i,"proton_13")).intValue()==1);
				p1.setMask_14_CentralOther(((Integer)rs.get(i,"centralother_14")).intValue()==1);
				p1.setMask_15_CentralServ(((Integer)rs.get(i,"centralserv_15")).intValue()==1);
				p1.setMask_16_Pbar(((Integer)rs.get(i,"pbar_16")).intValue()==1);
				p1.setMask_17_FSWriteOK(((Integer)rs.get(i,"fswriteok_17")).intValue()==1);
				p1.setMask_18_Development( ((Integer)rs.get(i,"development_18")).intValue()==1);
				p1.setMask_19_Collider(((Integer)rs.get(i,"collider_19")).intValue()==1);
				p1.setMask_20_Linac(((Integer)rs.get(i,"linac_20")).intValue()==1);
				p1.setMask_21_Booster(((Integer)rs.get(i,"booster_21")).intValue()==1);
				p1.setMask_22_MainInjector( ((Integer)rs.get(i,"maininjector_22")).intValue()==1);
				p1.setMask_23_SwitchYard(((Integer)rs.get(i,"switchyard_23")).intValue()==1);
				p1.setMask_24_Tevatron(((Integer)rs.get(i,"tevatron_24")).intValue()==1);
				p1.setMask_25_NuMI(((Integer)rs.get(i,"numi_25")).intValue()==1);
				p1.setMask_26_BooNE(((Integer)rs.get(i,"boone_26")).intValue()==1);
				p1.setMask_27_RF(((Integer)rs.get(i,"rf_27")).intValue()==1);
				p1.setMask_28_Frig(((Integer)rs.get(i,"frig_28")).intValue()==1);
				p1.setMask_29_RPC(((Integer)rs.get(i,"rpc_29")).intValue()==1);
				p1.setMask_30_RemoteSet(((Integer)rs.get(i,"remoteset_30")).intValue()==1);
				p1.setMask_31_Manager(((Integer)rs.get(i,"manager_31")).intValue()==1);
	
				p1.setAllowUnlock(((Integer)rs.get(i,"allow_unlock")).intValue()==1);
				p1.setDefaultUnlocked(((Integer)rs.get(i,"default_unlocked")).intValue()==1);
				p1.setCurrentUnlocked(((Integer)rs.get(i,"is_unlocked")).intValue()==1);
	
				p1.setOffsiteAllowed(((Integer)rs.get(i,"off_site_allowed")).intValue()==1);
				// The two timeout columns are taken as Integer minutes and stored unchanged, so a
				// stored Integer.MAX_VALUE later displays as "Forever".
				p1.setUnlockTime((Integer) rs.get(i,"unlock_time"));
				p1.setApTimeout((Integer) rs.get(i,"ap_timeout"));
	
				
				// Keys are upper-cased; two rows whose node names differ only in case share one
				// key, and the later row replaces the earlier one.
				nodemap.put(rs.get(i, "node_name").toString().toUpperCase(), p1);
	
				//sorted in list by node name
	
				LTitleUser.setText(rs.get(i, "name").toString());
			}
			//add all nodes in sorted TreeMap to NodePicker
			NodePicker.setSelectedItem("");
			// The TreeMap's key set is already sorted, so the picker lists nodes alphabetically by
			// upper-cased name.
			this.NodePicker.setItems(nodemap.keySet());
			//set default selected node to the first one by sorted order
			if (nodemap.size()>0){
				// The first sorted key is chosen, so rows "beta" and "Alpha" give keys "ALPHA" and
				// "BETA" and select "ALPHA"; the title then shows the node name as stored,
				// trimmed, not upper-cased.
				this.NodePicker.setSelectedItem(nodemap.firstKey());
				privilege=nodemap.get(nodemap.firstKey());
				LTitleUser.setText(privilege.getUserNode().trim());
			}
		}
		// init runs even when node mode is off or the result is empty; privilege is then null and
		// init substitutes a default.
		init();
	}

	/**
	 * Sets or clears tool tips on whichever node controls exist; in insert-user mode both are null
	 * and nothing changes.
	 */
	public void toggleToolTip(boolean b) {
		// tooltipOn is static, so the latest call records the setting for every PrivTab instance.
		tooltipOn = b;

		if (tooltipOn) {
			if (SelectNodeButton != null)
				SelectNodeButton
						.setToolTipText("press this button after selected a node from right node list");
			if (NodePicker != null)
				NodePicker.setToolTipText("select a node");

		} else {
			if (SelectNodeButton != null)
				SelectNodeButton.setToolTipText(null);
			if (NodePicker != null)
				NodePicker.setToolTipText(null);
		}

	}

	/**
	 * Loads the node chosen in the picker: it looks the selected item up in nodemap, makes that
	 * the edited privilege, and refreshes the widgets and title.
	 */
	class selectActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			String nodeName;
			nodeName=(String) NodePicker.getSelectedItem();
			if(nodeName!=null){
			// nodemap is null until reset(CachedResultSet) has run in node mode, so a click before
			// then does nothing.
			if(nodemap==null){return;}
			// A name that is not a key, such as the blank entry, yields null, and init then shows
			// a fresh default Privileges instead of keeping the last node.
			privilege=nodemap.get(NodePicker.getSelectedItem());
			init();
			LTitleUser.setText(nodeName);
			}

		}

	}


	/**
	 * Prints only when zongbug is true; it is a private static that starts false.
	 */
	private static void pt(String s) {
		if (zongbug) System.out.println("\nzongbug\n"+s);
	}

	JLabel LTitle=new JLabel();
	JLabel LTitleUser=new JLabel();
	/**
	 * Despite its name, this is the panel that lays out the radios and pickers; rbg below is the
	 * ButtonGroup that enforces exclusivity.
	 */
	JPanel radioButtonGroup=new JPanel();
	ButtonGroup rbg= new ButtonGroup();
	JRadioButton MCRRadioButton = new JRadioButton();
	JRadioButton RemoteMCRRadioButton = new JRadioButton();
	JRadioButton CHLRadioButton = new JRadioButton();
	JRadioButton MCRCCRadioButton = new JRadioButton();
	JRadioButton DZeroRadioButton = new JRadioButton();
	JRadioButton CDFRadioButton = new JRadioButton();
	JRadioButton WebUserRadioButton = new JRadioButton();
	JRadioButton MinimalRadioButton = new JRadioButton();
	JRadioButton OperationsRadioButton = new JRadioButton();
	JRadioButton KTevRadioButton = new JRadioButton();
	JRadioButton AccelPrgmmerRadioButton = new JRadioButton();
	JRadioButton MesonRadioButton = new JRadioButton();
	JRadioButton ProtonRadioButton = new JRadioButton();
	JRadioButton CentralOtherRadioButton = new JRadioButton();
	JRadioButton CentralServRadioButton = new JRadioButton();
	JRadioButton PBarServRadioButton = new JRadioButton();

	JLabel UnlockLable=new JLabel();
	JLabel APLable = new JLabel();

	/**
	 * getPrvilege and init refer to "Forever" by index 5, so reordering or resizing this array
	 * changes which entry maps to Integer.MAX_VALUE.
	 */
	String[] unlockString={"0","10","60","480","1920","Forever"};
	ComboBoxSearchPicker UnlockPicker=new ComboBoxSearchPicker(unlockString);

	/**
	 * "Forever" is referenced by index 8 in getPrvilege and init, so its position must stay last
	 * unless those indexes change with it.
	 */
	String[] APString={"0","30","60","120","240","480","960","1920","Forever"};
	ComboBoxSearchPicker APPicker=new ComboBoxSearchPicker(APString);

	JPanel ChecksPanel=new JPanel();
	JCheckBox FSWriteOKCheckBox = new JCheckBox();
	JCheckBox DevelopmentCheckBox = new JCheckBox();
	JCheckBox LinacCheckBox = new JCheckBox();
	JCheckBox BoosterCheckBox = new JCheckBox();
	JCheckBox MainInjectorCheckBox = new JCheckBox();
	JCheckBox SwitchYardCheckBox = new JCheckBox();
	JCheckBox TevatronCheckBox = new JCheckBox();
	JCheckBox NuMICheckBox = new JCheckBox();
	JCheckBox BooneCheckBox = new JCheckBox();
	JCheckBox ColliderCheckBox = new JCheckBox();
	JCheckBox RFCheckBox = new JCheckBox();
	JCheckBox FrigCheckBox = new JCheckBox();
	JCheckBox RPCCheckBox = new JCheckBox();
	JCheckBox RemoteSetCheckBox = new JCheckBox();
	JCheckBox ManagerCheckBox = new JCheckBox();
	JCheckBox UnusedCheckBox = new JCheckBox();
	JCheckBox AllowUnlockCheckBox = new JCheckBox();
	JCheckBox UnlockedCheckBox = new JCheckBox();

	JCheckBox DefaultUnlockCheckBox = new JCheckBox();

	JCheckBox OffSiteCheckBox = new JCheckBox();

	TitledBorder radioTitledBorder;
	TitledBorder checkTitledBorder;

	/**
	 * These node and insert-user fields start null and are created or cleared only by
	 * showSelectNode and showInsertUser, so every use must allow for null.
	 */
	JButton SelectNodeButton;
	ComboBoxSearchPicker NodePicker;
	JLabel NameLabel;
	JLabel IdLabel;
	JTextField NameTextField;
	JTextField IdTextField;

	private static boolean tooltipOn=false;
	/**
	 * The object both read by init and written by getPrvilege; a reset or a node selection
	 * replaces it with another instance instead of copying values into it.
	 */
	private Privileges privilege;
	/**
	 * Maps each upper-cased node name to the privileges built from its row, in sorted key order;
	 * it stays null until reset(CachedResultSet) runs with node mode active.
	 */
	private TreeMap<String, Privileges> nodemap;
	static transient boolean classBugs=true;
	public static void setClassBugs(boolean bugs){
		classBugs=bugs;
	}
	public static boolean isClassBugs(){
		return classBugs;
	}
	private static boolean zongbug=false;

}
