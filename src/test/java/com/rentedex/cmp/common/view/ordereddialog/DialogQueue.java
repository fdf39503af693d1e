/*
 * Empties the ordered-dialog queue through reflection, so a test starts with no dialog shown and
 * none pending.
 */
package com.rentedex.cmp.common.view.ordereddialog;

import java.lang.reflect.Field;
import java.util.List;

/** Test helper: another test's start may leave its dialog as the shown one in the app-wide dialog queue. */
public class DialogQueue {
    /**
     * Both fields are static, so null is the target object; pending is cleared in place, not
     * replaced.
     */
    public static void reset() throws Exception {
        Field showing = OrderedDialogShowUtil.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.set(null, null);
        Field pending = OrderedDialogShowUtil.class.getDeclaredField("pending");
        pending.setAccessible(true);
        ((List<?>) pending.get(null)).clear();
    }
}
