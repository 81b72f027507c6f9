package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Preferences;
import com.sun.java.swing.calendar.CalItem;
import com.sun.java.swing.calendar.CalendarModel;
import com.sun.java.swing.calendar.CalendarModelEvent;
import com.sun.java.swing.calendar.CalendarModelListener;
import com.sun.java.swing.calendar.Todo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VTodo;

/**
 * The task pad: the todos of the visible calendars of a calendar model, one row each, with a
 * complete check box, the priority, the summary and the due date, sorted by due date. Ticking the
 * check box completes the todo and saves it through its own calendar model; a double click opens
 * it in the todo editor; Delete removes it. Completed todos are left out once the configured
 * number of days has passed since they were completed (or, without a completion date, since they
 * were due), while the preference to hide them is on.
 */
public class TodoView extends JComponent {

    /**
     * The UIManager key part and resource key part of the three columns headed by an image:
     * "TodoView.complete.image" with the tooltip "todoView.complete.tooltip", and so on.
     */
    private static final String[] IMAGE_COLUMNS = { "complete", "priority", "task" };
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static Comparator<Todo> TODO_COMPARATOR = new TodoComparator();

    private List<Todo> _todos = new ArrayList<Todo>();
    private CalendarModel _model;

    private JTable _todoTable;
    private TodoTableModel _tableModel;

    private DateFormat _format = DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.SHORT);

    private Handler _handler = new Handler();

    public TodoView(CalendarModel model) {
        _tableModel = new TodoTableModel();
        _todoTable = new JTable(_tableModel);
        _todoTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _todoTable.getTableHeader().setReorderingAllowed(false);
        _todoTable.addMouseListener(_handler);
        _todoTable.addKeyListener(_handler);
        setLayout(new BorderLayout());
        add(new JScrollPane(_todoTable), BorderLayout.CENTER);
        installColumns();

        Preferences prefs = CalendarController.getCalendarController().getPreferences();
        _format.setTimeZone(PreferencesSettings.getCalendarTimeZone());
        prefs.addPropertyChangeListener(PreferencesSettings.CALENDAR_HIDEOVERDUETODO_PREF, _handler);
        prefs.addPropertyChangeListener(PreferencesSettings.CALENDAR_TODOOVERDUEDAYS_PREF, _handler);
        prefs.addPropertyChangeListener(PreferencesSettings.CALENDAR_TIMEZONEON_PREF, _handler);
        prefs.addPropertyChangeListener(PreferencesSettings.CALENDAR_TIMEZONE_PREF, _handler);
        setModel(model);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The images are read again, as reloaded defaults hold new ones.
        if (_todoTable != null) {
            installColumns();
        }
    }

    /**
     * Heads the complete, priority and task columns with their images (the text shows as the
     * tooltip) and the due column with its text; the check box and priority columns stay narrow.
     */
    private void installColumns() {
        CalendarController controller = CalendarController.getCalendarController();
        for (int counter = 0; counter < IMAGE_COLUMNS.length; counter++) {
            TableColumn column = _todoTable.getColumnModel().getColumn(counter);
            column.setHeaderValue(controller.getResourceAsString("todoView." + IMAGE_COLUMNS[counter] + ".tooltip"));
            column.setHeaderRenderer(new ImageHeaderRenderer(
                (Icon)UIManager.get("TodoView." + IMAGE_COLUMNS[counter] + ".image")));
        }
        _todoTable.getColumnModel().getColumn(3).setHeaderValue(
            controller.getResourceAsString("todo.dueDate.text"));
        _todoTable.getColumnModel().getColumn(0).setPreferredWidth(25);
        _todoTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        _todoTable.getColumnModel().getColumn(2).setPreferredWidth(150);
        _todoTable.getColumnModel().getColumn(3).setPreferredWidth(100);
        _todoTable.getTableHeader().repaint();
    }

    public CalendarModel getModel() {
        return _model;
    }

    public void setModel(CalendarModel model) {
        if (_model != null) {
            _model.removeCalendarModelListener(_handler);
        }
        _model = model;
        if (_model != null) {
            _model.addCalendarModelListener(_handler);
        }
        fetchTodos();
    }

    /**
     * Reads all todos of the model again (type 4, over no date span) and keeps those not hidden.
     */
    private void fetchTodos() {
        _todoTable.removeEditor();
        _todos.clear();
        if (_model != null) {
            Preferences prefs = CalendarController.getCalendarController().getPreferences();
            boolean hide = prefs.get(PreferencesSettings.CALENDAR_HIDEOVERDUETODO_PREF,
                UIManager.getBoolean("Pref.hideTodoItems"));
            int days = prefs.get(PreferencesSettings.CALENDAR_TODOOVERDUEDAYS_PREF,
                UIManager.getInt("Pref.todoOverdueDays"));
            long now = System.currentTimeMillis();
            List<CalItem> list = _model.getCalendarItems(null, 4);
            for (CalItem item : list) {
                if (item instanceof CachedTodo && !(hide && isOverdue((CachedTodo)item, days, now))) {
                    _todos.add((Todo)item);
                }
            }
        }
        Collections.sort(_todos, TODO_COMPARATOR);
        _tableModel.fireTableDataChanged();
        revalidate();
        repaint();
    }

    /**
     * True for a completed todo whose completion time, or due time when it has none, lies more
     * than the given number of days back.
     */
    private static boolean isOverdue(CachedTodo todo, int days, long now) {
        VTodo vTodo = todo.getVTodo();
        if (!vTodo.isCompleted()) {
            return false;
        }
        DateTime completed = vTodo.getDtCompleted();
        long time = (completed != null) ? completed.getTime() : todo.getDue();
        return time + days * DAY < now;
    }

    /**
     * Marks the todo completed (100 percent, status COMPLETED, completed now) or open again, on a
     * copy that replaces its VTodo, and saves it through its own calendar model as the todo editor
     * does; for a recurring todo the user picks the instances first.
     */
    private void setCompleted(CachedTodo todo, boolean completed) {
        RecurrenceRule.ModifyRange range = RecurrenceRule.ModifyRange.THIS_INSTANCE;
        if (todo.isRecurring()) {
            range = CalendarController.getCalendarController().showRecurrenceRangeSelector();
            if (range == null) {
                return;
            }
        }
        VTodo vTodo = (VTodo)todo.getVTodo().clone();
        if (completed) {
            vTodo.setPercent(100);
            vTodo.setStatus(CalendarItem.ItemStatus.COMPLETED);
            vTodo.setDtCompleted(new DateTime(System.currentTimeMillis()));
        } else {
            vTodo.setPercent(0);
            vTodo.setStatus(CalendarItem.ItemStatus.NEEDS_ACTION);
            vTodo.setDtCompleted(null);
        }
        todo.setVTodo(vTodo);
        todo.getCalendarModel().saveCalendarItem(todo, range);
    }

    /**
     * Deletes the selected todo from its calendar and closes its editor window, if open.
     */
    void deleteSelectedTodo() {
        int row = _todoTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        CachedTodo todo = (CachedTodo)_todos.get(row);
        if (!todo.isEditable()) {
            return;
        }
        if (todo.isRecurring()) {
            RecurrenceRule.ModifyRange range = CalendarController.getCalendarController().showRecurrenceRangeSelector();
            if (range == null) {
                return;
            }
            _model.deleteCalendarItem(todo, range);
        } else {
            _model.deleteCalendarItem(todo);
        }
        TodoController.todoDeleted(todo);
    }

    /**
     * Todos by due time, earliest first; those without a due time last.
     */
    private static class TodoComparator implements Comparator<Todo> {

        public int compare(Todo a, Todo b) {
            long dueA = a.getDue();
            long dueB = b.getDue();
            if (dueA == dueB) {
                return 0;
            }
            if (dueA == -1) {
                return 1;
            }
            if (dueB == -1) {
                return -1;
            }
            return (dueA < dueB) ? -1 : 1;
        }
    }

    private class TodoTableModel extends AbstractTableModel {

        public int getRowCount() {
            return _todos.size();
        }

        public int getColumnCount() {
            return 4;
        }

        public Class<?> getColumnClass(int columnIndex) {
            return (columnIndex == 0) ? Boolean.class : String.class;
        }

        public boolean isCellEditable(int row, int col) {
            return col == 0 && ((CachedTodo)_todos.get(row)).isEditable();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            CachedTodo todo = (CachedTodo)_todos.get(rowIndex);
            switch (columnIndex) {
            case 0:
                return Boolean.valueOf(todo.getVTodo().isCompleted());
            case 1:
                // The priority is an index into the priority names, as in the todo editor; -1
                // (none) shows nothing.
                int priority = todo.getPriority();
                String[] names = (String[])CalendarController.getCalendarController().getResourceAsObject(
                    "todo.priority.defaultPriority.list");
                return (priority < 0 || priority >= names.length) ? "" : names[priority];
            case 2:
                return todo.getSummary();
            case 3:
                return (todo.getDue() == -1) ? "" : _format.format(new Date(todo.getDue()));
            default:
                return null;
            }
        }

        public void setValueAt(Object value, int row, int col) {
            if (col == 0) {
                setCompleted((CachedTodo)_todos.get(row), ((Boolean)value).booleanValue());
                fireTableRowsUpdated(row, row);
            }
        }
    }

    /**
     * Shows a column's image in place of its header text, which becomes the tooltip.
     */
    private static class ImageHeaderRenderer implements TableCellRenderer {
        private Icon _icon;

        ImageHeaderRenderer(Icon icon) {
            _icon = icon;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
            Component c = renderer.getTableCellRendererComponent(table, (_icon == null) ? value : "",
                isSelected, hasFocus, row, column);
            if (c instanceof JLabel) {
                ((JLabel)c).setIcon(_icon);
                ((JLabel)c).setToolTipText((String)value);
            }
            return c;
        }
    }

    private class Handler implements CalendarModelListener, MouseListener, KeyListener, PropertyChangeListener {

        public void calendarItemAdded(CalendarModelEvent e) {
            fetchTodos();
        }

        public void calendarItemRemoved(CalendarModelEvent e) {
            fetchTodos();
        }

        public void calendarItemChanged(CalendarModelEvent e) {
            fetchTodos();
        }

        public void calendarModelChanged(CalendarModelEvent e) {
            fetchTodos();
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            // A double click outside the check box opens the todo editor.
            if (e.getClickCount() == 2) {
                int row = _todoTable.rowAtPoint(e.getPoint());
                int column = _todoTable.columnAtPoint(e.getPoint());
                if (row >= 0 && column != 0) {
                    TodoController.editTodo(_todos.get(row));
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                deleteSelectedTodo();
            }
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }

        public void propertyChange(PropertyChangeEvent evt) {
            _format.setTimeZone(PreferencesSettings.getCalendarTimeZone());
            fetchTodos();
        }
    }
}
