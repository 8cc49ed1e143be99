/*
 * Back-press contract layered on IFragment, so such fragments can also refresh.
 */
package com.garlatra.interfaces.Fragments;

/**
 * A fragment that gets the back press first. fragOnBackPressed returns true when it handled it.
 */
public interface IOnBackPressedFragment extends IFragment {
    boolean fragOnBackPressed();
}
