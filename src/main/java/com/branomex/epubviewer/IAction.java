package com.branomex.epubviewer;

/**
 * An action run from a dialog button.
 */
public interface IAction {
    void doAction();
}
