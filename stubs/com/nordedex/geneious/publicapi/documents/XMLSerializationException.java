// Stand-in for the host program (not the host itself): failure to read options or documents from XML.
package com.nordedex.geneious.publicapi.documents;

public class XMLSerializationException extends Exception {
    public XMLSerializationException(String message) {
        super(message);
    }
}
