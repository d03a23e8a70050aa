// Stand-in for the host program (not the host itself): the host's combo box.
package com.nordedex.geneious.publicapi.components;

import javax.swing.JComboBox;

public class GComboBox extends JComboBox {
    public GComboBox(Object[] items) {
        super(items);
    }
}
