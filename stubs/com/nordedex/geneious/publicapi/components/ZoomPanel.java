// Stand-in for the host program (not the host itself): zoom controls (in, out, fit to screen) over one zoom level.
package com.nordedex.geneious.publicapi.components;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.virion.jam.util.SimpleListener;

public class ZoomPanel extends JPanel {
    private static final double STEP = 1.5;
    private final List<SimpleListener> listeners = new ArrayList<SimpleListener>();
    private double zoomLevel = 1;
    private double minimumZoomLevel = 0;
    private double maximumZoomLevel = Double.MAX_VALUE;

    /** The host's flags choose which of its controls show; this stand-in shows all three. */
    public ZoomPanel(boolean zoomIn, boolean zoomOut, boolean zoomToFit, int columns) {
        super(new FlowLayout(FlowLayout.LEFT));
        add(button("Zoom in", this::zoomIn));
        add(button("Zoom out", this::zoomOut));
        add(button("Fit", () -> setZoomLevel(minimumZoomLevel)));
    }

    private static JButton button(String label, Runnable action) {
        JButton button = new JButton(label);
        button.addActionListener(e -> action.run());
        return button;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    /** Kept between the minimum and the maximum; the minimum wins where they cross. */
    public void setZoomLevel(double level) {
        double bounded = Math.max(minimumZoomLevel, Math.min(maximumZoomLevel, level));
        if (bounded != zoomLevel) {
            zoomLevel = bounded;
            for (SimpleListener listener : new ArrayList<SimpleListener>(listeners)) {
                listener.objectChanged();
            }
        }
    }

    public void setMaximumZoomLevel(double level) {
        maximumZoomLevel = level;
        setZoomLevel(zoomLevel);
    }

    /** The minimum is also the level that fits the view to the screen. */
    public void setMinimumAndFitToScreenZoomLevel(double level) {
        minimumZoomLevel = level;
        setZoomLevel(zoomLevel);
    }

    public void zoomIn() {
        setZoomLevel(zoomLevel * STEP);
    }

    public void zoomOut() {
        setZoomLevel(zoomLevel / STEP);
    }

    public void addChangeListener(SimpleListener listener) {
        listeners.add(listener);
    }
}
