package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.app.Dialog;

import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

/**
 * Alert dialogs of the base module; the dialogs themselves are CMPDialogUtile's.
 */
public class CMPDialogUtil {

    public interface DilagOnClickButton {
        /** A button of the dialog, by its index in the entity's button titles. */
        void buttonOnClick(Dialog dialog, int index);

        /** The dialog went away, by a button or otherwise. */
        default void dismiss() {
        }
    }

    public static OrderedMaterialDialog getOrderedAlertView(Activity activity, CMPDialogEntity entity, DilagOnClickButton listener) {
        return CMPDialogUtile.getOrderedAlertView(activity, entity, listener);
    }
}
