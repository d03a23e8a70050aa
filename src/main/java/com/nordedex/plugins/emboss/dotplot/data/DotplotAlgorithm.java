/*
 * Contract for a dotplot source that gives its name and description, user options, an adjustable
 * limit, and the match segments inside a rectangle, optionally for the reverse complement.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.Rectangle;
import java.util.List;

public interface DotplotAlgorithm {

    public String getName();
    public String getDescription();
    public List<LineSegment> getLines(Rectangle boundaries, boolean reverseCompliment) throws DocumentOperationException;

    public Options getOptions();
    public int getLimit();
    public void setLimit(int limit);


}
