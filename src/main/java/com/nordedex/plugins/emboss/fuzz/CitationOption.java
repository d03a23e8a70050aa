/*
 * Supplies a display-only option row for the motif search dialog: a citation component for the
 * EMBOSS program named by the key it is given, next to a button that explains PROSITE motif
 * syntax. The option holds no real value, because parsing any string yields the empty string and
 * writing a value to the panel does nothing. It contributes only its component to the options
 * panel that adds it.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.components.Dialogs;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

import com.nordedex.plugins.emboss.EmbossSequenceHelper;

class CitationOption extends Options.Option<String, JPanel> {
    private final String programName;

    protected CitationOption(String programName) {
        // With an empty label, the only visible text comes from the citation component and the
        // help button.
        super("whatIsAPrositeMotif", "", "");
        this.programName = programName;
    }

    /**
     * Every stored string reads back as the empty string, so restoring options never changes what
     * this option shows.
     */
    public String getValueFromString(String value) {
        return "";
    }

    protected void setValueOnComponent(JPanel component, String value) {}

    protected JPanel createComponent() {
        JPanel panel = new JPanel(new FlowLayout());
        // The program name is the alphabet key that FuzzOptions passes in.
        panel.add(EmbossSequenceHelper.createCitationComponent(programName, false));
        panel.add(createHelpButton());
        return panel;
    }

    private JButton createHelpButton() {
        return new JButton(new AbstractAction("What is a PROSITE motif?") {
            public void actionPerformed(ActionEvent e) {
                // OK_ONLY gives a single dismiss button, and setModal(false) lets the user keep
                // editing motifs while the help stays open.
                Dialogs.DialogOptions dialogOptions = new Dialogs.DialogOptions(Dialogs.OK_ONLY, "What is a PROSITE motif?");
                dialogOptions.setModal(false);
                Dialogs.showDialog(dialogOptions, getHelpText());
            }
        });
    }

    /**
     * Swing renders the returned string as HTML because it starts with <html>. The &lt and &gt
     * entities let the start and end anchors show as text rather than being read as tags.
     */
    private String getHelpText() {
        return "<html>" +
                "<b>Pattern Specification</b><br>" +
                "<p>PROSITE motifs use the standard IUPAC letter " +
                "codes.  Normally each character is seperated with a hyphen (-) " +
                "and the motif ends with a dot (.), however you can leave these " +
                "out for this motif search operation.  ie STP[MV]X{SY} is " +
                "perfectly valid.</p>" +
                "<ul>" +
                "<li>[MRV] will match either M, R or V</li>" +
                "<li>{MRV} will match any character besides M, R or V</li>" +
                "<li>M(3) means three Ms so will match MMM</li>" +
                "<li>M(2,4) means two to four Ms so will match MM, MMM or MMMM</li>" +
                "<li>&lt indicates the motif must occur at the start of the sequence</li>" +
                "<li>&gt indicates the motif must occur at the end of the sequence</li>" +
                "</ul>" +
                "<br>" +
                "<b>Examples</b>" +
                "<p>RAR would match MRVIS<b>RAR</b>SACTWT</p>" +
                "<p>R{A}R would NOT match MRVISRARSACTWT</p>" +
                "<p>SXAR would match MRVI<b>SRAR</b>SACTWT</p>" +
                "<p>[MA]R[VS] would match <b>MRV</b>ISR<b>ARS</b>ACTWT</p>" +
                "<p>&lt;MRV would match <b>MRV</b>ISRARSACTWT</p>" +
                "<p>RVI would match M<b>RVI</b>SRARSACTWT</p>" +
                "<p>&lt;RVI would NOT match MRVISRARSACTWT</p>" +
                "</html>";
    }
}
