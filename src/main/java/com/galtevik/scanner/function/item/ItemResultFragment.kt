/*
 * Shows item search results in a bottom-sheet dialog as a two-column grid with a full-width header
 * and footer, plus loading and not-found panels that swap places with the list. Results arrive
 * through resultLiveData, whose observer replaces the fragment-owned items list that the adapter
 * renders, while stateLiveData switches between the spinner and the not-found panel. When the list
 * hits bottom, ResultScrollListener raises pageNumber and posts a PagingRunnable that calls
 * loadResult. loadResult sets a HistoryManager listener, sends the bean and appends whatever page
 * comes back. Tearing down the view dismisses the sheet, detaches listeners and finishes the host
 * activity.
 */
package com.galtevik.scanner.function.item

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.absbase.AppContext
import com.android.absbase.utils.Dispatcher
import com.android.absbase.utils.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorbelix.cache.BaseBean
import com.lorbelix.cache.HistoryManager
import com.lorbelix.cache.ItemDetail
import com.galtevik.scanner.R
import com.galtevik.scanner.dialog.BaseBottomSheetDialog
import com.galtevik.scanner.utils.RoundImageDrawable
import kotlin.math.roundToInt

/**
 * initialResult is pushed into resultLiveData at construction; resultCallback is only handed to
 * the adapter and is cleared in onDestroyView.
 */
class ItemResultFragment(
    private var initialResult: BaseBean? = null,
    private var resultCallback: ResultCallback? = null
) : BaseBottomSheetDialog() {

    /**
     * Size of items just before the latest page was appended, compared with the size afterwards to
     * detect a page that brought nothing.
     */
    internal var loadedCount = 0
    private var viewCache: HashMap<Int, View>? = null
    private var adapter: SearchResultAdapter? = null
    /**
     * True while a next-page request is outstanding, so the scroll listener starts only one at a
     * time; it is changed through setLoadingMore.
     */
    @set:JvmName("setIsLoadingMore")
    internal var isLoadingMore = false
    private var loadingLayout: View? = null
    private var notFoundLayout: View? = null
    private var cropImage: ImageView? = null
    /**
     * Page last requested, starting at 1; the scroll listener raises it before each request, and
     * it is lowered again on failure or when there is no context, so the next attempt asks for the
     * same page.
     */
    internal var pageNumber = 1
    /**
     * Receives the list-area height from getPeekHeight: peek height minus the top margin and the
     * corner radius.
     */
    val pageLiveData = MutableLiveData<Int>()
    val resultLiveData = MutableLiveData<BaseBean?>()
    val stateLiveData = MutableLiveData<State>()
    /**
     * The fragment's own copy of the results that the adapter renders. The scroll listener can
     * therefore clear the bean's items without emptying the grid.
     */
    internal val items = mutableListOf<ItemDetail>()
    /**
     * Turns loadingView through one full circle every 600 ms, linearly and without end, until
     * setLoading(false) or onDestroyView cancels it.
     */
    private val rotateAnimator = ValueAnimator.ofFloat(0.0f, 360.0f).apply {
        duration = 600
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { loadingView?.rotation = it.animatedValue as Float }
    }
    private var loadingView: View? = null
    private var bottomSheetDialog: ItemBottomSheetDialog? = null
    private var cropFrame: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Kept as a field so the same reference is passed to observeForever in onViewCreated and to
     * removeObserver in onDestroyView.
     */
    private val bitmapCallback: (Bitmap) -> Unit = {
        loadCropImage(it)
    }

    init {
        // The observer added in onViewCreated receives this value as soon as it starts observing;
        // setting a LiveData value this way requires the main thread.
        resultLiveData.value = this.initialResult
    }

    /**
     * The context must be an Activity because it is cast to one; without a context the base dialog
     * is used instead.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.let {
            bottomSheetDialog = ItemBottomSheetDialog(it, context as Activity)
            bottomSheetDialog?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // slideOffset goes from 0 at peek height to 1 when fully expanded, so the crop
                    // frame fades in as the sheet is pulled up.
                    cropFrame?.alpha = slideOffset
                }

            })
            bottomSheetDialog as ItemBottomSheetDialog
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setWindowAnimations(R.style.ItemResultDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_item_result, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // A new non-null result hides both panels and replaces items wholesale; later pages are
        // appended in loadResult instead.
        resultLiveData.observe(this::getLifecycle, Observer {
            it?.let {
                setLoading(false)
                showNotFound(false)
                items.clear()
                items.addAll(it.items)
                adapter?.notifyDataSetChanged()
            }
        })
        // LOADING and NOT_FOUND each swap the list for one panel; any other state leaves
        // visibility alone but still refreshes the adapter.
        stateLiveData.observe(this::getLifecycle, Observer {
            it?.let {
                when (it) {
                    State.LOADING -> {
                        showNotFound(false)
                        setLoading(true)
                    }
                    State.NOT_FOUND -> {
                        setLoading(false)
                        showNotFound(true)
                    }
                    else -> { } // no-op
                }
            }
            adapter?.notifyDataSetChanged()
        })

        cropFrame = view.findViewById(R.id.fl_crop)
        cropImage = view.findViewById(R.id.iv_crop_image)
        val list = view.findViewById<RecyclerView>(R.id.rv)
        list.addItemDecoration(createItemDecoration())
        val layoutManager = GridLayoutManager(list.context, 2)
        // The header (position 0) and the trailing footer span both columns
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Results occupy positions 1 to items.size and the footer sits at items.size + 1.
                // With 4 items, positions 1 to 4 take one column while 0 and 5 take two; with no
                // items every position takes two.
                return if (items.isNotEmpty() && position != items.size + 1 && position != 0) 1 else 2
            }
        }
        list.layoutManager = layoutManager
        // The listener holds the fragment so it can read resultLiveData and the paging fields and
        // start loadResult.
        list.addOnScrollListener(
            ResultScrollListener(
                list,
                this
            )
        )
        // Built over items, which the observers and loadResult fill before calling
        // notifyDataSetChanged.
        adapter = SearchResultAdapter(items, resultCallback)
        list.adapter = adapter
        recyclerView = list
        // Both panels start hidden; the observers toggle them against the list.
        loadingLayout = view.findViewById<View>(R.id.loading_layout).apply {
            visibility = View.GONE
        }
        loadingView = view.findViewById(R.id.loading_view)
        notFoundLayout = view.findViewById<View>(R.id.not_found).apply {
            visibility = View.GONE
        }
        (activity as? ItemResultActivity)?.bitmapLiveData?.observeForever(bitmapCallback)
    }

    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The header gets no offsets.
                if (parent.getChildAdapterPosition(view) == 0) return
                val position = parent.getChildAdapterPosition(view)
                // While the adapter reports more pages, the last position is the footer, which
                // gets vertical spacing but no side insets.
                val isLastItem = adapter?.run {
                    getHasMore() && position == state.itemCount - 1
                } ?: false
                if (isLastItem) {
                    outRect.left = 0
                    outRect.right = 0
                    outRect.top = ScreenUtils.dpToPx(10f)
                    outRect.bottom = ScreenUtils.dpToPx(24f)
                } else {
                    // pos counts results from 0, so pos 0 and 1 form the first row and get top
                    // spacing, even pos is the left column and odd pos the right. For position 3,
                    // pos is 2: left column, 20dp left, 5dp right, no top spacing.
                    val pos = position - 1
                    if (pos < 2) {
                        outRect.top = ScreenUtils.dpToPx(10f)
                    }
                    outRect.bottom = ScreenUtils.dpToPx(10f)
                    if (pos % 2 == 0) {
                        outRect.left = ScreenUtils.dpToPx(20f)
                        outRect.right = ScreenUtils.dpToPx(5f)
                    } else {
                        outRect.left = ScreenUtils.dpToPx(5f)
                        outRect.right = ScreenUtils.dpToPx(20f)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The callback is removed before dismissing, so later slides no longer reach cropFrame.
        bottomSheetDialog?.setBottomSheetCallback(null)
        bottomSheetDialog?.dismiss()
        rotateAnimator.cancel()
        HistoryManager.refresh("RaltanoScan")
        HistoryManager.resetListeners()
        (activity as? ItemResultActivity)?.bitmapLiveData?.removeObserver(bitmapCallback)
        resultCallback = null
        // Closing the results also finishes the host activity.
        activity?.finish()
        clearCache()
    }

    /**
     * Requests the page already written into the bean by the scroll listener; without a context it
     * undoes that step by clearing the loading flag and lowering pageNumber.
     */
    internal fun loadResult(it: BaseBean) {
        if (context == null) {
            setLoadingMore(false)
            pageNumber--
            return
        }
        // The listener is set before notifyBeanChanged sends the bean, so the reply reaches these
        // callbacks.
        HistoryManager.getProxy("RaltanoScan")
            ?.setListener(object : HistoryManager.Listener {
                override fun onSuccess(type: String?, from: String) {
                    // Clears the loading flag without touching items.
                    setLoadingMore(false)
                }

                override fun onItem(bean: BaseBean?, from: String) {
                    setLoadingMore(false)
                    bean?.let {
                        // Example: with 20 items and a reply holding none, loadedCount and
                        // items.size are both 20, so hasMore turns off and the scroll listener
                        // stops paging.
                        loadedCount = items.size
                        items.addAll(it.items)
                        // Nothing new arrived, so there are no further pages
                        if (loadedCount == items.size) {
                            adapter?.setHasMore(false)
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }

                override fun onFailure(from: String) {
                    setLoadingMore(false)
                    // Lowering pageNumber lets the next bottom-reached scroll ask for the same
                    // page again.
                    pageNumber--
                }
            })
        HistoryManager.notifyBeanChanged(AppContext.getAppContext(), it, "RaltanoScan")
    }

    internal fun setLoadingMore(loadingMore: Boolean) {
        // Keeps the guard flag and the adapter's footer spinner in step.
        this.isLoadingMore = loadingMore
        adapter?.setLoadingVisible(loadingMore)
    }

    private fun setLoading(loading: Boolean) {
        // Shows the spinner panel in place of the list and runs the rotation, and false reverses
        // both. The not-found panel is left alone, so the observers pair this call with
        // showNotFound.
        if (loading) {
            recyclerView?.visibility = View.GONE
            loadingLayout?.visibility = View.VISIBLE
            rotateAnimator.start()
        } else {
            recyclerView?.visibility = View.VISIBLE
            rotateAnimator.cancel()
            loadingLayout?.visibility = View.GONE
        }
    }

    private fun showNotFound(showNf: Boolean) {
        if (showNf) {
            recyclerView?.visibility = View.GONE
            notFoundLayout?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            notFoundLayout?.visibility = View.GONE
        }
    }

    private fun loadCropImage(bitmap: Bitmap?) {
        Dispatcher.runDelayed({
            // A null bitmap leaves the crop image unchanged; otherwise it is shown wrapped in a
            // RoundImageDrawable.
            if (bitmap != null) {
                val cropDrawable = RoundImageDrawable(bitmap)
                Dispatcher.runDelayed({ cropImage?.setImageDrawable(cropDrawable) })
            }
        })
    }

    /**
     * Real screen height, including system bars, minus 56dp; with a 2400 px screen at density 3
     * this is 2400 - 168 = 2232, and 0 without a context.
     */
    override fun getSheetHeight(): Int {
        return context?.let {
            val heightPixels = DisplayMetrics().apply {
                (it.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(
                    this
                )
            }.heightPixels
            heightPixels - ScreenUtils.dpToPx(56f)
        } ?: 0
    }

    /**
     * Peek height is 0.46875 of the real screen height, so 2400 px gives 1125 px. Along the way it
     * sizes the loading and not-found panels to that height less the top margin, and publishes
     * that value less the corner radius on pageLiveData.
     */
    override fun getPeekHeight(): Int {
        return context?.let {
            ((DisplayMetrics().apply {
                (it.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(
                    this
                )
            }.heightPixels * 0.46875f).roundToInt()).also {
                // contentHeight lives in the companion object, so every instance of this fragment
                // shares it.
                contentHeight =
                    it - resources.getDimensionPixelSize(R.dimen.item_result_content_margin_top)
                loadingLayout?.apply {
                    layoutParams.height = contentHeight
                    requestLayout()
                }
                notFoundLayout?.apply {
                    layoutParams.height = contentHeight
                    requestLayout()
                }
                pageLiveData.value =
                    it - resources.getDimensionPixelSize(R.dimen.item_result_content_margin_top) - resources.getDimensionPixelSize(
                        R.dimen.item_result_corner_radius
                    )
            }
        } ?: 0
    }

    /**
     * Touches outside the sheet do not dismiss it; the close icon calls dismiss.
     */
    override fun isCancelableOnTouchOutside(): Boolean = false

    override fun clearCache() {
        viewCache?.clear()
    }

    companion object {
        private var contentHeight = 0
    }

    interface ResultCallback {
        /**
         * Passed to the adapter; the fragment never calls it itself.
         */
        fun onItemReady(data: ItemDetail)
    }
}
