package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.components.GLabel;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

/**
 * What the EMBOSS jobs share: the citation, the residues they run on, progress and new documents.
 */
public class EmbossSequenceHelper {

    /** @param showProgramName names the program above the citation */
    public static JComponent createCitationComponent(String programName, boolean showProgramName) {
        // HTML, so the label breaks lines at each <br>.
        return new GLabel("<html><i>" + (showProgramName ? "Uses " + programName + " from EMBOSS.<br>" : "") +
                "Rice P., Longden I. and Bleasby A.<br>" +
                "EMBOSS: The European Molecular Biology<br>Open Software Suite.<br>" +
                "Trends in Genetics 16(6):276-277, 2000</i></html>");
    }

    /**
     * @return each sequence of the documents (each member of a sequence list) in selection order, with its residues
     * less gaps and the characters to leave out
     */
    public static Map<SequenceDocument, String> getSequenceStrings(AnnotatedPluginDocument[] documents, Collection<Character> charactersToLeaveOut) {
        // Keeps selection order; a sequence met twice keeps its first place.
        Map<SequenceDocument, String> result = new LinkedHashMap<SequenceDocument, String>();
        for (AnnotatedPluginDocument document : documents) {
            List<SequenceDocument> sequences = new ArrayList<SequenceDocument>();
            if (DocumentType.isSequenceList(document)) {
                SequenceListDocument list = (SequenceListDocument) document.getDocument();
                // In a list, every nucleotide sequence comes before every amino acid sequence,
                // whatever the list's own order.
                sequences.addAll(list.getNucleotideSequences());
                sequences.addAll(list.getAminoAcidSequences());
            } else {
                // Any document that is not a sequence list must be a SequenceDocument, or this
                // cast throws.
                sequences.add((SequenceDocument) document.getDocument());
            }
            for (SequenceDocument sequence : sequences) {
                StringBuilder residues = new StringBuilder();
                for (char residue : sequence.getSequenceString().toCharArray()) {
                    // Gaps always go, and other characters are matched exactly, case included:
                    // "AC-gT" less {'g'} gives "ACT".
                    if (residue != '-' && !charactersToLeaveOut.contains(residue)) {
                        residues.append(residue);
                    }
                }
                result.put(sequence, residues.toString());
            }
        }
        return result;
    }

    public static CompositeProgressListener createProgressListener(int count, ProgressListener parent) {
        // Count is the number of parts, one for each step the caller takes.
        return new CompositeProgressListener(parent, count);
    }

    /**
     * @return one new document for each sequence. The one caller asks for no list name, no sequence list and no
     * alignment, which is all this makes.
     */
    public static List<AnnotatedPluginDocument> createDocuments(AnnotatedPluginDocument source, List<SequenceDocument> sequences,
                                                                String listName, boolean asSequenceList, boolean asAlignment) {
        List<AnnotatedPluginDocument> documents = new ArrayList<AnnotatedPluginDocument>();
        for (SequenceDocument sequence : sequences) {
            documents.add(new AnnotatedPluginDocument(sequence));
        }
        return documents;
    }
}
