/*
 * A thin pass-through to CMPDialogUtile.getOrderedAlertView. The listener receives the clicked
 * button's index, and dismiss() has an empty default, so implementers need only buttonOnClick.
 */
package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.app.Dialog;

import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

/** Alerts with the entity's buttons; index 0 is the first title. */
public class CMPDialogUtil {
    public interface DilagOnClickButton {
        void buttonOnClick(Dialog dialog, int index);

        /** The dialog has gone (after a button, back or an outside touch). */
        default void dismiss() {
        }
    }

    /**
     * Adds nothing to the call; the dialog comes straight from CMPDialogUtile.
     */
    public static OrderedMaterialDialog getOrderedAlertView(Activity activity, CMPDialogEntity entity, DilagOnClickButton listener) {
        return CMPDialogUtile.getOrderedAlertView(activity, entity, listener);
    }
}
