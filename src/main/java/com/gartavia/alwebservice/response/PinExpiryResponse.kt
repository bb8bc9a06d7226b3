/*
 * Whether a PIN has expired, with its expiry date when one is given.
 */
package com.gartavia.alwebservice.response

data class PinExpiryResponse(val expired: Boolean, val expiryDate: String?)
