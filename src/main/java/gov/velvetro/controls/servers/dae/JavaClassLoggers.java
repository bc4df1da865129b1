/*
 * Lists every logger registered with the java.util.logging LogManager, sorted by name, and lets
 * the user change the level of the selected logger. Each row shows the logger's effective level
 * and its name. Selecting a row moves the combo box to that logger's effective level. Choosing a
 * level in the combo applies it to the logger and to all of its handlers, then stores the logger
 * back in the model so its row is redrawn. The syncingCombo flag keeps these two directions apart,
 * and Refresh rebuilds the list while keeping the selected position.
 */
package gov.velvetro.controls.servers.dae;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JavaClassLoggers extends JFrame 
{
    static final String title = "Java Class Loggers";
    GridBagLayout layout = new GridBagLayout();
    JScrollPane scrollPane;
    JList<Logger> javaLoggerList;
    JPanel buttonPanel = new JPanel() ;
    JButton refreshButton = new JButton("Refresh List") ;
    JButton exitButton = new JButton("Exit") ;
    JComboBox<String> levelComboBox ; //"OFF", "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST", "ALL"};
    /**
     * True only while the selection listener moves the combo box; setSelectedItem fires the
     * combo's action listener, and this flag stops that from writing the displayed level back onto
     * the logger.
     */
    boolean syncingCombo = false;
    JavaLoggerListCellRenderer javaLoggerListCellRenderer;
    DefaultListModel<Logger> model = new DefaultListModel<Logger>();
    
    public JavaClassLoggers() 
    {
        super(title);
        setLocation(60,60);
        setSize(700,500);
        
        Container contentPane = getContentPane();	      
        contentPane.setLayout(layout);

		javaLoggerList = new JList<Logger>(model);
		javaLoggerListCellRenderer = new JavaLoggerListCellRenderer();
		javaLoggerList.setCellRenderer(javaLoggerListCellRenderer);
		scrollPane = new JScrollPane(javaLoggerList);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		layout.setConstraints(scrollPane, c);
		contentPane.add(scrollPane);
		
		// Every entry is a standard name that Level.parse accepts, so the selected index turns
		// into a Level; for example, index 3 gives INFO.
		String [] levels = {"OFF", "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST", "ALL"};
		levelComboBox = new JComboBox<String>( levels );
		levelComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int level = levelComboBox.getSelectedIndex();
				Logger logger = javaLoggerList.getSelectedValue();
				if(logger != null && !syncingCombo) {
					Level targetLevel = Level.parse(levelComboBox.getItemAt(level));
					logger.setLevel(targetLevel);
					//do same for its handlers
					Handler handlers[] = getHandlers(logger);
					for(Handler handler: handlers)
						handler.setLevel(targetLevel);
					//force redrawing of the original logger
					model.setElementAt(logger, javaLoggerList.getSelectedIndex());
				}
			}
		});
		javaLoggerList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				Logger logger = javaLoggerList.getSelectedValue();
				if(logger != null) {
					syncingCombo = true;
					try {
						// When the logger has no level of its own, this is the nearest ancestor's
						// level; a level name that is not in the combo leaves the combo unchanged.
						levelComboBox.setSelectedItem(getLevel(logger).getName());
					} finally {
						// Resetting in finally keeps the flag from staying set, which would
						// otherwise block all later level changes.
						syncingCombo = false;
					}
				}
			}
		});
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshList();
			}
		});
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		buttonPanel.add(levelComboBox);
		buttonPanel.add(refreshButton);
		buttonPanel.add(exitButton);
		
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(buttonPanel, c);
		contentPane.add(buttonPanel);
		
		// Fills the list and selects the first row, which runs the selection listener and sets the
		// combo before the frame is shown.
		refreshList();
    }

    /**
     * Returns the logger's own handlers; if it has none, a new ConsoleHandler is attached first,
     * so the result is never empty and later calls reuse that handler.
     */
    Handler[] getHandlers(Logger logger) {
    	Handler[] handlers = logger.getHandlers();
		if(handlers.length == 0) {
			logger.addHandler(new ConsoleHandler());
	    	handlers = logger.getHandlers();
		}
    	return handlers;
    }
    
    // effective level: walks up the parents until one has a level set
    Level getLevel(Logger logger) {
    	// The recursion stops at the first logger with a level; if no ancestor had one, getParent
    	// would return null and the next call would throw a NullPointerException.
    	Level level = logger.getLevel();
    	if(level != null)
    		return level;
    	return getLevel(logger.getParent());
    }
    
    void refreshList() {
    	// The position is remembered rather than the logger, so after a refresh that adds loggers
    	// the same index may select a different logger; JList ignores an index past the new end.
    	int currentIndex = javaLoggerList.getSelectedIndex();
		model.removeAllElements();
		LogManager loggerManager = LogManager.getLogManager();
		// The root logger's empty name sorts first, so it appears at the top of the list.
		List<String> loggerNames = Collections.list(loggerManager.getLoggerNames());
		Collections.sort(loggerNames);
		for(String loggerName : loggerNames) {
			// LogManager may drop a logger that nothing else references, so getLogger can return
			// null for a listed name, and that name is then skipped.
			Logger logger = loggerManager.getLogger(loggerName);
			if(logger != null)
				model.addElement(logger);
		}
		// With nothing selected, the first row is chosen; on an empty model the call changes
		// nothing.
		if(currentIndex == -1)
			currentIndex = 0;
		javaLoggerList.setSelectedIndex(currentIndex);
    }
        
	class JavaLoggerListCellRenderer extends DefaultListCellRenderer {
		Font		font = new Font("Monospaced", Font.PLAIN, 14);	
	
		public JavaLoggerListCellRenderer()
		{
	    }
	
		/**
		 * Shows the logger's effective level and name.
		 * 
		 * @param list
		 * @param value
		 * @param index
		 * @param isSelected
		 * @param cellHasFocus
		 * @return Component
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
			Logger logger = (Logger) value;
			String loggerName =  logger.getName(); 
			// The root logger's name is empty, so it is shown under a fixed label instead.
			if(loggerName.isEmpty())
				loggerName = "ROOT LOGGER";
			// The level is padded to ten columns in a monospaced font so that names line up; for
			// example, INFO is followed by six spaces, then a space and the name.
			setText(String.format("%-10s %s", getLevel(logger), loggerName));
			setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);
			setFont(font);
			return this;
		}
	}
}
