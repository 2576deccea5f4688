/*
 * Displays one Vereins item with an image slider, a title strip, a bottom sheet for longer image
 * details and a category list laid out in wrapping rows. The slider handlers read listImageTitles
 * by slide position to decide whether the title strip and the details sheet are visible.
 * latLngFetch copies coordinates from vereinsItem and sets mapExistenceFlag. vereinsItem must be
 * assigned before latLngFetch or categoryRecyclerViewVereins runs, because both dereference it
 * with !!. The lateinit views and bottomSheetBehavior must be bound before either slider handler
 * is called.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity

/**
 * Implements callbacks for map readiness, the map view type dialog, slider clicks and slider page
 * changes, so one instance receives all of these events.
 */
class VereinsSingleItemDetailsActivity : BaseActivityOrientation() , OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {
    private lateinit var categoryRecyclerView: RecyclerView
    /**
     * Nullable, but read with !! in latLngFetch and categoryRecyclerViewVereins, which throw
     * NullPointerException if it is still null.
     */
    private var vereinsItem : VereinsItemsEntity?= null
    private var dashboardItem : DashboardEntity?= null
    /**
     * When non-null, it is passed to the category adapter as an extra argument; otherwise the
     * shorter adapter constructor is used.
     */
    private var dashboardMicrositeItem : MicrositelayoutEntity?= null
    /**
     * Lateinit; changeFullImageDetails sets its state, so it must be assigned before any slide
     * change reaches that method.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    private lateinit var fullDetailsBtnImageView: ImageView
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var imagesTitleTextView: TextView
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    private val helper = HelperDate()
    private var latitude = ""
    private var longitude = ""
    /**
     * Starts true and is overwritten by latLngFetch from the longitude alone; latitude is never
     * checked.
     */
    private var mapExistenceFlag = true



    /**
     * Shows the details button and collapses the sheet with the text only when the title at this
     * position is non-empty; otherwise both are hidden. With titles ["A", ""], position 1 hides
     * the sheet and clears the text, while position 2 is out of range and hides the sheet but
     * keeps the previous text.
     */
    private fun changeFullImageDetails(position: Int){
        if (listImageTitles.isNotEmpty()){
            if (position<listImageTitles.size){
                val imageItemDetails=listImageTitles[position]
                if (imageItemDetails.isNotEmpty()){
                    fullDetailsBtnImageView.visibility= View.VISIBLE
                    bottomSheetBehavior.state=(BottomSheetBehavior.STATE_COLLAPSED)
                    detailsFullScreenTextView.text=imageItemDetails
                }else{
                    fullDetailsBtnImageView.visibility= View.INVISIBLE
                    detailsFullScreenTextView.text=""
                    bottomSheetBehavior.state=(BottomSheetBehavior.STATE_HIDDEN)
                }
            }else{
                fullDetailsBtnImageView.visibility= View.INVISIBLE
                bottomSheetBehavior.state=(BottomSheetBehavior.STATE_HIDDEN)
            }
        }else{
            fullDetailsBtnImageView.visibility= View.INVISIBLE
            bottomSheetBehavior.state=(BottomSheetBehavior.STATE_HIDDEN)
        }
    }

    /**
     * Holds the last position passed to setDetailsChangeForSlider, even when no title exists for
     * it.
     */
    private var imageOnSliderSelected=0

    /**
     * Shows the title strip for a non-empty title and collapses it to zero height, no padding and
     * GONE otherwise. When the list is empty, only imageOnSliderSelected changes and the strip
     * keeps its previous state.
     */
    private fun setDetailsChangeForSlider(position: Int){
        imageOnSliderSelected=position
        if (listImageTitles.isNotEmpty()){
            if (position<listImageTitles.size){
                val imageItemTitle=listImageTitles[position]
                imagesTitleTextView.text=imageItemTitle
                if (imageItemTitle.isNotEmpty()){
                    // The height is changed on the existing layoutParams object, so requestLayout
                    // is needed afterwards for the new size to apply.
                    sliderImagesTitlesLinearLayout.layoutParams.height=LinearLayout.LayoutParams.WRAP_CONTENT
                    // The 10 dp top padding is converted to pixels for this screen by
                    // helper.dpsToPixels.
                    sliderImagesTitlesLinearLayout.setPadding(0,helper.dpsToPixels(this,10),0,0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility=View.VISIBLE

                }else{
                    imagesTitleTextView.text=imageItemTitle
                    sliderImagesTitlesLinearLayout.layoutParams.height=0
                    sliderImagesTitlesLinearLayout.setPadding(0,0,0,0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility=View.GONE
                }
            }else{
                imagesTitleTextView.text=""
                sliderImagesTitlesLinearLayout.layoutParams.height=0
                sliderImagesTitlesLinearLayout.setPadding(0,0,0,0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility=View.GONE
            }
        }
    }
    /**
     * Indexed by slider position; an empty string means that slide has no title.
     */
    private var listImageTitles=ArrayList<String>()



    /**
     * Both stay 0 until screenSize has run.
     */
    private var screenHeight=0
    private var screenWidth=0

    /**
     * Reads the default display's pixel size through DisplayMetrics.
     */
    private fun screenSize(){
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut","screenHeight  $screenHeight")
        Timber.logMessage("TimberOut","screenWidth  $screenWidth")

    }

    private fun latLngFetch(){
        longitude=vereinsItem!!.lng
        latitude=vereinsItem!!.lat
        Timber.logMessage("TimberOut","mapExist longitude enceFlag$longitude")
        // Any non-empty longitude counts as a map being available, even if latitude is empty.
        mapExistenceFlag =longitude.isNotEmpty()
        Timber.logMessage("TimberOut","mapExistenceFlag$mapExistenceFlag")

    }

    private fun categoryRecyclerViewVereins() {
        categoryRecyclerView=findViewById(R.id.vereins_details_category_recyclerView)
        categoryRecyclerView.setPadding(0,0,0,0)
        // The Flexbox settings place the category items left to right, wrap them onto new rows,
        // start each row at the left edge and stretch items to the row height.
        val mLayoutManager = FlexboxLayoutManager(this)
        mLayoutManager.flexWrap = FlexWrap.WRAP
        mLayoutManager.flexDirection = FlexDirection.ROW
        mLayoutManager.justifyContent = JustifyContent.FLEX_START
        mLayoutManager.alignItems = AlignItems.STRETCH
        Timber.logMessage("TimberOut","Picasso vereins.vereins"+vereinsItem!!.kategorienEntity.size)

        // The let branch runs when a microsite item exists; run handles null, where the label
        // colour comes from GlobalApplication instead of the microsite item.
        dashboardMicrositeItem?.let {
            dashboardMicrositeItem=it
            Timber.logMessage("MicrositeItemFD","loading: ${it.categoryLabelTextColor} ${javaClass.name}")
            categoryRecyclerView.adapter = VereinsCategoryItemAdapter(vereinsItem!!.kategorienEntity, dashboardItem,dashboardMicrositeItem)
        } ?: kotlin.run {
            Timber.logMessage("MicrositeItemNull","categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}")
            categoryRecyclerView.adapter = VereinsCategoryItemAdapter(vereinsItem!!.kategorienEntity, dashboardItem)
        }


        // The adapter is set before the layout manager; the list lays out once both are present.
        categoryRecyclerView.layoutManager = mLayoutManager
    }

    companion object
}
