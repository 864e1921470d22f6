/*
 * Builds Retrofit instances for the app's remote sources. The country lookup uses one cached
 * instance. The ads config and file downloads get a new instance on every call, and file downloads
 * can use any base URL. The request paths come from ApiInterface.
 */
package com.lanlaro.iptv.app.utils

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    companion object {

        const val IPTV_URL = "https://raw.githubusercontent.com/example-user/iptvhub/master/"
        const val IPTV_INDEX_URL = "https://raw.githubusercontent.com/example-user/iptvhub/master/index/"
        const val COUNTRY_URL = "https://restcountries.eu/rest/v2/name/"
        const val ADS_URL = "https://ads-config.example/"
        /**
         * Format pattern: the %s is filled with a country code.
         */
        const val COUNTRY_FLAG_URL = "https://www.countryflags.io/%s/flat/64.png"
        private var countryApi: Retrofit? = null

        /**
         * Built on first access, then reused for the rest of the process.
         */
        val countryAPI: Retrofit?
            get() {
                if (countryApi == null) {
                    countryApi = Retrofit.Builder()
                        .baseUrl(COUNTRY_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
                return countryApi
            }

        fun getClient(): Retrofit {
            return Retrofit.Builder()
                .baseUrl(ADS_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        /**
         * No converter factory is added, so calls return raw bodies such as ResponseBody; Retrofit
         * rejects a base url that does not end in "/".
         */
        fun getFile(url: String): Retrofit {
            val client = OkHttpClient
                .Builder()
                .build()
            return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .build()
        }

    }

}
