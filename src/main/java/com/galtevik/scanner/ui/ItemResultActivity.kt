/*
 * Shows a scanned item's photo under a draggable selection box, with a result dialog below, and
 * searches again whenever the box changes. launch() puts the QueryItem into ItemCache and starts
 * the activity, which reads it back when the activity object is built. onCreate loads the photo
 * with Glide, maps the item's cropRect from file pixels to loaded-bitmap pixels through scale, and
 * places the box. Moving the box crops what the ImageView draws, saves it and calls searchImage,
 * whose SearchManager callbacks push state and results into the dialog's LiveData. onTouchEvent
 * sends each gesture to either the ClipView or the NestedScrollView, using the scroll offset kept
 * by the scroll listener.
 */
package com.galtevik.scanner.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData

import com.calsario.EventReporter as Analytics
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.device.info.ids.DeviceIds
import com.imagesearch.sdk.api.ItemInfo
import com.imagesearch.sdk.api.QueryItem
import com.imagesearch.sdk.api.SearchManager
import com.imagesearch.sdk.api.query.image.ImageQuery
import com.galtevik.scanner.R
import com.galtevik.scanner.function.ItemCache
import com.galtevik.scanner.function.item.ItemResultDialogFragment
import com.galtevik.scanner.ui.widget.ClipView
import com.galtevik.scanner.utils.BitmapUtils

import kotlin.math.roundToInt

/**
 * Item 扫描后的结果界面
 */
class ItemResultActivity : NoBarBaseActivity(), ItemResultDialogFragment.OnItemClickListener {

    companion object {
        /**
         * 跳转至 Item 扫描结果界面
         *
         * @param context 用于执行 startActivity() 的 Context
         * @param item 扫描结果封装的 Item 实体类
         */
        fun launch(context: Context?, item: QueryItem?) {
            // Logs the show event before anything else, even when context is null and no activity
            // is started.
            Analytics.logEvent("scan_item_result", "show", "1")
            // A null item is stored as a plain Any, which the activity's as? QueryItem cast turns
            // back into null.
            ItemCache.put("sadashna_asnaosnd", item ?: Any())
            context?.startActivity(Intent(context, ItemResultActivity::class.java))
        }
    }

    /**
     * Views are looked up lazily, so they must not be used before setContentView runs in onCreate.
     */
    private val sv: NestedScrollView by lazy { findViewById<NestedScrollView>(R.id.sv) }
    private val ivPic: ImageView by lazy { findViewById<ImageView>(R.id.iv_pic) }
    private val clipView: ClipView by lazy { findViewById<ClipView>(R.id.clip_view) }

    /**
     * Keeps the window background from before onCreate so onDestroy can put it back.
     */
    private var originalBackground: Drawable? = null

    // 从缓存中读取 launch() 传入的 item。
    private val item: QueryItem? = ItemCache.get("sadashna_asnaosnd") as? QueryItem
    /**
     * Created in onCreate; its LiveData fields carry loading state, results and a height value
     * between this activity and the dialog.
     */
    private var dialogFragment: ItemResultDialogFragment? = null
    
    // 用户最近框选的图片（用户拖动 ClipView 框选截取照片）
    val bitmapLiveData = MutableLiveData<Bitmap>()

    // 用户当前框选的区域。
    private var selectionRect: RectF? = null
    /**
     * Checked by onEmpty so that empty results are ignored while it is true.
     */
    private var querying = false
    /**
     * Once a gesture starts on the ClipView, this keeps every later event going there until
     * ACTION_UP.
     */
    private var touchingClip = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_result)

        // 将窗口背景设置成白色，销毁时还原。
        window?.let { window ->
            originalBackground = window.decorView.background
            window.decorView.background = ColorDrawable(Color.WHITE)
        }

        // 设置照片
        var sourceRectLeft = 0f
        var sourceRectTop = 0f
        var sourceRectRight = 0f
        var sourceRectBottom = 0f
        // The crop rectangle stays 0,0,0,0 when the item has no cropRect.
        item?.let { item ->
            item.cropRect?.let { cropRect ->
                sourceRectLeft = cropRect.left.toFloat()
                sourceRectTop = cropRect.top.toFloat()
                sourceRectRight = cropRect.right.toFloat()
                sourceRectBottom = cropRect.bottom.toFloat()
            }
            // Both listener callbacks return false, so Glide still puts the image or error into
            // ivPic itself.
            Glide.with(this)
                .asBitmap()
                .load(item.imagePath)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        resource?.let {
                            val originWidth = it.width
                            val originHeight = it.height
                            // scale turns file pixels into loaded-bitmap pixels: a file 4000 high
                            // decoded to 1000 gives 0.25, so a cropRect top of 800 becomes 200. A
                            // height of 0 gives a scale of 1.
                            val imageHeight = readImageHeight(item.imagePath)
                            scale = if (imageHeight == 0) {
                                1f
                            } else {
                                originHeight.toFloat() / imageHeight
                            }
                            sourceRectLeft *= scale
                            sourceRectTop *= scale
                            sourceRectRight *= scale
                            sourceRectBottom *= scale
                            // Gives the ClipView the bitmap's aspect ratio at its measured width,
                            // e.g. a 1000x750 bitmap at 1080 wide gives 810.
                            clipView.layoutParams.height = (originHeight.toFloat() / originWidth * clipView.measuredWidth).roundToInt()
                            clipView.requestLayout()
                            clipView.setClipRect(sourceRectLeft, sourceRectTop, sourceRectRight, sourceRectBottom)

                            // 裁剪区域不超出原图边界。
                            val clipWidth = (if (sourceRectRight > originWidth) {
                                originWidth - sourceRectLeft
                            } else {
                                sourceRectRight - sourceRectLeft
                            }).toInt()
                            val clipHeight = (if (sourceRectBottom > originHeight) {
                                originHeight - sourceRectTop
                            } else {
                                sourceRectBottom - sourceRectTop
                            }).toInt()
                            // createBitmap throws if the area leaves the source, so the first
                            // preview is only published when it fits inside the bitmap.
                            if (sourceRectLeft + clipWidth <= originWidth && sourceRectTop + clipHeight <= originHeight) {
                                val clipBitmap = Bitmap.createBitmap(
                                    it,
                                    sourceRectLeft.toInt(),
                                    sourceRectTop.toInt(),
                                    clipWidth,
                                    clipHeight
                                )
                                bitmapLiveData.value = clipBitmap
                            }
                        }
                        return false
                    }
                })
                .into(ivPic)
        }

        // 展示结果 DialogFragment。
        dialogFragment = ItemResultDialogFragment(item, this).also {
            // Shown right after creation with a null tag, whether or not an item was found.
            it.show(supportFragmentManager, null)
        }

        // ScrollView 滑动时同步 ClipView 的偏移。

        sv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            scrollOffset = scrollY.toFloat()
            // The offset is also kept in scrollOffset so onTouchEvent can add it to the touch y.
            clipView.setOffsetY(scrollOffset)
        })

        // DialogFragment 拉动使 ScrollView 高度同步改变。

        dialogFragment?.pageLiveData?.observe(this) {
            // The value is subtracted from the real screen height, system bars included, so the
            // scroll view fills the space above the dialog: 2400 minus 900 gives 1500.
            val displayMetrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            val screenHeight = displayMetrics.heightPixels
            sv.layoutParams.height = screenHeight - it
            sv.requestLayout()
        }

        // 选框改变后裁剪图片并重新搜图。

        clipView.setOnClipRectChangedListener {
            // Saved first, so searchImage can map it back to file pixels.
            selectionRect = it

            // ImageView 的大小为 0 时不执行以下操作。
            if (ivPic.width == 0 || ivPic.height == 0) {
                return@setOnClipRectChangedListener
            }

            // 将 ImageView 当前的显示内容画到一个 Bitmap 上。
            val mainBitmap = Bitmap.createBitmap(ivPic.width, ivPic.height, Bitmap.Config.ARGB_8888)
            Canvas(mainBitmap).let { canvas ->
                ivPic.draw(canvas)
            }

            // 按选框裁剪 Bitmap。
            val clipped = Bitmap.createBitmap(
                mainBitmap,
                it.left.toInt(),
                it.top.toInt(),
                (it.right - it.left).toInt(),
                (it.bottom - it.top).toInt()
            )
            // 展示裁剪后的图片，保存后用于搜图。
            bitmapLiveData.value = clipped
            // Only the full capture is recycled; the clipped bitmap stays in bitmapLiveData and is
            // saved to a file for the search.
            mainBitmap.recycle()
            val imagePath = BitmapUtils.saveFile(clipped, true)
            searchImage(imagePath)
        }
    }

    private fun searchImage(imagePath: String) {
        // querying is true only while cancel runs, so an onEmpty delivered during that call is
        // dropped.
        querying = true

        // 先把之前的 task 给关了。
        SearchManager.cancel("RaltanoScan")
        querying = false

        // 弹框显示加载。
        dialogFragment?.stateLiveData?.value = ItemResultDialogFragment.State.LOADING

        // 重新搜图。
        val currentItem = item?.also {
            // An existing item is reused: old results and detections are cleared and cropRect is
            // rewritten as the selection divided by scale, e.g. top 200 at scale 0.25 becomes 800.
            // imagePath is only set on a new ImageQuery.
            it.results.clear()
            (it as? ImageQuery)?.detections?.clear()

            // cropRect 为选择框在原图中的位置。
            it.cropRect?.let { rect ->
                rect.left = (selectionRect?.left ?: 0f ).div(scale).toInt()
                rect.top = (selectionRect?.top ?: 0f).div(scale).toInt()
                rect.right = (selectionRect?.right ?: 0f).div(scale).toInt()
                rect.bottom = (selectionRect?.bottom ?: 0f).div(scale).toInt()
            }
        } ?: ImageQuery().also {
            // Without a launched item, a new query is built from the device id and the saved crop
            // file.
            it.deviceId = DeviceIds.getCurrent()
            it.imagePath = imagePath
        }

        // 为搜索任务设置回调。
        SearchManager.task("RaltanoScan")?.setListener(object : SearchManager.SearchListener {
            override fun onError(message: String?, proxyName: String) {
                when (message) {
                    "Network Error" -> {}
                    else -> {}
                }
                // Every error, whatever the message, shows NOT_FOUND.
                dialogFragment?.stateLiveData?.value = ItemResultDialogFragment.State.NOT_FOUND
            }

            override fun onEmpty(proxyName: String) {
                // 取消任务期间回调的空结果不处理。
                if (!querying) {
                    dialogFragment?.stateLiveData?.value = ItemResultDialogFragment.State.NOT_FOUND
                }
            }

            override fun onSuccess(item: QueryItem?, proxyName: String) {
                // Results reach the dialog through dataLiveData; no state value is set here.
                dialogFragment?.dataLiveData?.value = item
            }
        })

        // 开始搜索。
        SearchManager.search(this, currentItem, "RaltanoScan")
    }

    /**
     * Decodes only the header through inJustDecodeBounds, so no pixels are allocated and the
     * height is the stored file's, not that of Glide's possibly downsampled bitmap. A null path
     * gives 0.
     */
    private fun readImageHeight(path: String?): Int {
        if (path == null) {
            return 0
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true // 仅获取图片信息
        BitmapFactory.decodeFile(path, options)
        return options.outHeight
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the task before releasing SearchManager, then restores the background saved in
        // onCreate.
        SearchManager.cancel("RaltanoScan")
        SearchManager.release()
        window.decorView.background = originalBackground
    }

    override fun onBackPressed() {
        // Back only finishes the activity, skipping the default handling.
        finish()
    }

    // ClipView 与 NestedScrollView 同时存在，统一分发触摸事件。
    private var scrollOffset = 0f
    /**
     * Set in onResourceReady and used by searchImage to map the selection back to file pixels.
     */
    private var scale = 0f
    /**
     * Adding scrollOffset turns touch y into ClipView content y. A gesture goes to the ClipView
     * only if it starts with ACTION_DOWN inside the box grown by clickableRadius; all other events
     * go to the scroll view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            val x = it.x
            val y = it.y + scrollOffset
            var inClip = false

            clipView.getClipRect().run {
                inClip = isInsideClip(x, y, this, clipView.clickableRadius)
            }

            if (!touchingClip && !(it.action == MotionEvent.ACTION_DOWN && inClip)) {
                sv.onTouchEvent(event)
            } else {
                touchingClip = true
                clipView.onTouchEvent(event)
            }
        }
        // ACTION_UP ends the clip gesture and returns false; every other event, a null one
        // included, is reported as handled.
        if (event?.action == MotionEvent.ACTION_UP) {
            touchingClip = false
            return false
        }
        return true
    }

    /**
     * Edges are inclusive and the box grows by clickableRadius on every side: with left 100 and
     * radius 30, x = 70 still counts as inside.
     */
    private fun isInsideClip(x: Float, y: Float, clipRect: RectF, clickableRadius: Float): Boolean {
        return x >= clipRect.left - clickableRadius && x <= clipRect.right + clickableRadius &&
                y >= clipRect.top - clickableRadius && y <= clipRect.bottom + clickableRadius
    }

    /**
     * Opens the detail screen for the product picked in the dialog.
     */
    override fun onItemClick(product: ItemInfo) {
        // 跳转至详情界面
         ItemDetailsActivity.launch(this, product)
    }
}
