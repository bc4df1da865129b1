/*
 * Hosts one of three mode-controller pages, chosen from a View combo box, beside a Close button.
 * Building the lower area reads the current mode from the mode controller's Database and splits it
 * into a state and a template number. It then builds the matching templates and page and starts a
 * Readings collector over the edit template's channel names. Each rebuild stops the previous
 * collector before replacing it, and Close stops it before reporting to the listener passed at
 * construction.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.applications.PelletronModeController.Lock;
import gov.velvetro.controls.applications.PelletronModeController.MiscPanel;
import gov.velvetro.controls.applications.PelletronModeController.Readings;
import gov.velvetro.controls.applications.PelletronModeController.Security;
import gov.velvetro.controls.applications.PelletronModeController.SequencePanel;
import gov.velvetro.controls.applications.PelletronModeController.Template;
import gov.velvetro.controls.applications.PelletronModeController.TemplatePanel;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ModeControlPanel extends GenericPanel {
	private Setup		setup = null;
	private Security	security = null;
	/**
	 * Index into the views list: 0 is sequence, 1 template and 2 misc. It sets the combo selection
	 * and decides which page is built.
	 */
	private int			view = 0;
	
	public ModeControlPanel(Setup setup, Security security, AbstractAction listener) {
		this.setup = setup;
		this.security = security;
		global = listener;
		setupPanel();
	}
	/**
	 * Clears and rebuilds all components; the View combo calls it again after the view changes.
	 */
	private void setupPanel() {
		font = new Font("SansSerif",Font.BOLD,10);		
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {action(e);}
		};
		removeAll();
		setLayout(new BorderLayout());
		setupUpperPanel();
		setupLowerPanel();
	}
	private void setupUpperPanel() {
		JPanel jp = new JPanel(new GridBagLayout());
		GridBagConstraints 		gbc = new GridBagConstraints();
		String[]	views = { "Sequence Page", "Template Page", "Misc Page" };
		jp.add(label(" View",100,20), grid(gbc,0,1,0));
		jp.add(box("View",views[view],views,"",200,20), grid(gbc,1,2,0));
		jp.add(label(" ",600,20), grid(gbc,3,6,0));
		jp.add(button("Close","Close",100,20), grid(gbc,9,1,0));
		add(jp,BorderLayout.NORTH);
	}
	/**
	 * Kept across rebuilds so that the next build and stopAll can stop the collector that is
	 * running.
	 */
	private Readings	readings = null;
	private void setupLowerPanel() {
		try {
			GridBagConstraints 	gbc = new GridBagConstraints();
			JPanel				jpa = new JPanel(new BorderLayout());
			JPanel				top = new JPanel(new GridBagLayout());		
			JPanel				bot = new JPanel();
			JPanel				rgt = new JPanel();
			top.setPreferredSize(new Dimension(1000,500));
			bot.setPreferredSize(new Dimension(1000,80));
			rgt.setPreferredSize(new Dimension(200,500));
			bot.setBackground(Color.black);
			rgt.setBackground(Color.black);
			// Stops the previous collector before it is replaced, or it would keep collecting
			// after its page is gone.
			if (readings != null) readings.stopCollecting();
			readings = new Readings((DaqUser)ApplicationManager.getDaqUser(true));
			readings.startCollecting();
			// Mode is at least 1. Values under 256 are a bare state whose template comes from the
			// Database; larger values pack state*256 + template, so 515 gives state 2 and template
			// 3.
			int					mod = Math.max(gov.velvetro.controls.applications.PelletronModeController.Database.getMode(),1);
			int					sta = mod < 256 ? mod : mod/256;
			int					tmp = mod < 256 ? gov.velvetro.controls.applications.PelletronModeController.Database.getTemplateActivity(sta) : mod%256;
			Lock				lock = new Lock(null);
			lock.getLock(true,""+sta+" : "+tmp);
			// STATES is indexed from zero, so sta must lie between 1 and the length of STATES.
			Template			editTemplate = new Template(gov.velvetro.controls.applications.PelletronModeController.Database.STATES[sta-1],sta,tmp);
			// Sequence and misc pages get their own Template instance, separate from editTemplate;
			// only the chosen page is created and the others stay null.
			Template			viewTemplate = view != 1 ? new Template(gov.velvetro.controls.applications.PelletronModeController.Database.STATES[sta-1],sta,tmp) : null;
			SequencePanel		sequencePanel = view == 0 ? new SequencePanel(viewTemplate,readings,security) : null;
			TemplatePanel		templatePanel = view == 1 ? new TemplatePanel(editTemplate,security,lock) : null;
			MiscPanel			miscPanel = view == 2 ? new MiscPanel(viewTemplate,security) : null;
			// Channel names always come from editTemplate, whatever the view.
			readings.setNames(editTemplate.getChannelNames(true));
			if (sequencePanel != null) sequencePanel.setPreferredSize(new Dimension(800,500));
			if (templatePanel != null) templatePanel.setPreferredSize(new Dimension(800,500));
			if (miscPanel != null) miscPanel.setPreferredSize(new Dimension(800,500));
			// The page spans grid columns 0 to 7, and the black right-hand panel takes columns 8
			// and 9.
			top.add(view == 0 ? sequencePanel : view == 1 ? templatePanel : miscPanel,grid(gbc,0,8,0));
			top.add(rgt,grid(gbc,8,2,0));
			jpa.add(top,BorderLayout.CENTER);
			jpa.add(bot,BorderLayout.SOUTH);
			add(new JScrollPane(jpa),BorderLayout.CENTER);
		} catch (Exception f) {}
	}
	private void action(ActionEvent e) {
		Object		obj = e.getSource();
		if (obj instanceof JButton) {
			JButton		jb = (JButton)obj;
			String		nme = jb.getName();
			if (nme.startsWith("Close")) 					stopAll();
		}	else if (obj instanceof JComboBox) {
			JComboBox	jc = (JComboBox)obj;
			String		nme = jc.getName();
			if (nme.startsWith("View")) 					{ view = jc.getSelectedIndex(); setupPanel(); }
		}
	}
	private void stopAll() {
		// readings is null if the first build failed before it was created; that error is
		// swallowed so the closing message is still sent.
		try { readings.stopCollecting(); } catch (Exception f) {}
		global("Closed:ModeControl");
	}
};
