/*
 * A launcher window whose single button fills the frame. Each click opens another independent
 * ReadingSettingTest window with its own client and jobs, which are released when that window
 * closes.
 */
package gov.velvetro.controls.service.dmq.probe;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class ReadingSettingTest2 extends JFrame implements ActionListener {

    private final JButton openButton = new JButton("Open");
            
    public ReadingSettingTest2() {
        super();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("DMQ Reading & Setting Test 2");
        openButton.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(openButton, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // No reference is kept; the new window shows itself from its constructor.
        new ReadingSettingTest();
    }
    
    public static void main(String[] args) {
        new ReadingSettingTest2();
    }

}
