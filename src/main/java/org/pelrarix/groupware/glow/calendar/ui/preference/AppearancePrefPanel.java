/*
 * Loads the stored appearance values into Swing controls, lets the user edit them, and writes them
 * back as preference keys. The constructor sets only the tab name; init builds the controls and
 * then loads them, and getPrefs, savePrefs and defaultPrefs all return at once until that has
 * happened. Appointment styles are held as EventStyle objects in a list model, and the ID of each
 * style is its position in that list. Saving writes a count and then one set of indexed keys per
 * style, and apply then pushes the result to the running application. defaultPrefs resets the
 * stored styles, reloads the built-in ones and saves them back as ordinary stored styles.
 */
package org.pelrarix.groupware.glow.calendar.ui.preference;

import com.sun.java.swing.app.Application;
import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.pelrarix.groupware.glow.application.LocalDefaults;
import org.pelrarix.groupware.glow.calendar.ui.AbstractCalendar;
import org.pelrarix.groupware.glow.calendar.ui.CalendarAccount;
import org.pelrarix.groupware.glow.calendar.ui.CalendarAccountManager;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.calendar.ui.Defaults;
import org.pelrarix.groupware.glow.calendar.ui.EventStyle;
import org.pelrarix.groupware.glow.calendar.ui.PrefInterface;

/**
 * The Appearance tab of the preference dialog: the day view colors of work hours and rest time,
 * the look and feel, and the appointment styles ("event.style.N.*" in the calendar preferences,
 * the same keys Defaults and AccountController read). Saving applies the changes at once: the look
 * and feel is installed, every module reloads its defaults and the calendars take their restyled
 * appointment style.
 */
public class AppearancePrefPanel extends JPanel implements PrefInterface {

    /**
     * Suffixes of the five colors of a style, in the order of the EventStyle constructor:
     * border, foreground, background, time background, gradient end.
     */
    public static final String[] STYLE_COLOR_NAME = Defaults.STYLE_COLOR_NAME;

    /**
     * Class name of the look and feel chosen here; the application installs it at start.
     */
    public static final String LAF_PREF = "calendar.appearance.laf";

    /**
     * Each of these two keys is both the preference key and the UIManager key that supplies its
     * default color in getPrefs and defaultPrefs.
     */
    private static final String WORK_COLOR_PREF = "pref.color.DayView.gridWorkDayBackground";
    private static final String REST_COLOR_PREF = "pref.color.DayView.background";

    /**
     * Supplies the resource strings, mnemonics, preferences, logging and defaults used throughout
     * the panel.
     */
    private Module _module = CalendarController.getCalendarController();

    private ColorButton _workColor;
    private ColorButton _restColor;
    private JComboBox _lafCombo;
    /**
     * Parallel to the combo entries: combo index i shows the name of the look and feel whose class
     * name is _lafClassNames[i].
     */
    private String[] _lafClassNames;
    /**
     * Holds EventStyle objects; a style's ID string always equals its index here, kept so by
     * createStyle and by removeStyle's renumbering.
     */
    private DefaultListModel _styles;
    private JList _styleList;

    /**
     * Only the tab name is set here; the controls are built by init.
     */
    public AppearancePrefPanel() {
        setName(_module.getResourceAsString("pref.appearance.name"));
    }

    /**
     * initUI must run first, because getPrefs returns without doing anything while _styleList is
     * still null.
     */
    public void init() {
        initUI();
        getPrefs();
    }

    private void initUI() {
        int xSpacing = UIManager.getInt("UI.xSpacing");
        int ySpacing = UIManager.getInt("UI.ySpacing");
        // There is no top inset; the spacing goes on the left, right and bottom, so stacked rows
        // are separated by ySpacing.
        Insets insets = new Insets(0, xSpacing, ySpacing, xSpacing);
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(_module.getResourceAsString("pref.color.title")));
        _workColor = new ColorButton();
        _restColor = new ColorButton();
        addRow(panel, 0, _module.getResourceAsString("pref.color.work"), _workColor, insets);
        addRow(panel, 1, _module.getResourceAsString("pref.color.rest"), _restColor, insets);
        // The panel uses grid rows 0 to 3. Only the style panel in row 2 has a vertical weight of
        // 1.0, so it takes all the spare height.
        add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));

        panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(_module.getResourceAsString("pref.theme.title")));
        // Display names and class names are copied in the same loop so that their indexes stay
        // aligned.
        UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
        String[] names = new String[infos.length];
        _lafClassNames = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            names[i] = infos[i].getName();
            _lafClassNames[i] = infos[i].getClassName();
        }
        _lafCombo = new JComboBox(names);
        addRow(panel, 0, _module.getResourceAsString("pref.theme.laf"), _lafCombo, insets);
        add(panel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));

        panel = new JPanel(new BorderLayout(xSpacing, ySpacing));
        panel.setBorder(new TitledBorder(_module.getResourceAsString("pref.eventstyle.title")));
        _styles = new DefaultListModel();
        _styleList = new JList(_styles);
        _styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _styleList.setCellRenderer(new StyleRenderer());
        JScrollPane scrollPane = new JScrollPane(_styleList);
        scrollPane.setPreferredSize(new Dimension(200, 120));
        panel.add(scrollPane, BorderLayout.CENTER);
        // A GridLayout gives the three buttons equal size. Putting them NORTH in a BorderLayout
        // holder keeps them from stretching to the list's height.
        JPanel buttons = new JPanel(new GridLayout(3, 1, 0, ySpacing));
        buttons.add(createButton("pref.eventstyle.newButton", "NEW_STYLE"));
        buttons.add(createButton("pref.eventstyle.editButton", "EDIT_STYLE"));
        buttons.add(createButton("pref.eventstyle.removeButton", "REMOVE_STYLE"));
        JPanel buttonHolder = new JPanel(new BorderLayout());
        buttonHolder.add(buttons, BorderLayout.NORTH);
        panel.add(buttonHolder, BorderLayout.EAST);
        add(panel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
                GridBagConstraints.BOTH, insets, 0, 0));

        JButton defaultButton = new JButton(_module.getResourceAsString("pref.button.default"));
        defaultButton.setMnemonic(_module.getResourceAsInt("pref.default.mnemonic"));
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                defaultPrefs();
            }
        });
        add(defaultButton, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_END,
                GridBagConstraints.NONE, insets, 0, 0));
    }

    private void addRow(JPanel panel, int row, String text, Component component, Insets insets) {
        panel.add(new JLabel(text), new GridBagConstraints(0, row, 1, 1, 0.5, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(component, new GridBagConstraints(1, row, 1, 1, 0.5, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    }

    private JButton createButton(String key, String command) {
        JButton button = new JButton(_module.getResourceAsString(key));
        button.setMnemonic(_module.getResourceAsInt(key + ".mnemonic"));
        button.setActionCommand(command);
        // One listener picks the action by command, and any command other than NEW_STYLE or
        // EDIT_STYLE is treated as remove, so only these three commands may be used.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                String command = ev.getActionCommand();
                if ("NEW_STYLE".equals(command)) {
                    newStyle();
                } else if ("EDIT_STYLE".equals(command)) {
                    editStyle();
                } else {
                    removeStyle();
                }
            }
        });
        return button;
    }

    /**
     * Writes the controls to the calendar preferences and applies them. Does nothing before init.
     */
    public void savePrefs() {
        // _styleList is assigned only in initUI, so a null value means init has not run yet.
        if (_styleList == null) {
            return;
        }
        Preferences prefs = _module.getPreferences();
        // getRGB packs the color into one ARGB int. getPrefs reads it back with new Color(int),
        // which makes the color opaque.
        prefs.put(WORK_COLOR_PREF, _workColor.getColor().getRGB());
        prefs.put(REST_COLOR_PREF, _restColor.getColor().getRGB());
        // The selected combo index is mapped to its class name through the parallel array.
        String laf = _lafClassNames[_lafCombo.getSelectedIndex()];
        prefs.put(LAF_PREF, laf);

        // The count is written before the styles. For example, three styles produce a count of 3
        // and key sets under the prefix plus 0, 1 and 2. Keys left over from an earlier, larger
        // save are not removed, but loadStyles reads only count entries.
        prefs.put(Defaults.CALENDAR_EVENTSTYLE_COUNT_PREF, _styles.size());
        for (int i = 0; i < _styles.size(); i++) {
            EventStyle style = (EventStyle)_styles.get(i);
            String id = Defaults.CALENDAR_EVENTSTYLE_PREFIX + i;
            prefs.put(id + Defaults.CALENDAR_EVENTSTYLE_NAME_PREF, style.getName());
            // Only the font name is stored; createStyle derives the size again from Button.font
            // when loading.
            prefs.put(id + Defaults.CALENDAR_EVENTSTYLE_FONT_PREF, style.getFont(null, false).getName());
            Color[] colors = getColors(style);
            for (int j = 0; j < colors.length; j++) {
                // Colors are stored in the order of getColors, which matches the suffixes in
                // STYLE_COLOR_NAME.
                prefs.put(id + STYLE_COLOR_NAME[j], colors[j].getRGB());
            }
        }

        apply(laf);
    }

    /**
     * Installs the look and feel if it changed, reloads the defaults of every module (colors and
     * styles are read from the preferences there), updates the windows and gives each calendar
     * its reloaded style.
     */
    private void apply(String laf) {
        // Comparing class names avoids reinstalling the current look and feel. A failed install is
        // logged and the rest of apply still runs.
        if (!laf.equals(UIManager.getLookAndFeel().getClass().getName())) {
            try {
                UIManager.setLookAndFeel(laf);
            } catch (Exception e) {
                _module.log("set look and feel " + laf, e);
            }
        }
        // This runs even when the look and feel is unchanged, so color and style changes take
        // effect without a restart.
        Application.getInstance().updateUI();

        CalendarController controller = CalendarController.getCalendarController();
        CalendarAccount[] accounts = CalendarAccountManager.getAccountManager().getAllAccounts();
        for (CalendarAccount account : accounts) {
            AbstractCalendar[] calendars = account.getCalendars();
            if (calendars == null) {
                continue;
            }
            for (AbstractCalendar calendar : calendars) {
                // Calendars without a style are skipped. The others are looked up again by ID, so
                // each one gets the reloaded style at the same position.
                EventStyle style = calendar.getEventStyle();
                if (style != null) {
                    calendar.setEventStyle(controller.getStyle(style.getID()));
                }
            }
        }
    }

    /**
     * Loads the stored values into the controls. Does nothing before init.
     */
    public void getPrefs() {
        if (_styleList == null) {
            return;
        }
        Preferences prefs = _module.getPreferences();
        // When the preference is absent, the UIManager color under the same key is used as the
        // fallback.
        _workColor.setColor(new Color(prefs.get(WORK_COLOR_PREF, UIManager.getColor(WORK_COLOR_PREF).getRGB())));
        _restColor.setColor(new Color(prefs.get(REST_COLOR_PREF, UIManager.getColor(REST_COLOR_PREF).getRGB())));
        // selectLaf leaves the combo unchanged when the class name is not among the installed
        // looks and feels.
        selectLaf(prefs.get(LAF_PREF, UIManager.getString("Pref.laf")));
        loadStyles();
    }

    /**
     * Sets the controls to the UIManager defaults and the built-in appointment styles, then saves.
     * Does nothing before init.
     */
    public void defaultPrefs() {
        if (_styleList == null) {
            return;
        }
        _workColor.setColor(UIManager.getColor(WORK_COLOR_PREF));
        _restColor.setColor(UIManager.getColor(REST_COLOR_PREF));
        selectLaf(UIManager.getString("Pref.laf"));
        // Without a stored count Defaults falls back to its built-in styles.
        _module.getPreferences().put(Defaults.CALENDAR_EVENTSTYLE_COUNT_PREF, 0);
        ((Defaults)_module.getDefaults()).updateUIManagerEventStyles();
        loadStyles();
        // Saving writes the built-in styles back with a nonzero count and applies everything at
        // once.
        savePrefs();
    }

    private void selectLaf(String className) {
        for (int i = 0; i < _lafClassNames.length; i++) {
            if (_lafClassNames[i].equals(className)) {
                _lafCombo.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Fills the list from the stored styles or, while none are stored, from the styles in
     * UIManager, named "Default1" to "DefaultN" as AccountController names them.
     */
    private void loadStyles() {
        Preferences prefs = _module.getPreferences();
        _styles.clear();
        // A count of 0, whether stored or missing, means no styles are stored.
        int count = prefs.get(Defaults.CALENDAR_EVENTSTYLE_COUNT_PREF, 0);
        if (count == 0) {
            count = UIManager.getInt(Defaults.CALENDAR_EVENTSTYLE_COUNT_PREF);
            for (int i = 0; i < count; i++) {
                EventStyle style = (EventStyle)UIManager.get(Defaults.CALENDAR_EVENTSTYLE_PREFIX + i);
                // Each style is rebuilt through createStyle, so its ID equals i and its font size
                // follows Button.font.
                EventStyle copy = createStyle(i, style.getFont(null, false).getName(), getColors(style));
                copy.setName("Default" + (i + 1));
                _styles.addElement(copy);
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            String id = Defaults.CALENDAR_EVENTSTYLE_PREFIX + i;
            Color[] colors = new Color[STYLE_COLOR_NAME.length];
            for (int j = 0; j < colors.length; j++) {
                // A missing color falls back to the single default style color; a missing font
                // name falls back to the Button.font name.
                colors[j] = new Color(prefs.get(id + STYLE_COLOR_NAME[j],
                        UIManager.getColor("Pref.eventstyle.defaultColor").getRGB()));
            }
            String fontName = prefs.get(id + Defaults.CALENDAR_EVENTSTYLE_FONT_PREF,
                    UIManager.getFont("Button.font").getName());
            EventStyle style = createStyle(i, fontName, colors);
            style.setName(prefs.get(id + Defaults.CALENDAR_EVENTSTYLE_NAME_PREF, "Unnamed"));
            _styles.addElement(style);
        }
    }

    /**
     * A style with the LocalDefaults font of that name (the first one for an unknown name) at the
     * size of the control font.
     */
    private static EventStyle createStyle(int index, String fontName, Color[] colors) {
        String[] names = LocalDefaults.getFontNames();
        int i;
        // For example, an unknown font name runs the loop to the end, leaving i equal to
        // names.length, which the next step turns into 0.
        for (i = 0; i < names.length; i++) {
            if (names[i].equals(fontName)) {
                break;
            }
        }
        if (i == names.length) {
            i = 0;
        }
        // The float cast selects the deriveFont overload that sets the point size; deriveFont(int)
        // would set the font style instead.
        Font font = LocalDefaults.getFonts()[i].deriveFont((float)UIManager.getFont("Button.font").getSize());
        // The ID is the index as a string. colors needs at least five entries, in the order of the
        // EventStyle constructor.
        return new EventStyle(String.valueOf(index), font, colors[0], colors[1], colors[2], colors[3], colors[4]);
    }

    private static Color[] getColors(EventStyle style) {
        // The order here defines the color order used by STYLE_COLOR_NAME, createStyle and the
        // dialog's color buttons.
        return new Color[] {
            style.getBorderColor(null, false),
            style.getForegroundColor(null, false),
            style.getBackgroundColor(null, false),
            style.getTimeBackground(null, false),
            style.getGradientEnd(null, false)
        };
    }

    private void newStyle() {
        Color color = UIManager.getColor("Pref.eventstyle.defaultColor");
        // A new style has a white foreground, and its border, background, time background and
        // gradient end all use the default style color.
        Color[] colors = new Color[] {color, Color.WHITE, color, color, color};
        // Using the current size as the index gives the appended style the next position as its
        // ID.
        EventStyle style = createStyle(_styles.size(), LocalDefaults.getFontNames()[0], colors);
        style.setName("");
        style = showStyleDialog(style, "pref.eventstyle.newDialog.title", "pref.eventstyle.newDialog.save");
        if (style != null) {
            _styles.addElement(style);
            // The new style is selected so that Edit and Remove act on it immediately.
            _styleList.setSelectedIndex(_styles.size() - 1);
        }
    }

    private void editStyle() {
        int index = _styleList.getSelectedIndex();
        if (index < 0) {
            showNoSelection();
            return;
        }
        // The dialog returns a new object, which replaces the style at the same position; on
        // cancel the list is left unchanged.
        EventStyle style = showStyleDialog((EventStyle)_styles.get(index),
                "pref.eventstyle.editDialog.title", "pref.eventstyle.editDialog.update");
        if (style != null) {
            _styles.set(index, style);
        }
    }

    /**
     * Removes the selected style after confirmation; the styles after it move up one id.
     */
    private void removeStyle() {
        int index = _styleList.getSelectedIndex();
        if (index < 0) {
            showNoSelection();
            return;
        }
        Object[] options = {
            _module.getResourceAsString("pref.eventstyle.removeDialog.remove"),
            _module.getResourceAsString("pref.eventstyle.Dialog.cancel")
        };
        int answer = JOptionPane.showOptionDialog(this,
                _module.getResourceAsString("pref.eventstyle.removeConfirmDialog.message"),
                _module.getResourceAsString("pref.eventstyle.removeConfirmDialog.title"),
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        // 0 is the Remove option. Cancel, or closing the dialog (which returns -1), keeps the
        // style.
        if (answer != 0) {
            return;
        }
        _styles.remove(index);
        // Renumbering keeps each ID equal to its position, which showStyleDialog relies on when it
        // parses the ID.
        for (int i = index; i < _styles.size(); i++) {
            ((EventStyle)_styles.get(i)).setID(String.valueOf(i));
        }
    }

    private void showNoSelection() {
        JOptionPane.showMessageDialog(this,
                _module.getResourceAsString("pref.eventstyle.noSelectDialog.message"),
                _module.getResourceAsString("pref.eventstyle.noSelectDialog.title"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Edits a copy of the style in a modal dialog.
     *
     * @return the edited style, or null when cancelled
     */
    private EventStyle showStyleDialog(EventStyle style, String titleKey, String okKey) {
        int xSpacing = UIManager.getInt("UI.xSpacing");
        int ySpacing = UIManager.getInt("UI.ySpacing");
        Insets insets = new Insets(0, xSpacing, ySpacing, xSpacing);
        JPanel panel = new JPanel(new GridBagLayout());
        // The ID is shown as a read-only label; it is not edited in the dialog.
        addRow(panel, 0, _module.getResourceAsString("pref.eventstyle.idLabel"), new JLabel(style.getID()), insets);
        JTextField name = new JTextField(style.getName(), 15);
        addRow(panel, 1, _module.getResourceAsString("pref.eventstyle.name"), name, insets);
        JComboBox font = new JComboBox(LocalDefaults.getFontNames());
        // If the style's font name is not in the list, the non-editable combo keeps its first
        // entry, matching createStyle's fallback.
        font.setSelectedItem(style.getFont(null, false).getName());
        addRow(panel, 2, _module.getResourceAsString("pref.eventstyle.font"), font, insets);
        // getColors returns a new array, so changing it later does not alter the style being
        // edited.
        Color[] colors = getColors(style);
        ColorButton[] colorButtons = new ColorButton[colors.length];
        JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, xSpacing, 0));
        for (int i = 0; i < colors.length; i++) {
            colorButtons[i] = new ColorButton();
            colorButtons[i].setColor(colors[i]);
            colorPanel.add(colorButtons[i]);
        }
        addRow(panel, 3, _module.getResourceAsString("pref.eventstyle.color"), colorPanel, insets);

        Object[] options = {
            _module.getResourceAsString(okKey),
            _module.getResourceAsString("pref.eventstyle.Dialog.cancel")
        };
        int answer = JOptionPane.showOptionDialog(this, panel, _module.getResourceAsString(titleKey),
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
        // Any answer other than the first option (the save or update label) discards the edits.
        if (answer != 0) {
            return null;
        }
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorButtons[i].getColor();
        }
        // Parsing the ID keeps the edited style at its original position.
        EventStyle result = createStyle(Integer.parseInt(style.getID()), (String)font.getSelectedItem(), colors);
        result.setName(name.getText());
        return result;
    }

    /**
     * A button showing a color; a click opens the color chooser.
     */
    private class ColorButton extends JButton implements ActionListener, Icon {

        /**
         * The button shows white until setColor is called.
         */
        private Color _color = Color.WHITE;

        ColorButton() {
            // The button serves as its own icon, so paintIcon draws the color swatch inside it.
            setIcon(this);
            addActionListener(this);
        }

        Color getColor() {
            return _color;
        }

        void setColor(Color color) {
            _color = color;
            repaint();
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(_color);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
            g.setColor(Color.GRAY);
            // The outline uses the size minus 1 so that it stays inside the 24 by 12 area filled
            // above.
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }

        public int getIconWidth() {
            return 24;
        }

        public int getIconHeight() {
            return 12;
        }

        public void actionPerformed(ActionEvent ev) {
            Color color = JColorChooser.showDialog(this,
                    _module.getResourceAsString("pref.eventstyle.chooseColorDialog.title"), _color);
            // The chooser returns null when cancelled, in which case the current color is kept.
            if (color != null) {
                setColor(color);
            }
        }
    }

    /**
     * Shows a style by its name, in its font and colors.
     */
    private static class StyleRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            EventStyle style = (EventStyle)value;
            // Passing the name as the value makes the label show the style name instead of the
            // object's toString.
            super.getListCellRendererComponent(list, style.getName(), index, isSelected, cellHasFocus);
            setFont(style.getFont(null, false));
            // Selected rows keep the list's selection colors so that the selection stays visible.
            if (!isSelected) {
                setBackground(style.getBackgroundColor(null, false));
                setForeground(style.getForegroundColor(null, false));
            }
            return this;
        }
    }
}
