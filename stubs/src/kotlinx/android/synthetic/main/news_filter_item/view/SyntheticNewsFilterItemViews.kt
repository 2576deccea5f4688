// Stand-in for the Kotlin Android Extensions synthetic views of layout news_filter_item (that
// compiler plugin no longer exists): each property looks its view up by id.
package kotlinx.android.synthetic.main.news_filter_item.view

import android.view.View
import android.widget.CheckedTextView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

val View.news_filter_item_textView: CheckedTextView get() = findViewById(R.id.news_filter_item_textView)
