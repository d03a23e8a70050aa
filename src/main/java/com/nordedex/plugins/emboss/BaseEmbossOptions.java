package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Options of one EMBOSS program: the panel that buildPanel gives, with the EMBOSS citation below it.
 */
public class BaseEmbossOptions extends Options {
    private final String programName;

    public BaseEmbossOptions(Class cl, String programName) {
        super(cl);
        this.programName = programName;
    }

    /**
     * Final, so every EMBOSS options panel keeps the citation; subclasses change buildPanel
     * instead.
     */
    @Override
    protected final JPanel createPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buildPanel(), BorderLayout.CENTER);
        panel.add(EmbossSequenceHelper.createCitationComponent(programName, true), BorderLayout.SOUTH);
        return panel;
    }

    /** @return the panel of the options themselves; by default the plain options panel */
    protected JPanel buildPanel() {
        // Goes to Options' own panel, since calling createPanel here would call buildPanel again
        // without end.
        return super.createPanel();
    }
}
