package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.plugins.emboss.EmbossToolsPlugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicHTML;

import jebl.util.ProgressListener;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FuzzAnnotationGeneratorTest {
    /**
     * Found by its action name, so renaming the action makes every test here fail.
     */
    private final SequenceAnnotationGenerator generator = generator();

    private static SequenceAnnotationGenerator generator() {
        for (SequenceAnnotationGenerator generator : new EmbossToolsPlugin().getSequenceAnnotationGenerators()) {
            if (generator.getActionOptions().getName().equals("Search for Motifs...")) {
                return generator;
            }
        }
        throw new AssertionError("no motif search");
    }

    /** Each row is motif, mismatches, annotation name, annotation type; "" keeps the default. */
    private static void setMotifs(Options options, String key, String[]... rows) {
        // The option name joins the program, e.g. "motifs_fuzznuc".
        Options.MultipleOptions motifs = (Options.MultipleOptions) options.getOption("motifs_" + key);
        String[] names = {"motif", "mismatches", "annotationName", "annotationType"};
        for (int i = 0; i < rows.length; i++) {
            // The first row already exists. Each further row is added.
            Options row = i == 0 ? motifs.getValues().get(0) : motifs.addRow();
            for (int j = 0; j < names.length; j++) {
                // An empty cell leaves that column's default in place.
                if (!rows[i][j].isEmpty()) {
                    row.getOption(names[j]).setValueFromString(rows[i][j]);
                }
            }
        }
    }

    /** One list per sequence of "name type interval qualifiers". */
    private List<List<String>> annotate(AnnotatedPluginDocument[] documents, Options options) throws Exception {
        // null means the options are valid. The search only runs on options that pass.
        assertNull(options.verifyOptionsAreValid());
        List<List<String>> result = new ArrayList<List<String>>();
        // One list per document, in the order given.
        for (List<SequenceAnnotation> annotations : generator.generateAnnotations(documents, null, ProgressListener.EMPTY, options)) {
            List<String> described = new ArrayList<String>();
            for (SequenceAnnotation annotation : annotations) {
                // Only the first interval is described.
                described.add(annotation.getName() + " " + annotation.getType() + " " + annotation.getIntervals().get(0) + " " + annotation.getQualifiers());
            }
            result.add(described);
        }
        return result;
    }

    @Test
    public void nucleotideMotifsAreFoundOnBothStrandsAndAcrossTheOrigin() throws Exception {
        AnnotatedPluginDocument[] documents = {
                // ACGTAA at 6-11 (1 mismatch), and ACCCAA at 17-22, which is TTGGGT on the reverse strand
                new AnnotatedPluginDocument(new NucleotideSequenceDocument("linear", "", "CCCCCACGTAACCCCCACCCAACCCCC", false)),
                // ACG|TTA across the origin, and TAACGG at 9-14, which is CCGTTA on the reverse strand
                new AnnotatedPluginDocument(new NucleotideSequenceDocument("circular", "", "TTACCCCCTAACGGCCCCCACG", true)),
                // No hits, so fuzznuc leaves its reports empty
                new AnnotatedPluginDocument(new NucleotideSequenceDocument("none", "", "CCCCCCCCCC", false))};
        Options options = generator.getOptions(documents, null);
        // Written with U, so its mismatch shows U; the PROSITE motif gets no mismatch annotations.
        // A name may hold ':', which also ends the name in fuzznuc's report.
        setMotifs(options, "fuzznuc", new String[] {"ACGUUA", "1", "site:1", "misc_feature"}, new String[] {"T-T-[GC]-G-G-A.", "1", "", ""});

        List<List<String>> annotations = annotate(documents, options);
        // Checked against fuzznuc's reports on each sequence, its reverse complement and, for the
        // circular one, both doubled.
        assertEquals(List.of(
                "site:1 misc_feature 6-11 {Mismatches=1, % Identity=83.33333333333333, Motif=ACGTTA, annotation group=site:1: 6-11}",
                "U mismatch 10-10 {Motif=ACGTTA, annotation group=site:1: 6-11}",
                "TT[GC]GGA motif 22-17 {Mismatches=1, % Identity=83.33333333333333, Motif=TT[GC]GGA, annotation group=TT[GC]GGA: 22-17}"),
                annotations.get(0));
        // On this 22-residue circular sequence, 20-25 is 20-22 and then 1-3 across the origin.
        // 14-9 runs backwards, being on the reverse strand.
        assertEquals(List.of(
                "site:1 misc_feature 20-25 {Mismatches=0, % Identity=100, Motif=ACGTTA, annotation group=site:1: 20-25}",
                "site:1 misc_feature 14-9 {Mismatches=1, % Identity=83.33333333333333, Motif=ACGTTA, annotation group=site:1: 14-9}",
                "A mismatch 14-14 {Motif=ACGTTA, annotation group=site:1: 14-9}"),
                annotations.get(1));
        // No hits still gives this sequence a list, just an empty one.
        assertEquals(List.of(), annotations.get(2));
    }

    @Test
    public void proteinPrositeMotifsSharingANameAreEachFound() throws Exception {
        AnnotatedPluginDocument[] documents = {new AnnotatedPluginDocument(new AminoAcidSequenceDocument("protein", "", "MKSARTLLNGSW", false))};
        Options options = generator.getOptions(documents, null);
        // EMBOSS drops a name's trailing blank, so the second name is trimmed, and then searched
        // under the duplicate suffix.
        setMotifs(options, "fuzzpro", new String[] {"[ST]-x-[RK]", "0", "site", ""}, new String[] {"N-{P}-[ST].", "0", "site ", ""});

        // Copied before sorting, so the order the two motifs are reported in does not matter.
        List<String> annotations = new ArrayList<String>(annotate(documents, options).get(0));
        annotations.sort(null);
        // Both are named "site"; only the second's annotation group carries the duplicate suffix.
        assertEquals(List.of(
                "site motif 3-5 {Mismatches=0, % Identity=100, Motif=[ST]x[RK], annotation group=site: 3-5}",
                "site motif 9-11 {Mismatches=0, % Identity=100, Motif=N{P}[ST], annotation group=site_DU_DU_DUPLICATE!!!: 9-11}"),
                annotations);
    }

    @Test
    public void neitherStrandIsRefused() throws Exception {
        AnnotatedPluginDocument[] documents = {new AnnotatedPluginDocument(new NucleotideSequenceDocument("linear", "", "ACGT", false))};
        Options options = generator.getOptions(documents, null);
        options.getOption("forward").setValueFromString("false");
        options.getOption("reverse").setValueFromString("false");
        assertEquals("Please select at least one of \"forward strand\" and \"reverse strand\"", options.verifyOptionsAreValid());
    }

    @Test
    public void motifHelpIsShownAsHtml() throws Exception {
        AnnotatedPluginDocument[] documents = {new AnnotatedPluginDocument(new AminoAcidSequenceDocument("protein", "", "MKSARTLLNGSW", false))};
        JPanel citation = (JPanel) generator.getOptions(documents, null).getOption("whatIsAPrositeMotif").getComponent();
        // System.out is captured so the message printed without a display can be read.
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true));
        try {
            ((JButton) citation.getComponent(1)).doClick();
        } finally {
            // Restored even if the click throws, so later tests print as usual.
            System.setOut(out);
        }
        // Without a display the host prints "title: message"; a label renders the message as
        // HTML only when it opens with a whole <html> tag.
        assertTrue(BasicHTML.isHTMLString(shown.toString().split(": ", 2)[1]));
    }
}
