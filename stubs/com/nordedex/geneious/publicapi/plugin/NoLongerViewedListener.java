// Stand-in for the host program (not the host itself): told when the user leaves a viewer.
package com.nordedex.geneious.publicapi.plugin;

public interface NoLongerViewedListener {
    void noLongerViewed(boolean isTemporaryDocumentChange);
}
