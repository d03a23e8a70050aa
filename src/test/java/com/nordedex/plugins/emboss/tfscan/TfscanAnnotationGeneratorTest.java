/*
 * Runs the plugin's tfscan annotation generator end to end on two fixed nucleotide sequences,
 * using a custom site file written into a temporary folder. The generator is found in the plugin's
 * generator list by its action name. Each scan then sets the factor class and database path and
 * applies any extra name/value pairs after them. Each returned annotation is flattened to a "name
 * interval qualifiers" string, one list per sequence, for comparison. A second test gives a path
 * to a file that does not exist and expects the run to fail with a DocumentOperationException.
 */
package com.nordedex.plugins.emboss.tfscan;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.plugins.emboss.EmbossToolsPlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jebl.util.ProgressListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TfscanAnnotationGeneratorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The two documents are passed together to every scan, and the asserts read result.get(0) as
     * "first" and result.get(1) as "second". The first holds TGACTCA at 5-11 and CACGTG at 16-21.
     * The second holds TGACTGA at 5-11, one base off TGACTCA.
     */
    private final AnnotatedPluginDocument[] documents = {
            new AnnotatedPluginDocument(new NucleotideSequenceDocument("first", "", "CCCCTGACTCACCCCCACGTGCCCC", false)),
            new AnnotatedPluginDocument(new NucleotideSequenceDocument("second", "", "GGGGTGACTGAGGGGG", false))};

    /**
     * Matches the exact action name, so a renamed action makes every test fail here with the
     * AssertionError rather than with a null pointer later.
     */
    private static SequenceAnnotationGenerator generator() {
        for (SequenceAnnotationGenerator generator : new EmbossToolsPlugin().getSequenceAnnotationGenerators()) {
            if (generator.getActionOptions().getName().equals("Search for Transcription Factors...")) {
                return generator;
            }
        }
        throw new AssertionError("no tfscan generator");
    }

    private List<List<String>> scan(String databasePath, String... nameValues) throws DocumentOperationException {
        SequenceAnnotationGenerator generator = generator();
        Options options = generator.getOptions(documents, null);
        options.getOption("transcriptionFactorClass").setValueFromString("C");
        options.getOption("customTransfacDatabase").setValueFromString(databasePath);
        // nameValues alternates name and value; an odd count throws ArrayIndexOutOfBoundsException
        // on nameValues[i + 1]. A pair naming either option set above overrides it, because the
        // pairs are applied last.
        for (int i = 0; i < nameValues.length; i += 2) {
            options.getOption(nameValues[i]).setValueFromString(nameValues[i + 1]);
        }
        List<List<String>> result = new ArrayList<List<String>>();
        for (List<SequenceAnnotation> annotations : generator.generateAnnotations(documents, null, ProgressListener.EMPTY, options)) {
            List<String> described = new ArrayList<String>();
            for (SequenceAnnotation annotation : annotations) {
                // Only the first interval is kept, so an annotation spanning several intervals is
                // checked only in part.
                described.add(annotation.getName() + " " + annotation.getIntervals().get(0) + " " + annotation.getQualifiers());
            }
            result.add(described);
        }
        return result;
    }

    @Test
    public void customSitesAreAnnotatedOnEachSequenceWithinTheMismatchAndLengthLimits() throws Exception {
        File database = folder.newFile("sites.dat");
        // Each line gives an id, the site bases, an accession and a factor name; the expected
        // strings show the name becoming the annotation name and the accession a qualifier.
        Files.write(database.toPath(), "site1 TGACTCA T00001 AP-1\nsite2 CACGTG T00002 Myc\n".getBytes());

        // By default: no mismatches, and at least 7 bp, which leaves the 6 bp Myc site out.
        List<List<String>> strict = scan(database.getPath());
        assertEquals(2, strict.size());
        assertEquals(List.of("AP-1 5-11 {Accession=T00001, Database=sites.dat, Sequence=TGACTCA}"), strict.get(0));
        // The second sequence's only candidate is one base off, so it gets an empty list, which
        // still keeps the outer list aligned with the documents.
        assertEquals(List.of(), strict.get(1));

        // One mismatch plus no length floor admits the 6 bp Myc site and the TGACTGA variant; the
        // second's Sequence qualifier then reports the matched bases, not the site's.
        List<List<String>> loose = scan(database.getPath(), "allowMismatches", "true", "mismatches", "1", "useMinLength", "false");
        // Two means AP-1 plus Myc; contains is used because the order of the two is not asserted.
        assertEquals(2, loose.get(0).size());
        assertTrue(loose.get(0).contains("Myc 16-21 {Accession=T00002, Database=sites.dat, Sequence=CACGTG}"));
        assertEquals(List.of("AP-1 5-11 {Accession=T00001, Database=sites.dat, Sequence=TGACTGA}"), loose.get(1));
    }

    @Test
    public void aMissingDataFileEndsInTfscansOwnMessage() throws Exception {
        try {
            // The file is under the temporary root but is never created.
            scan(new File(folder.getRoot(), "absent.dat").getPath());
            // fail throws AssertionError, which the catch below does not take, so a run that
            // succeeds still fails the test.
            fail("tfscan ran without its data file");
        } catch (DocumentOperationException e) {
            // Passing the message as the assertion text shows what tfscan actually reported when
            // the check fails.
            assertTrue(e.getMessage(), e.getMessage().contains("Unable to open data file"));
        }
    }
}
