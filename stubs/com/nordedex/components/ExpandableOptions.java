// Stand-in for the host program (not the host itself): a column of sections that the user expands and collapses, remembered in preferences.
package com.nordedex.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class ExpandableOptions extends JPanel {
    private static final int WIDTH = 300;
    private final Preferences preferences;
    private final JPanel sections = new JPanel();

    public ExpandableOptions(Preferences preferences) {
        super(new BorderLayout());
        this.preferences = preferences;
        sections.setLayout(new BoxLayout(sections, BoxLayout.Y_AXIS));
        add(sections, BorderLayout.CENTER);
    }

    public void setTopPanel(JComponent panel) {
        add(panel, BorderLayout.NORTH);
    }

    public void addOption(JComponent component) {
        sections.add(component);
    }

    public void addOption(String name, String title, JComponent component, String helpText, boolean expandedByDefault) {
        String key = name + ".expanded";
        JToggleButton header = new JToggleButton(title, preferences.getBoolean(key, expandedByDefault));
        component.setVisible(header.isSelected());
        header.addActionListener(e -> {
            preferences.putBoolean(key, header.isSelected());
            component.setVisible(header.isSelected());
            revalidate();
        });
        sections.add(header);
        sections.add(component);
    }

    /** The width the column gives its sections. */
    public int getMaxWidthAvailableForComponents() {
        return WIDTH;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(WIDTH, super.getPreferredSize().height);
    }
}
