package gov.velvetro.controls.applications.D80;

/**
 * Implemented by panes given to InputDialog.setInputPane. showDialog reads inputs 1 through
 * getInputCount().
 */
public interface InputPaneInterface {
/**
 * getInputCount returns how many inputs there are in this input pane.
 * 
 * The input pane must have the input component orderly.
 * 
 *         #input_1
 *         #input_2
 *         #input_3
 * 
 */
	public int getInputCount();
/**
 * 
 * @param i a one-based integer.
 * This integer shows which input the identifiable input pane should return.
 * For example, #getInput(1) must return the 1st input component of the input pane. 
 * For a combobox, you need to return its index.
 */
	public String getInput(int i);
}
