/*
 * Loads and caches dotplot lines in square tiles, computed on one background thread from the
 * current DotplotAlgorithm. queueTiles turns a visible rectangle into grid tiles padded by one
 * tile on each side, sorts them by distance from the rectangle's centre and queues those not yet
 * loaded. The loader takes the head of the queue, gets forward lines and, if chosen,
 * reverse-complement lines, stores them in loadedTiles and notifies observers. The tileQueue
 * monitor guards the queue, loadedTiles and staleTiles. Changing the source, tile size or reverse
 * option cancels the loader, waits for it to end, moves loaded tiles to staleTiles and starts a
 * new loader.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.common.q;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.prefs.Preferences;

import org.virion.jam.util.SimpleListener;

/**
 * All handling of tiles is done within this class.
 * <p/>
 * This class makes sure tiles are generated in the most visually appealing fashion (ie, preferrentially rendered into tiles
 * most visible in the screen) and handles all the threadsafe-ing of tile sharing.
 * 
 */


public class TileManager extends Observable{


    private DotplotAlgorithm source;

    /**
     * Keyed by tile rectangle; both maps and tileQueue are read and changed only while holding the
     * tileQueue monitor.
     */
    private final HashMap<Rectangle, List<LineSegment>> loadedTiles;
    private final HashMap<Rectangle, List<LineSegment>> staleTiles;
    /**
     * Tiles still to load, nearest the view centre first; the head stays in place while it loads.
     */
    private final List<Rectangle> tileQueue;
    /**
     * Starts true so the constructor's first startLoadingThread passes its abort check.
     */
    private boolean aborted = true;
    private Thread loadingThread;

    private final Options options, tileOptions;
    /**
     * Set while setSource moves the tile-size combo box, so its listener doesn't store the size
     * and restart loading a second time.
     */
    private boolean updatingTileSize = false;
    private static final Preferences prefs = Preferences.userNodeForPackage(TileManager.class);
    private final SequencePair sequences;

    public TileManager(final DotplotAlgorithm source, final SequencePair sequences) {
        this.source = source;
        this.sequences = sequences;

        loadedTiles = new HashMap<Rectangle, List<LineSegment>>();
        staleTiles = new HashMap<Rectangle, List<LineSegment>>();
        tileQueue = new ArrayList<Rectangle>();

        options = new Options(this.getClass());
        options.setInScrollPane(false);

        // The key revereSequence is read under this same spelling by the listener and by the
        // loader.
        final Options.BooleanOption revcomp = options.addBooleanOption("revereSequence", "Reverse complement", false);
        revcomp.setDescription("<html>Also display matches with one of the sequences reverse complemented.<br>Shown by lines running running bottom-left to top-right.</html>");
        // The saved choice is applied only when enabled, so protein pairs never start with reverse
        // on; getLines rejects reverse for protein.
        revcomp.setEnabled(sequences.isNucleotide());
        boolean prefsSays = prefs.getBoolean("ReverseSequence", false);
        if(revcomp.isEnabled() && prefsSays) {
            revcomp.setValue(true);
        }
        final TileManager manager = this;
        // Saves the choice and calls setSource with the same source, which discards loaded tiles
        // and reloads them with or without reverse lines.
        revcomp.addChangeListener(new SimpleListener() {
            public void objectChanged() {
                prefs.putBoolean("ReverseSequence", (Boolean)options.getValue("revereSequence"));
                setSource(manager.source);
            }
        });

        // add pairwise sequence alignment path
        final Options.BooleanOption pairwiseAlignmentOption =
                options.addBooleanOption("pairwiseAlignment", "Pairwise alignment path", false);
        pairwiseAlignmentOption.setDescription(
                "<html>Also display the path that the pairwise alignment takes through the sequences.<br>Only " +
                        "available when a pairwise alignmnent is selected.</html>");
        // Only enabled for aligned pairs; the change listener just saves the choice, as
        // getPairwiseAlignmentLines reads the option on each call.
        pairwiseAlignmentOption.setEnabled(sequences.isAlignment());
        boolean pairwiseAlignmentPref = prefs.getBoolean("PairwiseAlignment", false);
        if(pairwiseAlignmentOption.isEnabled() && pairwiseAlignmentPref) {
            pairwiseAlignmentOption.setValue(true);
        }
        pairwiseAlignmentOption.addChangeListener(new SimpleListener() {
            public void objectChanged() {
                prefs.putBoolean("PairwiseAlignment", pairwiseAlignmentOption.getValue());
            }
        });

        this.tileOptions = new Options(this.getClass());
        this.tileOptions.setInScrollPane(false);
        final Options.OptionValue[] allowedTileSizes = new Options.OptionValue[] {
                new Options.OptionValue("1000", "1,000"),
                new Options.OptionValue("2000", "2,000"),
                new Options.OptionValue("5000", "5,000"),
                new Options.OptionValue("10000", "10,000"),
                new Options.OptionValue("20000", "20,000"),
                new Options.OptionValue("50000", "50,000"),
                new Options.OptionValue("100000", "100,000"),
                new Options.OptionValue("200000", "200,000"),
                new Options.OptionValue("500000", "500,000"),
                new Options.OptionValue("1000000", "1,000,000")
        };
        Options.OptionValue defaultTileSize = null;
        // The source's limit must equal one of the names above; a dotmatcher default of 5000
        // matches 5000. With no match defaultTileSize stays null and the assert fails when
        // assertions are on.
        final String limitName = Integer.toString(this.source.getLimit());
        for (Options.OptionValue allowedTileSize : allowedTileSizes) {
            if(allowedTileSize.getName().equals(limitName)) {
                defaultTileSize = allowedTileSize;
                break;
            }
        }
        assert defaultTileSize != null;
        Options.ComboBoxOption tileSizeOption =
                tileOptions.addComboBoxOption("tileSize", "Tile Size:", allowedTileSizes, defaultTileSize);
        tileSizeOption.setDescription("<html>Set the size of the tile the dotplot uses when generating data.<br>" +
                "Smaller tiles tend to generate data faster and use less memory whilst doing so.<br>" +
                "Of the current data sources Dottup uses lots of memory (RAM) when the word size is small " +
                "and/or the tile size is large.<br>" +
                "Dotmatcher doesn't require much memory, but uses a lot of CPU time.</html>");
        // Parses the chosen name, for example 20000, saves it as the source's limit and restarts
        // loading with tiles of that size.
        tileSizeOption.addChangeListener(new SimpleListener() {
            public void objectChanged() {
                if(!updatingTileSize) {
                    Options.OptionValue tileValue = (Options.OptionValue)tileOptions.getValue("tileSize");
                    int newSize = Integer.parseInt(tileValue.getName());
                    manager.source.setLimit(newSize);
                    setSource(manager.source);
                }
            }
        });

        // Runs last so every option the loader reads already exists.
        startLoadingThread();

    }
    
    /** @return Returns the options */
    public Options getOptions() {
        return options;
    }

    public Options getTileOptions() { return tileOptions; }

    public List<LineSegment> getPairwiseAlignmentLines() {
        if((Boolean)options.getValue("pairwiseAlignment")) {
            return sequences.getAlignmentLines();
        }
        return Collections.emptyList();
    }

    /** @return Returns a copy of the loadedTiles.*/
    public Map<Rectangle, List<LineSegment>> getLoadedTiles() {
        // The copy is made under the lock, so callers can iterate it while the loader keeps adding
        // tiles.
        synchronized (tileQueue) {
            return new HashMap<Rectangle, List<LineSegment>>(loadedTiles);
        }
    }

    public Map<Rectangle, List<LineSegment>> getStaleTiles() {
        synchronized (tileQueue) {
            return new HashMap<Rectangle, List<LineSegment>>(staleTiles);
        }
    }

    public void setSource(DotplotAlgorithm source) {
        // Cancelling first sets aborted, which startLoadingThread requires.
        cancelLoading();
        // For a different source the combo box takes on that source's stored limit; the flag keeps
        // its listener from writing it back and calling setSource again.
        if(source != this.source) {
            Options.ComboBoxOption tileOption = (Options.ComboBoxOption)tileOptions.getOption("tileSize");
            updatingTileSize = true;
            tileOption.setValueFromString(Integer.toString(source.getLimit()));
            updatingTileSize = false;
        }
        this.source = source;
        // Observers hear of the change before the new loader starts; the old loaded tiles move to
        // staleTiles in startLoadingThread.
        setChanged();
        notifyObservers();
        startLoadingThread();
    }

    /**
     * Gets all the tiles you chould render in order to render all of rectangleToGetTilesFor, and adds them to the tileQueue ready for loading.
     * This method currently tries to be not precious about getting every tile (ie some tiles out of the rectangle might be
     * included) in order to avoid having to get edge cases perfect;
     *
     * @param rectangleToGetTilesFor The rectangle on the dotplot which you want get tiles for
     */

    public void queueTiles(Rectangle rectangleToGetTilesFor) {
        Options.OptionValue tileValue = (Options.OptionValue)tileOptions.getValue("tileSize");
        int tileSize = Integer.parseInt(tileValue.getName());
        final Rectangle requestedRectangle = rectangleToGetTilesFor;
        // Pads the request by one tile on every side, clamped at zero and at the sequence lengths.
        // With tile size 1000, x 2500, width 500 and an x length of 10000: x becomes 1500 and
        // width min(500+1000+2500-1500, 10000-1500) = 2500, covering 1500 to 4000.
        rectangleToGetTilesFor = new Rectangle(Math.max(rectangleToGetTilesFor.x - tileSize, 0), Math.max(rectangleToGetTilesFor.y - tileSize, 0), Math.min(rectangleToGetTilesFor.width + tileSize + rectangleToGetTilesFor.x - Math.max(rectangleToGetTilesFor.x - tileSize, 0), sequences.getXCharSequence().length() - Math.max(rectangleToGetTilesFor.x - tileSize, 0)), Math.min(rectangleToGetTilesFor.height + tileSize + rectangleToGetTilesFor.y - Math.max(rectangleToGetTilesFor.y - tileSize, 0), sequences.getYCharSequence().length() - Math.max(rectangleToGetTilesFor.y - tileSize, 0)));
        List<Rectangle> tiles = new ArrayList<Rectangle>();  //Lists of tiles to go into
        // Rounds the start down to the tile grid; in the example 1500 becomes 1000, so columns
        // start at 1000, 2000 and 3000.
        Point currentLocation = new Point(rectangleToGetTilesFor.x / tileSize * tileSize, rectangleToGetTilesFor.y / tileSize * tileSize);
        for (int x = currentLocation.x; x < rectangleToGetTilesFor.x + rectangleToGetTilesFor.width; x += tileSize) {
            for (int y = currentLocation.y; y < rectangleToGetTilesFor.y + rectangleToGetTilesFor.height; y += tileSize) {
                // Every tile is full size even past the sequence end; getLines clips it to the
                // real length.
                Rectangle tile = new Rectangle(x, y, tileSize, tileSize);
                assert(tile.intersects(rectangleToGetTilesFor)) : "tile = " + tile + ", rectangleToGetTilesFor = " + rectangleToGetTilesFor;				//sanity check
                assert(tile.x >= 0 && tile.x < sequences.getXCharSequence().length() + tileSize) : "tile = " + tile + ", getXAxisSequence().length() = " + sequences.getXCharSequence().length();
                assert(tile.y >= 0 && tile.y < sequences.getYCharSequence().length() + tileSize) : "tile = " + tile + ", getYAxisSequence().length() = " + sequences.getYCharSequence().length();
                tiles.add(tile);
            }
        }

        //tiles nearest the centre of the requested rectangle are loaded first
        final Point center = new Point(requestedRectangle.x + requestedRectangle.width / 2, requestedRectangle.y + requestedRectangle.height / 2);
        Collections.sort(tiles, new Comparator<Rectangle>() {
            /**
             * Orders tiles by the distance of their centres from the centre of the requested rectangle.
             */
            @Override
            public int compare(Rectangle o1, Rectangle o2) {
                Point p1 = new Point(o1.x + o1.width / 2, o1.y + o1.height / 2);
                Point p2 = new Point(o2.x + o2.width / 2, o2.y + o2.height / 2);

                // The distance difference is cast to int, so tiles whose distances differ by less
                // than one compare equal.
                return (int)(p1.distance(center) - p2.distance(center));
            }
        });


        synchronized (tileQueue) {
            // Each call replaces the whole queue with the newest request; loaded tiles are
            // skipped, and a tile mid-load is still stored when it finishes.
            tileQueue.clear();
            for (Rectangle tile : tiles) {
                boolean changed = false;
                if(!loadedTiles.containsKey(tile)) {
                    tileQueue.add(tile);
                    changed = true;
                }
                if(changed) {
                    // Wakes the loader if it is waiting on an empty queue.
                    tileQueue.notify();
                }
            }
        }
    }

    /**
     * Cancels tile loading and interrupts the loading thread. Lines of a tile still being loaded are discarded.
     */
    public void cancelLoading() {
        // The flag ends the loop and stops the current tile from being stored; the interrupt ends
        // a wait or the program run, for which getLines returns an empty list.
        aborted = true;
        loadingThread.interrupt();
    }


    private void startLoadingThread() {
        if(!aborted) {
            throw new IllegalStateException("Attempting to start new tile loading thread without aborting previous");
        }
        // Waits until the previous loader has ended, ignoring interrupts, so only one loader
        // touches the maps at a time.
        while(loadingThread != null && loadingThread.isAlive()) {
            try {
                loadingThread.join();
            } catch (InterruptedException e) {
                //ignore
            }
        }
        aborted = false;

        synchronized (tileQueue) {
            // Loaded tiles become stale ones for display while the new loader works; if nothing
            // was loaded, the previous stale tiles are kept.
            if(loadedTiles.size() != 0) {
                staleTiles.clear();
                staleTiles.putAll(loadedTiles);
                loadedTiles.clear();
            }
            tileQueue.clear();
        }

        loadingThread = new Thread("Emboss dotplot TileManager tile loading queue") {
            public void run() {
                while(!aborted) {
                    Rectangle tile;
                    synchronized (tileQueue) {
                        if(tileQueue.size() == 0) {
                            try {
                                tileQueue.wait();
                            } catch (InterruptedException e) {
                                //ignore
                            }
                            // Any wake goes back to the loop check, so an aborted thread exits and a
                            // wake with nothing queued waits again rather than reading an empty queue.
                            continue;
                        }
                        // Peeked, not removed; it leaves the queue only once its lines are stored.
                        tile = tileQueue.get(0);
                    }
                    List<LineSegment> tileLines = new ArrayList<LineSegment>();
                    List<LineSegment> lines = null;
                    try {
                        // A failed run is tried once more; a second failure ends the loader, and
                        // no tiles load until a new loader is started.
                        lines = source.getLines(tile, false);
                    } catch (DocumentOperationException e) {
                        e.printStackTrace();
                        try {
                            lines = source.getLines(tile, false);
                        } catch (DocumentOperationException e1) {
                            q.a("Error running Emboss tool", e1);
                            return;
                        }
                    }
                    // Sorted shortest first; forward lines come before reverse lines, and each
                    // group is sorted on its own.
                    Collections.sort(lines, LineSegment.lengthComparator());
                    tileLines.addAll(lines);

                    // Skipped once aborted, so a cancel doesn't start a second program run for a
                    // tile whose lines will be discarded.
                    if((Boolean)options.getValue("revereSequence") && !aborted) {
                        List<LineSegment> negativeStrandLines;
                        try {
                            negativeStrandLines = source.getLines(tile, true);
                        } catch (DocumentOperationException e) {
                            e.printStackTrace();
                            try {
                                negativeStrandLines = source.getLines(tile, true);
                            } catch (DocumentOperationException e1) {
                                q.a("Error running Emboss tool", e1);
                                return;
                            }
                        }
                        Collections.sort(negativeStrandLines, LineSegment.lengthComparator());
                        tileLines.addAll(negativeStrandLines);
                    }

                    for(LineSegment line : tileLines) {
                        assert(tile.intersectsLine(line.x1 + tile.x, line.y1 + tile.y, line.x2 + tile.x, line.y2 + tile.y)) : "line = " + line + ", tile = " + tile;
                    }

                    synchronized (tileQueue) {
                        // Checked under the lock so a cancelled loader never stores into maps that
                        // startLoadingThread has reset.
                        if(aborted) {
                            return;
                        }
                        loadedTiles.put(tile, tileLines);
                        tileQueue.remove(tile);
                    }
                    // Observers are told outside the lock, once for each stored tile.
                    setChanged();
                    notifyObservers();
                }
            }
        };
        loadingThread.start();
    }
}
