/*
 * Defines the node-poll frame's menu actions and registers them by name in the frame's ActionMap,
 * where components can find them under those keys. Help opens a help page in the desktop browser,
 * and Debug turns ClassBugs tracing on or off to match its check box. Every other action forwards
 * to NodePollFrame.menuItemSelected a new ActionEvent whose command is one of the frame's label
 * strings, so the frame tells them apart by that string. setMenus must run before anything looks
 * these keys up, since they are absent until then.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;

public class NodePollMenus{
	
	/**
	 * Frame whose ActionMap receives the actions and whose menuItemSelected they call.
	 */
	NodePollFrame nodePollFrame;
	
	public void setMenus (NodePollFrame nodePollFrame) {
		
		this.nodePollFrame = nodePollFrame;
		
		AbstractAction helpAction = new AbstractAction(){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e){
				try{
					Desktop.getDesktop().browse(new URI("http://inteng.example/Integrated_Eng/JavaHelp/NodePoll/help/NodePoll/overview.html"));
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
		
		AbstractAction debugAction = new AbstractAction(){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e){
				// The source is cast to a check box item, so this action works only when fired
				// from a JCheckBoxMenuItem.
				JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
				if (source.isSelected()) ClassBugs.setClassBugs(true);
				else ClassBugs.setClassBugs(false);
			}
		};
		
		AbstractAction searchAction= new AbstractAction(){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e){
				// Only the command string separates these forwarded events; search is given id 1
				// and the others id 2.
				nodePollFrame.menuItemSelected(new ActionEvent(this,1,nodePollFrame.searchText));
			}
		};
		
		AbstractAction infoAllAction= new AbstractAction(){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e){
				nodePollFrame.menuItemSelected(new ActionEvent(this,2,nodePollFrame.infoAllText));
			}
		};
		
		AbstractAction selectAction= new AbstractAction(){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e){
				nodePollFrame.menuItemSelected(new ActionEvent(this,2,nodePollFrame.keeperText));
			}
		};
		
		AbstractAction selectAreaAction= new AbstractAction(){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e){
				nodePollFrame.menuItemSelected(new ActionEvent(this,2,nodePollFrame.areaText));
			}
		};
		
		AbstractAction reloadAction= new AbstractAction(){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e){
				nodePollFrame.menuItemSelected(new ActionEvent(this,2,nodePollFrame.reloadText));
			}
		};
		
		AbstractAction showMapAction= new AbstractAction(){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e){
				nodePollFrame.menuItemSelected(new ActionEvent(this,2,nodePollFrame.mapText));
			}
		};
		
		AbstractAction operationalAction= new AbstractAction(){
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e){
				nodePollFrame.menuItemSelected(new ActionEvent(this,2,nodePollFrame.operationalText));
			}
		};
		
		
		// Keys are case-sensitive: the help and debug keys are capitalized unlike the rest, so
		// lookups must match exactly.
		ActionMap actionMap = this.nodePollFrame.getActionMap(); 
		actionMap.put("HelpAction", helpAction);
		actionMap.put("DebugAction", debugAction);
		actionMap.put("searchAction", searchAction);
		actionMap.put("infoAllAction", infoAllAction);
		actionMap.put("selectAction", selectAction);
		actionMap.put("selectAreaAction", selectAreaAction);
		actionMap.put("reloadAction", reloadAction);
		actionMap.put("showMapAction", showMapAction);
		actionMap.put("operationalAction", operationalAction);
	}
}
