// Stand-in for the host program (not the host itself): a layout manager the host lends to plug-in panels; here a plain flow layout.
package com.nordedex.components;

import java.awt.FlowLayout;

public class m extends FlowLayout {
    public m(int alignment) {
        super(alignment);
    }
}
