/*
 * Finds the msbar operation among the plug-in's operations by its action name, sets its options by
 * id, runs it on nucleotide, protein and sequence-list documents and collects each mutant's
 * residues by name. Mutants are traced back to their source through the name prefix the operation
 * gives them. Helpers switch off every change type of a mutation type except the listed ones, so
 * each test controls exactly what kind of change msbar may make.
 */
package com.nordedex.plugins.emboss.msbar;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.plugins.emboss.EmbossToolsPlugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jebl.util.ProgressListener;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MsbarDocumentOperationTest {
    private static final String DNA = "ATGGCTAGCTTACGGATCCGATCGATGCTAGCTAGGCTAACGTTAGCCTAGGATCGATCGTAGC";
    private static final String PROTEIN = "MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQAPILSRVGDGTQDNLSGAEK";

    /**
     * A fresh lookup for each test, as JUnit creates a new instance per test method.
     */
    private final DocumentOperation operation = findOperation();

    private static DocumentOperation findOperation() {
        for (DocumentOperation operation : new EmbossToolsPlugin().getDocumentOperations()) {
            if (operation.getActionOptions().getName().equals("Generate Mutated Sequences...")) {
                return operation;
            }
        }
        throw new AssertionError("no msbar operation");
    }

    private static void set(Options options, String... nameValues) {
        // Arguments come in id, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < nameValues.length; i += 2) {
            options.getOption(nameValues[i]).setValueFromString(nameValues[i + 1]);
        }
    }

    /** Switches off every change type of a mutation type but the ones given. */
    private static void only(Options options, String mutationType, String... changeTypes) {
        for (String changeType : MsbarOptions.changeTypes) {
            // Every change type is written, true for the listed ones and false for the rest, so no
            // default stays on.
            boolean on = Arrays.asList(changeTypes).contains(changeType);
            set(options, MsbarOptions.optionName(mutationType, changeType), "" + on);
        }
    }

    private static Map<String, String> mutate(DocumentOperation operation, AnnotatedPluginDocument[] documents, Options options) throws DocumentOperationException {
        // Keyed by name in output order; two mutants with one name would leave only the later, so
        // the count checks depend on names being distinct.
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (AnnotatedPluginDocument document : operation.performOperation(documents, ProgressListener.EMPTY, options)) {
            SequenceDocument sequence = (SequenceDocument) document.getDocument();
            result.put(sequence.getName(), sequence.getSequenceString());
        }
        return result;
    }

    private static String originalOf(String mutantName, Map<String, String> originals) {
        for (String name : originals.keySet()) {
            // A mutant is matched by name + " (mutated)" as prefix, so "listed dna" is not taken
            // for "dna".
            if (mutantName.startsWith(name + " (mutated)")) {
                return originals.get(name);
            }
        }
        throw new AssertionError("unexpected name " + mutantName);
    }

    @Test
    public void pointChangesMutateEverySequenceOfTheSelectionWithoutChangingItsLength() throws Exception {
        Map<String, String> originals = new LinkedHashMap<String, String>();
        originals.put("dna", DNA);
        originals.put("protein", PROTEIN);
        originals.put("listed dna", DNA.substring(5));
        originals.put("listed protein", PROTEIN.substring(5));
        AnnotatedPluginDocument[] documents = {
                new AnnotatedPluginDocument(new NucleotideSequenceDocument("dna", "", DNA, false)),
                new AnnotatedPluginDocument(new AminoAcidSequenceDocument("protein", "", PROTEIN, false)),
                new AnnotatedPluginDocument(new SequenceListDocument("list", Arrays.<SequenceDocument>asList(
                        new NucleotideSequenceDocument("listed dna", "", DNA.substring(5), false),
                        new AminoAcidSequenceDocument("listed protein", "", PROTEIN.substring(5), false))))};
        Options options = operation.getOptions(documents);
        set(options, MsbarOptions.NUMBER_OF_DOCUMENTS_TO_CREATE_ID, "3", MsbarOptions.NUMBER_OF_MUTATIONS_OPTION_ID, "12");
        only(options, "Point", MsbarOptions.PERFORM_CHANGES);

        Map<String, String> mutants = mutate(operation, documents, options);

        // Four sequences, two of them inside the list, times three documents each gives 12, so
        // list members are mutated too.
        assertEquals(12, mutants.size());
        for (Map.Entry<String, String> mutant : mutants.entrySet()) {
            String original = originalOf(mutant.getKey(), originals);
            // Point changes with only changes enabled must keep the length yet alter at least one
            // residue.
            assertEquals(original.length(), mutant.getValue().length());
            assertNotEquals(original, mutant.getValue());
        }
    }

    @Test
    public void blockAndCodonInsertionsAddTheirSizes() throws Exception {
        AnnotatedPluginDocument[] documents = {
                new AnnotatedPluginDocument(new NucleotideSequenceDocument("grown dna", "", DNA, false)),
                new AnnotatedPluginDocument(new AminoAcidSequenceDocument("grown protein", "", PROTEIN, false))};
        Options options = operation.getOptions(documents);
        set(options, MsbarOptions.NUMBER_OF_MUTATIONS_OPTION_ID, "2", MsbarOptions.optionName("Point", MsbarOptions.MUTATIONS), "false",
                MsbarOptions.optionName("Block", MsbarOptions.MUTATIONS), "true", MsbarOptions.optionName("Codon", MsbarOptions.MUTATIONS), "true",
                MsbarOptions.BLOCK_MINIMUM_SIZE_ID, "4", MsbarOptions.BLOCK_MAXIMUM_SIZE_ID, "4");
        only(options, "Block", MsbarOptions.INSERTIONS);
        only(options, "Codon", MsbarOptions.INSERTIONS);

        Map<String, String> mutants = mutate(operation, documents, options);

        // Two blocks of 4 each; the nucleotide sequence also gets two codons of 3.
        Set<Integer> lengths = new HashSet<Integer>();
        for (String residues : mutants.values()) {
            lengths.add(residues.length());
        }
        // Only two lengths may appear, so every mutant of a kind grew by the same amount: 2 blocks
        // of 4 on both, plus 2 codons of 3 on the nucleotide only.
        assertEquals(new HashSet<Integer>(Arrays.asList(DNA.length() + 8 + 6, PROTEIN.length() + 8)), lengths);
    }

    @Test
    public void moreDeletionsThanResiduesAreRefusedBeforeMsbarRuns() throws Exception {
        AnnotatedPluginDocument[] documents = {new AnnotatedPluginDocument(new NucleotideSequenceDocument("short", "", "ACGTACGTAC", false))};
        Options options = operation.getOptions(documents);
        set(options, MsbarOptions.NUMBER_OF_MUTATIONS_OPTION_ID, "11");
        // With only deletions, 11 of them on 10 residues would leave less than nothing.
        only(options, "Point", MsbarOptions.DELETIONS);
        try {
            operation.performOperation(documents, ProgressListener.EMPTY, options);
            fail("deleting 11 of 10 residues was run");
        } catch (DocumentOperationException e) {
            // The option check refuses it with this message before any mutant is produced.
            assertEquals("The options you have specified may result in a sequence of negative length, please change your options", e.getMessage());
        }
    }
}
