package com.lanlaro.iptv.app.utils

import com.lanlaro.iptv.app.model.Ads
import com.lanlaro.iptv.app.model.Country
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Retrofit endpoints used with the ApiClient bases: a country lookup by name, a raw download from
 * any URL, and the ads config.
 */
interface ApiInterface {

    /**
     * encoded = true puts the name into the path as given, so callers must pass it already
     * URL-encoded.
     */
    @GET("{country_name}?fields=name;capital;alpha2Code")
    fun getCountryDetails(@Path(value = "country_name", encoded = true) countryName: String): Call<Array<Country>>

    @GET
    fun fetchFile(@Url url: String): Call<ResponseBody>

    /**
     * Resolved against ADS_URL, so it requests that base followed by ".json".
     */
    @GET(".json")
    fun getAdsConfigs(): Call<Ads>

}
