// Stand-in for the host program (not the host itself): messages between a viewer and the rest of the host.
package com.nordedex.geneious.publicapi.plugin;

import org.jdom.Element;

public abstract class DocumentViewerMessageHandler {
    public abstract boolean handleMessage(Element message, String messageString, boolean canUndo);

    /** Returns whether the selection was taken. */
    public boolean setSequenceSelection(SequenceSelection selection, String sender) {
        return false;
    }
}
