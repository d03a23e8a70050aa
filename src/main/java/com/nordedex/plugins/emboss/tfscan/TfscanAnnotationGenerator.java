/*
 * Adds a pro-only menu action that runs the EMBOSS program tfscan on each selected nucleotide
 * sequence and returns the hits as annotations. getOptions supplies a TfscanOptions, and
 * generateAnnotations casts the options back to read the tool arguments and database name, so the
 * two methods must stay paired. Each document gets its own SequenceAnnotationCollector, which
 * EmbossProgramRunner fills during the run, and its own progress subtask.
 */
package com.nordedex.plugins.emboss.tfscan;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.plugins.emboss.EmbossProgramRunner;

import java.util.ArrayList;
import java.util.List;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

/**
 * Annotation generator which uses EMBOSS tool TFSCAN to search sequence for transcription factors.
 */
public class TfscanAnnotationGenerator extends SequenceAnnotationGenerator{

    @Override
    public GeneiousActionOptions getActionOptions() {
        // The action is flagged pro-only and placed under the Annotate and Predict main menu.
        return new GeneiousActionOptions("Search for Transcription Factors...").setProOnly(true).setMainMenuLocation(GeneiousActionOptions.MainMenu.AnnotateAndPredict);
    }

    @Override
    public String getHelp() {
        return "Select any number of nucleotide sequences to search for transcription factors using the EMBOSS tool tfscan";
    }

    @Override
    public DocumentSelectionSignature[] getSelectionSignatures() {
        // Accepts from one up to Integer.MAX_VALUE nucleotide sequence documents in a single
        // selection.
        return new DocumentSelectionSignature[] {
            new DocumentSelectionSignature(NucleotideSequenceDocument.class, 1, Integer.MAX_VALUE)
        };
    }

    @Override
    public Options getOptions(AnnotatedPluginDocument[] annotatedPluginDocuments, SelectionRange selectionRange) throws DocumentOperationException {
        return new TfscanOptions();
    }

    @Override
    public List<List<SequenceAnnotation>> generateAnnotations(AnnotatedPluginDocument[] annotatedPluginDocuments, SelectionRange selectionRange, ProgressListener progressListener, Options options) throws DocumentOperationException {
        // The cast relies on options coming from getOptions; any other Options type throws
        // ClassCastException here.
        List<String> commandLineArgs = ((TfscanOptions)options).getCommandLineArgs();
        String databaseName = ((TfscanOptions)options).getDatabaseName();
        // Holds one annotation list per input document, in the same order as
        // annotatedPluginDocuments.
        List<List<SequenceAnnotation>> returnList = new ArrayList<List<SequenceAnnotation>>();
        // Splits the caller's progress into one subtask per document; each loop pass begins and
        // completes its own subtask.
        CompositeProgressListener currentProgressListener = new CompositeProgressListener(progressListener, annotatedPluginDocuments.length);
        for (AnnotatedPluginDocument annotatedDoc : annotatedPluginDocuments) {
            currentProgressListener.beginSubtask();
            // With a single document, the subtask shows a fixed message and indeterminate progress
            // instead.
            if(annotatedPluginDocuments.length == 1) {
                currentProgressListener.setMessage("Scanning document");
                currentProgressListener.setIndeterminateProgress();
            }
            NucleotideSequenceDocument sequence = (NucleotideSequenceDocument) annotatedDoc.getDocument();
            // The collector gets the sequence characters and the database name before the run, and
            // its annotations are read back only after runProgram returns.
            SequenceAnnotationCollector annotationCollector = new SequenceAnnotationCollector(sequence.getCharSequence(), databaseName);
            EmbossProgramRunner.runProgram("tfscan", commandLineArgs, sequence.getSequenceString(), options, annotationCollector, currentProgressListener);
            returnList.add(annotationCollector.getAnnotations());
            currentProgressListener.setComplete();
        }
        return returnList;
    }

    /**
     * The id names the emboss package, not the tfscan subpackage, so it does not follow the
     * class's location.
     */
    public String getUniqueId() {
        return "com.nordedex.plugins.emboss.TfscanAnnotationGenerator";
    }


}
