/*
 * Exposes the application singleton kept in BaseApplication's static instance as an AppContext,
 * with a start-up flag.
 */
package com.rentedex.uc;

import com.rentedex.cmp.common.base.BaseApplication;

/** The application object as the UC (IM) side names it; see BaseApplication. */
public class AppContext extends BaseApplication {
    /** Set once the app's start-up has run (LoadActivity). */
    public boolean isLoad;

    public static AppContext getInstance() {
        return (AppContext) instance;
    }
}
