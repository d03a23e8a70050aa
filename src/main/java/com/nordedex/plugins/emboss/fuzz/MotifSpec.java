package com.nordedex.plugins.emboss.fuzz;

// SKELETON
class MotifSpec {
    final String name;
    final String pattern;
    final String type;
    final int mismatches;
    final boolean isRna;

    MotifSpec(PrositeMotifOptions options) {
        name = null; pattern = null; type = null; mismatches = 0; isRna = false;
    }
}
