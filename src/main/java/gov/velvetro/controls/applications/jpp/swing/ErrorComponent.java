/*
 * A fixed-size panel for a popup menu that shows an error's facility and code in a label and fills
 * a text area with a description fetched from a URL. setError resets the text, then loadError
 * builds the URL from the jpp.error.url property with facility and code as query parameters and
 * appends each line it reads. The hide button hides the owning popup. Any failure while fetching
 * leaves the text area empty, and the fetch runs on the calling thread.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ErrorComponent extends JComponent
{
    private static final long serialVersionUID = 1L;

    private static final String KEY = "jpp.error.url";
    private static final Dimension SIZE = new Dimension(250, 150);

    private static final Border BORDER = new EmptyBorder(3, 3, 3, 3);

    private JTextArea textArea = new JTextArea();
    private JLabel errLabel = new JLabel();
    private JPopupMenu owner;
    private JButton hideError;

    /**
     * Row 0 holds the label and the hide button; the scrolling text area spans both columns on row
     * 1 and takes all extra space. With a null owner the hide button does nothing.
     */
    public ErrorComponent(JPopupMenu owner)
    {
        super();
        this.owner = owner;

        setLayout(new GridBagLayout());
        add(  // label
              errLabel,
              new GridBagConstraints(
                      0, 0, 1, 1, 1.0, 0.0,
                      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                      new Insets(3, 6, 3, 6), 0, 0));

        hideError = new JButton(new ImageIcon(
                        getClass().getResource("/gov/velvetro/controls/applications/jpp/images/Hide8.gif")));
        hideError.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (null != ErrorComponent.this.owner)
                {
                    ErrorComponent.this.owner.setVisible(false);
                }
            }
        });
        hideError.setFocusable(false);
        hideError.setMargin(new Insets(1, 1, 1, 1));
        hideError.setBorderPainted(true);
        add(  // hide button
              hideError,
              new GridBagConstraints(
                      1, 0, 1, 1, 0.0, 0.0,
                      GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                      new Insets(3, 3, 3, 3), 0, 0));

        textArea.setBorder(BORDER);
        // Read-only, word-wrapped text with the horizontal scrollbar disabled, so long lines wrap
        // to the panel width.
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        add(new JScrollPane(textArea,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
            new GridBagConstraints(
                    0, 1, 2, 1,
                    1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0 , 0), 0, 0));

        // Setting the same size as minimum, preferred and maximum keeps the panel at 250 by 150.
        setMaximumSize(SIZE);
        setMinimumSize(SIZE);
        setPreferredSize(SIZE);
    }

    public void setError(int facility, int code)
    {
        errLabel.setText("Error# " + facility + " " + code);

        // Clearing first means a failed load shows no stale text; moving the caret to 0 afterwards
        // scrolls back to the start.
        textArea.setText(null);
        loadError(facility, code);
        textArea.setCaretPosition(0);
    }

    private void loadError(int facility, int code)
    {
        try
        {
            // E.g. facility 3 and code 17 append ?facility=3&code=17; a missing property makes the
            // string start with null, which fails URL parsing and is absorbed by the outer catch.
            URL url = new URL(
                    ApplicationManager.getProperties().getProperty(KEY) + "?facility=" + facility + "&code=" + code);
            BufferedReader rdr = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(), "8859_1"));
            try
            {
                for (;;)
                {
                    String s = rdr.readLine();
                    if (null == s)
                    {
                        break;
                    }
                    // readLine strips line breaks, so the lines are joined and rely on word wrap.
                    textArea.append(s);
                }
            }
            finally
            {
                // The reader is closed even when reading fails, and errors from close are ignored.
                try
                {
                    rdr.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
        catch (Exception ex)
        {
        }
    }
}
