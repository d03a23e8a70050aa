package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.geneious.publicapi.components.ZoomPanel;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.ExtendedPrintable;
import com.nordedex.plugins.emboss.dotplot.data.SequencePair;
import com.nordedex.plugins.emboss.dotplot.data.TileManager;

import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import unnamed.ColorScheme;

// SKELETON: to be written
class DotplotPanel extends JPanel {
    final JScrollPane dotplotScrollPane;

    DotplotPanel(ZoomPanel zoomPanel, ColorScheme colorScheme, TileManager tileManager, SequencePair sequences, DocumentViewerMessageHandler outgoing) {
        dotplotScrollPane = new JScrollPane(new DotplotRenderer(1, colorScheme, tileManager, sequences));
    }

    double getMinimumZoom() {
        return 1;
    }

    void setColorScheme(ColorScheme colorScheme) {
    }

    void notifyRenderingOptionsChanged() {
    }

    void setSelection(Point start, Point end) {
    }

    ExtendedPrintable getExtendedPrintable() {
        return null;
    }
}
