// Stand-in for the host program (not the host itself): message dialogs; without a display the message goes to standard output.
package com.nordedex.geneious.publicapi.components;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class Dialogs {
    public static final Object[] OK_ONLY = {"OK"};

    public static class DialogOptions {
        private final Object[] buttons;
        private final String title;
        private boolean modal = true;

        public DialogOptions(Object[] buttons, String title) {
            this.buttons = buttons;
            this.title = title;
        }

        public void setModal(boolean modal) {
            this.modal = modal;
        }
    }

    public static void showDialog(DialogOptions options, Object message) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(options.title + ": " + message);
            return;
        }
        JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options.buttons);
        JDialog dialog = pane.createDialog(options.title);
        dialog.setModal(options.modal);
        dialog.setVisible(true);
    }
}
