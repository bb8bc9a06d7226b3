/*
 * The backend's file list, whose version decides whether files are downloaded again.
 */
package com.gartavia.alwebservice.response

data class OVPNFilesResponse(val version: String?, val files: List<OVPNFileResponse>?)
