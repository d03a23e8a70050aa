// Stand-in for the host program (not the host itself): a named, typed annotation over intervals of a sequence, with qualifiers.
package com.nordedex.geneious.publicapi.documents.sequence;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SequenceAnnotation {
    private final String name;
    private final String type;
    private final List<SequenceAnnotationInterval> intervals;
    private final Map<String, String> qualifiers = new LinkedHashMap<String, String>();

    public SequenceAnnotation(String name, String type, SequenceAnnotationInterval[] intervals) {
        this.name = name;
        this.type = type;
        this.intervals = Arrays.asList(intervals);
    }

    public void addQualifier(String name, String value) {
        qualifiers.put(name, value);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<SequenceAnnotationInterval> getIntervals() {
        return intervals;
    }

    public Map<String, String> getQualifiers() {
        return qualifiers;
    }
}
