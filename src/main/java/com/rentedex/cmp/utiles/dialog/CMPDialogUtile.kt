/*
 * Every alert goes through builder, which maps the entity's title, message and up to three button
 * titles onto an OrderedMaterialDialog. It turns the pressed button back into an index for the
 * listener. The show variants return the shown dialog so the caller can dismiss it. Progress
 * dialogs default to no message and not cancelable.
 */
package com.rentedex.cmp.utiles.dialog

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil

/** The app's alert and progress dialogs. Alert buttons come from the entity: index 0, 1, 2 = positive, negative, neutral. */
object CMPDialogUtile {
    /** A button of an alert, by its index. */
    fun interface OnButtonClick {
        fun onClick(index: Int)
    }

    @JvmStatic
    fun showAlertView(activity: Activity?, entity: CMPDialogEntity, listener: CMPDialogUtil.DilagOnClickButton?): Dialog? =
        showAlertView(activity, entity, true, listener)

    @JvmStatic
    fun showAlertView(activity: Activity?, entity: CMPDialogEntity, cancelable: Boolean, listener: CMPDialogUtil.DilagOnClickButton?): Dialog? {
        // A null or finishing activity gets no dialog, and callers must allow for the null return.
        if (activity == null || activity.isFinishing) return null
        val dialog = builder(activity, entity, listener).cancelable(cancelable).build()
        dialog.show()
        return dialog
    }

    /**
     * Wraps the index-only listener in the DilagOnClickButton form; the dialog argument is
     * dropped.
     */
    @JvmStatic
    fun showAlertView(activity: Activity?, entity: CMPDialogEntity, cancelable: Boolean, listener: OnButtonClick): Dialog? =
        showAlertView(activity, entity, cancelable, object : CMPDialogUtil.DilagOnClickButton {
            override fun buttonOnClick(dialog: Dialog, index: Int) = listener.onClick(index)
        })

    /**
     * Buttons keep their order as indexes: alertView(a, null, "msg", "Cancel", "OK") puts Cancel
     * on the positive slot (index 0) and OK on the negative slot (index 1). Alerts built here are
     * always cancelable.
     */
    @JvmStatic
    fun alertView(activity: Activity?, title: String?, message: String?, vararg buttons: String, listener: CMPDialogUtil.DilagOnClickButton? = null): Dialog? {
        val entity = CMPDialogEntity()
        entity.title = title
        entity.message = message
        entity.buttonTitles = buttons.toList()
        return showAlertView(activity, entity, listener)
    }

    /**
     * Builds without showing and without setting cancelable, so the caller decides when to show
     * it.
     */
    @JvmStatic
    fun getOrderedAlertView(activity: Activity, entity: CMPDialogEntity, listener: CMPDialogUtil.DilagOnClickButton?): OrderedMaterialDialog =
        builder(activity, entity, listener).build()

    @JvmStatic
    fun showProgressDialog(activity: Activity?): Dialog? = showProgressDialog(activity, null, false)

    @JvmStatic
    fun showProgressDialog(activity: Activity?, cancelable: Boolean): Dialog? = showProgressDialog(activity, null, cancelable)

    @JvmStatic
    fun showProgressDialog(activity: Activity?, message: String?): Dialog? = showProgressDialog(activity, message, false)

    /**
     * A null message shows the spinner with no text.
     */
    @JvmStatic
    fun showProgressDialog(activity: Activity?, message: String?, cancelable: Boolean): Dialog? {
        if (activity == null || activity.isFinishing) return null
        val dialog = ProgressDialog(activity)
        dialog.setMessage(message)
        dialog.setCancelable(cancelable)
        dialog.show()
        return dialog
    }

    private fun builder(activity: Activity, entity: CMPDialogEntity, listener: CMPDialogUtil.DilagOnClickButton?): OrderedMaterialDialog.Builder {
        val builder = OrderedMaterialDialog.Builder(activity)
        entity.title?.let { builder.title(it) }
        entity.message?.let { builder.content(it) }
        val titles = entity.buttonTitles ?: emptyList()
        // NEUTRAL and any other action fall to index 2.
        val click = MaterialDialog.SingleButtonCallback { dialog, which ->
            val index = when (which) {
                DialogAction.POSITIVE -> 0
                DialogAction.NEGATIVE -> 1
                else -> 2
            }
            listener?.buttonOnClick(dialog, index)
        }
        // Titles past the third are ignored, and an empty or null list leaves the alert without
        // buttons.
        if (titles.isNotEmpty()) builder.positiveText(titles[0]).onPositive(click)
        if (titles.size > 1) builder.negativeText(titles[1]).onNegative(click)
        if (titles.size > 2) builder.neutralText(titles[2]).onNeutral(click)
        // the dialog's dismissal follows every button too (MaterialDialog closes itself after one)
        builder.dismissListener { listener?.dismiss() }
        return builder
    }
}
