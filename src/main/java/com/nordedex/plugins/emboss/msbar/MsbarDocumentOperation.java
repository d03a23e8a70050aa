/*
 * Runs the EMBOSS msbar program over each selected nucleotide or protein sequence and turns its
 * output into new mutated sequence documents. getOptions scans the selection to build an
 * MsbarOptions whose codon controls exist only when nucleotides are present. For each input
 * document, performOperation first refuses deletion-only settings that could remove more than the
 * shortest sequence holds, which relies on isSingleMutationType. It then builds msbar arguments
 * from the options, runs msbar once per requested copy of each sequence, and wraps every returned
 * sequence into documents derived from that input.
 */
package com.nordedex.plugins.emboss.msbar;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.DocumentUtilities;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.DocumentType;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.plugins.emboss.EmbossSequenceHelper;
import com.nordedex.plugins.emboss.EmbossProgramRunner;
import com.nordedex.plugins.emboss.EmbossResultCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

/**
 * DocumentOperation that uses the EMBOSS tool msbar to generate mutated sequences from any given document
 * @see MsbarOptions
 */
public class MsbarDocumentOperation extends DocumentOperation {


    public GeneiousActionOptions getActionOptions() {
        return new GeneiousActionOptions("Generate Mutated Sequences...",
                                         "<html>Mutates a sequence using the EMBOSS tool <b>msbar</b>.<br>" +
                                         "Options are given to mutate the " +
                                         "sequence by point, codon and block mutations.</html>",null,null, GeneiousActionOptions.MainMenu.Sequence,false,false,null,true);
    }

    public String getHelp() {
        return "Select any number of nucleotide or protein sequences that you wish to mutate.";
    }

    /**
     * Derives two flags from the selection: nucleotide is set when any document is, or any list
     * contains, a nucleotide sequence; the mixed flag passed on is true only when nucleotides and
     * proteins both occur. A protein-only selection therefore yields options without codon
     * controls.
     */
    public Options getOptions(AnnotatedPluginDocument... documents) throws DocumentOperationException {
        boolean nucleotide = false;
        boolean hasProtein = false;
        for (AnnotatedPluginDocument document : documents) {
            if(DocumentType.isSequenceList(document)) {
                // A sequence list may hold both kinds, so each list feeds both flags through |=,
                // which never clears a true set by an earlier document.
                nucleotide |= ((SequenceListDocument)document.getDocument()).getNucleotideSequences().size() > 0;
                hasProtein |= ((SequenceListDocument)document.getDocument()).getAminoAcidSequences().size() > 0;
            } else if(NucleotideSequenceDocument.class.isAssignableFrom(document.getDocumentClass())) {
                nucleotide = true;
            } else if(AminoAcidSequenceDocument.class.isAssignableFrom(document.getDocumentClass())) {
                hasProtein = true;
            }
        }
        return new MsbarOptions(this.getClass(), nucleotide, nucleotide && hasProtein);
    }

    /**
     * Offers the operation for one or more nucleotide sequences or for one or more protein
     * sequences.
     */
    public DocumentSelectionSignature[] getSelectionSignatures() {
        return new DocumentSelectionSignature[]{
                DocumentSelectionSignature.forNucleotideSequences(1, Integer.MAX_VALUE),
                DocumentSelectionSignature.forProteinSequences(1, Integer.MAX_VALUE)};
    }

    public List<AnnotatedPluginDocument> performOperation(final AnnotatedPluginDocument[] annotatedDocuments, final ProgressListener progressListener, final Options options) throws DocumentOperationException {
        List<AnnotatedPluginDocument> newDocs = new ArrayList<AnnotatedPluginDocument>();
        MsbarOptions msbarOptions = (MsbarOptions) options;

        // One progress subtask per input document; inside it a nested listener is split across
        // every msbar run for that document.
        final CompositeProgressListener compositeProgress = new CompositeProgressListener(progressListener, annotatedDocuments.length);
        
        for (AnnotatedPluginDocument annotatedDocument : annotatedDocuments) {
            compositeProgress.beginSubtask();
            List<SequenceDocument> mutatedSequences = new ArrayList<SequenceDocument>();
            
            //get list of sequence strings to run msbar on
            Map<SequenceDocument, String> seqStrings = EmbossSequenceHelper.getSequenceStrings(new AnnotatedPluginDocument[] {annotatedDocument}, Collections.singletonList('?'));
            // The length check runs before msbar starts, and throwing here ends the whole
            // operation without returning any documents.
            if(exceedsSequenceLength(msbarOptions, seqStrings.keySet())) {
                throw new DocumentOperationException("The options you have specified may result in a sequence of negative length, please change your options");
            }

            //build arguments for msbar program
            List<String> baseArgs = new ArrayList<String>();
            // The count, point and block arguments are shared by every run on every sequence of
            // this document; codon arguments are added per run, and only for nucleotide sequences.
            baseArgs.add("-count");
            baseArgs.add(msbarOptions.getValueAsString(MsbarOptions.NUMBER_OF_MUTATIONS_OPTION_ID));

            baseArgs.addAll(msbarOptions.getMutationArguments("Point"));
            baseArgs.addAll(msbarOptions.getMutationArguments("Block"));

            //for each document, execute the msbar operation and turn the results into SequenceDocument objects
            int docsToCreate = (Integer) options.getValue(MsbarOptions.NUMBER_OF_DOCUMENTS_TO_CREATE_ID);
            // Sized for one run per sequence and requested copy, e.g. 2 sequences with 3 copies
            // each give 6 parts.
            CompositeProgressListener compositeForDocument = EmbossSequenceHelper.createProgressListener(seqStrings.size() * docsToCreate, compositeProgress);
            for(Map.Entry<SequenceDocument, String> entry : seqStrings.entrySet()) {
                String seq = entry.getValue();
                SequenceDocument sequenceDocument = entry.getKey();

                //empty sequences cannot be mutated
                if(seq.length() <= 0) {
                    throw new DocumentOperationException("Cannot mutate zero length sequence: "+sequenceDocument.getName());
                }

                compositeForDocument.setMessage("Mutating "+sequenceDocument.getName());
                for(int i = 0; i < docsToCreate; i++) {
                    EmbossResultCollector resultCollector = new EmbossResultCollector();
                    // A fresh copy of baseArgs for each run stops the per-sequence codon arguments
                    // from piling up across iterations.
                    List<String> args = new ArrayList<String>(baseArgs);
                    // Codon options exist only when the options were built with nucleotides
                    // present, and getMutationArguments throws for a missing option, so codon
                    // arguments stay limited to nucleotide sequences; proteins in a mixed
                    // selection run without them.
                    if(sequenceDocument instanceof NucleotideSequenceDocument) {
                        args.addAll(msbarOptions.getMutationArguments("Codon"));
                        args.add("-inframe");
                        // This literal must match MsbarOptions' private in-frame option id, which
                        // is only created for nucleotide selections.
                        boolean codonInFrame = (Boolean) options.getValue("performCodonAndBlockMutationsInFrame");
                        args.add(codonInFrame ? "Y" : "N");
                    }
                    args.add("-filter");

                    EmbossProgramRunner.runProgram("msbar",
                         args,
                         seq,
                         options,
                         resultCollector,
                         compositeForDocument);
                     // A cancelled run returns null rather than a partial list, so mutants already
                     // made are dropped.
                     if(compositeForDocument.isCanceled()) {
                         return null;
                     }
                    // Any error text msbar reports aborts the whole operation with that text as
                    // the message.
                    String errors = resultCollector.getErrors();
                    if(errors.length() > 0) {
                        throw new DocumentOperationException(errors);
                    }
                    // Each returned sequence becomes a document of the source's sequence type,
                    // keeping its description, with a unique name built from "<name> (mutated)".
                    for(String altered : resultCollector.getSequences()) {
                        compositeForDocument.beginSubtask();
                        String newName = DocumentUtilities.getUniqueNameForDocument(sequenceDocument.getName()+" (mutated)");
                        SequenceDocument doc = SequenceUtilities.createSequenceDocument(SequenceUtilities.getSequenceType(sequenceDocument), newName, sequenceDocument.getDescription(), altered, new Date());
                        mutatedSequences.add(doc);
                    }
                }
            }
            // All mutants of this input's sequences are wrapped together into documents derived
            // from that input before the next input is handled.
            newDocs.addAll(EmbossSequenceHelper.createDocuments(annotatedDocument, mutatedSequences, null, false, false));
        }
        return newDocs;
    }

    /**
     * returns true if the given change type is selected and no other change type is selected
     * @param options the selected options
     * @param option the option to test
     * @return true if the given change type is the only one selected
     */
    private boolean isSingleMutationType(MsbarOptions options, String option) {
        // Scans every change flag of every mutation type, skipping Codon when its options were
        // never created; any ticked flag other than the given one ends the scan with false. For
        // example, deletions ticked for Point and moves for Block gives false for DELETIONS. The
        // mutation-type checkboxes themselves are not read here.
        boolean theCorrectOneIsSelected = false;
        for(String mutationType : MsbarOptions.mutationTypes) {
            if(!options.isNucleotide() && mutationType.equals("Codon")) {
                continue;
            }
            for(String changeType : MsbarOptions.changeTypes) {
                Boolean optionValue = (Boolean) options.getValue(MsbarOptions.optionName(mutationType, changeType));
                if(optionValue) {
                    if(changeType.equals(option)) {
                        theCorrectOneIsSelected = true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return theCorrectOneIsSelected;
    }

    /**
     * Check if any of the selected sequences will exceed zero length as a result of the msbar operation
     * @param options the selected options
     * @param documents the sequences to be operated on
     * @return true if it will result in any sequence being shorter than 1 base
     */
    private boolean exceedsSequenceLength(MsbarOptions options, Collection<SequenceDocument> documents) {

        // Only deletion-only settings can shrink a sequence, so when any insertion, change,
        // duplication or move is ticked as well, no check is made and the result is false.
        if(isSingleMutationType(options, MsbarOptions.DELETIONS)) {
            Boolean block = (Boolean) options.getValue(MsbarOptions.optionName("Block", MsbarOptions.MUTATIONS));
            Boolean codon = options.isNucleotide() && (Boolean) options.getValue(MsbarOptions.optionName("Codon", MsbarOptions.MUTATIONS));

            // Both minimums start at Integer.MAX_VALUE and only drop as sequences are seen; min
            // covers every sequence, while minNuc covers only nucleotide ones because codon
            // mutations are applied only to those.
            int min = Integer.MAX_VALUE;
            int minNuc = Integer.MAX_VALUE;
            for(SequenceDocument doc : documents) {
                if(doc == null) {
                    continue;
                }
                int length = doc.getSequenceLength();
                if(length < min) {
                    min = length;
                }
                if((doc instanceof NucleotideSequenceDocument) && length < minNuc) {
                    minNuc = length;
                }
            }

            int deletions = (Integer) options.getValue(MsbarOptions.NUMBER_OF_MUTATIONS_OPTION_ID);
            Integer maxBlockSize = (Integer) options.getValue(MsbarOptions.BLOCK_MAXIMUM_SIZE_ID);

            // Parsed as block && (maxBlockSize > 3 || !codon): each deletion counts as a full
            // maximum block unless codon mutations are also on and blocks are at most 3 long, in
            // which case a codon's 3 bases is the larger unit. Example: 5 deletions, maximum block
            // 10 and a shortest sequence of 40 give 50 > 40, so the run is refused; with only
            // codon deletions, 5*3 = 15 is compared with the shortest nucleotide sequence.
            if(block && maxBlockSize > 3 || (block && !codon)) {
                return maxBlockSize*deletions > min;
            } else if(codon) {
                return deletions*3 > minNuc;
            }
            // Only point deletions remain, each counted as one residue, e.g. 10 deletions against
            // a 9-residue sequence is refused.
            return deletions > min;
        }

        return false;
    }

    public String getUniqueId() {
        return "com.nordedex.plugins.emboss.MsbarDocumentOperation";
    }
}
