// Stand-in for the host program (not the host itself): the host's text field.
package com.nordedex.geneious.publicapi.components;

import javax.swing.JTextField;

public class GTextField extends JTextField {
    public GTextField(int columns) {
        super(columns);
    }
}
