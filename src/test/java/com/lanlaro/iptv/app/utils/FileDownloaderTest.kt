/*
 * Checks how FileDownloader.parse turns M3U text into entries of name, logo and URL.
 */
package com.lanlaro.iptv.app.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class FileDownloaderTest {

    @Test
    fun eachEntryTakesItsNameLogoAndTheUrlOnTheNextLine() {
        // The sample puts a comma inside the quoted group-title and one in the name, plus an
        // option line and a blank line before Alpha's URL.
        val playlist = FileDownloader.parse("""
            #EXTM3U
            #EXTINF:-1 tvg-logo="https://logos.example/a.png" group-title="News, World",Alpha, Live
            #EXTVLCOPT:http-user-agent=Player

            https://streams.example/alpha.m3u8
            #EXTINF:-1,Beta
            #EXTINF:-1 group-title="Music",Gamma
            https://streams.example/gamma.mp4
            """.trimIndent())
        // Beta has no URL before the next entry, so it is left out.
        assertEquals(listOf("Alpha, Live", "Gamma"), playlist.map { it.tvName })
        // An entry with no tvg-logo gets an empty string, not null.
        assertEquals(listOf("https://logos.example/a.png", ""), playlist.map { it.tvIcon })
        assertEquals(listOf("https://streams.example/alpha.m3u8", "https://streams.example/gamma.mp4"), playlist.map { it.tvURL })
    }
}
