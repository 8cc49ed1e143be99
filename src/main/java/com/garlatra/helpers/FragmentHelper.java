/*
 * Finds or creates fragments, using each fragment class's simple name as its tag, and switches
 * which one is shown through hide/show transactions. The overload that takes a container adds new
 * fragments to it and hides every result. The other overload only finds or creates.
 * showHideFragment returns the fragment that is now visible, which the caller passes back as
 * currentlyVisible on the next switch.
 */
package com.garlatra.helpers;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.garlatra.helpers.utility.AndroidUtil;

public class FragmentHelper {

    public static <T> Fragment findOrCreateFragment(int containerId, FragmentManager fragManager, Class<T> fragClass) {
        String className = fragClass.getSimpleName();
        Fragment frag = fragManager.findFragmentByTag(className);
        FragmentTransaction ft = fragManager.beginTransaction();

        try {

            if (frag == null)
            {
                try {
                    // Requires a public no-argument constructor. Reflection failures are only
                    // logged.
                    frag = (Fragment) fragClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    Log.e("findOrCreateFragment", e.toString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e("findOrCreateFragment", e.toString());
                }

                ft.add(containerId, frag, className);
            }

            // Hides the fragment whether it was just added or already there, so a caller must use
            // showHideFragment to display it.
            ft.hide(frag);
        } finally {
            // The commit is in finally, so the transaction still commits if an exception occurs.
            // commitAllowingStateLoss also lets it run after the activity's state is saved, where
            // the change may be lost on restore.
            ft.commitAllowingStateLoss();
        }

        return frag;
    }

    /**
     * The tag lookup only finds fragments that were added with their simple class name as the tag,
     * such as those from the other overload. A new instance is returned without being added.
     */
    public static <T> Fragment findOrCreateFragment(FragmentManager fragManager, Class<T> fragClass) {
        String className = fragClass.getSimpleName();
        Fragment frag = fragManager.findFragmentByTag(className);

            if (frag == null)
            {
                try {
                    frag = (Fragment) fragClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    Log.e("findOrCreateFragment", e.toString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e("findOrCreateFragment", e.toString());
                }
            }

        return frag;
    }

    /**
     * If fragmentToShow is null, nothing changes and currentlyVisible is returned.
     */
    public static Fragment showHideFragment(Activity activity, FragmentManager fragmentManager, Fragment currentlyVisible, Fragment fragmentToShow) {
        Fragment visibleFrag = currentlyVisible;

        if (fragmentToShow != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            try {

                AndroidUtil.hideKeyBoard(activity, activity.getCurrentFocus()); //hides keyboard

                if (currentlyVisible != null)
                    ft.hide(currentlyVisible);

                ft.show(fragmentToShow);
            } finally {
                ft.commitAllowingStateLoss();
            }

            visibleFrag = fragmentToShow;
        }

        return visibleFrag;
    }

}
