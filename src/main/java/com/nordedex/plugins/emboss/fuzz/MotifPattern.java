package com.nordedex.plugins.emboss.fuzz;

// SKELETON
class MotifPattern {
    MotifPattern(String line) {
    }

    int getStart() { return 0; }
    int getEnd() { return 0; }
    String getName() { return null; }
    int getMismatches() { return 0; }
}
