/*
 * Shows a scanned picture with a movable crop box, plus an ItemResultFragment that shows the
 * search results for it. A launch either puts an image path in the intent, which is loaded and
 * searched at once, or parks a bean in TimedCache, whose picture is loaded and whose result is
 * drawn without a new search. Glide loads the bitmap, and showItem converts the result's searchBox
 * from file pixels to loaded-bitmap pixels, places the box on clipView and publishes the crop
 * through bitmapLiveData. Moving the box crops the view's rendering, saves it and searches again
 * through HistoryManager, whose listener feeds results and states to the fragment's LiveData.
 * Touches are routed by hand between clipView and the scroll view.
 */
package com.galtevik.scanner.function.item

import android.annotation.SuppressLint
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
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.android.absbase.AppContext
import com.android.absbase.utils.PackageUtils
import com.Z.core.AppInfoProvider
import com.Z.core.TimedCache
import com.lorbelix.cache.BaseBean
import com.lorbelix.cache.HistoryManager
import com.lorbelix.cache.ItemDetail
import com.raltano.scan.tags.ImageRequest
import com.calsario.EventReporter
import com.galtevik.scanner.R
import com.galtevik.scanner.utils.BitmapUtils
import com.galtevik.scanner.ui.NoBarBaseActivity
import com.galtevik.scanner.ui.widget.ClipView
import kotlin.math.roundToInt

class ItemResultActivity : NoBarBaseActivity(), ItemResultFragment.ResultCallback {

    /**
     * Receives each crop: the one showItem cuts from the loaded bitmap and the one the clip
     * listener cuts from the view's rendering.
     */
    val bitmapLiveData = MutableLiveData<Bitmap>()
    private var originalBackground: Drawable? = null
    private val sv by lazy { findViewById<NestedScrollView>(R.id.sv) }
    private val ivPic by lazy { findViewById<ImageView>(R.id.iv_pic) }
    private var dialog: ItemResultFragment? = null
    /**
     * Vertical scroll of sv in pixels; onTouchEvent adds it to the touch y so that touches line up
     * with the clip rectangle.
     */
    private var scrollOffset = 0f
    private val clipView by lazy { findViewById<ClipView>(R.id.clip_view) }
    private var bitmap: Bitmap? = null
    /**
     * Read once, when the activity object is built; removing it means a bean parked by
     * launchWithItem serves only this instance. A null bean was parked as Any(), and the safe cast
     * turns it back into null.
     */
    private var item: BaseBean? = TimedCache.remove(BEAN_KEY) as? BaseBean
    /**
     * Size of the bitmap Glide delivered, which can differ from the size of the file on disk.
     */
    private var imageHeight = 0
    private var imageWidth = 0
    /**
     * Last rectangle reported by clipView, in its own coordinates; lookupItem divides it by scale.
     */
    private var clipRect: RectF? = null
    private var imagePath = ""
    /**
     * True from an ACTION_DOWN near the clip box until ACTION_UP, so the whole gesture goes to
     * clipView.
     */
    private var touchingClip = false
    private var loading = false
    /**
     * Ratio of the loaded bitmap's height to the file's height, set by showItem; it stays 0 until
     * a box has been shown.
     */
    private var scale = 0f

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_result)

        // The decor background is saved before it is replaced with white, and onDestroy puts it
        // back.
        window?.let {
            originalBackground = window.decorView.background
            window.decorView.background = ColorDrawable(Color.WHITE)
        }

        loadImage(item?.imagePath.orEmpty())
        dialog = ItemResultFragment(item, this)
        dialog?.show(supportFragmentManager, null)

        bindScrollViewWithDialog()

        // On each box change the shown picture is rendered and cut. The guard needs a laid-out
        // view, because createBitmap throws on a zero size, and a rectangle that does not start at
        // negative coordinates.
        clipView.setOnClipRectChangedListener { rect ->
            clipRect = rect
            if (ivPic.width != 0
                && ivPic.height != 0
                && rect.left.toInt() >= 0
                && rect.top.toInt() >= 0
            ) {
                // Rendering ivPic, rather than using the loaded bitmap, gives a crop in view
                // pixels, which is the same space as rect.
                val fullBitmap = Bitmap.createBitmap(
                    ivPic.width,
                    ivPic.height,
                    Bitmap.Config.ARGB_8888
                ).apply {
                    ivPic.draw(Canvas(this))
                }
                val subBitmap = Bitmap.createBitmap(
                    fullBitmap,
                    rect.left.toInt(),
                    rect.top.toInt(),
                    (rect.right - rect.left).toInt(),
                    (rect.bottom - rect.top).toInt()
                )
                bitmapLiveData.value = subBitmap
                // Only the full rendering is recycled; subBitmap stays in use by the LiveData and
                // the saved file.
                fullBitmap.recycle()
                val savedImagePath = BitmapUtils.saveFile(subBitmap, true)
                // Passing withBackground true makes the results of this search skip the box
                // redraw, so the box the user placed stays where it is.
                lookupItem(savedImagePath, true)
            }
        }

        // An image path in the intent means a fresh search. Without one, only the parked bean's
        // picture is loaded, and its result is shown when the bitmap arrives.
        intent?.getStringExtra(IMAGE_PATH_KEY)?.let { imagePath ->
            this.imagePath = imagePath
            loadImage(imagePath)
            lookupItem(imagePath)
        } ?: kotlin.run {
            loadImage(item?.imagePath.orEmpty())
        }
    }

    private fun loadImage(path: String) {
        Glide.with(this)
            .asBitmap()
            .load(path)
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
                    // Returning false below lets Glide still set the bitmap into ivPic. Once the
                    // size is recorded, a bean that is already present gets its box drawn, because
                    // its coordinates can now be scaled.
                    if (resource != null) {
                        bitmap = resource
                        imageWidth = bitmap?.width ?: 0
                        imageHeight = bitmap?.height ?: 0
                    }
                    item?.run {
                        showItem(this, false)
                    }
                    return false
                }

            })
            .into(ivPic)
    }

    private fun showItem(item: BaseBean?, withBackground: Boolean) {
        // Boxes are drawn only for plain lookups, and only after the bitmap has loaded. Their
        // coordinates need the loaded size. The item is kept first: when the search answers
        // before the bitmap loads, the load draws its box.
        this.item = item
        if (withBackground || bitmap == null) return

        this.item?.run {
            var left = 0f
            var top = 0f
            var right = 0f
            var bottom = 0f

            searchBox?.run {
                left = this.left.toFloat()
                top = this.top.toFloat()
                right = this.right.toFloat()
                bottom = this.bottom.toFloat()
            }

            clipView.visibility = View.VISIBLE
            // Inside run, imagePath is the bean's own path. For example, a file height of 4000 and
            // a loaded height of 1000 give a scale of 0.25, so a searchBox left of 800 becomes
            // 200. A height of 0 gives a scale of 1.
            val height = readImageHeight(imagePath)
            scale = if (height == 0) 1f else imageHeight.toFloat() / height.toFloat()

            val left1 = left * scale
            val top1 = top * scale
            val right1 = right * scale
            val bottom1 = bottom * scale

            // Sizes clipView to the picture's shown width and the image's aspect ratio, e.g. width
            // 1080 with a 1000x750 image gives a height of 810 (clipView itself is not measured
            // while GONE).
            val viewRatio = imageHeight.toFloat() / imageWidth.toFloat()
            with(clipView) {
                layoutParams.height = (ivPic.width * viewRatio).roundToInt()
                requestLayout()
                setClipRect(left1, top1, right1, bottom1)

                // The right edge is clamped to the image width: a width of 1000 with left1 900 and
                // right1 1100 gives 100. The bottom edge is clamped the same way against the
                // height.
                val bitmapWidth =
                    if (right1 > imageWidth) (imageWidth - left1).toInt() else (right1 - left1).toInt()
                val bitmapHeight =
                    ((if (bottom1 > imageHeight) imageHeight.toFloat() else bottom1) - top1).toInt()

                // Cropping is skipped when the box is empty or still falls outside the bitmap;
                // createBitmap would throw.
                if (bitmapWidth <= 0
                    || bitmapHeight <= 0
                    || bitmapWidth + left1 > imageWidth
                    || bitmapHeight + top1 > imageHeight
                ) return@with

                val subBitmap = Bitmap.createBitmap(
                    bitmap ?: return@run,
                    left1.toInt(),
                    top1.toInt(),
                    bitmapWidth,
                    bitmapHeight
                )

                bitmapLiveData.value = subBitmap
            }
        }
    }

    /**
     * Reads only the stored dimensions, through inJustDecodeBounds, without decoding any pixels; a
     * null path gives 0.
     */
    private fun readImageHeight(imagePath: String?): Int {
        if (imagePath != null) {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(imagePath, options)
            return options.outHeight
        }
        return 0
    }

    private fun bindScrollViewWithDialog() {
        // The scroll is mirrored into clipView.offsetY so that the box moves with the picture.
        sv.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            scrollOffset = scrollY.toFloat()
            clipView.offsetY = scrollY.toFloat()
        }
        // Each value from pageLiveData is subtracted from the real screen height, which includes
        // the system bars, to size sv; for example, 2400 minus 900 leaves 1500 pixels.
        dialog?.pageLiveData?.observe(this@ItemResultActivity) {
            val displayMetrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            sv.run {
                layoutParams.height = height - it
                requestLayout()
            }
        }
    }

    /**
     * Starts a search for imagePath; withBackground is passed on to showItem for each result.
     */
    private fun lookupItem(imagePath: String, withBackground: Boolean = false) {
        loading = true
        HistoryManager.refresh(ENGINE_KEY)
        loading = false

        dialog?.stateLiveData?.value = State.LOADING

        // A bean that is present is reused. Its old items and tag groups are cleared, and its
        // searchBox is moved back to file pixels by dividing clipRect by scale, the reverse of
        // showItem; for example, a clipRect left of 200 with a scale of 0.25 gives 800.
        val bean = item?.also {
            it.items.clear()
            (it as? ImageRequest)?.tagGroups?.clear()
            it.searchBox?.run {
                left = ((clipRect?.left ?: 0f) / scale).toInt()
                top = ((clipRect?.top ?: 0f) / scale).toInt()
                right = ((clipRect?.right ?: 0f) / scale).toInt()
                bottom = ((clipRect?.bottom ?: 0f) / scale).toInt()
            }
        } ?: ImageRequest().also {
            it.country = AppInfoProvider.resolveId()
            it.imagePath = imagePath
        }

        // The listener is installed before notifyBeanChanged hands over the bean, so it is in
        // place for whatever callbacks follow.
        HistoryManager.getProxy(ENGINE_KEY)?.setListener(object : HistoryManager.Listener {
            override fun onFailure(proxyName: String) {
                if (!loading) {
                    dialog?.stateLiveData?.value = State.NOT_FOUND
                }
            }

            override fun onItem(item: BaseBean?, proxyName: String) {
                showItem(item, withBackground)
                dialog?.resultLiveData?.value = item
            }

            // Any JSON that reaches this callback ends in NOT_FOUND; the exact text "Network
            // Error" also opens the network error dialog over the fragment.
            override fun onSuccess(json: String?, proxyName: String) {
                if (json?.contentEquals("Network Error") == true) {
                    dialog?.let { NetErrorDialogFragment.show(it) {} }
                }
                dialog?.stateLiveData?.value = State.NOT_FOUND
            }
        })
        HistoryManager.notifyBeanChanged(AppContext.appContext, bean, ENGINE_KEY)
    }

    /**
     * Resets the engine and the listeners that lookupItem set up, then restores the window
     * background saved in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        HistoryManager.refresh(ENGINE_KEY)
        HistoryManager.resetListeners()

        window.decorView.background = originalBackground
    }

    /**
     * Back finishes the activity directly, skipping the default handling.
     */
    override fun onBackPressed() {
        finish()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return true
        val x = event.x
        val y = event.y + scrollOffset
        val rect = clipView.clipRect

        // Because && binds tighter than ||, this takes either an ongoing clip gesture or a new
        // press inside the box widened by clickableRadius.
        if (touchingClip || event.action == ACTION_DOWN && x.isInside(
                y,
                rect,
                clipView.clickableRadius
            )
        ) {
            touchingClip = true
            clipView.onTouchEvent(event)
        } else {
            sv.onTouchEvent(event)
        }

        return if (event.action == ACTION_UP) {
            touchingClip = false
            false
        } else {
            true
        }
    }

    /**
     * An inclusive test with a margin: a left edge of 100 and an extra of 20 accept x from 80
     * upward.
     */
    private fun Float.isInside(y: Float, rect: RectF, extra: Float): Boolean {
        return this >= rect.left - extra
                && this <= rect.right + extra
                && y >= rect.top - extra
                && y <= rect.bottom + extra
    }

    /**
     * Opens the product's details.
     */
    override fun onItemReady(product: ItemDetail) {
        ItemDetailsActivity.start(this@ItemResultActivity, product)
    }

    companion object Launcher {
        private const val IMAGE_PATH_KEY = "asiudauisf_ipk"
        private const val BEAN_KEY = "sadashna_asnaosnd"
        private const val ENGINE_KEY = "RaltanoScan"

        /**
         * Only the path travels, as an intent extra; onCreate then loads it and searches.
         */
        fun launchWithImage(context: Context?, imagePath: String) {
            EventReporter.logEvent("scan_item_result", "show", "1")
            context?.startActivity(Intent(context, ItemResultActivity::class.java).apply {
                putExtra(IMAGE_PATH_KEY, imagePath)
            })
        }

        fun launchWithItem(context: Context?, item: BaseBean?) {
            EventReporter.logEvent("scan_item_result", "show", "1")
            // Only the key can be found again, so the bean is parked in TimedCache with a lifetime
            // argument of 60_000L; a null bean is stored as Any().
            TimedCache.put(BEAN_KEY, item ?: Any(), 60_000L)
            context?.startActivity(Intent(context, ItemResultActivity::class.java))
        }
    }
}
