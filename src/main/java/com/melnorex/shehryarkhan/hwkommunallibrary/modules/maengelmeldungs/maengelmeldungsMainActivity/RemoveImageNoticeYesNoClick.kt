/*
 * Confirms deleting one picked image: yes removes the bitmap at the given position from the
 * activity's list and refreshes the adapter, while no only logs.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.view.View
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class RemoveImageNoticeYesNoClick(
    private val position: Int,
    private val activity: MaengelmeldungsMainActivity
) : CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {
        Timber.logMessage("TimberOut", "onYesClicked" + position)
        // position must still be a valid index when yes is pressed, or removeAt throws.
        activity.imagesBitmapList.removeAt(position)
        activity.adapter.notifyDataSetChanged()
        // With no images the adapter shows zero items, including no add tile, so the activity's
        // own add icon is shown instead.
        if (activity.imagesBitmapList.size == 0) {
            activity.addImageIconImageView.setVisibility(View.VISIBLE)
        }
    }

    override fun onNoClicked() {
        Timber.logMessage("TimberOut", "onNoClicked")
    }

}
