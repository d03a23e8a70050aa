// Stand-in for the host program (not the host itself): what every document is.
package com.nordedex.geneious.publicapi.documents;

public interface PluginDocument {
    String getName();
}
