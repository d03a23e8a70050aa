/*
 * Draws a zoomable dotplot of two sequences as a Swing panel that sits in a scroll pane, sized by
 * sequence lengths times the zoom. Each paint hands the visible area, in sequence coordinates, to
 * the tile manager and then reads its stale and freshly loaded tiles of line segments. Stale tiles
 * are drawn first under a gray overlay, fresh tiles are drawn on top, and a time budget can
 * replace all tile lines with a warning. The alignment polyline, the selection rectangle and the
 * mouse crosshair are drawn last. Any notification from the tile manager triggers a repaint.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.plugins.emboss.dotplot.data.LineSegment;
import com.nordedex.plugins.emboss.dotplot.data.SequencePair;
import com.nordedex.plugins.emboss.dotplot.data.TileManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import unnamed.ColorScheme;
import unnamed.Profiler;

/**
 * Scrollable so that a scroll pane scrolls the panel at its preferred size and uses the
 * edge-clamped unit increment below.
 */
public class DotplotRenderer extends JPanel implements Scrollable {

    /**
     * Plain font for the second line of the "too many lines" warning.
     */
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    /**
     * Bold font for the first line of the "too many lines" warning.
     */
    private static final Font BOLD_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 12);

    /**
     * Screen pixels per sequence position: it scales all tile drawing and sets the preferred size.
     */
    private double zoom;
    private TileManager tileManager;
    /**
     * Sequence coordinates of the crosshair, or null for none; this setter and the selection
     * setters below store the point without repainting.
     */
    private Point mousePositionInSequenceCoordinates;
    private Point selectionStartPointInSequenceCoordinates;
    private Point selectionEndPointInSequenceCoordinates;
    private ColorScheme colorScheme;
    /**
     * When non-null, paintComponent uses this rectangle in place of getVisibleRect() for every
     * view calculation.
     */
    private Rectangle visibleRectOverride;

    /**
     * Once set during a paint, later paints skip all tile lines and show the warning instead; only
     * notifyRenderingOptionsChanged clears it, and setZoom calls that.
     */
    private boolean tooSlowToDrawLines = false;
    private final SequencePair dotplotDocuments;

    /**
     * Budget compared against System.nanoTime() differences, so 500,000,000 ns is half a second.
     */
    private static final int MAX_ALLOWED_PAINT_TIME = 500000000;

    /**
     * The anonymous observer repaints on every tile manager notification, so newly loaded tiles
     * appear without the caller asking.
     */
    public DotplotRenderer(double zoom, ColorScheme colorScheme, TileManager tileManager, SequencePair dotplotDocuments) {
        this.zoom = zoom;
        this.colorScheme = colorScheme;
        this.dotplotDocuments = dotplotDocuments;
        this.tileManager = tileManager;
        tileManager.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                repaint();
            }
        });
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        repaint();
    }

    /**
     * Clears the slow flag so the new zoom gets a fresh attempt, and revalidates because
     * getPreferredSize depends on zoom.
     */
    public void setZoom(double zoom) {
        this.zoom = zoom;
        notifyRenderingOptionsChanged();
        this.revalidate();
        this.repaint();
    }

    public void setMousePositionInSequenceCoordinates(Point mousePositionInSequenceCoordinates) {
        this.mousePositionInSequenceCoordinates = mousePositionInSequenceCoordinates;
    }

    public void setSelectionStartPointInSequenceCoordinates(Point selectionStartPointInSequenceCoordinates) {
        this.selectionStartPointInSequenceCoordinates = selectionStartPointInSequenceCoordinates;
    }

    public void setSelectionEndPointInSequenceCoordinates(Point selectionEndPointInSequenceCoordinates) {
        this.selectionEndPointInSequenceCoordinates = selectionEndPointInSequenceCoordinates;
    }

    public Point getSelectionStartPointInSequenceCoordinates() {
        return selectionStartPointInSequenceCoordinates;
    }

    public Point getSelectionEndPointInSequenceCoordinates() {
        return selectionEndPointInSequenceCoordinates;
    }

    public void setVisibleRectOverride(Rectangle visibleRectOverride) {
        this.visibleRectOverride = visibleRectOverride;
    }

    /**
     * Gives the next paint a fresh chance to draw lines after the settings change.
     */
    public void notifyRenderingOptionsChanged() {
        tooSlowToDrawLines = false;
        Profiler.logDebug("set tooSlowToDrawLines = false");
        repaint();
    }

    /**
     * Lines from tiles that overlap the slightly expanded view are drawn in scaled sequence units.
     * The start time is taken once, so both tile passes share one budget.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Long time = Profiler.start();
        Long startTime = System.nanoTime();
        Graphics2D g2 = (Graphics2D)g;
        // Above 1:1 each position spans several pixels, so smoothing and a thinner round-capped
        // stroke are used.
        if(zoom > 1) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(0.707f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        }

        Rectangle visibleRect;
        if(visibleRectOverride != null) {
            visibleRect = visibleRectOverride;
        }else {
            visibleRect = this.getVisibleRect();
        }

        g2.setColor(colorScheme.getNeutralColor());
        // The +1 covers pixels that integer truncation of the view would otherwise leave unpainted
        // at the right and bottom edges.
        g2.fillRect(visibleRect.x, visibleRect.y, visibleRect.width+1, visibleRect.height+1);

        // From here on, one drawing unit is one sequence position until the scale is undone.
        g2.scale(zoom, zoom);

        // Divides the pixel view by zoom and truncates; for example x=300 at zoom 2 gives 150, and
        // width 301 gives 150.
        Rectangle viewRectInSequenceCoordinates = new Rectangle ((int)(visibleRect.x / zoom), (int)(visibleRect.y / zoom), (int)(visibleRect.width / zoom), (int)(visibleRect.height / zoom));
        tileManager.queueTiles(viewRectInSequenceCoordinates);

        // A 2-position margin on each side keeps tiles and segments that touch the border from
        // being dropped.
        Rectangle expandedViewRect = new Rectangle(viewRectInSequenceCoordinates.x - 2, viewRectInSequenceCoordinates.y - 2, viewRectInSequenceCoordinates.width + 4, viewRectInSequenceCoordinates.height + 4);
        Map<Rectangle, List<LineSegment>> freshLoadedTiles = tileManager.getLoadedTiles();
        Map<Rectangle, List<LineSegment>> staleTiles = tileManager.getStaleTiles();

        // Entries outside the expanded view are removed from the returned maps, so both drawing
        // loops only see relevant tiles.
        Iterator<Rectangle> i = freshLoadedTiles.keySet().iterator();
        while(i.hasNext()) {
            Rectangle r = i.next();
            if(!r.intersects(expandedViewRect)) {
                i.remove();
            }
        }
        i = staleTiles.keySet().iterator();
        while(i.hasNext()) {
            Rectangle r = i.next();
            if(!r.intersects(expandedViewRect)) {
                i.remove();
            } else{
                // A stale tile wholly inside a fresh tile is dropped because the fresh pass will
                // cover the same area.
                for (Rectangle freshLoadedTile : freshLoadedTiles.keySet()) {
                    if (freshLoadedTile.contains(r)) {
                        i.remove();
                    }
                }
            }
        }

        // Stale tiles go first so that the overlay and the fresh tiles are painted over them.
        for(Map.Entry<Rectangle, List<LineSegment>> tileEntry : staleTiles.entrySet()) {
            if(tooSlowToDrawLines) {
                break;
            }
            // Checked before each tile, not each line, so one very dense tile can still run past
            // the budget.
            if(System.nanoTime() - startTime > MAX_ALLOWED_PAINT_TIME) {
                tooSlowToDrawLines = true;
                Profiler.logInfo("set tooSlowToDrawLines = true from staleTiles");
                break;
            }
            Rectangle tile = tileEntry.getKey();
            assert tile.intersects(expandedViewRect);
            // Segment coordinates are relative to their tile, so the origin moves to the tile
            // corner and is moved back after the tile.
            g2.translate(tile.x, tile.y);

            g2.setColor(colorScheme.getBackgroundColor());
            g2.fillRect(0, 0, tile.width + 1, tile.height + 1);

            for(LineSegment currentLine : tileEntry.getValue()) {
                if(!expandedViewRect.intersectsLine(currentLine.x1+tile.x, currentLine.y1+tile.y, currentLine.x2+tile.x, currentLine.y2+tile.y)) {
                    continue;
                }
                // A segment whose two ends both lie inside a fresh tile is skipped, because the
                // fresh pass draws it.
                boolean alreadyDrawn = false;
                for(Rectangle freshTile : freshLoadedTiles.keySet()) {
                    if(freshTile.contains(currentLine.x1 + tile.x, currentLine.y1 + tile.y) && freshTile.contains(currentLine.x2 + tile.x, currentLine.y2 + tile.y)) {
                        alreadyDrawn = true;
                    }
                }
                if(!alreadyDrawn) {
                    // The 0.5 offset puts the line through the centre of each position cell and
                    // not along its edge.
                    Line2D.Float line = new Line2D.Float(currentLine.x1 + 0.5f, currentLine.y1 + 0.5f, currentLine.x2 + 0.5f, currentLine.y2 + 0.5f);
                    g2.setColor(colorScheme.getCellColor(currentLine));
                    g2.draw(line);
                }
            }

            g2.translate(-tile.x, -tile.y);
        }

        // Switches back to pixel units to lay a full-view overlay over the stale content, which
        // leaves the fresh tiles drawn next visually distinct.
        g2.scale(1/zoom, 1/zoom);
        g2.setColor(colorScheme.getGrayOverlayColor());
        g2.fillRect(visibleRect.x, visibleRect.y, visibleRect.width+1, visibleRect.height+1);
        g2.scale(zoom, zoom);

        // Fresh tiles are drawn over the overlay with the same per-tile budget check as the stale
        // pass.
        for(Map.Entry<Rectangle, List<LineSegment>> tileEntry : freshLoadedTiles.entrySet()) {
            if(tooSlowToDrawLines) {
                break;
            }
            if(System.nanoTime() - startTime > MAX_ALLOWED_PAINT_TIME) {
                tooSlowToDrawLines = true;
                Profiler.logInfo("set tooSlowToDrawLines = true from fresh tiles");
                break;
            }
            Rectangle tile = tileEntry.getKey();
            assert tile.intersects(expandedViewRect);
            g2.translate(tile.x, tile.y);

            g2.setColor(colorScheme.getBackgroundColor());
            g2.fillRect(0,0, tile.width + 1, tile.height + 1);

            for(LineSegment currentLine : tileEntry.getValue()) {
                if(!expandedViewRect.intersectsLine(currentLine.x1+tile.x, currentLine.y1+tile.y, currentLine.x2+tile.x, currentLine.y2+tile.y)) {
                    continue;
                }
                Line2D.Float line = new Line2D.Float(currentLine.x1 + 0.5f, currentLine.y1 + 0.5f, currentLine.x2 + 0.5f, currentLine.y2 + 0.5f);
                g2.setColor(colorScheme.getCellColor(currentLine));
                g2.draw(line);
            }
            g2.translate(-tile.x, -tile.y);
        }
        // Everything drawn so far is covered with the neutral color, so a half-finished plot never
        // stays visible with the warning.
        if(tooSlowToDrawLines) {
            // draw the warning in component (unscaled) coordinates
            g2.scale(1/zoom, 1/zoom);

            Color background = colorScheme.getNeutralColor();
            g2.setColor(background);
            g2.fillRect(visibleRect.x, visibleRect.y, visibleRect.width + 1, visibleRect.height + 1);
            // Text contrast is chosen by the mean channel value; for example a background of
            // (40,40,40) averages 40, which is 128 or less, so white is used.
            if (((background.getRed() + background.getGreen() + background.getBlue()) / 3) <= 128) {
                g2.setColor(Color.white);
            } else {
                g2.setColor(Color.black);
            }
            String warningMessage = "Too many lines visible";
            {
                g2.setFont(BOLD_FONT);
                FontRenderContext frc = g2.getFontRenderContext();
                Rectangle2D bounds = new TextLayout(warningMessage, BOLD_FONT, frc).getBounds();

                // The bold line sits just above the vertical centre and the plain line just below
                // it, both centred horizontally by their measured widths.
                g2.drawString(warningMessage,
                        visibleRect.x + ((visibleRect.width / 2) - (int) (bounds.getWidth() / 2.0)),
                        visibleRect.y + ((visibleRect.height / 2) - (int) (bounds.getHeight()) - 2));
            }
            String message = "Try zooming in, or altering settings to generate fewer lines";
            {
                g2.setFont(FONT);
                FontRenderContext frc = g2.getFontRenderContext();
                Rectangle2D bounds = new TextLayout(message, FONT, frc).getBounds();

                g2.drawString(message,
                        visibleRect.x + ((visibleRect.width / 2) - (int) (bounds.getWidth() / 2.0)),
                        visibleRect.y + ((visibleRect.height / 2) + (int) (bounds.getHeight()) + 2));
            }

            g2.scale(zoom, zoom);
        }
        // Builds one polyline from the start point of each alignment segment that meets the
        // expanded view, plus the end point of the last segment kept; with no segment kept the
        // arrays are empty and nothing is drawn.
        List<LineSegment> pairwiseAlignmentLines = tileManager.getPairwiseAlignmentLines();
        List<Integer> pairwiseAlignLineXPoints = new ArrayList<Integer>();
        List<Integer> pairwiseAlignLineYPoints = new ArrayList<Integer>();
        LineSegment l = null;
        for(LineSegment s : pairwiseAlignmentLines) {
            if(!expandedViewRect.intersectsLine(s.x1, s.y1, s.x2, s.y2)) {
                continue;
            }
            pairwiseAlignLineXPoints.add(s.x1 - viewRectInSequenceCoordinates.x);
            pairwiseAlignLineYPoints.add(s.y1 - viewRectInSequenceCoordinates.y);
            l = s;
        }
        if(l != null) {
            pairwiseAlignLineXPoints.add(l.x2 - viewRectInSequenceCoordinates.x);
            pairwiseAlignLineYPoints.add(l.y2 - viewRectInSequenceCoordinates.y);
        }
        assert pairwiseAlignLineXPoints.size() == pairwiseAlignLineYPoints.size();
        int[] xPoints = new int[pairwiseAlignLineXPoints.size()];
        int[] yPoints = new int[pairwiseAlignLineYPoints.size()];
        for(int x = 0; x < pairwiseAlignLineXPoints.size(); x++) {
            xPoints[x] = pairwiseAlignLineXPoints.get(x);
            yPoints[x] = pairwiseAlignLineYPoints.get(x);
        }
        // The points were stored relative to the view origin, and this translate adds that origin
        // back before drawing.
        g2.translate(viewRectInSequenceCoordinates.x, viewRectInSequenceCoordinates.y);
        g2.setColor(colorScheme.getPrimaryColor());
        // Width 2 is in sequence units, so it appears as 2×zoom pixels. The reset to 1 also
        // replaces the thin stroke set for zoom above 1 for the remaining drawing.
        g2.setStroke(new BasicStroke(2));
        g2.drawPolyline(xPoints, yPoints, xPoints.length);
        g2.setStroke(new BasicStroke(1));
        g2.translate(-viewRectInSequenceCoordinates.x, -viewRectInSequenceCoordinates.y);

        // The selection is drawn only when both corners are set. It includes both corners: start
        // (5,8) and end (2,3) give x=2, y=3, width 4, height 6.
        if(selectionStartPointInSequenceCoordinates != null && selectionEndPointInSequenceCoordinates != null) {
            g2.setColor(colorScheme.getBlendedColor());

            int selectionX = Math.min(selectionStartPointInSequenceCoordinates.x, selectionEndPointInSequenceCoordinates.x);
            int selectionY = Math.min(selectionStartPointInSequenceCoordinates.y, selectionEndPointInSequenceCoordinates.y);
            int selectionWidth = Math.abs(selectionStartPointInSequenceCoordinates.x - selectionEndPointInSequenceCoordinates.x) + 1;
            int selectionHeight = Math.abs(selectionStartPointInSequenceCoordinates.y - selectionEndPointInSequenceCoordinates.y) + 1;

            g2.translate(viewRectInSequenceCoordinates.x, viewRectInSequenceCoordinates.y);
            g2.fillRect(selectionX - viewRectInSequenceCoordinates.x, selectionY - viewRectInSequenceCoordinates.y, selectionWidth, selectionHeight);
            g2.translate(-viewRectInSequenceCoordinates.x, -viewRectInSequenceCoordinates.y);
        }

        // Draws a vertical and a horizontal line through the mouse cell, each spanning the whole
        // view plus one unit.
        if(mousePositionInSequenceCoordinates != null) {
            g2.setColor(colorScheme.getSecondaryColor());
            g2.translate(viewRectInSequenceCoordinates.x, viewRectInSequenceCoordinates.y);
            g2.draw(new Line2D.Float(mousePositionInSequenceCoordinates.x - viewRectInSequenceCoordinates.x + 0.5f, 0, mousePositionInSequenceCoordinates.x - viewRectInSequenceCoordinates.x + 0.5f, viewRectInSequenceCoordinates.height + 1));
            g2.draw(new Line2D.Float(0, mousePositionInSequenceCoordinates.y - viewRectInSequenceCoordinates.y + 0.5f, viewRectInSequenceCoordinates.width + 1, mousePositionInSequenceCoordinates.y - viewRectInSequenceCoordinates.y + 0.5f));
            g2.translate(-viewRectInSequenceCoordinates.x, -viewRectInSequenceCoordinates.y);

        }
        Profiler.logDuration(time, 200, "drawing dotplot");
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * One pixel per position times zoom; a 1000-long X sequence at zoom 0.5 gives width 500,
     * truncated to int.
     */
    @Override
    public Dimension getPreferredSize() {
        int width = (int)(dotplotDocuments.getXCharSequence().length()*zoom);
        int height = (int)(dotplotDocuments.getYCharSequence().length()*zoom);
        return new Dimension(width, height);
    }

    /**
     * Steps 20 pixels but stops at the panel's edge. Scrolling left from x=12 returns 12.
     * Scrolling right with width 1000, x=900 and view width 90 returns 10.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        int currentPosition = 0;
        int scrollableUnitIncrement = 20;
        if (orientation == SwingConstants.HORIZONTAL) {
            if(direction < 0) {
                currentPosition = visibleRect.x;
                if(currentPosition-scrollableUnitIncrement < 0) {
                    scrollableUnitIncrement = currentPosition;
                }
            } else {
                currentPosition = getWidth();
                if(visibleRect.x + visibleRect.width + scrollableUnitIncrement > currentPosition) {
                    scrollableUnitIncrement = currentPosition-visibleRect.x-visibleRect.width;
                }
            }
        }
        else {
            if(direction < 0) {
                currentPosition = visibleRect.y;
                if(currentPosition-scrollableUnitIncrement < 0) {
                    scrollableUnitIncrement = currentPosition;
                }
            }else {
                currentPosition = getHeight();
                if(visibleRect.y + visibleRect.height + scrollableUnitIncrement > currentPosition) {
                    scrollableUnitIncrement = currentPosition-visibleRect.y-visibleRect.height;
                }
            }
        }
        // Returns 0 and not a negative step when the view already reaches past the panel edge.
        return Math.max(scrollableUnitIncrement, 0);
    }

    /**
     * Page scrolling is always a fixed 100 pixels whatever the view size or direction.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 100;
    }

    /**
     * False keeps the panel at its preferred size, so the scroll pane scrolls it and never
     * stretches or shrinks it.
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

}
