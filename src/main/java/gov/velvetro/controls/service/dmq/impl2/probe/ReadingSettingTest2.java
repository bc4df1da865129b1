/*
 * A launcher window with one Open button. Each click builds a new, independent ReadingSettingTest
 * window with its own client and jobs, so several tests can run side by side.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class ReadingSettingTest2 extends JFrame implements ActionListener {

	private final JButton openButton = new JButton("Open");
	
	public ReadingSettingTest2() {
		
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("DMQ Reading & Setting Test 2");
		
		openButton.addActionListener(this);
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(openButton, BorderLayout.CENTER);
		
		this.pack();
		this.setLocationRelativeTo(null);
		
		this.setVisible(true);
	}
	

	@Override
	public void actionPerformed(ActionEvent event) {
		// No reference is kept; the new frame shows itself from its constructor and cleans up on
		// its own close.
		new ReadingSettingTest();
	}

	public static void main(String[] args) {
		new ReadingSettingTest2();
	}
}
