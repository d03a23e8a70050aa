// Stand-in for the host program (not the host itself): the listener type its options and panels call back.
package org.virion.jam.util;

public interface SimpleListener {
    void objectChanged();
}
