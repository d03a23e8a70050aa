// Stand-in for the host program (not the host itself): what the host calls to print or export a view.
package com.nordedex.geneious.publicapi.plugin;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.print.PrinterException;

public abstract class ExtendedPrintable {
    public abstract int getPagesRequired(Dimension pageSize);

    /** Prints one page; returns Printable.PAGE_EXISTS, or Printable.NO_SUCH_PAGE past the last. */
    public abstract int print(Graphics2D graphics, Dimension pageSize, int pageIndex) throws PrinterException;
}
