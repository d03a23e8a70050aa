// Stand-in for the host program (not the host itself): a job's settings, each an Option with its
// own Swing component, laid out in rows, kept in preferences and written to XML.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.components.GComboBox;
import com.nordedex.geneious.publicapi.components.OptionsPanel;
import com.nordedex.geneious.publicapi.documents.XMLSerializationException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;
import org.virion.jam.util.SimpleListener;

public class Options {
    public enum PageChooserType {COMBO_BOX}

    public enum Alignment {HORIZONTAL_ALIGN}

    private final Class preferencesClass;
    private final String preferencesName;
    private final Map<String, Option> options = new LinkedHashMap<String, Option>();
    /** Each row holds options, labels (String) and dividers, shown left to right. */
    private final List<List<Object>> rows = new ArrayList<List<Object>>();
    private List<Object> horizontalRow;
    private final List<SimpleListener> listeners = new ArrayList<SimpleListener>();
    private final Map<String, Options> childOptions = new LinkedHashMap<String, Options>();
    private final List<OptionValue> childValues = new ArrayList<OptionValue>();
    private ComboBoxOption childPageChooser;
    private boolean inScrollPane = true;
    private JPanel panel;

    public Options(Class preferencesClass) {
        this(preferencesClass, "");
    }

    public Options(Class preferencesClass, String preferencesName) {
        this.preferencesClass = preferencesClass;
        this.preferencesName = preferencesName;
    }

    /** Rebuilds the options, their rows and their values from toXML(). */
    public Options(Element element) throws XMLSerializationException {
        this.preferencesClass = getClass();
        this.preferencesName = "";
        for (Object rowObject : element.getChildren("row")) {
            beginAlignHorizontally(null, false);
            for (Object itemObject : ((Element) rowObject).getChildren()) {
                Element item = (Element) itemObject;
                String text = item.getText();
                if (item.getName().equals("label")) {
                    addLabel(text);
                } else if (item.getName().equals("divider")) {
                    addDivider(text);
                } else {
                    addFromXML(item, text);
                }
            }
            endAlignHorizontally();
        }
    }

    private void addFromXML(Element item, String value) throws XMLSerializationException {
        String kind = item.getAttributeValue("kind");
        String name = item.getAttributeValue("name");
        String label = item.getAttributeValue("label");
        Option option;
        if (kind.equals(BooleanOption.class.getSimpleName())) {
            option = addBooleanOption(name, label, Boolean.valueOf(value));
        } else if (kind.equals(IntegerOption.class.getSimpleName())) {
            option = addIntegerOption(name, label, Integer.valueOf(value),
                    Integer.valueOf(item.getAttributeValue("min")), Integer.valueOf(item.getAttributeValue("max")));
        } else if (kind.equals(StringOption.class.getSimpleName())) {
            option = addStringOption(name, label, value);
        } else if (kind.equals(EditableComboBoxOption.class.getSimpleName())) {
            List<String> values = new ArrayList<String>();
            for (Object valueElement : item.getChildren("value")) {
                values.add(((Element) valueElement).getText());
            }
            option = addEditableComboBoxOption(name, label, value, values.toArray(new String[0]));
        } else {
            throw new XMLSerializationException("Cannot rebuild an option of kind " + kind);
        }
        option.setDescription(item.getAttributeValue("description"));
    }

    public Element toXML() {
        Element element = new Element("options");
        for (List<Object> row : rows) {
            Element rowElement = new Element("row");
            for (Object item : row) {
                if (item instanceof Option) {
                    rowElement.addContent(((Option) item).toXML());
                } else {
                    rowElement.addContent(new Element(item instanceof Divider ? "divider" : "label").setText(item.toString()));
                }
            }
            element.addContent(rowElement);
        }
        return element;
    }

    public void setInScrollPane(boolean inScrollPane) {
        this.inScrollPane = inScrollPane;
    }

    public final JPanel getPanel() {
        if (panel == null) {
            JPanel content = createPanel();
            if (inScrollPane) {
                panel = new JPanel(new BorderLayout());
                panel.add(new JScrollPane(content), BorderLayout.CENTER);
            } else {
                panel = content;
            }
        }
        return panel;
    }

    protected JPanel createPanel() {
        OptionsPanel optionsPanel = new OptionsPanel();
        for (List<Object> row : rows) {
            if (row.size() == 1 && row.get(0) instanceof Divider) {
                optionsPanel.addComponentWithLabel(row.get(0).toString(), new JSeparator(), true);
                continue;
            }
            JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT));
            for (Object item : row) {
                if (item instanceof Option) {
                    Option option = (Option) item;
                    if (!(option instanceof BooleanOption) && option.getLabel().length() > 0) {
                        line.add(new JLabel(option.getLabel()));
                    }
                    line.add(option.getComponent());
                } else {
                    line.add(new JLabel(item.toString()));
                }
            }
            optionsPanel.addComponentWithLabel("", line, false);
        }
        if (childPageChooser != null) {
            final CardLayout pages = new CardLayout();
            final JPanel pagePanel = new JPanel(pages);
            for (Map.Entry<String, Options> child : childOptions.entrySet()) {
                pagePanel.add(child.getValue().getPanel(), child.getKey());
            }
            pages.show(pagePanel, childPageChooser.getValue().getName());
            childPageChooser.addChangeListener(() -> pages.show(pagePanel, childPageChooser.getValue().getName()));
            optionsPanel.add(pagePanel);
        }
        return optionsPanel;
    }

    public void addChangeListener(SimpleListener listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        for (SimpleListener listener : new ArrayList<SimpleListener>(listeners)) {
            listener.objectChanged();
        }
    }

    private Preferences preferences() {
        return Preferences.userNodeForPackage(preferencesClass).node(preferencesClass.getSimpleName() + preferencesName);
    }

    /** Values saved under this class and prefix replace the current ones; the stand-in ignores the flag. */
    public void restorePreferences(String prefix, boolean notifyListeners) {
        Preferences preferences = preferences();
        for (Option option : options.values()) {
            String saved = preferences.get(prefix + "." + option.getName(), null);
            if (saved != null) {
                option.setValueFromString(saved);
            }
        }
    }

    public void savePreferences(String prefix) {
        Preferences preferences = preferences();
        for (Option option : options.values()) {
            preferences.put(prefix + "." + option.getName(), option.getValueAsString());
        }
    }

    /** Null when there is no option of that name. */
    public Object getValue(String name) {
        Option option = options.get(name);
        return option == null ? null : option.getValue();
    }

    public String getValueAsString(String name) {
        return options.get(name).getValueAsString();
    }

    public Option getOption(String name) {
        return options.get(name);
    }

    public List<Option> getOptions() {
        return new ArrayList<Option>(options.values());
    }

    /** Null when the options are valid, or else what is wrong with them. */
    public String verifyOptionsAreValid() {
        return null;
    }

    private <T extends Option> T add(T option) {
        ((Option) option).owner = this;
        options.put(option.getName(), option);
        if (horizontalRow != null) {
            horizontalRow.add(option);
        } else {
            rows.add(new ArrayList<Object>(Arrays.asList(option)));
        }
        return option;
    }

    /** Options added until endAlignHorizontally share one row; the stand-in ignores the flag. */
    public void beginAlignHorizontally(String label, boolean alignWithOtherRows) {
        horizontalRow = new ArrayList<Object>();
        if (label != null) {
            horizontalRow.add(label);
        }
    }

    public void endAlignHorizontally() {
        if (!horizontalRow.isEmpty()) {
            rows.add(horizontalRow);
        }
        horizontalRow = null;
    }

    public void addLabel(String label) {
        if (horizontalRow != null) {
            horizontalRow.add(label);
        } else {
            rows.add(new ArrayList<Object>(Arrays.asList(label)));
        }
    }

    public void addDivider(String label) {
        rows.add(new ArrayList<Object>(Arrays.asList(new Divider(label))));
    }

    public <T extends Option> T addCustomOption(T option) {
        return add(option);
    }

    public BooleanOption addBooleanOption(String name, String label, Boolean defaultValue) {
        return add(new BooleanOption(name, label, defaultValue));
    }

    public IntegerOption addIntegerOption(String name, String label, int defaultValue, int minimum, int maximum) {
        return add(new IntegerOption(name, label, defaultValue, minimum, maximum));
    }

    public StringOption addStringOption(String name, String label, String defaultValue) {
        return add(new StringOption(name, label, defaultValue));
    }

    public StringOption addStringOption(String name, String label, String defaultValue, String description) {
        StringOption option = addStringOption(name, label, defaultValue);
        option.setDescription(description);
        return option;
    }

    public ComboBoxOption addComboBoxOption(String name, String label, OptionValue[] values, OptionValue defaultValue) {
        return add(new ComboBoxOption(name, label, Arrays.asList(values), defaultValue));
    }

    public EditableComboBoxOption addEditableComboBoxOption(String name, String label, String defaultValue, String[] values) {
        return add(new EditableComboBoxOption(name, label, defaultValue, values));
    }

    /** The columns set how wide the text in the box is. */
    public EditableComboBoxOption addEditableComboBoxOption(String name, String label, String defaultValue, String[] values, int columns) {
        EditableComboBoxOption option = addEditableComboBoxOption(name, label, defaultValue, values);
        ((JTextField) option.getComponent().getEditor().getEditorComponent()).setColumns(columns);
        return option;
    }

    /**
     * This stub ignores the alignment argument and always lays the radio buttons out in one
     * left-aligned row, whereas the host's class arranges them according to the alignment it is
     * given.
     */
    public RadioOption addRadioOption(String name, String label, List<OptionValue> values, OptionValue defaultValue, Alignment alignment) {
        return add(new RadioOption(name, label, values, defaultValue));
    }

    public FileSelectionOption addFileSelectionOption(String name, String label, String defaultValue) {
        return add(new FileSelectionOption(name, label, defaultValue));
    }

    /** A list of rows, each made from the template; it starts with one row, and the stand-in ignores the flag. */
    public MultipleOptions addMultipleOptions(String name, Options template, boolean allowEmpty) {
        return add(new MultipleOptions(name, template));
    }

    public void addChildOptions(String name, String label, String description, Options child) {
        childOptions.put(name, child);
        childValues.add(new OptionValue(name, label, description));
    }

    /** A combo box over the child options added so far; the panel shows the chosen one's page. */
    public Option addChildOptionsPageChooser(String name, String label, List<String> optionsShownOnAllPages, PageChooserType type, boolean hideLabel) {
        childPageChooser = add(new ComboBoxOption(name, label, childValues, childValues.get(0)));
        return childPageChooser;
    }

    public Option getChildOptionsPageChooser() {
        return childPageChooser;
    }

    private static class Divider {
        private final String label;

        Divider(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /** A value that is shown by its label; its string form is its name. */
    public static class OptionValue {
        private final String name;
        private final String label;
        private final String description;

        public OptionValue(String name, String label) {
            this(name, label, null);
        }

        public OptionValue(String name, String label, String description) {
            this.name = name;
            this.label = label;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public abstract static class Option<V, C extends JComponent> {
        private final String name;
        private final String label;
        private V value;
        private C component;
        private String description;
        private boolean enabled = true;
        private Options owner;
        private final List<SimpleListener> listeners = new ArrayList<SimpleListener>();

        protected Option(String name, String label, V defaultValue) {
            this.name = name;
            this.label = label;
            this.value = defaultValue;
        }

        public abstract V getValueFromString(String value);

        protected abstract void setValueOnComponent(C component, V value);

        protected abstract C createComponent();

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public final C getComponent() {
            if (component == null) {
                component = createComponent();
                setValueOnComponent(component, value);
                setEnabled(enabled);
                component.setToolTipText(description);
            }
            return component;
        }

        public V getValue() {
            return value;
        }

        /** Tells the listeners, this option's and its owner's, when the value changes. */
        public void setValue(V newValue) {
            if (Objects.equals(value, newValue)) {
                return;
            }
            value = newValue;
            if (component != null) {
                setValueOnComponent(component, newValue);
            }
            for (SimpleListener listener : new ArrayList<SimpleListener>(listeners)) {
                listener.objectChanged();
            }
            if (owner != null) {
                owner.fireChanged();
            }
        }

        public void setValueFromString(String value) {
            setValue(getValueFromString(value));
        }

        public String getValueAsString() {
            return getValueAsString(value);
        }

        public String getValueAsString(V value) {
            return String.valueOf(value);
        }

        public void setDescription(String description) {
            this.description = description;
            if (component != null) {
                component.setToolTipText(description);
            }
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (component != null) {
                component.setEnabled(enabled);
            }
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void addChangeListener(SimpleListener listener) {
            listeners.add(listener);
        }

        /** The dependent is enabled only while this option holds the given value. */
        public void addDependent(final Option dependent, final V enablingValue) {
            SimpleListener update = () -> dependent.setEnabled(Objects.equals(value, enablingValue));
            update.objectChanged();
            addChangeListener(update);
        }

        Element toXML() {
            Element element = new Element("option").setAttribute("kind", getClass().getSimpleName())
                    .setAttribute("name", name).setAttribute("label", label).setText(getValueAsString());
            if (description != null) {
                element.setAttribute("description", description);
            }
            return element;
        }
    }

    public static class BooleanOption extends Option<Boolean, JCheckBox> {
        BooleanOption(String name, String label, Boolean defaultValue) {
            super(name, label, defaultValue);
        }

        public Boolean getValueFromString(String value) {
            return Boolean.valueOf(value.trim());
        }

        protected void setValueOnComponent(JCheckBox component, Boolean value) {
            component.setSelected(value);
        }

        protected JCheckBox createComponent() {
            final JCheckBox checkBox = new JCheckBox(getLabel());
            checkBox.addItemListener(e -> setValue(checkBox.isSelected()));
            return checkBox;
        }
    }

    public static class IntegerOption extends Option<Integer, JSpinner> {
        private final int minimum;
        private final int maximum;

        IntegerOption(String name, String label, int defaultValue, int minimum, int maximum) {
            super(name, label, defaultValue);
            this.minimum = minimum;
            this.maximum = maximum;
        }

        /** A number past the bounds is brought back within them. */
        public Integer getValueFromString(String value) {
            return Math.max(minimum, Math.min(maximum, Integer.parseInt(value.trim())));
        }

        protected void setValueOnComponent(JSpinner component, Integer value) {
            component.setValue(value);
        }

        protected JSpinner createComponent() {
            final JSpinner spinner = new JSpinner(new SpinnerNumberModel((int) getValue(), minimum, maximum, 1));
            ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(5);
            spinner.addChangeListener(e -> setValue((Integer) spinner.getValue()));
            return spinner;
        }

        @Override
        Element toXML() {
            return super.toXML().setAttribute("min", "" + minimum).setAttribute("max", "" + maximum);
        }
    }

    public static class StringOption extends Option<String, JTextField> {
        StringOption(String name, String label, String defaultValue) {
            super(name, label, defaultValue);
        }

        public String getValueFromString(String value) {
            return value;
        }

        protected void setValueOnComponent(JTextField component, String value) {
            if (!component.getText().equals(value)) {
                component.setText(value);
            }
        }

        protected JTextField createComponent() {
            return follow(new JTextField(15), this);
        }
    }

    /** Edits of the field's text go to the option's value. */
    private static JTextField follow(final JTextField field, final Option<String, ?> option) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                option.setValue(field.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                option.setValue(field.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                option.setValue(field.getText());
            }
        });
        return field;
    }

    public static class ComboBoxOption extends Option<OptionValue, JComboBox> {
        private final List<OptionValue> values;

        ComboBoxOption(String name, String label, List<OptionValue> values, OptionValue defaultValue) {
            super(name, label, defaultValue);
            this.values = values;
        }

        /** The value of that name; an unknown name keeps the current value. */
        public OptionValue getValueFromString(String name) {
            return valueNamed(values, name, getValue());
        }

        protected void setValueOnComponent(JComboBox component, OptionValue value) {
            component.setSelectedItem(value);
        }

        protected JComboBox createComponent() {
            final JComboBox box = new JComboBox(values.toArray());
            box.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
                    return super.getListCellRendererComponent(list, value == null ? "" : ((OptionValue) value).getLabel(), index, selected, focused);
                }
            });
            box.addItemListener(e -> setValue((OptionValue) box.getSelectedItem()));
            return box;
        }
    }

    private static OptionValue valueNamed(List<OptionValue> values, String name, OptionValue otherwise) {
        for (OptionValue value : values) {
            if (value.getName().equals(name)) {
                return value;
            }
        }
        return otherwise;
    }

    /** A combo box whose text the user may edit; its component is a GComboBox. */
    public static class EditableComboBoxOption extends Option<String, GComboBox> {
        private final String[] values;

        EditableComboBoxOption(String name, String label, String defaultValue, String[] values) {
            super(name, label, defaultValue);
            this.values = values;
        }

        public String getValueFromString(String value) {
            return value;
        }

        protected void setValueOnComponent(GComboBox component, String value) {
            JTextField editor = (JTextField) component.getEditor().getEditorComponent();
            if (!editor.getText().equals(value)) {
                component.setSelectedItem(value);
            }
        }

        protected GComboBox createComponent() {
            final GComboBox box = new GComboBox(values);
            box.setEditable(true);
            follow((JTextField) box.getEditor().getEditorComponent(), this);
            box.addItemListener(e -> setValue(String.valueOf(box.getSelectedItem())));
            return box;
        }

        @Override
        Element toXML() {
            Element element = super.toXML();
            for (String value : values) {
                element.addContent(new Element("value").setText(value));
            }
            return element;
        }
    }

    public static class RadioOption extends Option<OptionValue, JPanel> {
        private final List<OptionValue> values;
        private final Map<OptionValue, JRadioButton> buttons = new LinkedHashMap<OptionValue, JRadioButton>();

        RadioOption(String name, String label, List<OptionValue> values, OptionValue defaultValue) {
            super(name, label, defaultValue);
            this.values = values;
        }

        /** The value of that name; an unknown name keeps the current value. */
        public OptionValue getValueFromString(String name) {
            return valueNamed(values, name, getValue());
        }

        protected void setValueOnComponent(JPanel component, OptionValue value) {
            buttons.get(value).setSelected(true);
        }

        protected JPanel createComponent() {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            ButtonGroup group = new ButtonGroup();
            for (final OptionValue value : values) {
                JRadioButton button = new JRadioButton(value.getLabel());
                button.addActionListener(e -> setValue(value));
                group.add(button);
                panel.add(button);
                buttons.put(value, button);
            }
            return panel;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            for (JRadioButton button : buttons.values()) {
                button.setEnabled(enabled);
            }
        }
    }

    /** A path, typed or chosen with a file chooser. */
    public static class FileSelectionOption extends Option<String, JPanel> {
        private int selectionType = JFileChooser.FILES_AND_DIRECTORIES;
        private JTextField field;
        private JButton browse;

        FileSelectionOption(String name, String label, String defaultValue) {
            super(name, label, defaultValue);
        }

        public void setSelectionType(int selectionType) {
            this.selectionType = selectionType;
        }

        public String getValueFromString(String value) {
            return value;
        }

        protected void setValueOnComponent(JPanel component, String value) {
            if (!field.getText().equals(value)) {
                field.setText(value);
            }
        }

        protected JPanel createComponent() {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            field = follow(new JTextField(20), this);
            browse = new JButton("Browse...");
            browse.addActionListener(e -> {
                JFileChooser chooser = new JFileChooser(field.getText());
                chooser.setFileSelectionMode(selectionType);
                if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                    setValue(chooser.getSelectedFile().getAbsolutePath());
                }
            });
            panel.add(field);
            panel.add(browse);
            return panel;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (field != null) {
                field.setEnabled(enabled);
                browse.setEnabled(enabled);
            }
        }
    }

    /** Rows of options, each made from the template through toXML() and its (Element) constructor. */
    public static class MultipleOptions extends Option<List<Options>, JPanel> {
        private final Options template;
        private final List<Options> rows = new ArrayList<Options>();
        private JPanel rowsPanel;

        MultipleOptions(String name, Options template) {
            super(name, "", null);
            this.template = template;
            addRow();
            setValue(rows);
        }

        public List<Options> getValues() {
            return rows;
        }

        /** Adds a row made from the template and returns it. */
        public Options addRow() {
            Options row;
            try {
                Constructor<? extends Options> constructor = template.getClass().getDeclaredConstructor(Element.class);
                constructor.setAccessible(true);
                row = constructor.newInstance(template.toXML());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Options " + template.getClass().getName() + " cannot be made from XML", e);
            }
            row.setInScrollPane(false);
            rows.add(row);
            showRows();
            return row;
        }

        private void removeRow(Options row) {
            rows.remove(row);
            showRows();
        }

        /** The rows are the value itself, so text does not change them. */
        public List<Options> getValueFromString(String value) {
            return rows;
        }

        protected void setValueOnComponent(JPanel component, List<Options> value) {
            showRows();
        }

        protected JPanel createComponent() {
            rowsPanel = new JPanel();
            rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
            return rowsPanel;
        }

        private void showRows() {
            if (rowsPanel == null) {
                return;
            }
            rowsPanel.removeAll();
            for (final Options row : rows) {
                JPanel line = new JPanel(new BorderLayout());
                line.add(row.getPanel(), BorderLayout.CENTER);
                JPanel buttons = new JPanel(new FlowLayout());
                JButton add = new JButton("+");
                add.addActionListener(e -> addRow());
                JButton remove = new JButton("-");
                remove.setEnabled(rows.size() > 1);
                remove.addActionListener(e -> removeRow(row));
                buttons.add(add);
                buttons.add(remove);
                line.add(buttons, BorderLayout.EAST);
                rowsPanel.add(line);
            }
            rowsPanel.revalidate();
            rowsPanel.repaint();
        }
    }
}
