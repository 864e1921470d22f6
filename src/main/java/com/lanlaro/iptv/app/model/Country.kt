package com.lanlaro.iptv.app.model

/**
 * A country as the country API answers it for the fields name, capital and alpha2Code.
 */
class Country(val name: String, val capital: String, val alpha2Code: String)
