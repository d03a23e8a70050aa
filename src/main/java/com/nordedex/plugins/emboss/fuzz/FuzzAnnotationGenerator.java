/*
 * Plugs the motif search into the annotation framework by declaring the menu entry and the allowed
 * selections. It builds the options dialog from the first selected sequence's alphabet and turns
 * each search into annotations. Both getOptions and generateAnnotations rebuild the sequence list
 * with DocumentCollector, so a mixed-type selection is refused at either step. For each sequence,
 * annotateStrand asks the SearchContext to run the search for one strand and hands the resulting
 * file to MatchFinder, which builds that strand's annotations.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jebl.evolution.sequences.SequenceType;
import jebl.util.ProgressListener;

public class FuzzAnnotationGenerator extends SequenceAnnotationGenerator {
    public GeneiousActionOptions getActionOptions() {
        return new GeneiousActionOptions("Search for Motifs...", "Uses the EMBOSS tools fuzznuc and fuzzpro to " +
                "search a sequence for motifs.").setProOnly(true).setMainMenuLocation(GeneiousActionOptions.MainMenu.AnnotateAndPredict, 0.05);
    }

    public String getHelp() {
        return "Select any number of sequences or alignments of the same sequence type to search for PROSITE motifs in.\n\n" +
                "Select one sequence or alignment and any number of shorter sequences of the same sequence type to " +
                "search for occurrences of the shorter sequences in the longer sequence or alignment";
    }

    public DocumentSelectionSignature[] getSelectionSignatures() {
        // Three alternative selections are accepted: exactly one alignment, one or more nucleotide
        // sequences, or one or more amino-acid sequences.
        return new DocumentSelectionSignature[] {
                new DocumentSelectionSignature(SequenceAlignmentDocument.class, 1, 1),
                signatureFor(SequenceType.NUCLEOTIDE),
                signatureFor(SequenceType.AMINO_ACID)
        };
    }

    private static DocumentSelectionSignature signatureFor(SequenceType type) {
        return new DocumentSelectionSignature(
                new DocumentSelectionSignature.DocumentSelectionSignatureAtom(documentClassFor(type), 1, Integer.MAX_VALUE)
        );
    }

    private static Class<? extends SequenceDocument> documentClassFor(SequenceType type) {
        // Any type other than AMINO_ACID maps to the nucleotide document class.
        return type == SequenceType.AMINO_ACID ? AminoAcidSequenceDocument.class : NucleotideSequenceDocument.class;
    }

    public Options getOptions(AnnotatedPluginDocument[] documents, SelectionRange selectionRange) throws DocumentOperationException {
        List<SequenceDocument> sequences = new DocumentCollector(documents).getDocuments();
        // The first collected sequence's alphabet decides the motif list key and whether strand
        // choices appear. The collector has already refused selections that mix sequence and
        // alignment types.
        return new FuzzOptions(SequenceUtilities.getAlphabet(sequences.get(0)));
    }

    @Override
    public List<List<SequenceAnnotation>> generateAnnotations(AnnotatedPluginDocument[] underlyingDocuments, SelectionRange selectionRange, ProgressListener progressListener, Options options) throws DocumentOperationException {
        List<SequenceDocument> sequences = new DocumentCollector(underlyingDocuments).getDocuments();
        // One list is added per collected sequence, in collection order, so an alignment yields
        // one list for each of its members.
        List<List<SequenceAnnotation>> annotations = new ArrayList<List<SequenceAnnotation>>();
        FuzzOptions fuzzOptions = (FuzzOptions)options;
        SequenceDocument.Alphabet alphabet = SequenceUtilities.getAlphabet(sequences.get(0));
        SearchContext context = new SearchContext(alphabet, fuzzOptions);
        progressListener.setIndeterminateProgress();
        for (int i = 0; i < sequences.size(); i++) {
            List<SequenceAnnotation> annotationsForSequence = new ArrayList<SequenceAnnotation>();
            SequenceDocument sequence = sequences.get(i);
            String suffix = "";
            // Example: with three sequences, the second gets " (sequence 2 of 3)" in its progress
            // message, while a single sequence gets no suffix.
            if(sequences.size() > 1 ) {
                suffix = " (sequence "+(i+1)+" of "+sequences.size()+")";
            }
            // Forward hits are added before reverse hits. For amino acids isForward is true and
            // isReverse false, so only one pass runs.
            if(fuzzOptions.isForward()) {
                annotationsForSequence.addAll(annotateStrand(context, sequence, false, progressListener, suffix));
            }
            if(fuzzOptions.isReverse()) {
                annotationsForSequence.addAll(annotateStrand(context, sequence, true, progressListener, suffix));
            }
            annotations.add(annotationsForSequence);
        }
        return annotations;
    }

    List<SequenceAnnotation> annotateStrand(final SearchContext context, SequenceDocument sequence, Boolean reverse, ProgressListener progressListener, String suffix) throws DocumentOperationException {
        // Cancellation is checked both before and after runSearch, so a cancel requested during
        // the search stops the operation before any matches are read.
        if(progressListener.isCanceled()) throw new DocumentOperationException.Canceled();
        String title = strandName(reverse);
        progressListener.setMessage("Finding "+title+" motifs in " + sequence.getName()+suffix+(sequence.getSequenceLength() > 500000 ? ". This may take a while. " : ""));
        // A null reverse gives an empty strand name in the message and is then searched as
        // forward.
        if(reverse == null) {
            reverse = false;
        }
        File inputFile = context.runSearch(sequence, reverse);
        if(progressListener.isCanceled()) throw new DocumentOperationException.Canceled();
        MatchFinder matchFinder = new MatchFinder(sequence, inputFile, reverse, context);
        return matchFinder.findAnnotations();
    }

    private static String strandName(Boolean reverse) {
        if (reverse == null) {
            return "";
        }
        return reverse ? "reverse" : "forward";
    }
}
