/*
 * Opens the dotplot viewers through the plug-in's own factories, lays out their component on the
 * event thread, then prints the plot into an image of SCALE pixels per residue and checks the
 * pixels around chosen residue pairs against the background colour. Settings are changed by
 * finding check boxes and combo boxes in the component tree. Selections go in through the incoming
 * message handler, and synthetic mouse drags on the renderer capture the selections the viewer
 * sends out. Saved preferences are cleared before each test and the viewer is told it is no longer
 * viewed after each. open() sets xLength and yLength, which size every printed page.
 */
package com.nordedex.plugins.emboss.dotplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection.SelectionInterval;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection.SequenceDocumentType;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection.SequenceIndex;
import com.nordedex.geneious.publicapi.utilities.Interval;
import com.nordedex.plugins.emboss.EmbossToolsPlugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jebl.evolution.sequences.SequenceType;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.ColorScheme;

/**
 * Runs the viewers as the host does, with the real dottup and dotmatcher, and looks at what they
 * print: each residue pair is SCALE x SCALE pixels of the page.
 */
public class DotplotViewerTest {
    /**
     * With 2, residue i covers pixels 2i and 2i+1; drawn() also looks one pixel beyond on each
     * side.
     */
    private static final int SCALE = 2;
    private static final String NUCLEOTIDES = "ACGT";
    /**
     * Seeded, so residues() yields the same sequences on every run and the pixel checks see the
     * same plot each time; each call continues from where the previous one stopped.
     */
    private final Random random = new Random(7);
    private DocumentViewer viewer;
    /**
     * Lengths of the plotted sequences in residues (ungapped for an alignment), set by open();
     * waitForPlot sizes its page from them and the selection test divides the renderer width by
     * xLength to get the zoom.
     */
    private int xLength;
    private int yLength;

    @Before
    public void forgetSavedChoices() throws Exception {
        // The whole subtree under the viewer's package node is cleared, so no setting saved under
        // it in one test is the starting state of the next.
        clear(Preferences.userNodeForPackage(DotplotViewer.class));
    }

    @After
    public void stopLoading() {
        if (viewer != null) {
            // Tells the viewer it is no longer shown; tearDown skips this when a test failed
            // before a viewer was created.
            viewer.getNoLongerViewedListener().noLongerViewed(false);
        }
    }

    @Test
    public void pairPlotDrawsMatchesWithEitherSourceAndReverseComplementInTheChosenColours() throws Exception {
        String match = residues(40, NUCLEOTIDES);
        String inverted = residues(40, NUCLEOTIDES);
        String similar = residues(42, NUCLEOTIDES);
        // Lengths differ and no match lies on the main diagonal, so a transposed plot fails.
        String x = residues(40, NUCLEOTIDES) + inverted + residues(20, NUCLEOTIDES) + similar + residues(58, NUCLEOTIDES) + match + residues(60, NUCLEOTIDES);
        String y = residues(10, NUCLEOTIDES) + match + residues(20, NUCLEOTIDES) + reverseComplement(inverted) + residues(5, NUCLEOTIDES)
                + withEverySeventhChanged(similar) + residues(13, NUCLEOTIDES);
        // x is 300 residues and y 170: match is at x 200-239 and y 10-49, inverted at x 40-79 with
        // its reverse complement at y 70-109, and similar at x 100-141 with its changed copy at y
        // 115-156.
        open("Dotplot", 300, 170, new NucleotideSequenceDocument("x", "", x, false), new NucleotideSequenceDocument("y", "", y, false));

        BufferedImage plot = waitForPlot(Color.white);
        // 220 and 30 are both offset 20 into match, so this point lies on the forward diagonal.
        assertTrue("dottup match", drawn(plot, 220, 30, Color.white));
        // Offset 20 of inverted pairs with offset 39-20=19 of its reverse complement, that is y
        // 70+19=89, a point only a reverse-strand comparison draws.
        assertFalse(drawn(plot, 60, 89, Color.white));
        // Offset 21 into similar on x and into its changed copy on y, which share no run long
        // enough for dottup.
        assertFalse("too short for dottup's words", drawn(plot, 121, 136, Color.white));

        tick("Reverse complement");
        plot = waitForPlot(Color.white);
        assertTrue("reverse complement match", drawn(plot, 60, 89, Color.white));
        // Ticking reverse complement must add to the forward matches, not replace them.
        assertTrue(drawn(plot, 220, 30, Color.white));

        choose("High Sensitivity / Slow");
        plot = waitForPlot(Color.white);
        assertTrue("dotmatcher match", drawn(plot, 220, 30, Color.white));
        assertTrue(drawn(plot, 60, 89, Color.white));
        assertTrue("within dotmatcher's window", drawn(plot, 121, 136, Color.white));

        // choose() returns the selected item, whose background colour then replaces white both as
        // what waitForPlot counts and as what drawn() compares against.
        Color black = ((ColorScheme) choose("White on Black")).getBackgroundColor();
        plot = waitForPlot(black);
        assertTrue(drawn(plot, 220, 30, black));
    }

    @Test
    public void alignmentPathFollowsTheGapsAtAnyZoom() throws Exception {
        openAlignment();
        DotplotRenderer renderer = find(DotplotRenderer.class);
        // Preferred width at the fitted zoom, the baseline the wheel zoom must exceed.
        int fitted = renderer.getPreferredSize().width;
        // Zoomed in past the viewport with ctrl and the wheel, the page still shows the whole plot.
        renderer.dispatchEvent(new MouseWheelEvent(renderer, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
                10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
        assertTrue(renderer.getPreferredSize().width > fitted);
        // The page is printed at xLength*SCALE whatever the screen zoom, so the same residue
        // coordinates are checked as at the fitted size.
        BufferedImage plot = waitForPlot(Color.white);
        // Without the path, this point of two unrelated sequences stays background.
        assertFalse(drawn(plot, 40, 30, Color.white));

        tick("Pairwise alignment path");
        plot = waitForPlot(Color.white);
        // x runs on through y's gap (columns 30-49), then y through x's (columns 50-59).
        assertTrue(drawn(plot, 40, 30, Color.white));
        // Column 55 is inside x's gap, where x stays at residue 50 while y moves from residue 30
        // to 39.
        assertTrue(drawn(plot, 50, 35, Color.white));
        // After both gaps x is 10 columns behind and y 20, so column 85 pairs x residue 75 with y
        // residue 65.
        assertTrue(drawn(plot, 75, 65, Color.white));
        // x residue 40 is column 40, inside y's gap, and y residue 40 is column 60, where x is at
        // 50, so the path never passes this pair.
        assertFalse(drawn(plot, 40, 40, Color.white));
    }

    @Test
    public void selectionsComeInAndGoOutInAlignmentColumns() throws Exception {
        openAlignment();
        DotplotRenderer renderer = find(DotplotRenderer.class);
        // The plot opens fitted to its viewport, and the mouse maps through that zoom.
        JViewport viewport = (JViewport) renderer.getParent();
        Dimension room = viewport.getExtentSize();
        assertTrue(room.width >= renderer.getWidth() && room.height >= renderer.getHeight());
        // At least one side fills the viewport to within a pixel, so the plot was scaled up to fit
        // rather than left at its preferred size.
        assertTrue(room.width - renderer.getWidth() <= 1 || room.height - renderer.getHeight() <= 1);
        // Screen pixels per residue, which drag() uses to turn residue numbers into mouse
        // positions.
        double zoom = renderer.getWidth() / (double) xLength;
        assertTrue(zoom > 1);

        // Columns 45-64 of x are residues 45-54 around its gap; 40-69 of y are residues 30-49.
        viewer.getIncomingMessageHandler().setSequenceSelection(new SequenceSelection(Arrays.asList(
                columns(0, 45, 65), columns(1, 40, 70))), "test");
        BufferedImage plot = waitForPlot(Color.white);
        // x residue 50 and y residue 40 both lie inside the selected ranges 45-54 and 30-49.
        assertTrue(drawn(plot, 50, 40, Color.white));
        // x residue 60 is past 54, so this point is outside the selection.
        assertFalse(drawn(plot, 60, 40, Color.white));
        // y residue 55 is past 49, so this point is outside the selection.
        assertFalse(drawn(plot, 50, 55, Color.white));

        // Dragged backwards over residues x 60-69 and y 40-49: columns 70-79 and 60-69.
        List<SelectionInterval> sent = drag(renderer, zoom, 69, 49, 60, 40);
        // One interval per sequence, x first, each given in ascending columns even though the drag
        // ran backwards.
        assertEquals(2, sent.size());
        assertInterval(0, 70, 80, sent.get(0));
        assertInterval(1, 60, 70, sent.get(1));
    }

    @Test
    public void selfPlotOfAProteinDrawsTheMainDiagonalAndSelectsXFirst() throws Exception {
        // 150 residues from the 20 amino acids; the same sequence is both axes.
        open("Dotplot (Self)", 150, 150, new AminoAcidSequenceDocument("p", "", residues(150, "ACDEFGHIKLMNPQRSTVWY"), false));
        BufferedImage plot = waitForPlot(Color.white);
        // Checks residues 5, 35, 65, 95 and 125.
        for (int i = 5; i < 150; i += 30) {
            assertTrue("diagonal at " + i, drawn(plot, i, i, Color.white));
        }
        assertFalse(drawn(plot, 120, 30, Color.white));
        assertFalse(drawn(plot, 30, 120, Color.white));

        DotplotRenderer renderer = find(DotplotRenderer.class);
        // Zoom for the self plot is the renderer width over 150, the single sequence length.
        List<SelectionInterval> sent = drag(renderer, renderer.getWidth() / 150.0, 10, 20, 14, 29);
        // Both intervals name sequence 0, the x range 10-14 first and then the y range 20-29.
        assertEquals(2, sent.size());
        assertInterval(0, 10, 15, sent.get(0));
        assertInterval(0, 20, 30, sent.get(1));
    }

    @Test
    public void aSequenceWithNoResiduesGetsNoViewer() {
        // An empty sequence in the pair makes createViewer return null rather than a viewer.
        assertNull(factory("Dotplot").createViewer(documents(new NucleotideSequenceDocument("empty", "", "", false),
                new NucleotideSequenceDocument("x", "", "ACGTACGTAC", false))));
    }

    /** x: 50 residues, 10 gaps, 50 residues; y: 30 residues, 20 gaps, 60 residues. Unrelated. */
    private void openAlignment() throws Exception {
        // x is 110 columns with 100 residues, y 110 columns with 90, matching the lengths passed
        // to open().
        List<SequenceDocument> members = new ArrayList<SequenceDocument>();
        members.add(new NucleotideSequenceDocument("x", "", residues(50, NUCLEOTIDES) + gaps(10) + residues(50, NUCLEOTIDES), false));
        members.add(new NucleotideSequenceDocument("y", "", residues(30, NUCLEOTIDES) + gaps(20) + residues(60, NUCLEOTIDES), false));
        open("Dotplot", 100, 90, new SequenceAlignmentDocument("alignment", members));
    }

    private void open(String factoryName, int xLength, int yLength, PluginDocument... documents) throws Exception {
        this.xLength = xLength;
        this.yLength = yLength;
        viewer = factory(factoryName).createViewer(documents(documents));
        assertNotNull(viewer);
        final Component component = viewer.getComponent();
        // Laid out on the event thread as when shown, so the resize that sets the zoom comes after
        // it; then again at the new zoom, as revalidate() would.
        SwingUtilities.invokeAndWait(() -> {
            // 800 by 450 pixels stands in for the space the host gives the viewer.
            component.setSize(800, 450);
            layOut(component);
        });
        // Second pass lays out the children again at the zoom chosen during the first.
        SwingUtilities.invokeAndWait(() -> layOut(component));
    }

    /** What validate() does once the component is shown. */
    private static void layOut(Component component) {
        if (component instanceof Container) {
            ((Container) component).doLayout();
            for (Component child : ((Container) component).getComponents()) {
                layOut(child);
            }
        }
    }

    private static DocumentViewerFactory factory(String name) {
        // findFirst().get() throws NoSuchElementException when no factory has this name.
        return Arrays.stream(new EmbossToolsPlugin().getDocumentViewerFactories()).filter(f -> f.getName().equals(name)).findFirst().get();
    }

    private static AnnotatedPluginDocument[] documents(PluginDocument... documents) {
        // Each document is wrapped in its own AnnotatedPluginDocument, in the order given.
        return Arrays.stream(documents).map(AnnotatedPluginDocument::new).toArray(AnnotatedPluginDocument[]::new);
    }

    /** Prints until the tiles have loaded, that is until most of the plot is the background. */
    private BufferedImage waitForPlot(Color background) throws Exception {
        // Tiles load in the background, so the page is printed again every 100 ms for up to 30
        // seconds.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // A fresh image each pass, so no pixels from an earlier print are counted.
            BufferedImage image = new BufferedImage(xLength * SCALE, yLength * SCALE, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            viewer.getExtendedPrintable().print(g, new Dimension(image.getWidth(), image.getHeight()), 0);
            g.dispose();
            int backgroundPixels = 0;
            for (int px = 0; px < image.getWidth(); px++) {
                for (int py = 0; py < image.getHeight(); py++) {
                    if (image.getRGB(px, py) == background.getRGB()) {
                        backgroundPixels++;
                    }
                }
            }
            // Ready once strictly more than half the pixels equal the background; for the 300 by
            // 170 plot that is more than 102000 of 600 by 340 = 204000.
            if (backgroundPixels > image.getWidth() * image.getHeight() / 2) {
                return image;
            }
            Thread.sleep(100);
        }
        fail("the plot was not drawn on " + background + " within 30 s");
        // Never reached, since fail() always throws; it only satisfies the compiler.
        return null;
    }

    /** Whether anything but the background is drawn at residue x of the x sequence and y of the y sequence. */
    private static boolean drawn(BufferedImage plot, int x, int y, Color background) {
        // Scans a 4 by 4 block, for residue 220 pixels 439 to 442, so x and y must be from 1 to
        // length-2 or getRGB throws.
        for (int px = x * SCALE - 1; px <= x * SCALE + SCALE; px++) {
            for (int py = y * SCALE - 1; py <= y * SCALE + SCALE; py++) {
                Color colour = new Color(plot.getRGB(px, py));
                int difference = Math.abs(colour.getRed() - background.getRed()) + Math.abs(colour.getGreen() - background.getGreen())
                        + Math.abs(colour.getBlue() - background.getBlue());
                // A summed channel difference of 60 or less still counts as background.
                if (difference > 60) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drags from one residue pair to another and returns the intervals the viewer sends out. */
    private List<SelectionInterval> drag(DotplotRenderer renderer, double zoom, int fromX, int fromY, int toX, int toY) {
        final List<SelectionInterval> sent = new ArrayList<SelectionInterval>();
        // Replaces the outgoing receiver so every selection the viewer sends is collected in sent;
        // other messages are refused.
        viewer.setOutgoingMessageReceiver(new DocumentViewerMessageHandler() {
            public boolean handleMessage(Element message, String messageString, boolean canUndo) {
                return false;
            }

            @Override
            public boolean setSequenceSelection(SequenceSelection selection, String sender) {
                sent.addAll(selection.getIntervals());
                return true;
            }
        });
        mouse(renderer, MouseEvent.MOUSE_PRESSED, zoom, fromX, fromY);
        // One drag event halfway, so the selection moves before it reaches its end point.
        mouse(renderer, MouseEvent.MOUSE_DRAGGED, zoom, (fromX + toX) / 2, (fromY + toY) / 2);
        mouse(renderer, MouseEvent.MOUSE_DRAGGED, zoom, toX, toY);
        mouse(renderer, MouseEvent.MOUSE_RELEASED, zoom, toX, toY);
        return sent;
    }

    private static void mouse(Component renderer, int id, double zoom, int x, int y) {
        // Aims at the middle of a residue, (x+0.5)*zoom, for example residue 69 at zoom 4 is pixel
        // 278; button 1 is held for press and drag and released on release.
        renderer.dispatchEvent(new MouseEvent(renderer, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                (int) ((x + 0.5) * zoom), (int) ((y + 0.5) * zoom), 1, false, MouseEvent.BUTTON1));
    }

    private static SelectionInterval columns(int sequence, int min, int maxExclusive) {
        // An alignment column range for sequence 0 (x) or 1 (y), upper bound exclusive as used by
        // the callers.
        return new SelectionInterval(new SequenceIndex(sequence, SequenceType.NUCLEOTIDE, SequenceDocumentType.Alignment), new Interval(min, maxExclusive));
    }

    private static void assertInterval(int sequence, int min, int maxExclusive, SelectionInterval interval) {
        assertEquals(sequence, interval.getSequenceIndex().getIndex());
        assertEquals(min, interval.getResidueInterval().getMin());
        // The interval's inclusive end is compared with maxExclusive - 1, so callers give ends as
        // exclusive.
        assertEquals(maxExclusive - 1, interval.getResidueInterval().getMaxInclusive());
    }

    private Stream<Component> components(Component component) {
        // Depth-first, each component before its descendants, so find(), tick() and choose() take
        // the first match in that order.
        Stream<Component> children = component instanceof Container ? Arrays.stream(((Container) component).getComponents()) : Stream.empty();
        return Stream.concat(Stream.of(component), children.flatMap(this::components));
    }

    private <T extends Component> T find(Class<T> type) {
        return components(viewer.getComponent()).filter(type::isInstance).map(type::cast).findFirst().get();
    }

    private void tick(String label) {
        // setSelected changes the button model, which notifies item and change listeners but fires
        // no action event.
        components(viewer.getComponent()).filter(c -> c instanceof JCheckBox && ((JCheckBox) c).getText().equals(label))
                .map(JCheckBox.class::cast).findFirst().get().setSelected(true);
    }

    /** Chooses the item of that name in whichever combo box lists it. */
    private Object choose(String item) {
        // Every combo box in the tree is searched, comparing each item by its String.valueOf text.
        for (Object combo : components(viewer.getComponent()).filter(JComboBox.class::isInstance).toArray()) {
            JComboBox box = (JComboBox) combo;
            for (int i = 0; i < box.getItemCount(); i++) {
                if (String.valueOf(box.getItemAt(i)).equals(item)) {
                    box.setSelectedIndex(i);
                    // The selected item is returned so callers can read its settings, as the
                    // colour-scheme test does.
                    return box.getSelectedItem();
                }
            }
        }
        throw new AssertionError("no item " + item);
    }

    private String residues(int length, String alphabet) {
        StringBuilder residues = new StringBuilder();
        for (int i = 0; i < length; i++) {
            residues.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return residues.toString();
    }

    private static String gaps(int length) {
        return "-".repeat(length);
    }

    private static String reverseComplement(String residues) {
        return new StringBuilder(complement(residues, 0, 1)).reverse().toString();
    }

    /** Every seventh base changed, so no ten in a row alike: too few for dottup's words, enough for dotmatcher's window. */
    private static String withEverySeventhChanged(String residues) {
        // Changes indices 3, 10, 17, 24, 31 and 38 of 42, so the longest unchanged run is 6 bases.
        return complement(residues, 3, 7);
    }

    /** Complements every step-th base from the first. */
    private static String complement(String residues, int first, int step) {
        char[] bases = residues.toCharArray();
        for (int i = first; i < bases.length; i += step) {
            // Index in ACGT picks the base in TGCA, so A becomes T, C G, G C and T A; a base
            // outside ACGT gives index -1 and throws.
            bases[i] = "TGCA".charAt(NUCLEOTIDES.indexOf(bases[i]));
        }
        return new String(bases);
    }

    private static void clear(Preferences node) throws Exception {
        // Removes the keys of this node, then of each child in turn; the child nodes themselves
        // stay.
        node.clear();
        for (String child : node.childrenNames()) {
            clear(node.node(child));
        }
    }
}
