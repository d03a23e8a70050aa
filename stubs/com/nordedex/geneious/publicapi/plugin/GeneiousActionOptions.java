// Stand-in for the host program (not the host itself): how a job is named and where the host offers it.
package com.nordedex.geneious.publicapi.plugin;

import javax.swing.Icon;

public class GeneiousActionOptions {
    public enum MainMenu {AnnotateAndPredict, Sequence}

    private final String name;
    private final String description;
    private MainMenu mainMenuLocation;
    private double mainMenuPosition = 0.5;
    private boolean proOnly;

    public GeneiousActionOptions(String name) {
        this(name, null);
    }

    public GeneiousActionOptions(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * This stub drops the icon, tool tip, popup-menu, toolbar and sub-menu arguments and keeps
     * only the name, description, main-menu location and pro-only flag, whereas the host's class
     * uses these arguments to show and place the action.
     */
    public GeneiousActionOptions(String name, String description, Icon icon, String toolTip, MainMenu mainMenuLocation,
                                 boolean inPopupMenu, boolean inMainToolbar, String subMenuName, boolean proOnly) {
        this(name, description);
        this.mainMenuLocation = mainMenuLocation;
        this.proOnly = proOnly;
    }

    public GeneiousActionOptions setProOnly(boolean proOnly) {
        this.proOnly = proOnly;
        return this;
    }

    public GeneiousActionOptions setMainMenuLocation(MainMenu location) {
        this.mainMenuLocation = location;
        return this;
    }

    public GeneiousActionOptions setMainMenuLocation(MainMenu location, double position) {
        this.mainMenuPosition = position;
        return setMainMenuLocation(location);
    }

    public String getName() {
        return name;
    }

    public boolean isProOnly() {
        return proOnly;
    }
}
