package com.gartavia.alevents

/** Sent on the bus when a backend base URL is chosen in UrlPickerDialog. */
class UrlSelectedEvent(val url: String)
