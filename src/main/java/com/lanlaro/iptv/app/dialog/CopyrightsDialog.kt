/*
 * Declares a class that takes a Context and has no body or members.
 */
package com.lanlaro.iptv.app.dialog

import android.content.Context

class CopyrightsDialog(context: Context)
