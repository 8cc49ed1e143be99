/*
 * Contract for fragments that can redraw their content on request.
 */
package com.garlatra.interfaces.Fragments;

/**
 * A fragment that can redraw its content, for example after the language, theme or text size
 * changed.
 */
public interface IFragment {
    boolean refresh();
}
