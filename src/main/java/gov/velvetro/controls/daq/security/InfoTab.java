/*
 * Builds a fixed-size, hidden panel of read-only labelled text fields and fills them from one
 * directory entry. The no-argument constructor places every component at absolute pixel positions.
 * The entry constructor runs it first, stores the entry, then calls init to copy the entry's
 * values into the fields. reset repeats that copy for another entry on the same components, so one
 * panel can be reused. The debug switch and the tooltip flag are static and so shared by every
 * instance.
 */
package gov.velvetro.controls.daq.security;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Displays information about a user, such as first name, middle name, last
 * name, email, employee ID, mail station, section name, location, lab pager,
 * and 3 extensions. All fields are read-only.
 */

public class InfoTab extends JPanel {

	private static final long serialVersionUID = 1L;

	FermiTelephoneEntry teleUser;

	/**
	 * Chains to the layout constructor before init, because init writes into fields that must
	 * already be placed. The entry must not be null, since init calls its getters directly.
	 */
	public InfoTab(FermiTelephoneEntry tele) {
		this();
		teleUser = tele;
		init();

	}

	/**
	 * Field initializers run before this body even though the fields are declared further down, so
	 * every label and field used here already exists. With a null layout manager nothing is placed
	 * unless it is given bounds, hence a setBounds call after each add.
	 */
	public InfoTab() {
		if (isClassBugs())
			System.out.println("construct-->InfoTab");
		this.setLayout(null);
		// The position applies only when the parent uses no layout manager; the preferred size
		// gives layout-managed parents the same 559 by 354 area. The panel starts hidden, so the
		// caller must make it visible.
		this.setBounds(2, 27, 559, 354);
		this.setPreferredSize(new Dimension(559, 354));
		this.setVisible(false);
		NameL.setText("Name:");
		NameL.setLabelFor(firstText);
		this.add(NameL);
		// Labels are right-aligned by their bounds: each ends at x 190 (154+36, 120+70, 144+46 and
		// so on), and every value field starts at 204.
		NameL.setBounds(154, 31, 36, 15);
		firstText.setEditable(false);
		this.add(firstText);
		// The name row is split into three fields: first spans 204 to 277, middle 284 to 317, last
		// 324 to 404. The other rows step down 24 pixels each, from y 31 to y 247.
		firstText.setBounds(204, 31, 73, 17);
		middleText.setEditable(false);
		this.add(middleText);
		middleText.setBounds(284, 31, 33, 17);
		lastText.setEditable(false);
		this.add(lastText);
		lastText.setBounds(324, 31, 80, 17);
		idL.setText("EmployeeID:");
		this.add(idL);
		idL.setBounds(120, 55, 70, 15);
		idText.setEditable(false);
		this.add(idText);
		// TEXTBOX_WIDTH is static and set when the class loads, so its value of 120 is in place
		// before any instance is built.
		idText.setBounds(204, 55, TEXTBOX_WIDTH, 17);
		emailL.setText("eMail:");
		this.add(emailL);
		emailL.setBounds(154, 79, 36, 15);
		emailText.setEditable(false);
		this.add(emailText);
		emailText.setBounds(204, 79, TEXTBOX_WIDTH, 17);
		sectionL.setText("Section:");
		this.add(sectionL);
		sectionL.setBounds(144, 103, 46, 15);
		sectionText.setEditable(false);
		this.add(sectionText);
		sectionText.setBounds(204, 103, TEXTBOX_WIDTH, 17);
		locationL.setText("Location:");
		this.add(locationL);
		locationL.setBounds(136, 127, 54, 15);
		locationText.setEditable(false);
		this.add(locationText);
		locationText.setBounds(204, 127, TEXTBOX_WIDTH, 17);
		msL.setText("Mail Station:");
		this.add(msL);
		msL.setBounds(118, 151, 72, 15);
		msText.setEditable(false);
		this.add(msText);
		msText.setBounds(204, 151, TEXTBOX_WIDTH, 17);
		labPagerL.setText("Lab Pager:");
		this.add(labPagerL);
		labPagerL.setBounds(124, 175, 66, 15);
		labPagerText.setEditable(false);
		this.add(labPagerText);
		labPagerText.setBounds(204, 175, TEXTBOX_WIDTH, 17);
		ext1L.setText("Extension1:");
		this.add(ext1L);
		ext1L.setBounds(120, 199, 70, 15);
		ext1Text.setEditable(false);
		this.add(ext1Text);
		ext1Text.setBounds(204, 199, TEXTBOX_WIDTH, 17);
		ext2Text.setEditable(false);
		this.add(ext2Text);
		ext2Text.setBounds(204, 223, TEXTBOX_WIDTH, 17);
		ext2L.setText("Extension2:");
		this.add(ext2L);
		ext2L.setBounds(120, 223, 70, 17);
		ext3Text.setEditable(false);
		this.add(ext3Text);
		ext3Text.setBounds(204, 247, TEXTBOX_WIDTH, 17);
		ext3L.setText("Extension3:");
		this.add(ext3L);
		ext3L.setBounds(120, 247, 70, 15);
		if (isClassBugs())
			System.out.println("end construct-->InfoTab");
	}

	/**
	 * Each value is shown trimmed, and a null getter result becomes an empty string. This avoids
	 * calling trim on null, and it means reset clears text left over from the previous entry.
	 */
	private void init() {
		if (isClassBugs())
			System.out.println("init-->InfoTab" + teleUser.toString());
		firstText
				.setText((teleUser.getFirstname() == null) ? ""
						: teleUser.getFirstname().trim());
		middleText.setText((teleUser.getMiddleName() == null) ? "" : teleUser
				.getMiddleName().trim());
		lastText.setText((teleUser.getLastname() == null) ? "" : teleUser
				.getLastname().trim());
		emailText.setText((teleUser.getEmail() == null) ? "" : teleUser
				.getEmail().trim());
		idText.setText((teleUser.getId() == null) ? "" : teleUser.getId()
				.trim());
		msText.setText((teleUser.getMailStation() == null) ? "" : teleUser
				.getMailStation().trim());
		sectionText
				.setText((teleUser.getSection() == null) ? "" : teleUser
						.getSection().trim());
		locationText.setText((teleUser.getLocation() == null) ? "" : teleUser
				.getLocation().trim());
		labPagerText.setText((teleUser.getLabPager() == null) ? "" : teleUser
				.getLabPager().trim());
		ext1Text.setText((teleUser.getExt1() == null) ? "" : teleUser.getExt1()
				.trim());
		ext2Text.setText((teleUser.getExt2() == null) ? "" : teleUser.getExt2()
				.trim());
		ext3Text.setText((teleUser.getExt3() == null) ? "" : teleUser.getExt3()
				.trim());
		if (isClassBugs())
			System.out.println("end init-->InfoTab");
	}

	/**
	 * Replaces the displayed entry and rewrites all twelve value fields in place; no components
	 * are added or moved.
	 */
	public void reset(FermiTelephoneEntry tel) {
		teleUser = tel;
		init();
	}

	/**
	 * tooltipOn is static, so the flag is shared by every instance, while the tooltip text changes
	 * only on this panel. Passing false removes the tooltip by setting it to null.
	 */
	public void toggleToolTip(boolean tooltip) {
		tooltipOn = tooltip;
		if (tooltipOn)
			this.setToolTipText("show user detail information");
		else
			this.setToolTipText(null);
	}

	JTextField firstText = new JTextField();

	JTextField middleText = new JTextField();

	JTextField lastText = new JTextField();

	JLabel idL = new JLabel();

	JTextField idText = new JTextField();

	JLabel emailL = new JLabel();

	JTextField emailText = new JTextField();

	JLabel sectionL = new JLabel();

	JTextField sectionText = new JTextField();

	JLabel locationL = new JLabel();

	JTextField locationText = new JTextField();

	JLabel msL = new JLabel();

	JTextField msText = new JTextField();

	JLabel labPagerL = new JLabel();

	JTextField labPagerText = new JTextField();

	JLabel ext1L = new JLabel();

	JTextField ext1Text = new JTextField();

	JTextField ext2Text = new JTextField();

	JLabel ext2L = new JLabel();

	JTextField ext3Text = new JTextField();

	JLabel ext3L = new JLabel();

	JLabel NameL = new JLabel();

	JPanel UsersDetailTab = new JPanel();

	JLabel NameLabel = new JLabel();

	JTextField FirstNameTextField = new JTextField();

	JTextField MiddleNameTextField = new JTextField();

	JTextField LastNameTextField = new JTextField();

	JLabel IdLabel = new JLabel();

	JTextField IdTextField = new JTextField();

	JLabel EmailLabel = new JLabel();

	JTextField EmailTextField = new JTextField();

	JLabel SectionLabel = new JLabel();

	JTextField SectionTextField = new JTextField();

	JLabel LocationLabel = new JLabel();

	JTextField LocationTextField = new JTextField();

	JLabel MailStationLabel = new JLabel();

	JTextField MailStationTextField = new JTextField();

	JLabel LabPagerLabel = new JLabel();

	JTextField LabPagerTextField = new JTextField();

	JLabel ext1Label = new JLabel();

	JTextField Ext1TextField = new JTextField();

	JTextField Ext2TextField = new JTextField();

	JLabel Ext2Label = new JLabel();

	JTextField Ext3TextField = new JTextField();

	JLabel Ext3Label = new JLabel();

	private static boolean tooltipOn = false;

	/**
	 * Controls the trace lines printed by the constructors and init; because it is static, one
	 * setClassBugs call affects every instance.
	 */
	static transient boolean classBugs = false;

	public static void setClassBugs(boolean bug) {
		classBugs = bug;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	private static int TEXTBOX_WIDTH = 120;

}
