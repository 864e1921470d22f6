/*
 * Binds a list of M3UItem channels to RecyclerView rows showing a name and logo, and routes each
 * row's taps. A tap opens the channel in the external player chosen by the "default_player"
 * preference, or otherwise in PlayerActivity. A long tap asks in a dialog whether to add the
 * channel to, or remove it from, favourites through the DataSource. openPlayer picks the package
 * to target with getPlayerPackageName and isPackageInstalled. resetChannelsList swaps the whole
 * list.
 */
package com.lanlaro.iptv.app.adapter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.lanlaro.iptv.app.PlayerActivity
import com.lanlaro.iptv.app.R
import com.lanlaro.iptv.app.database.DataSource
import com.lanlaro.iptv.app.model.M3UItem
import com.lanlaro.iptv.app.utils.Constants
import com.lanlaro.iptv.app.utils.PrefsManager
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

class ChannelAdapter(internal val context: Context,
                              private var mChannelsList: List<M3UItem>) : RecyclerView.Adapter<ChannelAdapter.ViewHolder>() {
    private val prefsManager: PrefsManager
    internal val dataSource: DataSource

    /**
     * Both the id and the view type equal the position, so each position has its own view type,
     * and a holder is recycled only for that same position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    init {
        this.prefsManager = PrefsManager(context)
        dataSource = DataSource(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.channel_playlist, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val channel = mChannelsList[position]
        holder.mChannelName.text = channel.tvName
        // An empty icon URL skips loading. Otherwise Picasso neither reads nor writes its memory
        // cache, and shows the launcher icon while loading and on failure.
        if (!channel.tvIcon.isEmpty()) {
            Picasso.get()
                .load(channel.tvIcon)
                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.mChannelLogo)
        }

        holder.itemView.setOnClickListener {
            // The values "2", "3" and "4" select VLC, MX Player and KMPlayer. Any other value
            // falls through to PlayerActivity, which reads the channel back from the
            // "CHANNEL_DETAILS" extra.
            val defaultPlayer = prefsManager.getPrefs("default_player")
            when (defaultPlayer) {
                "2" -> {
                    openPlayer(channel, Constants.VLC)
                    return@setOnClickListener
                }
                "3" -> {
                    openPlayer(channel, Constants.MX_PLAYER)
                    return@setOnClickListener
                }
                "4" -> {
                    openPlayer(channel, Constants.KM_PLAYER)
                    return@setOnClickListener
                }
            }

            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra("CHANNEL_DETAILS", channel)
            context.startActivity(intent)
        }

        holder.itemView.setOnLongClickListener {
            // The favourite state and id are read at the moment of the long tap, and the dialog's
            // positive button acts on that snapshot. Returning true consumes the long tap, so the
            // click listener does not also fire.
            val isFavouriteChannel: Boolean = dataSource.isFavoriteChannel(channel)
            channel.id = dataSource.getChannelId(channel)
            val msg: String
            val action: String
            if (!isFavouriteChannel) {
                msg = "Want to add this to favourites?"
                action = "Add"
            } else {
                msg = "Want to remove this from favourites?"
                action = "Remove"
            }

            AlertDialog.Builder(context)
            .setMessage(msg)
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(action) { dialog, _ ->
                if (!isFavouriteChannel) {
                    dataSource.addToFavouriteChannels(channel)
                } else {
                    dataSource.removeFromFavourites(channel.id)
                }

                dialog.dismiss()
            }.show()
            true
        }
    }

    override fun getItemCount(): Int {
        return mChannelsList.size
    }

    /**
     * Replaces the list reference and rebinds every row, since no finer-grained change
     * notification is sent.
     */
    fun resetChannelsList(channelsPlaylist: List<M3UItem>) {
        mChannelsList = channelsPlaylist
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mChannelName: TextView = itemView.findViewById(R.id.channelName)
        internal val mChannelLogo: ImageView = itemView.findViewById(R.id.channelLogo)
    }

    private fun openPlayer(channel: M3UItem, requestedPlayerId: String) {
        // The label comes from the requested id, so the toast names the player that was asked for
        // even when another edition was resolved.
        val playerLabel = Constants.playerMap[requestedPlayerId]
        // MX Player and KMPlayer come in several editions; pick whichever one is installed
        val playerId = if (requestedPlayerId == Constants.MX_PLAYER) {
            getPlayerPackageName(Constants.MX_PLAYER, Constants.MX_PLAYER_PRO)
        } else if (requestedPlayerId == Constants.KM_PLAYER) {
            getPlayerPackageName(Constants.KM_PLAYER, Constants.KM_PLAYER_PLUS)
        } else {
            requestedPlayerId
        }

        if (isPackageInstalled(playerId)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(channel.tvURL))
            // The player opens in a separate task that stays out of the history stack. setPackage
            // limits the intent to the resolved package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            else intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
            intent.setPackage(playerId)
            context.startActivity(intent)
        } else Toast.makeText(context, "$playerLabel is not installed on your device", Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the first id whose package is installed. If none is installed it returns the first
     * id, e.g. MX_PLAYER, whose check in openPlayer then fails and shows the not-installed toast.
     */
    private fun getPlayerPackageName(vararg playerIds: String): String {
        for (playerId in playerIds) {
            if (isPackageInstalled(playerId)) {
                return playerId
            }
        }

        return playerIds[0]
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception becomes false.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            return true
        } catch (ignored: PackageManager.NameNotFoundException) {  }
        return false
    }
}
