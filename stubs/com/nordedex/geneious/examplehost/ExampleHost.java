// The example host of the host program's stand-in (not the host itself): runs one job of the plug-in on FASTA files.
package com.nordedex.geneious.examplehost;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.ExtendedPrintable;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.plugins.emboss.EmbossToolsPlugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jebl.util.ProgressListener;

import org.jdom.Element;

/** Usage: JOB [FILE.fasta ...] [name=value ...]; a viewer takes print=FILE.png instead of opening a window. */
public class ExampleHost {
    /** Every sequence read, in order: one annotation list each. */
    private static final List<SequenceDocument> sequences = new ArrayList<SequenceDocument>();

    private static final ProgressListener progress = new ProgressListener() {
        protected void _setProgress(double fractionCompleted) {
        }

        protected void _setIndeterminateProgress() {
        }

        protected void _setMessage(String message) {
            System.err.println(message);
        }

        public boolean isCanceled() {
            return false;
        }
    };

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            fail("Usage: JOB [FILE.fasta ...] [name=value ...]");
        }
        List<AnnotatedPluginDocument> documents = new ArrayList<AnnotatedPluginDocument>();
        List<String[]> settings = new ArrayList<String[]>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].contains("=")) {
                settings.add(args[i].split("=", 2));
            } else {
                documents.add(new AnnotatedPluginDocument(readFasta(new File(args[i]))));
            }
        }
        AnnotatedPluginDocument[] selected = documents.toArray(new AnnotatedPluginDocument[0]);
        EmbossToolsPlugin plugin = new EmbossToolsPlugin();
        try {
            for (DocumentViewerFactory factory : plugin.getDocumentViewerFactories()) {
                if (factory.getName().equals(args[0])) {
                    view(factory.createViewer(selected), factory.getName(), settings);
                }
            }
            for (DocumentOperation operation : plugin.getDocumentOperations()) {
                if (operation.getActionOptions().getName().equals(args[0])) {
                    Options options = setUp(operation.getOptions(selected), settings, args[0]);
                    for (AnnotatedPluginDocument made : operation.performOperation(selected, progress, options)) {
                        SequenceDocument sequence = (SequenceDocument) made.getDocument();
                        System.out.println(">" + sequence.getName() + "\n" + sequence.getSequenceString());
                    }
                    System.exit(0);
                }
            }
            for (SequenceAnnotationGenerator generator : plugin.getSequenceAnnotationGenerators()) {
                if (generator.getActionOptions().getName().equals(args[0])) {
                    Options options = setUp(generator.getOptions(selected, null), settings, args[0]);
                    int i = 0;
                    for (List<SequenceAnnotation> annotations : generator.generateAnnotations(selected, null, progress, options)) {
                        String sequence = sequences.get(i++).getName();
                        for (SequenceAnnotation annotation : annotations) {
                            System.out.println(sequence + "\t" + annotation.getName() + "\t" + annotation.getType() + "\t"
                                    + annotation.getIntervals() + "\t" + annotation.getQualifiers());
                        }
                    }
                    System.exit(0);
                }
            }
        } catch (DocumentOperationException e) {
            fail(e.getMessage());
        }
        fail("No job named " + args[0]);
    }

    private static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }

    /** One record makes a sequence; several an alignment when they hold gaps, or else a sequence list. */
    private static PluginDocument readFasta(File file) throws Exception {
        List<SequenceDocument> records = new ArrayList<SequenceDocument>();
        String[] texts = ("\n" + Files.readString(file.toPath())).split("\n>");
        for (int i = 1; i < texts.length; i++) {
            String[] lines = texts[i].split("\n", 2);
            String name = lines[0].trim();
            String residues = lines.length > 1 ? lines[1].replaceAll("\\s", "") : "";
            records.add(residues.toUpperCase().matches("[ACGTURYSWKMBDHVN-]*")
                    ? new NucleotideSequenceDocument(name, "", residues, false)
                    : new AminoAcidSequenceDocument(name, "", residues, false));
        }
        sequences.addAll(records);
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        if (records.size() == 1) {
            return records.get(0);
        }
        boolean gapped = records.stream().anyMatch(record -> record.getSequenceString().contains("-"));
        return gapped ? new SequenceAlignmentDocument(name, records) : new SequenceListDocument(name, records);
    }

    /** Applies the name=value settings (a name given again goes to the next row of a list), or asks in a dialog. */
    private static Options setUp(Options options, List<String[]> settings, String title) {
        if (options == null) {
            return null;
        }
        if (settings.isEmpty() && JOptionPane.showConfirmDialog(null, options.getPanel(), title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            System.exit(0);
        }
        List<Options.MultipleOptions> lists = new ArrayList<Options.MultipleOptions>();
        for (Options.Option option : options.getOptions()) {
            if (option instanceof Options.MultipleOptions) {
                lists.add((Options.MultipleOptions) option);
            }
        }
        Map<String, Integer> rowCounts = new HashMap<String, Integer>();
        for (String[] setting : settings) {
            Options.Option option = options.getOption(setting[0]);
            for (Options.MultipleOptions list : lists) {
                if (option == null && list.getValues().get(0).getOption(setting[0]) != null) {
                    int row = rowCounts.merge(setting[0], 1, Integer::sum) - 1;
                    while (list.getValues().size() <= row) {
                        list.addRow();
                    }
                    option = list.getValues().get(row).getOption(setting[0]);
                }
            }
            if (option == null) {
                fail("Unknown option: " + setting[0]);
            }
            option.setValueFromString(setting[1]);
        }
        String invalid = options.verifyOptionsAreValid();
        if (invalid != null) {
            fail(invalid);
        }
        return options;
    }

    /** Shows the viewer in a window, printing each selection it sends out. */
    private static void view(final DocumentViewer viewer, String title, List<String[]> settings) throws Exception {
        if (viewer == null) {
            fail("No viewer fits these documents");
        }
        viewer.setOutgoingMessageReceiver(new DocumentViewerMessageHandler() {
            public boolean handleMessage(Element message, String messageString, boolean canUndo) {
                return false;
            }

            @Override
            public boolean setSequenceSelection(SequenceSelection selection, String sender) {
                for (SequenceSelection.SelectionInterval interval : selection.getIntervals()) {
                    System.out.println("selected: sequence " + interval.getSequenceIndex().getIndex() + ", "
                            + interval.getResidueInterval().getMin() + "-" + interval.getResidueInterval().getMaxInclusive());
                }
                return true;
            }
        });
        for (String[] setting : settings) {
            ExtendedPrintable printable = viewer.getExtendedPrintable();
            if (!setting[0].equals("print") || printable == null) {
                fail(setting[0].equals("print") ? "The viewer cannot print" : "Unknown option: " + setting[0]);
            }
            BufferedImage image = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
            for (int pass = 0; pass < 2; pass++) {
                Thread.sleep(pass * 3000); // the first pass starts loading the plot, the second prints it
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, 800, 800);
                printable.print(graphics, new Dimension(800, 800), 0);
            }
            ImageIO.write(image, "png", new File(setting[1]));
        }
        if (!settings.isEmpty()) {
            System.exit(0);
        }
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                if (viewer.getNoLongerViewedListener() != null) {
                    viewer.getNoLongerViewedListener().noLongerViewed(false);
                }
                System.exit(0);
            }
        });
        frame.getContentPane().add(viewer.getComponent());
        frame.setSize(900, 700);
        frame.setVisible(true);
        Thread.currentThread().join(); // until the window closes
    }
}
