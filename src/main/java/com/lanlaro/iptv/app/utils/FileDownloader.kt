/*
 * Fetches a playlist file through Retrofit and turns its text into M3UItems for a single listener.
 * getIPTVFile enqueues the call. On a response, the whole body is read as one string, parsed by
 * the companion's parse, and passed to whichever listener is set at that moment. parse needs no
 * instance and works on any text.
 */
package com.lanlaro.iptv.app.utils

import android.content.Context

import com.lanlaro.iptv.app.model.M3UItem

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Downloads an M3U playlist and hands its entries to the listener. Retrofit calls back on the main
 * thread, so the listener may be set after getIPTVFile.
 */
class FileDownloader(context: Context) {

    /**
     * Holds only one listener: a second setFileDownloadListener replaces the first. With no
     * listener set, a downloaded playlist is dropped.
     */
    private var listener: FileDownloadListener? = null

    interface FileDownloadListener {
        fun onFileDownloaded(playlist: ArrayList<M3UItem>)
    }

    fun setFileDownloadListener(listener: FileDownloadListener) {
        this.listener = listener
    }

    fun getIPTVFile(baseUrl: String, fileName: String) {
        val call = ApiClient.getFile(baseUrl).create(ApiInterface::class.java).fetchFile(fileName)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Retrofit gives no body for error statuses, so those reach no listener, just like
                // failures.
                val body = response.body() ?: return
                listener?.onFileDownloaded(parse(body.string()))
            }

            // A failed download leaves the screen as it is.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    companion object {
        private val LOGO = Regex("tvg-logo=\"([^\"]*)\"")

        /**
         * Each #EXTINF line gives a name (after its first comma outside quotes) and a logo
         * (tvg-logo); the next line before the next entry that is neither blank
         * nor a comment is the URL.
         */
        fun parse(text: String): ArrayList<M3UItem> {
            val playlist = ArrayList<M3UItem>()
            // Trimmed once, so both the #EXTINF check and the URL lookahead ignore leading and
            // trailing spaces.
            val lines = text.lines().map { it.trim() }
            for ((index, line) in lines.withIndex()) {
                if (!line.startsWith("#EXTINF")) continue
                var quoted = false
                var comma = -1
                // Quotes toggle the flag, so a comma inside an attribute is skipped. For example,
                // in #EXTINF:-1 tvg-logo="a,b.png",News One the first unquoted comma comes right
                // after the closing quote. That gives the name "News One" and the logo a,b.png.
                for ((i, char) in line.withIndex()) {
                    if (char == '"') quoted = !quoted
                    if (char == ',' && !quoted) {
                        comma = i
                        break
                    }
                }
                // Skips blank and # lines but stops at the next #EXTINF. An entry with no URL
                // before the next entry, or before the end, is left out entirely.
                val url = lines.subList(index + 1, lines.size).asSequence().takeWhile { !it.startsWith("#EXTINF") }
                    .firstOrNull { it.isNotEmpty() && !it.startsWith("#") } ?: continue
                // An #EXTINF line with no unquoted comma still yields an entry, with an empty
                // name.
                val name = if (comma < 0) "" else line.substring(comma + 1).trim()
                val logo = LOGO.find(line)?.groupValues?.get(1) ?: ""
                playlist.add(M3UItem(name, url, logo))
            }
            return playlist
        }
    }
}
