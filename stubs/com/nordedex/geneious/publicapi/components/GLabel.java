// Stand-in for the host program (not the host itself): the host's label.
package com.nordedex.geneious.publicapi.components;

import javax.swing.JLabel;

public class GLabel extends JLabel {
    public GLabel(String text) {
        super(text);
    }
}
