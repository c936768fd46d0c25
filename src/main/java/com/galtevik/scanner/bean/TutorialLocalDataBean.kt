/*
 * Holds one tutorial item: where its file lives online and after download, text given as strings
 * or as resource ids, image URLs in three sizes, and display flags. It is Serializable, so the
 * whole item can be passed as one value. Getters derive the first image of each size and the text
 * to show.
 */
package com.galtevik.scanner.bean

import com.android.absbase.utils.DimenUtils
import java.io.File
import java.io.Serializable

class TutorialLocalDataBean : Serializable {
    var id = ""
    var type = 0
    var url = "" // 文件在线地址
    var fileName = "" // 文件名
    var fileNameMd5 = "" // 文件名的md5
    var path = "" // 下载存储位置
    var dir = "" // 目录名称
    var name = "" // 名称

    var sv: String? = null
    var needShowSv = false
    var title: String? = null   // 标题
    var detailed: String? = null   // 描述
    var titleResId: Int? = null   // 标题资源id
    var detailedResId: Int? = null   // 描述资源id

    var downloaded = false

    /**
     * Each default getter returns null when its list is null or empty.
     */
    var smallImgUrlList: List<String>? = ArrayList<String>() //小图地址集合
    var midImgUrlList: List<String>? = ArrayList<String>() //中图地址集合
    var bigImgUrlList: List<String>? = ArrayList<String>() //大图地址集合

    /**
     * The default size is 840 by 1080 until set.
     */
    var videoWidth = 840
    var videoHeight = 1080
    /**
     * -1 marks that there is no local resource.
     */
    var resIconId = -1 //本地icon图片
    var resImgId = -1  //本地图片id

    var color: Int? = null //颜色值

    var newFun=false

    val defaultSmallImgUrl: String?
        get() = smallImgUrlList?.getOrNull(0)

    val defaultMidImgUrl: String?
        get() = midImgUrlList?.getOrNull(0)

    val defaultBigImgUrl: String?
        get() = bigImgUrlList?.getOrNull(0)

    /**
     * A resource id wins even when title is also set; with neither, the result is an empty string.
     */
    val showTitle: String
        get() {
            val resId = titleResId
            if (resId != null) {
                return DimenUtils.getString(resId)
            }
            return title ?: ""
        }

    val showDetailed: String
        get() {
            val resId = detailedResId
            if (resId != null) {
                return DimenUtils.getString(resId)
            }
            return detailed ?: ""
        }

    /**
     * An empty path returns false without touching the file system.
     */
    fun downFileExists(): Boolean {
        if (path.length > 0) {
            return File(path).exists()
        }
        return false
    }

    var checked = false
}
