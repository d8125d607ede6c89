/*
 * Describes one image by URL strings or a local File; fromLocal defaults to false.
 */
package tv.miroro.play.data.bean

import java.io.File

data class ImageBean(var fullUrl: String?="", var file: File?, var url: String? = "",var fromLocal:Boolean=false)
