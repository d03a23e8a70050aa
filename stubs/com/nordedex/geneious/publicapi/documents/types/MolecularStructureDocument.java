// Stand-in for the host program (not the host itself): the type of a molecular structure document.
package com.nordedex.geneious.publicapi.documents.types;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

public interface MolecularStructureDocument extends PluginDocument {
}
