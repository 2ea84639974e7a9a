/*
 * Stands in for the Adobe Acrobat viewer bean's command registry
 * (com.adobe.acrobat.gui.CommandRegistry), which no registry serves. Only the member PDFView calls.
 */
package com.adobe.acrobat.gui;

/**
 * Keeps the names of the commands that viewers must not offer.
 */
public class CommandRegistry {
    private static String[] disallowedCommands = new String[0];

    public static void setDisallowedCommands(String[] commands) {
        disallowedCommands = commands;
    }
}
