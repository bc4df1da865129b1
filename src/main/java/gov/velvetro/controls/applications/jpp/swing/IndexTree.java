/*
 * Shows the page hierarchy of one loaded page as a single-selection tree, backed by IndexTreeModel
 * and drawn by IndexCellRenderer. openPage loads a root through PageFactory on a new thread and
 * hands the result to the event dispatch thread. That thread installs the root, then selects
 * either the bookmarked item or a default leaf. Choosing a leaf by Enter, double click or the
 * popup's Open makes it the active page, which the model holds. Outside code follows the tree
 * through property changes: "ready" brackets a load, "request_activate" carries the new active
 * page, and "focus_release" and "show_activation" come from Escape and Ctrl+Home.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.history.ItemBookmark;
import gov.velvetro.controls.applications.jpp.index.PageFactory;
import gov.velvetro.controls.applications.jpp.index.PageItem;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class IndexTree extends JTree {
	private static final long serialVersionUID = 1L;

	public IndexTree() {
		super();
		setModel(new IndexTreeModel());
		setCellRenderer(new IndexCellRenderer());
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setExpandsSelectedPaths(true);
		setEditable(false);
		setRootVisible(true);
		setBorder(new EmptyBorder(5, 5, 5, 5));
		// A popup trigger first selects the node under the pointer, so Open acts on it; Open is
		// enabled only for a last page.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent me) {
				if (me.isPopupTrigger()) {
					PageItem page = getPageAt(me.getPoint());
					boolean enabled = page != null && page.isLastPage();
					miOpen.setEnabled(enabled);
					if (page != null) {
						TreePath path = new TreePath(page.getPath());
						setSelectionPath(path);
					}
					popup.show(IndexTree.this, me.getX(), me.getY());
				}
			}
			@Override
			public void mouseClicked(MouseEvent me) {
				// Two or more clicks activate whatever is selected; activateSelectedPage ignores
				// non-leaf selections.
				if (me.getClickCount() >= 2) {
					activateSelectedPage();
				}
			}
		});
		// Enter activates the selection; Escape and Ctrl+Home only fire property changes for a
		// surrounding component to act on.
		InputMap inputMap = getInputMap(WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,  0, false), "SetActivePage");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "ResetFocus");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,   InputEvent.CTRL_MASK, false), "ShowActivation");
        ActionMap actionMap = getActionMap();
        actionMap.put("SetActivePage",
        		new AbstractAction() {
					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						activateSelectedPage();
					}	
        		}
        );
        actionMap.put("ResetFocus",
        		new AbstractAction() {
					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						firePropertyChange("focus_release", false, true);
					}
        		}
        );
        actionMap.put("ShowActivation",
        		new AbstractAction() {
					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						firePropertyChange("show_activation", false, true);
					}
        		}
        );
        popup.add(miOpen);
        // Open reuses the Enter action, so both go through activateSelectedPage.
        miOpen.addActionListener(getActionMap().get("SetActivePage"));		
	}
	
	/**
	 * Field initialisers run before the constructor body, so popup and miOpen already exist when
	 * the constructor uses them.
	 */
	private JPopupMenu popup = new JPopupMenu();
	private JMenuItem  miOpen = new JMenuItem("Open");
	
	public void reset() {
		((IndexTreeModel)getModel()).setRoot(null);
		((IndexTreeModel)getModel()).setActivePage(null);
	}
	
	/**
	 * The loader thread writes requestedName; later openPage calls and their loaders read it.
	 */
	private Thread thread = null;
	private String requestedName = null;
	
	/**
	 * The bookmark's last id is Long.MIN_VALUE. When findItemById yields no last page for it, the
	 * view falls back to regulateViewInternal.
	 */
	public void openPage(String name) {
		openPage(new ItemBookmark(name, Long.MIN_VALUE));
	}
	
	/**
	 * A call for the name already being loaded returns at once. If the name matches the current
	 * root (ignoring case), nothing is loaded and only the selection step runs.
	 */
	public synchronized void openPage(ItemBookmark bookmark) {
		if (bookmark == null) {
			return;
		}
		String name = bookmark.getName();
		if (name.equals(requestedName)) {
			return;
		}
		final String   p_name   = name;
		final long     p_id     = bookmark.getLastId();
		final boolean  p_getNew = !isPageOpened(p_name);

		// Loading happens on this new thread; model replacement, selection and ready events run on
		// the event dispatch thread.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (p_getNew) {
					// Recorded so a later request can replace it; a loaded result whose name no
					// longer matches is then dropped below.
					requestedName = p_name;
					PageItem root = PageFactory.getPage(p_name);
					// If the load returned null, the request is cleared and ready is restored. If
					// the loaded root's name differs from the latest request, the root is
					// discarded without touching ready.
					if (root == null || !root.getName().equalsIgnoreCase(requestedName)) {
						if (root == null) {
							requestedName = null;
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									setReady(true);
								}
							});
						}
						return;
					} else {
						requestedName = null;
						final PageItem p_root = root;
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								((IndexTreeModel)getModel()).setRoot(p_root);
								setReady(true);
							}
						});
					}
				}
				// Posted after the root replacement from the same thread, so the event dispatch
				// thread runs it once the new root is in place. A bookmarked last page becomes
				// active; otherwise a default item is selected.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						PageItem activePage = getPage().findItemById(p_id);
					    if (activePage != null && activePage.isLastPage()) {
							setActivePage(activePage);
						} else {
							regulateViewInternal();
						}
					}
				});
			}
		});
		// Not-ready is signalled before the loader starts, so the matching ready=true event always
		// comes after it.
		if (p_getNew) setReady(false);
		thread.start();
	}
	
	public PageItem getPage() {
		return (PageItem)getModel().getRoot();
	}
	
	public String getPageName() {
		PageItem root = getPage();
		return root == null ? null : root.getName();
	}
	
    /**
     * With no root, only a null name counts as opened.
     */
    public boolean isPageOpened(String name) {
    	PageItem root = getPage();
    	return root == null ? name == null : root.getName().equalsIgnoreCase(name);
    }
    
    private boolean ready = true;
    
    /**
     * The old value passed is the negation of the new one, so the event fires on every call, even
     * when ready is unchanged.
     */
    private void setReady(boolean ready) {
		this.ready = ready;
		firePropertyChange("ready", !this.ready, this.ready);
	}
	
    public boolean isReady() {
		return ready;
	}

    public PageItem getActivePage() {
		return ((IndexTreeModel)getModel()).getActivePage();
    }
    
    /**
     * The model change repaints the old and new active rows, and regulateView then selects and
     * scrolls to the page. Passing null as the old value makes request_activate fire on every
     * call.
     */
    public void setActivePage(PageItem pageItem) {
    	((IndexTreeModel)getModel()).setActivePage(pageItem);
    	regulateView();
    	firePropertyChange("request_activate", null, pageItem);
    }
    
    public void activateSelectedPage() {
		TreePath selectionPath = getSelectionPath();
		if (selectionPath == null || selectionPath.getPathCount() == 0) {
			return;
		}
		// Only last pages can become active; a folder selection is ignored.
		PageItem pageItem = (PageItem)selectionPath.getLastPathComponent();
		if (!pageItem.isLastPage()) {
			return;
		}
		setActivePage(pageItem);
    }
    
    /**
     * Selects and scrolls to the active page; if that page belongs to another root, the root is
     * opened instead and selection follows once loading ends. With no active page, the search
     * descends through first children to the first last page. For example, root A → first child B
     * → its leaf C selects A/B/C. A folder with no children ends the search and leaves the
     * selection unchanged.
     */
    public void regulateView() {
    	TreePath path = null;
    	PageItem pageItem = getActivePage();
    	if (pageItem != null) {
    		path = new TreePath(pageItem.getPath());
    		if (!path.getPathComponent(0).equals(getModel().getRoot())) {
    			openPage(((PageItem)path.getPathComponent(0)).getName());
    			return;
    		}
    	}
    	if (path == null) {
    		pageItem = (PageItem)getModel().getRoot();
    		while (pageItem != null) {
    			if (pageItem.isLastPage()) {
    				path = new TreePath(pageItem.getPath());
    				break;
    			} else if (pageItem.getCount() > 0) {
    				pageItem = (PageItem)pageItem.getItem(0);
    			} else {
    				return;
    			}
    		}
    	}
    	if (path != null) {
    		setSelectionPath(path);
    		scrollPathToVisible(path);
    	}
    }
    
    /**
     * Same as regulateView, except an active page from another root is ignored rather than
     * reopened, so the post-load step in openPage cannot start another load.
     */
    public void regulateViewInternal() {
    	TreePath path = null;
    	PageItem pageItem = getActivePage();
    	if (pageItem != null) {
    		path = new TreePath(pageItem.getPath());
    		if (!path.getPathComponent(0).equals(getModel().getRoot())) {
    			path = null;
    		}
    	}
    	if (path == null) {
    		pageItem = (PageItem)getModel().getRoot();
    		while (pageItem != null) {
    			if (pageItem.isLastPage()) {
    				path = new TreePath(pageItem.getPath());
    				break;
    			} else if (pageItem.getCount() > 0) {
    				pageItem = (PageItem)pageItem.getItem(0);
    			} else {
    				return;
    			}
    		}
    	}
    	if (path != null) {
    		setSelectionPath(path);
    		scrollPathToVisible(path);
    	}
    }
    
    /**
     * Returns null when no row lies under the point.
     */
    private PageItem getPageAt(Point point) {
		TreePath path = getPathForLocation(point.x, point.y);
		if (path == null) {
			return null;
		}
		return (PageItem)path.getLastPathComponent();
    }
    
    /**
     * Clears the active page and root, which notifies the current listeners, then detaches the
     * model.
     */
    public void free() {
    	((IndexTreeModel)getModel()).setActivePage(null);
    	((IndexTreeModel)getModel()).setRoot(null);
    	setModel(null);
    }
    
}
