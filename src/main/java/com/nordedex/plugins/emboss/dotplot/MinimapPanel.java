/*
 * Draws a shrunken view of the whole dotplot and moves the main dotplot scroll pane when the user
 * clicks or drags on it. It repaints whenever the scroll pane's viewport changes or the tile
 * manager notifies its observers, so the view tracks both scrolling and newly computed tiles.
 * Painting uses sequence coordinates through a Graphics2D scale. Stale tiles are drawn first and
 * then dimmed by a gray overlay, loaded tiles and the pairwise alignment path are drawn on top,
 * and an XOR box marks the part of the dotplot now on screen. The panel's size comes from the
 * available width and the dotplot's aspect ratio, with its height held between fixed bounds.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.components.ExpandableOptions;
import com.nordedex.plugins.emboss.dotplot.data.LineSegment;
import com.nordedex.plugins.emboss.dotplot.data.SequencePair;
import com.nordedex.plugins.emboss.dotplot.data.TileManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.ColorScheme;
import unnamed.Profiler;

public class MinimapPanel extends JPanel {
    private final TileManager tileManager;
    private final JScrollPane dotplotScrollPane;
    private final SequencePair dotplotDocuments;
    private ColorScheme colorScheme;
    private final ExpandableOptions expandableOptions;
    /**
     * Upper bound on the minimap height in pixels; when it applies, getPreferredSize narrows the
     * width to keep the aspect ratio.
     */
    private static final int MAX_HEIGHT = 300;
    /**
     * Lower bound on the height; raising the height to it leaves the width unchanged, so very wide
     * dotplots lose their aspect ratio here.
     */
    private static final int MIN_HEIGHT = 20;

    public MinimapPanel(ColorScheme colorScheme, final JScrollPane dotplotScrollPane, final TileManager tileManager, SequencePair dotplotDocuments,
                        ExpandableOptions expandableOptions) {
        this.expandableOptions = expandableOptions;
        this.colorScheme = colorScheme;
        this.dotplotDocuments = dotplotDocuments;
        this.dotplotScrollPane = dotplotScrollPane;
        // Repaints on every viewport change so the visible-area box follows scrolling in the main
        // dotplot.
        dotplotScrollPane.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                repaint();
            }
        });

        this.tileManager = tileManager;
        // Tiles are computed elsewhere and reported through this observer; repainting picks up
        // newly loaded tiles.
        tileManager.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                repaint();
            }
        });

        addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
            }

            // Handling the press, not the click, makes the view jump as soon as the button goes
            // down, before any drag starts.
            public void mousePressed(MouseEvent e) {
                centerDotplotScrollPaneAtCoordinates(e.getPoint());
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }
        });

        addMouseMotionListener(new MouseMotionListener() {
            // Dragging recenters on every motion event, so the main view pans continuously under
            // the cursor.
            public void mouseDragged(MouseEvent e) {
                centerDotplotScrollPaneAtCoordinates(e.getPoint());
            }

            public void mouseMoved(MouseEvent e) {
            }
        });
    }

    /**
     * Maps a minimap point to dotplot pixels in proportion to the two sizes, centres the viewport
     * on it, then clamps it to the dotplot's edges. Example: a 200 px minimap over a 10000 px
     * dotplot with a 1000 px wide view; a press at x=50 maps to 2500 and centres to 2000, while a
     * press at x=190 maps to 9500, centres to 9000, and stays at 9000 because 9000+1000 does not
     * pass 10000.
     */
    private void centerDotplotScrollPaneAtCoordinates(Point p) {
        int minimapWidth = getWidth();
        int minimapHeight = getHeight();
        
        JViewport viewport = dotplotScrollPane.getViewport();
        // The dotplot size is held as float so the scaling below divides in floating point rather
        // than in integer arithmetic.
        float dotplotWidth = viewport.getViewSize().width;
        float dotplotHeight = viewport.getViewSize().height;
        Rectangle currentViewRect = viewport.getViewRect();
        int scrollX = (int) (p.x * dotplotWidth / minimapWidth);
        int scrollY = (int) (p.y * dotplotHeight / minimapHeight);
        scrollX = scrollX - currentViewRect.width / 2; //center, rather than top left point
        scrollY = scrollY - currentViewRect.height / 2;

        // The far-edge clamp runs before the zero clamp; if the view is larger than the dotplot,
        // the first clamp gives a negative position and the second then pins it to 0.
        if (scrollX + currentViewRect.width > dotplotWidth) {
            scrollX = (int) dotplotWidth - currentViewRect.width;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }

        if (scrollY + currentViewRect.height > dotplotHeight) {
            scrollY = (int) dotplotHeight - currentViewRect.height;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }

        // Setting the view position fires the viewport's change listener, which repaints the
        // minimap box.
        viewport.setViewPosition(new Point(scrollX, scrollY));
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dotplotSize = dotplotScrollPane.getViewport().getViewSize();
        // Leaves an 80 px margin inside the width the options panel reports. Example: 480
        // available gives width 400; a 10000x5000 dotplot has ratio 0.5, so height 200. A
        // 5000x10000 dotplot gives height 800, capped to 300, and width becomes 150.
        int width = expandableOptions.getMaxWidthAvailableForComponents() - 80;
        double ratio = dotplotSize.getHeight() / dotplotSize.getWidth();
        int height = (int) (width * ratio);

        if (height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
            width = (int) (height / ratio);
        }
        if (height < MIN_HEIGHT) {
            height = MIN_HEIGHT;
        }

        return new Dimension(width, height);
    }

    /**
     * Maximum and minimum both return the preferred size, so layout managers keep the panel at
     * exactly that size.
     */
    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    private static final float MIN_LINE_LENGTH_TO_BE_DRAWN = 1.41F; //roughly sqrt(2), we don't want to draw lines that are just a point (one pixel long)
    @Override
    protected void paintComponent(Graphics graphics) {
        // Profiler start time, passed to logDuration at the end of painting.
        Long start = Profiler.start();
        Graphics2D g = (Graphics2D)graphics;
        int width = this.getWidth();
        int height = this.getHeight();
        // Sequence lengths are floats so width/xSeqLength below is a fractional scale. Example:
        // width 200 over 10000 residues gives 0.02.
        float xSeqLength = dotplotDocuments.getXCharSequence().length();
        float ySeqLength = dotplotDocuments.getYCharSequence().length();

        g.setColor(colorScheme.getNeutralColor());
        // The extra pixel covers the right and bottom edges so no unpainted strip remains.
        g.fillRect(0, 0, width+1, height+1);

        double xscale = width/xSeqLength;
        double yscale = height/ySeqLength;
        // From here on, tile rectangles and line segments are drawn in residue units, and the
        // scale turns them into minimap pixels.
        g.scale(xscale, yscale); //the data we're drawing is in sequence co-ordinates

        //turn on anti aliasing for the minimap
        if(yscale>1) {
            // This runs only when yscale is above 1, that is, when each y residue gets more than
            // one pixel.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // Both maps are keyed by tile rectangles in sequence coordinates, with each tile's line
        // segments as the values.
        Map<Rectangle, List<LineSegment>> loadedTiles = tileManager.getLoadedTiles();
        Map<Rectangle, List<LineSegment>> staleTiles = tileManager.getStaleTiles();

        //skip stale tiles that are already covered by a loaded tile
        Iterator<Rectangle> iterator = staleTiles.keySet().iterator();
        while(iterator.hasNext()) {
            Rectangle staleRect = iterator.next();
            for(Rectangle loadedRect : loadedTiles.keySet()) {
                if(loadedRect.contains(staleRect)) {
                    // Removing through the iterator keeps the key-set iteration valid while the
                    // map shrinks.
                    iterator.remove(); //so we don't draw this tile twice
                }
            }
        }

        //draw stale tiles
        for(Map.Entry<Rectangle, List<LineSegment>> tile : staleTiles.entrySet()) {
            Rectangle boundaries = tile.getKey();
            // Segment coordinates are drawn relative to the tile's top-left corner, so the origin
            // moves there for each tile.
            g.translate(boundaries.x, boundaries.y);
            g.setColor(colorScheme.getBackgroundColor());
            // Extra unit on width and height closes hairline seams between adjacent tile
            // backgrounds after scaling.
            g.fillRect(0, 0, boundaries.width+1, boundaries.height+1);
            for(LineSegment line : tile.getValue()) {
                // The segment's length times xscale approximates its size in minimap pixels. A
                // length of 100 at scale 0.01 is 1 px, below the threshold, so it is skipped.
                if(line.length * xscale > MIN_LINE_LENGTH_TO_BE_DRAWN) {
                    g.setColor(colorScheme.getCellColor(line));
                    g.drawLine(line.x1, line.y1, line.x2, line.y2);
                }
            }
            // Undoing the translation returns to the scaled origin before the next tile.
            g.translate(-boundaries.x, -boundaries.y);
        }
        // Drops back to pixel space to dim the whole panel, stale tiles included, with the overlay
        // colour, then restores the sequence scale. Loaded tiles drawn afterwards appear undimmed.
        g.scale(1/xscale, 1/yscale);
        g.setColor(colorScheme.getGrayOverlayColor());
        g.fillRect(0, 0, width+1, height+1);
        g.scale(xscale, yscale);

        //draw loaded tiles
        for(Map.Entry<Rectangle, List<LineSegment>> tile : loadedTiles.entrySet()) {
            Rectangle boundaries = tile.getKey();
            g.translate(boundaries.x, boundaries.y);
            g.setColor(colorScheme.getBackgroundColor());
            g.fillRect(0, 0, boundaries.width+1, boundaries.height+1);
            for(LineSegment line : tile.getValue()) {
                if(line.length * xscale > MIN_LINE_LENGTH_TO_BE_DRAWN) {
                    g.setColor(colorScheme.getCellColor(line));
                    g.drawLine(line.x1, line.y1, line.x2, line.y2);
                }
            }
            g.translate(-boundaries.x, -boundaries.y);
        }

        // The alignment path is drawn after all tiles so it stays on top, and it is not filtered
        // by length.
        List<LineSegment> alignment = tileManager.getPairwiseAlignmentLines();
        g.setColor(this.colorScheme.getPrimaryColor());
        for(LineSegment line : alignment) {
            g.drawLine(line.x1, line.y1, line.x2, line.y2);
        }

        //next we're going to draw a box around the area of the minimap that should be visible on screen
        g.scale(1/xscale, 1/yscale);
        // The box is computed in pixel space, since the scale was undone just above.
        JViewport viewport = dotplotScrollPane.getViewport();
        float dotplotWidth = viewport.getViewSize().width;
        float dotplotHeight = viewport.getViewSize().height;
        Rectangle currentViewRect = viewport.getViewRect();

        //scale the visible view rectangle into minimap co-ordinates manually
        int scaledX = (int)(currentViewRect.x/dotplotWidth * width);
        // Each view coordinate is converted as a fraction of the dotplot size times the minimap
        // size.
        int scaledY = (int)(currentViewRect.y/dotplotHeight * height);
        // A 2 px floor keeps the box visible when the view is tiny compared with the dotplot.
        // Example: a 1000 px view of 10000 px in a 200 px minimap gives 20 px.
        int scaledWidth = Math.max(2, (int)(currentViewRect.width/dotplotWidth * width));
        int scaledHeight = Math.max(2, (int)(currentViewRect.height/dotplotHeight * height));

        g.setColor(new Color(92, 98, 116));
        g.setStroke(new BasicStroke(2.0f));
        // XOR against the background colour keeps the box outline visible over both light and dark
        // tiles.
        g.setXORMode(colorScheme.getBackgroundColor());
        g.drawRect(scaledX, scaledY, scaledWidth, scaledHeight);
        // Returns the Graphics to normal painting so anything drawn after this is not XORed.
        g.setPaintMode();
        Profiler.logDuration(start, 200, "drawing dotplot minimap");
    }
}
