/*
 * Flattens the selected documents into one list of sequences and rejects a selection that mixes
 * sequence documents with an alignment of another sequence type. The constructor does all the
 * work: it collects each document in order, with alignments contributing every member sequence.
 * The type check then runs once at the end and throws DocumentOperationException on a mismatch, so
 * getDocuments only returns a list that passed it.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentType;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.util.ArrayList;
import java.util.List;

import jebl.evolution.sequences.SequenceType;

class DocumentCollector {
    private SequenceType sequenceType = null;
    private SequenceType alignmentType = null;
    private List<SequenceDocument> documents = new ArrayList<SequenceDocument>();

    DocumentCollector(AnnotatedPluginDocument[] documents) throws DocumentOperationException {
        for (AnnotatedPluginDocument document : documents) {
            collect(document);
        }
        checkTypes();
    }

    List<SequenceDocument> getDocuments() {
        return documents;
    }

    private void checkTypes() throws DocumentOperationException {
        String message = typeMismatchError();
        if (message != null) {
            throw new DocumentOperationException(message);
        }
    }

    private void collect(AnnotatedPluginDocument document) throws DocumentOperationException {
        if (DocumentType.isAlignment(document)) {
            collectAlignment(document);
        } else {
            collectSequence(document);
        }
    }

    private void collectSequence(AnnotatedPluginDocument document) throws DocumentOperationException {
        SequenceDocument sequence = (SequenceDocument) document.getDocument();
        // The type is overwritten rather than accumulated, so the type compared later is that of
        // the last plain sequence collected.
        sequenceType = SequenceUtilities.getSequenceType(sequence);
        documents.add(sequence);
    }

    private void collectAlignment(AnnotatedPluginDocument document) throws DocumentOperationException {
        SequenceAlignmentDocument alignment = (SequenceAlignmentDocument) document.getDocument();
        // The alignment's type is read from its first member alone, and a later alignment
        // overwrites an earlier one.
        alignmentType = SequenceUtilities.getSequenceType(alignment.getSequence(0));
        for (SequenceDocument sequence : alignment.getSequences()) {
            documents.add(sequence);
        }
    }

    private String typeMismatchError() {
        // A mismatch needs both kinds present, so a selection of only sequences or only alignments
        // leaves one type null and passes. Example: a nucleotide sequence plus a protein alignment
        // yields a message naming both types.
        if (sequenceType != alignmentType && sequenceType != null && alignmentType != null) {
            return typeMismatchMessage(sequenceType, alignmentType);
        }
        return null;
    }

    private static String typeMismatchMessage(SequenceType expected, SequenceType actual) {
        return "Sequences and alignment are of different types. Sequences are " + describeType(expected) + " and alignment contains " + describeType(actual) + ".";
    }

    private static String describeType(SequenceType type) {
        return type.getName() + " sequences";
    }
}
