package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.geneious.publicapi.components.ZoomPanel;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.ExtendedPrintable;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection.SelectionInterval;
import com.nordedex.geneious.publicapi.utilities.Interval;
import com.nordedex.plugins.emboss.dotplot.data.SequencePair;
import com.nordedex.plugins.emboss.dotplot.data.TileManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.virion.jam.util.SimpleListener;

import unnamed.ColorScheme;

/**
 * The dotplot in a scroll pane, with the sequence names beside it. Turns the mouse into
 * crosshair, selection, zoom and pan, and sends selections out in the documents' own coordinates.
 */
class DotplotPanel extends JPanel {
    /**
     * With shift, a 10-pixel drag moves the view 40 pixels.
     */
    private static final int FAST_PAN_FACTOR = 4;

    final JScrollPane dotplotScrollPane;
    private final DotplotRenderer renderer;
    private final SequencePair sequences;
    private final DocumentViewerMessageHandler outgoing;
    /**
     * Pixels per residue: pixel 7 at zoom 2.5 is residue 2.
     */
    private double zoom;
    /** Where a selection drag started, in sequence coordinates; null when not selecting. */
    private Point selectionAnchor;
    /** Last mouse position of a pan, in viewport coordinates; null when not panning. */
    private Point panPoint;

    DotplotPanel(final ZoomPanel zoomPanel, ColorScheme colorScheme, TileManager tileManager, SequencePair sequences, DocumentViewerMessageHandler outgoing) {
        super(new BorderLayout());
        this.sequences = sequences;
        this.outgoing = outgoing;
        // Read once here so the renderer starts at the panel's level; later changes come through
        // setZoom.
        zoom = zoomPanel.getZoomLevel();
        renderer = new DotplotRenderer(zoom, colorScheme, tileManager, sequences);
        dotplotScrollPane = new JScrollPane(renderer);

        add(new JLabel(sequences.getXName(), SwingConstants.CENTER), BorderLayout.NORTH);
        // The y name runs up the left side, read bottom to top.
        add(new JLabel(sequences.getYName()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // Width and height are swapped because the text is drawn turned a quarter turn.
                return new Dimension(size.height, size.width);
            }

            @Override
            protected void paintComponent(Graphics g) {
                // Drawn on a copy so the rotation doesn't leak into the caller's Graphics.
                Graphics2D g2 = (Graphics2D) g.create();
                // Moving to the bottom edge, then rotating by -90 degrees, makes the text run
                // upward. Centring then uses the height, and the ascent puts the text's top at the
                // left edge.
                g2.translate(0, getHeight());
                g2.rotate(-Math.PI / 2);
                g2.setFont(getFont());
                int textWidth = g2.getFontMetrics().stringWidth(getText());
                g2.drawString(getText(), (getHeight() - textWidth) / 2, g2.getFontMetrics().getAscent());
                g2.dispose();
            }
        }, BorderLayout.WEST);
        add(dotplotScrollPane, BorderLayout.CENTER);

        zoomPanel.addChangeListener(new SimpleListener() {
            public void objectChanged() {
                setZoom(zoomPanel.getZoomLevel());
            }
        });

        MouseAdapter mouseHandler = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Control with alt is tested first, since alt alone zooms.
                if (e.isControlDown() && e.isAltDown()) {
                    // Kept in viewport coordinates because the renderer moves under the mouse
                    // while panning. A point on the renderer would shift with each scroll.
                    panPoint = SwingUtilities.convertPoint(renderer, e.getPoint(), dotplotScrollPane.getViewport());
                } else if (e.isAltDown()) {
                    if (e.isShiftDown()) {
                        zoomPanel.zoomOut();
                    } else {
                        zoomPanel.zoomIn();
                    }
                } else if (SwingUtilities.isLeftMouseButton(e)) {
                    selectionAnchor = toSequenceCoordinates(e.getPoint());
                    // A press clears the old selection. A new one appears only once the mouse is
                    // dragged.
                    setSelection(null, null);
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (panPoint != null) {
                    pan(e);
                } else if (selectionAnchor != null) {
                    setSelection(selectionAnchor, toSequenceCoordinates(e.getPoint()));
                }
                // Swing sends drags instead of moves, so the crosshair is updated here as well.
                mouseMoved(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Any release ends a pan.
                panPoint = null;
                if (selectionAnchor != null) {
                    selectionAnchor = null;
                    // A click without a drag leaves no selection, and other views are told so.
                    sendSelection();
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                renderer.setMousePositionInSequenceCoordinates(toSequenceCoordinates(e.getPoint()));
                renderer.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                renderer.setMousePositionInSequenceCoordinates(null);
                renderer.repaint();
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (e.isAltDown() || e.isControlDown()) {
                    // Wheel away from the user zooms in. A rotation of zero, from fine-grained
                    // wheels, does nothing.
                    if (e.getWheelRotation() < 0) {
                        zoomPanel.zoomIn();
                    } else if (e.getWheelRotation() > 0) {
                        zoomPanel.zoomOut();
                    }
                } else {
                    // Listening here keeps the wheel from the scroll pane, so plain scrolling is
                    // handed on to it.
                    dotplotScrollPane.dispatchEvent(SwingUtilities.convertMouseEvent(renderer, e, dotplotScrollPane));
                }
            }
        };
        // The one adapter takes all three kinds of event.
        renderer.addMouseListener(mouseHandler);
        renderer.addMouseMotionListener(mouseHandler);
        renderer.addMouseWheelListener(mouseHandler);
    }

    /** Rounds down to the residue under the pixel, kept within the plot. */
    private Point toSequenceCoordinates(Point pixel) {
        // Clamped to the first and last residue, so a point past the edge gives the edge residue.
        int x = Math.max(0, Math.min(sequences.getXCharSequence().length() - 1, (int) (pixel.x / zoom)));
        int y = Math.max(0, Math.min(sequences.getYCharSequence().length() - 1, (int) (pixel.y / zoom)));
        return new Point(x, y);
    }

    /**
     * Keeps the middle of the view on the same residues, or moves it to the middle of the
     * selection if there is one.
     */
    private void setZoom(double newZoom) {
        JViewport viewport = dotplotScrollPane.getViewport();
        Rectangle view = viewport.getViewRect();
        Point start = renderer.getSelectionStartPointInSequenceCoordinates();
        Point end = renderer.getSelectionEndPointInSequenceCoordinates();
        // Worked out in residues with the old zoom, so this must come before zoom changes.
        double centreX = view.getCenterX() / zoom;
        double centreY = view.getCenterY() / zoom;
        if (start != null && end != null) {
            // Plus one because end is inclusive: residues 10 to 19 cover 10 to 20, centre 15.0.
            centreX = (start.x + end.x + 1) / 2.0;
            centreY = (start.y + end.y + 1) / 2.0;
        }
        zoom = newZoom;
        renderer.setZoom(zoom);
        // Lays the viewport out now, so it takes the new plot size before it is scrolled.
        dotplotScrollPane.validate();
        Dimension extent = viewport.getExtentSize();
        // Puts the centre residue mid-view. Centre 15.0 at zoom 4 with an extent 200 wide gives x
        // = 60 - 100, which scrollTo raises to 0.
        scrollTo((int) (centreX * zoom) - extent.width / 2, (int) (centreY * zoom) - extent.height / 2);
    }

    /** Moves the view so the plot stays under the mouse, or moves FAST_PAN_FACTOR times as far with shift. */
    private void pan(MouseEvent e) {
        JViewport viewport = dotplotScrollPane.getViewport();
        Point point = SwingUtilities.convertPoint(renderer, e.getPoint(), viewport);
        int factor = e.isShiftDown() ? FAST_PAN_FACTOR : 1;
        Point position = viewport.getViewPosition();
        // The view moves against the mouse, so the plot follows it. A 5-pixel move right scrolls 5
        // pixels left.
        scrollTo(position.x + (panPoint.x - point.x) * factor, position.y + (panPoint.y - point.y) * factor);
        // Updated every step, so each drag event moves only by its own distance.
        panPoint = point;
    }

    private void scrollTo(int x, int y) {
        JViewport viewport = dotplotScrollPane.getViewport();
        Dimension size = viewport.getViewSize();
        Dimension extent = viewport.getExtentSize();
        // Kept inside the plot. When the plot is smaller than the view, the negative limit gives
        // way to 0.
        x = Math.max(0, Math.min(x, size.width - extent.width));
        y = Math.max(0, Math.min(y, size.height - extent.height));
        viewport.setViewPosition(new Point(x, y));
    }

    /**
     * Sends the shown selection out as an x and a y interval, in alignment columns for an
     * alignment: the inverse of DotplotViewer's incoming handler. A self plot sends both intervals
     * on the one sequence, x first, as that handler reads them.
     */
    private void sendSelection() {
        Point start = renderer.getSelectionStartPointInSequenceCoordinates();
        Point end = renderer.getSelectionEndPointInSequenceCoordinates();
        List<SelectionInterval> intervals = new ArrayList<SelectionInterval>();
        if (start != null && end != null) {
            // Min and max because a drag may go in any direction from the anchor.
            intervals.add(new SelectionInterval(sequences.getXIndex(), toInterval(Math.min(start.x, end.x), Math.max(start.x, end.x), sequences.getXGapInformation())));
            intervals.add(new SelectionInterval(sequences.getYIndex(), toInterval(Math.min(start.y, end.y), Math.max(start.y, end.y), sequences.getYGapInformation())));
        }
        // An empty list tells the other views there is no selection.
        outgoing.setSequenceSelection(new SequenceSelection(intervals), null);
    }

    /** From inclusive residues to a max-exclusive interval, of columns where there are gaps. */
    private static Interval toInterval(int min, int max, SequenceGapInformation gapInformation) {
        if (gapInformation != null) {
            // Both ends are mapped separately, so gaps between them fall inside the interval.
            min = gapInformation.getGappedIndex(min);
            max = gapInformation.getGappedIndex(max);
        }
        // Inclusive residues 3 to 5 become the interval 3 to 6.
        return new Interval(min, max + 1);
    }

    /** The zoom at which the whole plot fits the scroll pane without scroll bars. */
    double getMinimumZoom() {
        // The inner area leaves out the scroll pane's border.
        Rectangle inside = SwingUtilities.calculateInnerArea(dotplotScrollPane, null);
        return Math.min(inside.width / (double) sequences.getXCharSequence().length(),
                inside.height / (double) sequences.getYCharSequence().length());
    }

    void setColorScheme(ColorScheme colorScheme) {
        renderer.setColorScheme(colorScheme);
    }

    void notifyRenderingOptionsChanged() {
        renderer.notifyRenderingOptionsChanged();
    }

    /** Inclusive corners in sequence coordinates; nulls clear the selection. */
    void setSelection(Point start, Point end) {
        renderer.setSelectionStartPointInSequenceCoordinates(start);
        renderer.setSelectionEndPointInSequenceCoordinates(end);
        renderer.repaint();
    }

    /** One page with the whole plot scaled to fit, drawn from the tiles loaded so far. */
    ExtendedPrintable getExtendedPrintable() {
        return new ExtendedPrintable() {
            public int getPagesRequired(Dimension pageSize) {
                return 1;
            }

            public int print(Graphics2D graphics, Dimension pageSize, int pageIndex) {
                // Everything is on page 0.
                if (pageIndex > 0) {
                    return Printable.NO_SUCH_PAGE;
                }
                Dimension size = renderer.getPreferredSize();
                // Max with 1 keeps an empty plot from dividing by zero. A 1000x500 plot on a
                // 500x700 page scales by 0.5.
                double scale = Math.min(pageSize.width / (double) Math.max(1, size.width), pageSize.height / (double) Math.max(1, size.height));
                // A copy, so the scale and clip don't leak into the caller's Graphics.
                Graphics2D g = (Graphics2D) graphics.create();
                g.scale(scale, scale);
                g.clipRect(0, 0, size.width, size.height);
                // The renderer draws only what it takes to be visible, so it is told the whole
                // plot is.
                renderer.setVisibleRectOverride(new Rectangle(size));
                try {
                    renderer.paintComponent(g);
                } finally {
                    // Cleared in finally, so painting on screen goes back to the real visible area
                    // even if printing throws.
                    renderer.setVisibleRectOverride(null);
                    g.dispose();
                }
                return Printable.PAGE_EXISTS;
            }
        };
    }
}
