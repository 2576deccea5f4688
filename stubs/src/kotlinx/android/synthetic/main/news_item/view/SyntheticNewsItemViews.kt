// Stand-in for the Kotlin Android Extensions synthetic views of layout news_item (that compiler
// plugin no longer exists): each property looks its view up by id.
package kotlinx.android.synthetic.main.news_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

val View.news_calendar_icon_image: ImageView get() = findViewById(R.id.news_calendar_icon_image)
val View.news_items_title_textView: TextView get() = findViewById(R.id.news_items_title_textView)
val View.news_items_details_textView: TextView get() = findViewById(R.id.news_items_details_textView)
val View.news_items_date_textView: TextView get() = findViewById(R.id.news_items_date_textView)
val View.news_item_category_recyclerView: RecyclerView get() = findViewById(R.id.news_item_category_recyclerView)
val View.news_items_topImage: ImageView get() = findViewById(R.id.news_items_topImage)
val View.news_item_hide_corners_imageView: ImageView get() = findViewById(R.id.news_item_hide_corners_imageView)
val View.news_item_background_image: ImageView get() = findViewById(R.id.news_item_background_image)
val View.news_items_constrain_layout: ConstraintLayout get() = findViewById(R.id.news_items_constrain_layout)
