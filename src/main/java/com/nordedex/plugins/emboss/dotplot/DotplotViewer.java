/*
 * Builds the dotplot viewer for one SequencePair. It picks the matching algorithm from
 * per-molecule-type preferences, falling back to dottup for nucleotides and dotmatcher for
 * proteins, and feeds it to a TileManager. The DotplotPanel and MinimapPanel share that
 * TileManager and the chosen colour scheme. A side panel of expandable options holds zoom,
 * colours, minimap, display and data-source controls, and its listeners swap the tile source,
 * notify the dotplot panel and save choices back to preferences. Selections arriving from other
 * views are converted into a start and end point in ungapped residue coordinates on the plot.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.components.ExpandableOptions;
import com.nordedex.geneious.publicapi.components.GComboBox;
import com.nordedex.geneious.publicapi.components.OptionsPanel;
import com.nordedex.geneious.publicapi.components.ZoomPanel;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.ExtendedPrintable;
import com.nordedex.geneious.publicapi.plugin.NoLongerViewedListener;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection.SelectionInterval;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection.SequenceIndex;
import com.nordedex.geneious.publicapi.utilities.Interval;
import com.nordedex.plugins.emboss.dotplot.data.DotmatcherTileSource;
import com.nordedex.plugins.emboss.dotplot.data.DotplotAlgorithm;
import com.nordedex.plugins.emboss.dotplot.data.DottupAlgorithm;
import com.nordedex.plugins.emboss.dotplot.data.SequencePair;
import com.nordedex.plugins.emboss.dotplot.data.TileManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import org.jdom.Element;
import org.virion.jam.util.SimpleListener;

import unnamed.BlackOnWhiteColorScheme;
import unnamed.ClassicColorScheme;
import unnamed.ClassicOnBlackColorScheme;
import unnamed.ColorScheme;
import unnamed.FluoroColorScheme;
import unnamed.FluoroOnBlackColorScheme;
import unnamed.GrayscaleColorScheme;
import unnamed.GrayscaleOnBlackColorScheme;
import unnamed.WhiteOnBlackColorScheme;

public class DotplotViewer extends DocumentViewer {
    private final JComponent component = new JPanel();
    private final TileManager tileManager;
    private final DotplotPanel dotplotPanel;
    /**
     * One static preferences node serves every viewer; keys are prefixed with moleculeType, so
     * nucleotide and protein plots remember their data source and colour scheme separately.
     */
    private static final Preferences preferences = Preferences.userNodeForPackage(DotplotViewer.class);
    private final String moleculeType;
    private final ZoomPanel zoomPanel;
    private final SequencePair sequenceData;

    public DotplotViewer(SequencePair sequenceData) {
        this.sequenceData = sequenceData;
        final DotplotAlgorithm dottupAlgorithm = new DottupAlgorithm(sequenceData);
        final DotplotAlgorithm dotmatcherAlgorithm = new DotmatcherTileSource(sequenceData);
        final DotplotAlgorithm[] algorithms = new DotplotAlgorithm[]{dottupAlgorithm, dotmatcherAlgorithm};

        moleculeType = sequenceData.isNucleotide() ? "Nucleotide" : "Protein";
        DotplotAlgorithm source = null;

        // The loop has no break, so if more than one algorithm had the saved name the last would
        // win; if none matches, source stays null and the molecule-type default below is used.
        String algorithmName = preferences.get(moleculeType + ".DataSource", "");
        for (DotplotAlgorithm algorithm : algorithms) {
            if (algorithmName.equals(algorithm.getName())) {
                source = algorithm;
            }
        }
        if (source == null) {
            if (sequenceData.isNucleotide()) {
                source = dottupAlgorithm;
            } else {
                source = dotmatcherAlgorithm;
            }
        }
        // The tile manager is built before any panel because the dotplot panel, the minimap and
        // the display options all read from this one instance.
        this.tileManager = new TileManager(source, sequenceData);

        ExpandableOptions panel = new ExpandableOptions(preferences);

        zoomPanel = new ZoomPanel(true, true, true, 5);
        zoomPanel.setMaximumZoomLevel(9.99);
        zoomPanel.setZoomLevel(1);
        panel.setTopPanel(zoomPanel);

        //these are also the names given to the color schemes in the preferences
        final ColorScheme[] colorSchemes = {
                new ClassicColorScheme(),
                new GrayscaleColorScheme(),
                new BlackOnWhiteColorScheme(),
                new FluoroColorScheme(),
                new ClassicOnBlackColorScheme(),
                new GrayscaleOnBlackColorScheme(),
                new WhiteOnBlackColorScheme(),
                new FluoroOnBlackColorScheme()
        };

        // Starts with the first scheme (Classic) so an unknown or missing saved name still yields
        // a usable scheme; the saved value is compared with each scheme's simple class name.
        ColorScheme selectedColorScheme = colorSchemes[0];
        String savedScheme = preferences.get(moleculeType + ".ColorScheme", "");
        for (ColorScheme colorScheme : colorSchemes) {
            if (colorScheme.getClass().getSimpleName().equals(savedScheme)) {
                selectedColorScheme = colorScheme;
                break;
            }
        }

        // The panel receives the viewer's outgoing message handler along with the shared zoom
        // panel and tile manager.
        this.dotplotPanel = new DotplotPanel(zoomPanel, selectedColorScheme, tileManager, sequenceData, getOutgoingMessageHandler());

        dotplotPanel.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                // On each resize the minimum zoom is recomputed from the panel's new size, so the
                // zoom control's lower bound and fit-to-screen level track the visible area.
                zoomPanel.setMinimumAndFitToScreenZoomLevel(dotplotPanel.getMinimumZoom());
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });

        // The minimap is given the dotplot's scroll pane as well as the shared tile manager and
        // colour scheme, so it draws the same data as the main view.
        final MinimapPanel minimapPanel = new MinimapPanel(selectedColorScheme, dotplotPanel.dotplotScrollPane, tileManager, sequenceData, panel);
        minimapPanel.setBorder(new MatteBorder(1, 1, 1, 1, Color.gray));
        JPanel minimapPanelContainer = new JPanel(new com.nordedex.components.m(0));
        minimapPanelContainer.add(minimapPanel);

        final GComboBox colorComboBox = new GComboBox(colorSchemes);
        colorComboBox.setSelectedItem(selectedColorScheme);
        colorComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Item listeners fire for both the deselected and the newly selected item;
                // filtering on SELECTED runs the update once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final ColorScheme colors = (ColorScheme) colorComboBox.getSelectedItem();

                    // Saved under the same key and simple-class-name format that the constructor
                    // reads back when choosing the initial scheme.
                    preferences.put(moleculeType + ".ColorScheme", colors.getClass().getSimpleName());
                    dotplotPanel.setColorScheme(colors);
                    minimapPanel.setColorScheme(colors);
                    component.repaint();
                }
            }
        });

        OptionsPanel colorOptions = new OptionsPanel();
        colorOptions.addComponentWithLabel("Colors:", colorComboBox, false);

        panel.addOption(colorOptions);
        panel.addOption("minimap", "Minimap", minimapPanelContainer, null, true);

        // Display options only change how existing tiles are drawn, so the panel is told about the
        // rendering change and the whole component is repainted.
        tileManager.getOptions().addChangeListener(new SimpleListener() {
            public void objectChanged() {
                dotplotPanel.notifyRenderingOptionsChanged();

                component.repaint();
            }
        });
        panel.addOption("tileManagerDisplay", "Display", tileManager.getOptions().getPanel(), null, true);

        final Options dataSourceOptions = new Options(this.getClass(), "dataSourceOptions");
        dataSourceOptions.setInScrollPane(false);

        int maxPreferredWidth = 0;

        // Finds the widest algorithm options panel; for example, widths of 220 and 300 make both
        // panels 300 wide, so switching pages in the combo box does not change the layout width.
        for (DotplotAlgorithm algorithm : algorithms) {
            maxPreferredWidth = Math.max(algorithm.getOptions().getPanel().getPreferredSize().width, maxPreferredWidth);
        }

        for (final DotplotAlgorithm algorithm : algorithms) {
            Options options = algorithm.getOptions();
            JPanel algorithmPanel = options.getPanel();

            // Each panel is also padded by 5 pixels in height.
            algorithmPanel.setPreferredSize(new Dimension(maxPreferredWidth, algorithmPanel.getPreferredSize().height + 5));
            // Editing any option of an algorithm makes that algorithm the tile source, even if the
            // combo box currently shows the other one.
            options.addChangeListener(new SimpleListener() {
                public void objectChanged() {
                    tileManager.setSource(algorithm);
                    dotplotPanel.notifyRenderingOptionsChanged();
                }
            });

            final String reference = algorithm.getName();
            dataSourceOptions.addChildOptions(reference, reference, algorithm.getDescription(), options);
        }

        final JPanel dataSourcePanel = new JPanel();

        // The page chooser is a combo box over the child options added above; its initial value is
        // set from the resolved source so the combo matches the algorithm the tile manager starts
        // with.
        final Options.Option dataSourceOption = dataSourceOptions.addChildOptionsPageChooser("dataSauceSelector", "", new ArrayList(), Options.PageChooserType.COMBO_BOX, false);
        dataSourceOption.setDescription("The algorithm used for calculating matches");
        dataSourceOption.setValueFromString(source.getName());
        // The selected page is matched to an algorithm by name, which becomes the tile source and
        // is saved as the preference for this molecule type; the panel is revalidated because the
        // shown options page can differ in size.
        dataSourceOptions.getChildOptionsPageChooser().addChangeListener(new SimpleListener() {
            public void objectChanged() {
                Object selectedOptionValue = dataSourceOptions.getChildOptionsPageChooser().getValue();
                String selectedOptionString = dataSourceOptions.getChildOptionsPageChooser().getValueAsString(selectedOptionValue);

                for (DotplotAlgorithm algorithm : algorithms) {
                    if (selectedOptionString.equals(algorithm.getName())) {
                        tileManager.setSource(algorithm);
                        dotplotPanel.notifyRenderingOptionsChanged();

                        preferences.put(moleculeType + ".DataSource", algorithm.getName());
                    }
                }

                dataSourcePanel.revalidate();
            }
        });

        dataSourcePanel.setLayout(new BorderLayout());
        dataSourcePanel.add(dataSourceOptions.getPanel(), BorderLayout.NORTH);
        // The tile options panel stays below the algorithm chooser whichever algorithm is
        // selected.
        dataSourcePanel.add(tileManager.getTileOptions().getPanel(), BorderLayout.SOUTH);

        panel.addOption("dataSauce", "Data Source", dataSourcePanel, null, true);

        // Resizing the options column revalidates the minimap so it can re-lay itself out in the
        // new width.
        panel.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                minimapPanel.revalidate();
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });

        panel.validate();

        // The options column sits on the right and the dotplot takes the remaining centre space.
        component.setLayout(new BorderLayout());
        component.add(panel, BorderLayout.EAST);
        component.add(dotplotPanel, BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return component;
    }

    @Override
    public ExtendedPrintable getExtendedPrintable() {
        return dotplotPanel.getExtendedPrintable();
    }

    @Override
    public NoLongerViewedListener getNoLongerViewedListener() {
        // Loading is cancelled only when the viewer is permanently dismissed; a temporary document
        // change leaves tile loading running.
        return new NoLongerViewedListener() {
            public void noLongerViewed(boolean isTemporaryDocumentChange) {
                if (!isTemporaryDocumentChange) {
                    tileManager.cancelLoading();
                }
            }
        };
    }

    public DocumentViewerMessageHandler getIncomingMessageHandler() {
        return new DocumentViewerMessageHandler() {
            // Generic messages are not handled by this viewer; only sequence selections are.
            public boolean handleMessage(Element message, String messageString, boolean canUndo) {
                return false;
            }

            @Override
            public boolean setSequenceSelection(SequenceSelection selection, String sender) {
                // Copies the intervals so that zero-length ones can be removed; walking backwards
                // lets the removals happen without skipping the element that follows each removed
                // one.
                List<SelectionInterval> intervals = new ArrayList<SelectionInterval>(selection.getIntervals());
                //noinspection ForLoopReplaceableByForEach
                for (int i = intervals.size() - 1; i >= 0; i--) {
                    //noinspection ConstantConditions
                    if (intervals.get(i).getResidueInterval().getLength() == 0) {
                        intervals.remove(i);
                    }
                }

                // A plot selection needs one or two non-empty intervals; anything else clears the
                // current selection.
                if (intervals.size() == 0 || intervals.size() > 2) {
                    dotplotPanel.setSelection(null, null);
                    return false;
                }

                Interval xSelection = null;
                Interval ySelection = null;

                SequenceDocument xSequence = sequenceData.getXSequence();
                SequenceDocument ySequence = sequenceData.getYSequence();

                SequenceIndex xIndex = sequenceData.getXIndex();
                SequenceIndex yIndex = sequenceData.getYIndex();

                for (SelectionInterval interval : intervals) {
                    SequenceIndex index = interval.getSequenceIndex();

                    // An interval on a sequence not shown on either axis makes the message not
                    // apply here, and the current selection is left untouched.
                    if (!index.equals(xIndex) && !index.equals(yIndex)) {
                        return false;
                    }
                }

                // The same sequence object on both axes is the self-plot case: one interval
                // selects a square on the diagonal, and two intervals give x and y in the order
                // received.
                if (xSequence == ySequence) {
                    //input sequence is the same on both axes, therefore we don't care what order we give the intervals in
                    xSelection = intervals.get(0).getResidueInterval();
                    if (intervals.size() == 2) {
                        ySelection = intervals.get(1).getResidueInterval();
                    } else {
                        //we already checked size > 0 earlier
                        assert intervals.size() == 1;

                        ySelection = xSelection;
                    }
                } else {
                    // Keying by sequence index detects two intervals on the same sequence, which
                    // cannot be placed on separate axes, so the selection is cleared.
                    Map<SequenceIndex, Interval> map = new HashMap<SequenceIndex, Interval>();
                    for (SelectionInterval interval : intervals) {
                        SequenceIndex index = interval.getSequenceIndex();
                        if (map.containsKey(index)) {
                            dotplotPanel.setSelection(null, null);
                            return false;
                        }
                        map.put(index, interval.getResidueInterval());
                    }

                    for (Map.Entry<SequenceIndex, Interval> entry : map.entrySet()) {
                        SequenceIndex index = entry.getKey();
                        Interval value = entry.getValue();

                        if (index.equals(xIndex)) {
                            xSelection = value;
                        } else {
                            assert index.equals(yIndex);
                            ySelection = value;
                        }
                    }

                    // An axis with no interval spans its whole sequence; for example, selecting
                    // only y residues 10 to 19 against a 500-residue x sequence makes x
                    // Interval(0, 500), a horizontal band.
                    if (xSelection == null) {
                        assert ySelection != null;

                        xSelection = new Interval(0, xSequence.getSequenceLength());
                    }
                    if (ySelection == null) {
                        ySelection = new Interval(0, ySequence.getSequenceLength());
                    }
                }

                SequenceGapInformation xGapInformation = sequenceData.getXGapInformation();
                SequenceGapInformation yGapInformation = sequenceData.getYGapInformation();

                int xMinUngapped = xSelection.getMin();
                int yMinUngapped = ySelection.getMin();
                int xMaxUngapped = xSelection.getMaxInclusive();
                int yMaxUngapped = ySelection.getMaxInclusive();

                // Gap conversion runs only when both axes carry gap information; otherwise the
                // interval bounds are used directly as plot coordinates.
                if (xGapInformation != null && yGapInformation != null) {
                    boolean wholeXSelectionIsGap = true;
                    for (int i = xMinUngapped; i <= xMaxUngapped; i++) {
                        if (!xGapInformation.isGap(i)) {
                            wholeXSelectionIsGap = false;
                            break;
                        }
                    }
                    boolean wholeYSelectionIsGap = true;
                    for (int i = yMinUngapped; i <= yMaxUngapped; i++) {
                        if (!yGapInformation.isGap(i)) {
                            wholeYSelectionIsGap = false;
                            break;
                        }
                    }

                    // A selection lying wholly in gaps covers no residue on the plot, so it clears
                    // the selection.
                    if (wholeXSelectionIsGap || wholeYSelectionIsGap) {
                        dotplotPanel.setSelection(null, null);
                        return false;
                    }

                    // The bounds are moved inward to real residues: the start goes to this or the
                    // next residue and the end to this or the previous one, each given as an
                    // ungapped index. For example, alignment columns 4 to 9 with column 4 a gap
                    // take their start from column 5's residue.
                    xMinUngapped = xGapInformation.getUngappedIndexOfThisOrNextResidue(xMinUngapped);
                    yMinUngapped = yGapInformation.getUngappedIndexOfThisOrNextResidue(yMinUngapped);

                    xMaxUngapped = xGapInformation.getUngappedIndexOfThisOrPreviousResidue(xMaxUngapped);
                    yMaxUngapped = yGapInformation.getUngappedIndexOfThisOrPreviousResidue(yMaxUngapped);
                }

                // Points are (x, y) in ungapped residue indices, both inclusive, giving opposite
                // corners of the selection rectangle.
                Point startPoint = new Point(xMinUngapped, yMinUngapped);
                Point endPoint = new Point(xMaxUngapped, yMaxUngapped);

                dotplotPanel.setSelection(startPoint, endPoint);
                return true;
            }
        };
    }
}
