// Stand-in for the host program (not the host itself): a panel of labelled rows, one below the other.
package com.nordedex.geneious.publicapi.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OptionsPanel extends JPanel {
    public OptionsPanel() {
        this(true, true);
    }

    public OptionsPanel(boolean opaque, boolean doubleBuffered) {
        super(doubleBuffered);
        setOpaque(opaque);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void addComponentWithLabel(String label, JComponent component, boolean fillHorizontally) {
        JPanel row = new JPanel(new BorderLayout(5, 0));
        if (label != null && label.length() > 0) {
            row.add(new JLabel(label), BorderLayout.WEST);
        }
        JComponent holder = component;
        if (!fillHorizontally) {
            holder = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            holder.add(component);
        }
        row.add(holder, BorderLayout.CENTER);
        add(row);
    }
}
