/*
 * Shows a list of M3UItem entries as RecyclerView rows with a name and a logo, and opens
 * ChannelsActivity with the tapped item. When default-icon mode is off, each bind loads the item's
 * tvIcon with Picasso. If tvIcon is empty, getCountryFlag asks the country API instead, builds a
 * flag URL from the answer and stores it back on the item. Callers replace the list through
 * resetChannelsList and switch the icon mode through setDefaultIconDisplay.
 */
package com.lanlaro.iptv.app.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanlaro.iptv.app.ChannelsActivity
import com.lanlaro.iptv.app.R
import com.lanlaro.iptv.app.model.Country
import com.lanlaro.iptv.app.model.M3UItem
import com.lanlaro.iptv.app.utils.ApiClient
import com.lanlaro.iptv.app.utils.ApiInterface
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChannelCategoryAdapter(channelsList: List<M3UItem>, defaultIconDisplay: Boolean = true) : RecyclerView.Adapter<ChannelCategoryAdapter.ViewHolder>() {
    private var mDefaultIconDisplay = true
    private var mChannelsList: List<M3UItem> = listOf()
    private val apiInterface: ApiInterface?


    init {
        this.mChannelsList = channelsList
        this.mDefaultIconDisplay = defaultIconDisplay
        // Stays null when ApiClient.countryAPI is null, and getCountryFlag then fails at its
        // non-null assertion, so flag lookups need that client to exist.
        apiInterface = ApiClient.countryAPI?.create(ApiInterface::class.java)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mChannelName: TextView = itemView.findViewById(R.id.channelName)
        internal val mChannelLogo: ImageView = itemView.findViewById(R.id.channelLogo)
    }

    /**
     * Only stores the flag and does not notify the adapter, so rows already on screen keep their
     * icon until they are bound again.
     */
    fun setDefaultIconDisplay(defaultIconDisplay: Boolean) {
        mDefaultIconDisplay = defaultIconDisplay
    }

    fun resetChannelsList(newChannels: List<M3UItem>) {
        mChannelsList = newChannels
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.channel_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mChannelsList[position]
        holder.mChannelName.text = item.tvName
        // In default mode every row shows the launcher icon and no network request is made.
        if (!mDefaultIconDisplay) {
            // An asynchronous load may fill this holder's logo later, so the holder is kept out of
            // the recycle pool and is not handed to another row in the meantime.
            holder.setIsRecyclable(false)
            if (item.tvIcon.isEmpty())
                getCountryFlag(position, holder)
            else {
                Picasso.get().load(item.tvIcon)
                        .placeholder(R.mipmap.ic_launcher)
                        .resize(74, 64)
                        .error(R.mipmap.ic_launcher).into(holder.mChannelLogo)
            }
        } else holder.mChannelLogo.setImageResource(R.mipmap.ic_launcher)
        holder.itemView.setOnClickListener {
            val context = holder.itemView.context
            val channelIntent = Intent(context, ChannelsActivity::class.java)
            channelIntent.putExtra("CHANNEL_INFO", item)
            context.startActivity(channelIntent)
        }
    }

    private fun getCountryFlag(position: Int, holder: ViewHolder) {
        // The row's item is kept, so a list reset while the lookup runs cannot move the flag.
        val item = mChannelsList[position]
        val call = apiInterface!!.getCountryDetails(item.tvName)
        call.enqueue(object : Callback<Array<Country>> {
            override fun onResponse(call: Call<Array<Country>>, response: Response<Array<Country>>) {
                if (response.isSuccessful) {
                    try {
                        val countries = response.body() ?: return
                        var i = 0
                        // This is a linear case-insensitive name search. With three results where
                        // only the second matches, i ends at 1. With no match, i reaches 3 and the
                        // next step resets it to 0.
                        while (i < countries.size) {
                            if (countries[i].name.equals(item.tvName, true)) {
                                break
                            }
                            i++
                        }
                        // Fall back to the first result when no name matches exactly
                        if (i >= countries.size) i = 0
                        val countryFlag = String.format(ApiClient.COUNTRY_FLAG_URL, countries[i].alpha2Code)
                        // Storing the URL on the item sends later binds of this row straight to
                        // the Picasso branch, with no second lookup.
                        item.tvIcon = countryFlag
                        Picasso.get().load(countryFlag)
                                .placeholder(R.mipmap.ic_launcher)
                                .error(R.mipmap.ic_launcher)
                                .resize(74, 64).into(holder.mChannelLogo)
                    } catch (e: IndexOutOfBoundsException) {
                    }
                }
            }

            override fun onFailure(call: Call<Array<Country>>, t: Throwable) {/*Ignore*/
            }
        })
    }

    override fun getItemCount(): Int {
        return mChannelsList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position
    }
}
