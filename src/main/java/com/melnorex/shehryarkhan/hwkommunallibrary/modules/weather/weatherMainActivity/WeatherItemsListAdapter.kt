/*
 * Fills the weather list with one row per VorhersageEntity, inflated from weather_item, showing
 * that day's icon, high, low and humidity. Row 0 also takes the current temperature and
 * description from today and shows the temp view. All other rows hide the temp view and use the
 * weekday and date as their title.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import kotlin.math.roundToInt

/**
 * One row a forecast day. Row 0 is today: it shows the current weather (temperature and
 * description) over today's forecast.
 */
class WeatherItemsListAdapter(
    recyclerView: RecyclerView,
    private val activity: Activity,
    private val weatherItems: MutableList<VorhersageEntity>,
    private val today: AktuellEntity
) : RecyclerView.Adapter<WeatherItemsListAdapter.WeatherViewHolder>() {

    /**
     * Date formatter for the titles of every row after the first.
     */
    private val helper = HelperDate()

    /**
     * Holds the row's seven text views, looked up once per inflated row rather than on each bind.
     */
    class WeatherViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.weather_item_title_textView)
        val details: TextView = view.findViewById(R.id.weather_item_details_textView)
        val icon: TextView = view.findViewById(R.id.weather_item_icon_textView)
        val temp: TextView = view.findViewById(R.id.weather_item_temp_textView)
        val high: TextView = view.findViewById(R.id.weather_item_high_temp_textView)
        val low: TextView = view.findViewById(R.id.weather_item_low_temp_textView)
        val humidity: TextView = view.findViewById(R.id.weather_item_humidity_temp_textView)
    }

    /**
     * Inflates with the activity rather than the parent's context. attachToRoot false lets
     * RecyclerView add the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        WeatherViewHolder(LayoutInflater.from(activity).inflate(R.layout.weather_item, parent, false))

    /**
     * An empty forecast list gives no rows, so today's current weather is not shown either.
     */
    override fun getItemCount() = weatherItems.size

    override fun onBindViewHolder(holder: WeatherViewHolder, position: Int) {
        val item = weatherItems[position]
        // The tint is parsed again on each bind. It is the same value the details screen uses for
        // its icon.
        val tint = Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.weatherTintColor))
        holder.icon.setTextColor(tint)
        holder.icon.text = item.icon
        holder.high.text = "${item.tempMax.roundToInt()}°"
        holder.low.text = "${item.tempMin.roundToInt()}°"
        holder.humidity.text = "${item.luftfeuchtigkeit} %"
        // Recycled holders keep the previous row's state, so both branches must set the title, the
        // temp visibility and the details. Leaving any of them out would show stale values.
        if (position == 0) {
            holder.title.text = activity.getString(R.string.weather_today)
            holder.temp.visibility = View.VISIBLE
            // Row 0's big temperature comes from today; a temperatur of 7.6, for example, shows as
            // 8°. Its high and low still come from the first forecast day.
            holder.temp.text = "${today.temperatur.roundToInt()}°"
            holder.details.text = today.beschreibung
        } else {
            holder.title.text = "${helper.getOnlyDaySpell(item.datum)}, ${helper.getDateTime(item.datum)}"
            // GONE rather than INVISIBLE, so the row lays out without the temperature's space.
            holder.temp.visibility = View.GONE
            holder.details.text = item.beschreibung
        }
    }
}
