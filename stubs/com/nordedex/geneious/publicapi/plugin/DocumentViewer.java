// Stand-in for the host program (not the host itself): a view of documents; its outgoing handler passes messages on to what the host connects.
package com.nordedex.geneious.publicapi.plugin;

import javax.swing.JComponent;

import org.jdom.Element;

public abstract class DocumentViewer {
    private volatile DocumentViewerMessageHandler receiver;
    private final DocumentViewerMessageHandler outgoing = new DocumentViewerMessageHandler() {
        public boolean handleMessage(Element message, String messageString, boolean canUndo) {
            DocumentViewerMessageHandler target = receiver;
            return target != null && target.handleMessage(message, messageString, canUndo);
        }

        @Override
        public boolean setSequenceSelection(SequenceSelection selection, String sender) {
            DocumentViewerMessageHandler target = receiver;
            return target != null && target.setSequenceSelection(selection, sender);
        }
    };

    public abstract JComponent getComponent();

    public ExtendedPrintable getExtendedPrintable() {
        return null;
    }

    public NoLongerViewedListener getNoLongerViewedListener() {
        return null;
    }

    public DocumentViewerMessageHandler getIncomingMessageHandler() {
        return null;
    }

    public final DocumentViewerMessageHandler getOutgoingMessageHandler() {
        return outgoing;
    }

    /** The host connects what receives the viewer's outgoing messages. */
    public final void setOutgoingMessageReceiver(DocumentViewerMessageHandler receiver) {
        this.receiver = receiver;
    }
}
