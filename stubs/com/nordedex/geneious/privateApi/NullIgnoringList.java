// Stand-in for the host program (not the host itself): a list whose add ignores null.
package com.nordedex.geneious.privateApi;

import java.util.ArrayList;

public class NullIgnoringList<E> extends ArrayList<E> {
    public NullIgnoringList(E[] elements) {
        for (E element : elements) {
            add(element);
        }
    }

    @Override
    public boolean add(E element) {
        return element != null && super.add(element);
    }
}
