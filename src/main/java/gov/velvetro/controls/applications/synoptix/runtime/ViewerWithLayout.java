/*
 * Extends the base layout viewer with a Tools menu, three toolbar and File-menu actions that start
 * disabled, and extra popup entries on display components. After the base class opens a display,
 * each direct VisualComponent child that has a popup menu gets two entries built from its first
 * data tag. One sends the tag to the shared data logger and the other opens a browser help page
 * for the device. Both entries enable themselves only when the tag parses as a data request, so a
 * component without a valid tag still shows them, greyed out.
 */
package gov.velvetro.controls.applications.synoptix.runtime;

import gov.velvetro.controls.applications.syndi.SynopticFrame;
import gov.velvetro.controls.applications.syndi.SynopticFrameAction;
import gov.velvetro.controls.applications.syndi.repository.DisplaySource;
import gov.velvetro.controls.applications.syndi.runtime.RootComponent;
import gov.velvetro.controls.applications.syndi.runtime.v11n.VisualComponent;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.RequestFormatException;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class ViewerWithLayout
		extends gov.velvetro.controls.applications.syndi.runtime.ViewerWithLayout {

	/**
	 * Base of the device help address, read from a system property with a built-in default; the
	 * device name and ".html" are appended to it when help is opened.
	 */
	private static final String HELP_URI = System.getProperty( "Synoptic.device_help_url", "http://help.example/cgi-bin/devices.pl/" );

	private static final int EXPORT_OFFSET_IN_TOOL_BAR = 2;
	private static final int TOOL_OFFSET_IN_MENU_BAR = 3;
	private static final int EXPORT_OFFSET_IN_FILE_MENU = 4;

	private static final Logger log = Logger.getLogger( ViewerWithLayout.class.getName() );
	/**
	 * Shared data logger adapter; it may be null, which is why every action that uses it checks it
	 * before enabling itself.
	 */
	private static final DataLoggerAdapter dataLogger = DataLoggerAdapter.getInstance();

	/**
	 * Holds only the data logger action; the constructor places this menu in the menu bar at index
	 * 3.
	 */
	protected final JMenu mnuTools = new SynopticFrame.FrameMenu( "Tools", 'T' );

	/**
	 * Each action instance is shared by the toolbar and the File menu, so enabling or disabling it
	 * changes both entries at once.
	 */
	private final Action exportAction = new ExportAction();
	private final Action emailAction = new EmailAction();
	private final Action elogAction = new ElogAction();
	private final Action dataLoggerAction = new DataLoggerAction();

	/**
	 * The flag is ignored; construction is identical to the no-argument form.
	 */
	@Deprecated // use ViewerWithLayout() instead
	public ViewerWithLayout( final boolean standalone ) {
		this();
	}

	public ViewerWithLayout() {
		mnuTools.add( dataLoggerAction );

		// Separator at toolbar index 2, then export, mail and e-log at 3, 4 and 5; inserting in
		// ascending order keeps each earlier insert in place.
		toolBar.insertSeparator( EXPORT_OFFSET_IN_TOOL_BAR );
		toolBar.insert( exportAction, TOOL_OFFSET_IN_MENU_BAR );
		toolBar.insert( emailAction, TOOL_OFFSET_IN_MENU_BAR + 1 );
		toolBar.insert( elogAction, TOOL_OFFSET_IN_MENU_BAR + 2 );

		menuBar.add( mnuTools, TOOL_OFFSET_IN_MENU_BAR );

		// Same pattern in the File menu: separator at index 4, then the three actions at 5, 6 and
		// 7.
		mnuFile.insertSeparator( EXPORT_OFFSET_IN_FILE_MENU );
		mnuFile.insert( exportAction, EXPORT_OFFSET_IN_FILE_MENU + 1 );
		mnuFile.insert( emailAction, EXPORT_OFFSET_IN_FILE_MENU + 2 );
		mnuFile.insert( elogAction, EXPORT_OFFSET_IN_FILE_MENU + 3 );
	}


	/**
	 * Returns this subclass, so any viewer created through this method carries the same extra
	 * menus and toolbar actions.
	 */
	@Override
	protected ViewerWithLayout newInstance() {
		return new ViewerWithLayout();
	}


	@Override
	protected void openDisplayImpl( final DisplaySource src )
			throws Exception {
		super.openDisplayImpl( src );

		// Popup entries are added only after the base class has built the display; a null display
		// means nothing is injected.
		final RootComponent disp = getDisplay();
		if ( disp != null ) {
			injectDataLoggerMenu( disp );
			injectDeviceHelpMenu( disp );
		}
	}


	private void injectDataLoggerMenu( final RootComponent disp ) {
		assert disp != null;

		// Only direct children are scanned; VisualComponents nested inside other containers are
		// not visited.
		final Component[] components = disp.getComponents();
		for ( Component c : components ) {
			if ( c instanceof VisualComponent )  {
				injectDataLoggerMenu( (VisualComponent)c );
			}
		}
	}


	private void injectDataLoggerMenu( final VisualComponent comp ) {
		assert comp != null;

		final JPopupMenu popup = comp.getComponentPopupMenu();
		// Components without a popup menu are skipped rather than given one.
		if ( popup == null ) return;

		// Only data tag index 0 is used; the entry is added even when that tag is null or invalid,
		// and the action then disables itself.
		final String dataTag = comp.getDataTag( 0 );
		popup.add( new DataLoggerPopupAction( dataTag ) );
	}


	private void injectDeviceHelpMenu( final RootComponent disp ) {
		assert disp != null;

		final Component[] components = disp.getComponents();
		for ( Component c : components ) {
			if ( c instanceof VisualComponent )  {
				injectDeviceHelpMenu( (VisualComponent)c );
			}
		}
	}


	private void injectDeviceHelpMenu( final VisualComponent comp ) {
		assert comp != null;

		final JPopupMenu popup = comp.getComponentPopupMenu();
		if ( popup == null ) return;

		final String dataTag = comp.getDataTag( 0 );
		popup.add( new DeviceHelpPopupAction( dataTag ) );
	}


	/**
	 * True only when the string is non-null and DataRequest.parse accepts it; a parse failure maps
	 * to false instead of propagating.
	 */
	private static boolean isValidDataRequest( final String dataRequest ) {
		if ( dataRequest == null )
			return false;

		try {
			DataRequest.parse( dataRequest );
			return true;
		}
		catch( final RequestFormatException ignore ) {
			return false;
		}
	}


	/**
	 * Replaces the second character with a colon, e.g. "X_ABC" becomes "X:ABC". Null or a string
	 * shorter than two characters throws inside the try, so the input is returned unchanged.
	 */
	private static String getDeviceName( final String request ) {
		String name = request;
		try {
			name = name.charAt( 0 ) + ":" + name.substring( 2 );
		}
		catch( final Exception ex ) {
			// ignore
		}

		return name;
	}


	/**
	 * Ctrl+E entry in the toolbar and File menu; it is created disabled and its handler does
	 * nothing, so it cannot be triggered.
	 */
	private class ExportAction
			extends SynopticFrameAction {
		ExportAction() {
			super(
					"Export To File...", 'P', "/toolbarButtonGraphics/general/Export16.gif",
					KeyEvent.VK_E, CTRL_MASK
			);

			setEnabled( false );
		}

		public void actionPerformed( final ActionEvent e ) {
			// not implemented; the action stays disabled
		}
	}


	private class EmailAction
			extends SynopticFrameAction {
		EmailAction() {
			super(
					"Send Mail...", 'E', "/toolbarButtonGraphics/general/SendMail16.gif",
					KeyEvent.VK_J, CTRL_MASK
			);

			setEnabled( false );
		}

		public void actionPerformed( final ActionEvent e ) {
			// not implemented; the action stays disabled
		}
	}


	private class ElogAction
			extends SynopticFrameAction {
		ElogAction() {
			super(
					"Post E-Log Message...", 'L', "/toolbarButtonGraphics/general/History16.gif",
					KeyEvent.VK_L, CTRL_MASK
			);

			setEnabled( false );
		}

		public void actionPerformed( final ActionEvent e ) {
			// not implemented; the action stays disabled
		}
	}


	private class DataLoggerAction
			extends SynopticFrameAction {
		DataLoggerAction() {
			super( "Data Logger", KeyEvent.VK_L );
			// Enabled only when the adapter exists, since actionPerformed calls it directly.
			setEnabled( dataLogger != null );
		}

		public void actionPerformed( final ActionEvent e ) {
			// Failures are logged as warnings and not shown to the user.
			try {
				dataLogger.open();
			}
			catch( final Exception ex ) {
				log.log( Level.WARNING, "Cannot open data logger", ex );
			}
		}
	}


	private class DataLoggerPopupAction
			extends SynopticFrameAction {
		private final String dataRequest;

		DataLoggerPopupAction( final String dataRequest ) {
			super( "Show In History", 'h' );
			this.dataRequest = dataRequest;
			// Needs both a data logger and a parsable request; on click the request is passed to
			// load as a one-element set.
			setEnabled( dataLogger != null && isValidDataRequest( dataRequest ) );
		}

		public void actionPerformed( final ActionEvent e ) {
			try {
				dataLogger.load( Collections.singleton( dataRequest ) );
			}
			catch( final Exception ex ) {
				log.log( Level.WARNING, "Cannot open data logger", ex );
			}
		}
	}


	private class DeviceHelpPopupAction
			extends SynopticFrameAction {
		private final String dataRequest;

		DeviceHelpPopupAction( final String dataRequest ) {
			super( "Show Help", KeyEvent.VK_S );
			this.dataRequest = dataRequest;
			setEnabled( isValidDataRequest( dataRequest ) );
		}

		public void actionPerformed( final ActionEvent e ) {
			try {
				// Builds help base + device name + ".html"; a malformed URI or a platform without
				// desktop browsing raises an exception that is logged as severe.
				Desktop.getDesktop().browse( new URI( HELP_URI + getDeviceName( dataRequest ) + ".html" ) );
			}
			catch ( final Exception ex ) {
				log.log( Level.SEVERE, "Can't open default browser", ex );
			}
		}
	}
}
