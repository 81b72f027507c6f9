package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Utilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The folder tree shown instead of the calendar list when "calendar.view.showFolder" is set:
 * root, then "Calendars", then one node per account and below it the account's calendars and their
 * sub calendars. The user object of an account node is its CalendarAccount and that of a calendar
 * node its AbstractCalendar. A check box on each calendar node shows and hides the calendar. The
 * popup trigger opens "accountPopup" on account nodes and "calendarNodePopup" on calendar nodes;
 * their actions find their target through getSelectedAccount and getSelectedCalendar. Selecting a
 * calendar that the views show makes it the selected calendar of the controller's model. Sub
 * calendars are fetched when their parent is first expanded.
 * <p>
 * The tree is filled by refreshTree, which also starts listening to the account manager; from then
 * on it rebuilds itself on account and calendar changes.
 */
public class CalendarFolderTreeView extends JTree implements PropertyChangeListener {

    private Module _module;
    private DefaultTreeModel _model;
    private DefaultMutableTreeNode _root;
    private DefaultMutableTreeNode _calendarsNode;
    private JPopupMenu _accountPopup;
    private JPopupMenu _calendarNodePopup;
    private boolean _listening = false;
    /**
     * Accounts, calendars and work queues this tree listens to, so each gets one listener.
     */
    private Map<Object, Object> _listened = new IdentityHashMap<Object, Object>();
    /**
     * Accounts the tree has shown.
     */
    private Map<Object, Object> _shown = new IdentityHashMap<Object, Object>();
    /**
     * Calendars whose sub calendars were fetched, mapped to whether they have any.
     */
    private Map<AbstractCalendar, Boolean> _subLoaded = new IdentityHashMap<AbstractCalendar, Boolean>();

    public CalendarFolderTreeView() {
        _module = CalendarController.getCalendarController();
        _root = new DefaultMutableTreeNode(_module.getResourceAsString("FolderTree.root.name"));
        _calendarsNode = new DefaultMutableTreeNode(_module.getResourceAsString("FolderTree.calendar.name"));
        _root.add(_calendarsNode);
        _model = new DefaultTreeModel(_root, true);
        setModel(_model);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setCellRenderer(new NodeRenderer());

        addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent ev) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)ev.getPath().getLastPathComponent();
                if (node.getUserObject() instanceof AbstractCalendar) {
                    loadSubCalendars(node);
                }
            }

            public void treeWillCollapse(TreeExpansionEvent ev) {
            }
        });
        addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent ev) {
                selectCalendar();
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent ev) {
                if (ev.isPopupTrigger()) {
                    showPopup(ev);
                } else if (SwingUtilities.isLeftMouseButton(ev)) {
                    toggleVisible(ev);
                    if (getPathForLocation(ev.getX(), ev.getY()) != null) {
                        selectCalendar();
                    }
                }
            }

            public void mouseReleased(MouseEvent ev) {
                if (ev.isPopupTrigger()) {
                    showPopup(ev);
                }
            }
        });
    }

    /**
     * Rebuilds the account and calendar nodes from the account manager, keeping the expanded
     * nodes and the selection.
     */
    public void refreshTree() {
        if (!_listening) {
            _listening = true;
            CalendarAccountManager.getAccountManager().addPropertyChangeListener(this);
        }
        List<Object> expanded = new ArrayList<Object>();
        Enumeration<TreePath> paths = getExpandedDescendants(new TreePath(_root));
        if (paths != null) {
            while (paths.hasMoreElements()) {
                expanded.add(((DefaultMutableTreeNode)paths.nextElement().getLastPathComponent()).getUserObject());
            }
        }
        Object selected = null;
        if (getSelectionPath() != null) {
            selected = ((DefaultMutableTreeNode)getSelectionPath().getLastPathComponent()).getUserObject();
        }

        List<DefaultMutableTreeNode> accountNodes = new ArrayList<DefaultMutableTreeNode>();
        CalendarAccount[] accounts = CalendarAccountManager.getAccountManager().getAllAccounts();
        for (CalendarAccount account : accounts) {
            listen(account);
            DefaultMutableTreeNode accountNode = new DefaultMutableTreeNode(account);
            accountNodes.add(accountNode);
            AbstractCalendar[] calendars = account.getCalendars();
            if (calendars != null) {
                for (AbstractCalendar calendar : calendars) {
                    accountNode.add(createCalendarNode(calendar));
                }
            }
        }
        // the old nodes go only now: an account that first lists its calendars (and subscribes)
        // rebuilds the tree meanwhile
        _calendarsNode.removeAllChildren();
        for (DefaultMutableTreeNode accountNode : accountNodes) {
            _calendarsNode.add(accountNode);
        }
        _model.reload();

        expandPath(new TreePath(_calendarsNode.getPath()));
        Enumeration nodes = _root.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
            Object object = node.getUserObject();
            // an account shown for the first time starts expanded
            boolean newAccount = object instanceof CalendarAccount && !_shown.containsKey(object);
            if (newAccount) {
                _shown.put(object, object);
            }
            if (newAccount || (node != _root && node != _calendarsNode && contains(expanded, object))) {
                expandPath(new TreePath(node.getPath()));
            }
            if (object == selected) {
                setSelectionPath(new TreePath(node.getPath()));
            }
        }
    }

    /**
     * @return the account of the selected node (for a calendar node, the account it belongs to),
     *         or null
     */
    public CalendarAccount getSelectedAccount() {
        TreePath path = getSelectionPath();
        if (path == null) {
            return null;
        }
        for (int i = path.getPathCount() - 1; i >= 0; i--) {
            Object object = ((DefaultMutableTreeNode)path.getPathComponent(i)).getUserObject();
            if (object instanceof CalendarAccount) {
                return (CalendarAccount)object;
            }
        }
        return null;
    }

    /**
     * @return the calendar of the selected node, or null when no calendar node is selected
     */
    public AbstractCalendar getSelectedCalendar() {
        TreePath path = getSelectionPath();
        if (path == null) {
            return null;
        }
        Object object = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        if (object instanceof AbstractCalendar) {
            return (AbstractCalendar)object;
        }
        return null;
    }

    /**
     * Account changes (from the manager or an account) rebuild the tree; calendar and work queue
     * changes only repaint it, except a new list of sub calendars.
     */
    public void propertyChange(final PropertyChangeEvent ev) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    propertyChange(ev);
                }
            });
            return;
        }
        Object source = ev.getSource();
        if (source instanceof AbstractCalendar) {
            if ("getsubcalenders".equals(ev.getPropertyName())) {
                _subLoaded.remove(source);
                DefaultMutableTreeNode node = findNode(source);
                if (node != null && (isExpanded(new TreePath(node.getPath())) || !node.getAllowsChildren())) {
                    loadSubCalendars(node);
                }
            }
            repaint();
        } else if (source instanceof CalendarAccountManager || source instanceof CalendarAccount) {
            refreshTree();
        } else {
            repaint();
        }
    }

    /**
     * A calendar the user selects on this tree, by a key or a press on its name, also when it was
     * selected already, becomes the calendar new items go to when the views show it and it may be
     * changed; not one selected by a press on its check box, or by a rebuild of the tree.
     */
    private void selectCalendar() {
        AbstractCalendar calendar = getSelectedCalendar();
        AWTEvent event = EventQueue.getCurrentEvent();
        if (calendar == null || !(event instanceof InputEvent) || event.getSource() != this
            || event instanceof MouseEvent && checkBoxCalendar((MouseEvent)event) != null) {
            return;
        }
        CalendarController.getCalendarController().selectForNewItems(calendar);
    }

    private DefaultMutableTreeNode createCalendarNode(AbstractCalendar calendar) {
        listen(calendar);
        Boolean hasSubCalendars = _subLoaded.get(calendar);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(calendar, true);
        if (Boolean.TRUE.equals(hasSubCalendars)) {
            addSubCalendarNodes(node, calendar.getSubCalendars());
        } else if (Boolean.FALSE.equals(hasSubCalendars)) {
            node.setAllowsChildren(false);
        }
        return node;
    }

    /**
     * Fetches the sub calendars of a calendar node once; a calendar without any becomes a leaf.
     */
    private void loadSubCalendars(DefaultMutableTreeNode node) {
        AbstractCalendar calendar = (AbstractCalendar)node.getUserObject();
        if (_subLoaded.containsKey(calendar)) {
            return;
        }
        Cursor cursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        AbstractCalendar[] subCalendars;
        try {
            subCalendars = calendar.getSubCalendars();
        } finally {
            setCursor(cursor);
        }
        boolean any = subCalendars != null && subCalendars.length > 0;
        _subLoaded.put(calendar, Boolean.valueOf(any));
        node.removeAllChildren();
        // a leaf gets children again when a sub calendar is made under it
        node.setAllowsChildren(any);
        if (any) {
            addSubCalendarNodes(node, subCalendars);
        }
        _model.nodeStructureChanged(node);
    }

    private void addSubCalendarNodes(DefaultMutableTreeNode node, AbstractCalendar[] subCalendars) {
        if (subCalendars == null) {
            return;
        }
        for (AbstractCalendar subCalendar : subCalendars) {
            node.add(createCalendarNode(subCalendar));
        }
    }

    private void listen(Object source) {
        if (_listened.containsKey(source)) {
            return;
        }
        _listened.put(source, source);
        if (source instanceof CalendarAccount) {
            ((CalendarAccount)source).addPropertyChangeListener(this);
        } else if (source instanceof AbstractCalendar) {
            AbstractCalendar calendar = (AbstractCalendar)source;
            calendar.addPropertyChangeListener(this);
            if (calendar._queue != null && !_listened.containsKey(calendar._queue)) {
                _listened.put(calendar._queue, calendar._queue);
                calendar._queue.addPropertyChangeListener(this);
            }
        }
    }

    private static boolean contains(List<Object> list, Object object) {
        for (Object o : list) {
            if (o == object) {
                return true;
            }
        }
        return false;
    }

    private DefaultMutableTreeNode findNode(Object userObject) {
        Enumeration nodes = _root.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
            if (node.getUserObject() == userObject) {
                return node;
            }
        }
        return null;
    }

    private void showPopup(MouseEvent ev) {
        TreePath path = getPathForLocation(ev.getX(), ev.getY());
        if (path == null) {
            return;
        }
        setSelectionPath(path);
        Object object = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        JPopupMenu popup = null;
        // Built on first use: the actions must be registered before the menus are made.
        if (object instanceof CalendarAccount) {
            if (_accountPopup == null) {
                _accountPopup = Utilities.createPopup((Object[])_module.getResourceAsObject("accountPopup"));
            }
            popup = _accountPopup;
        } else if (object instanceof AbstractCalendar) {
            if (_calendarNodePopup == null) {
                _calendarNodePopup = Utilities.createPopup((Object[])_module.getResourceAsObject("calendarNodePopup"));
            }
            popup = _calendarNodePopup;
        }
        if (popup != null) {
            popup.show(this, ev.getX(), ev.getY());
        }
    }

    /**
     * A press on the check box of a calendar node shows or hides the calendar; the tree, which
     * listens to it, repaints.
     */
    private void toggleVisible(MouseEvent ev) {
        AbstractCalendar calendar = checkBoxCalendar(ev);
        if (calendar != null) {
            calendar.setVisible(!calendar.isVisible());
        }
    }

    /**
     * The calendar whose node's check box is under the mouse, else null.
     */
    private AbstractCalendar checkBoxCalendar(MouseEvent ev) {
        TreePath path = getPathForLocation(ev.getX(), ev.getY());
        if (path == null) {
            return null;
        }
        Object object = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        if (!(object instanceof AbstractCalendar)) {
            return null;
        }
        Rectangle bounds = getPathBounds(path);
        int boxWidth = ((NodeRenderer)getCellRenderer())._check.getPreferredSize().width;
        return ev.getX() - bounds.x < boxWidth ? (AbstractCalendar)object : null;
    }

    private String getDisplayName(AbstractCalendar calendar) {
        if (calendar._calendar != null) {
            String displayName = calendar._calendar.getDisplayName();
            if (displayName != null && displayName.length() > 0) {
                return displayName;
            }
        }
        // "work/sub/" shows as "sub"
        String name = calendar.getName();
        if (name == null) {
            return "";
        }
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * Draws accounts and calendars with the "foldertree.node" icons: busy while a calendar's work
     * queue runs, offline for an account or calendar that is not connected or not online,
     * read-only for a calendar that cannot be written. Calendar nodes get their check box in front.
     */
    private class NodeRenderer extends DefaultTreeCellRenderer {

        private JCheckBox _check = new JCheckBox();
        private JPanel _calendarPanel = new JPanel(new BorderLayout());

        NodeRenderer() {
            _check.setOpaque(false);
            _calendarPanel.setOpaque(false);
            _calendarPanel.add(_check, BorderLayout.WEST);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            Object object = ((DefaultMutableTreeNode)value).getUserObject();
            if (object instanceof CalendarAccount) {
                CalendarAccount account = (CalendarAccount)object;
                if (account.getAccountType() == CalendarAccount.AccountType.LocalAccount) {
                    setText(_module.getResourceAsString("FolderTree.calendar.local"));
                } else {
                    setText(account.toString());
                }
                setIcon(UIManager.getIcon(account.isConnected() && account.isOnline()
                        ? "foldertree.node.image" : "foldertree.node.offlineimage"));
                return this;
            }
            if (object instanceof AbstractCalendar) {
                AbstractCalendar calendar = (AbstractCalendar)object;
                setText(getDisplayName(calendar));
                String iconKey = "foldertree.node.image";
                if (calendar._queue != null && calendar._queue.isRunning()) {
                    iconKey = "foldertree.node.busyimage";
                } else if (!calendar.isConnected() || !isOnline((DefaultMutableTreeNode)value)) {
                    iconKey = "foldertree.node.offlineimage";
                } else if (!calendar.isEditable()) {
                    iconKey = "foldertree.node.readonlyimage";
                }
                Icon icon = UIManager.getIcon(iconKey);
                setIcon(icon);
                _check.setSelected(calendar.isVisible());
                _calendarPanel.add(this, BorderLayout.CENTER);
                return _calendarPanel;
            }
            return this;
        }

        private boolean isOnline(DefaultMutableTreeNode node) {
            for (DefaultMutableTreeNode n = node; n != null; n = (DefaultMutableTreeNode)n.getParent()) {
                if (n.getUserObject() instanceof CalendarAccount) {
                    return ((CalendarAccount)n.getUserObject()).isOnline();
                }
            }
            return true;
        }
    }
}
