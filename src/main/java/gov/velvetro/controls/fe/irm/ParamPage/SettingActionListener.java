/*
 * Forwards every action event it receives to the frame given at construction by calling its
 * settingEvent method.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SettingActionListener implements ActionListener
{
  ParamPageFrame adaptee;

  public SettingActionListener(ParamPageFrame adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent event) 
  {
    adaptee.settingEvent(event);
  }
 }
