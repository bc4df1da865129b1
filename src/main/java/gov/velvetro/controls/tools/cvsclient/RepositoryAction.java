/*
 * Base for toolbar actions: the label becomes both the button text and the tooltip, and keyCode
 * becomes the mnemonic.
 */
package gov.velvetro.controls.tools.cvsclient;

import javax.swing.AbstractAction;

public abstract class RepositoryAction extends AbstractAction
{
  public RepositoryAction(String label, int keyCode)
  {
    super(label);
    putValue(MNEMONIC_KEY, keyCode);
    putValue(SHORT_DESCRIPTION, label);
  }
}
