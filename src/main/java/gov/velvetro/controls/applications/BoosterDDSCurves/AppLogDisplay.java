package gov.velvetro.controls.applications.BoosterDDSCurves;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * This is a simple frame to display the contents of the application log file.
 * <p>
 * This class presents a modeless UI to view the contents of the application log file.
 * No modifications are made to the file from this UI.
 * <p>
 *
 * @see JFrame
 *
 */
public class AppLogDisplay extends JFrame
{
    private static final long serialVersionUID = 1L;

    // Class constants
    private static final Dimension minSize = new Dimension(1024, 480);

    private JPanel main = new JPanel();
    private JPanel titlePane = new JPanel();
    private JTextPane textPane = new JTextPane();
    private JScrollPane scrPane = new JScrollPane(textPane);
    private JLabel title = new JLabel("Booster DDS Curve editor application log file.");


    /**
     * Reads the whole file and shows the frame itself. A missing or unreadable file throws before
     * the frame is made visible.
     */
    public AppLogDisplay(File appLog)
        throws FileNotFoundException, IOException
    {
        super();

        this.setMinimumSize(minSize);
        this.setPreferredSize(new Dimension(1260,480));
        this.setTitle("BoosterDDSCurves Application Log");

        titlePane.setLayout(new BorderLayout());
        titlePane.add(title, BorderLayout.NORTH);

        Vector<String> lines = new Vector<>();

        // try-with-resources closes the reader even when a read throws.
        try(BufferedReader reader = new BufferedReader(new FileReader(appLog))) {
            String nextLine;

            while((nextLine = reader.readLine()) != null) {
                lines.add(nextLine);
            }
        }
        // Reversed so the last line written to the log appears at the top. An empty file gives an
        // empty pane.
        Collections.reverse(lines);

        String txt = "";
        for(String line : lines) {
            txt += line + '\n';
        }

        textPane.setFont(new Font("Monospaced", Font.PLAIN, 14));
        textPane.setText(txt);
        textPane.setEditable(false);
        // Move the JScrollPane vertical scrollbar to the top
        // This causes the JTextPane text position to scroll
        // to the top instead of the bottom.
        textPane.setCaretPosition(0);

        main.setLayout(new BorderLayout());
        main.add(titlePane, BorderLayout.NORTH);
        main.add(scrPane, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(main, BorderLayout.CENTER);

        // pack() must run before setLocationRelativeTo(null) so the frame is centred using its
        // final size.
        this.pack();
        this.setLocationRelativeTo(null);
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setVisible(true);
    }
}
