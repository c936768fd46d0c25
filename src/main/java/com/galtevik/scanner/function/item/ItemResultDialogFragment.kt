/*
 * Shows image-search results as a two-column grid in a bottom sheet that cannot be hidden.
 * Position 0 is a header row, and a loading footer follows the items while hasMore is true. When
 * dataLiveData delivers a SearchData, the list is replaced, and stateLiveData switches between a
 * spinner view and a not-found view. When the user scrolls to the end, page goes up by one, the
 * loading flag is set, and loadData is posted; its callback appends the returned items and turns
 * off hasMore once a page adds nothing. When the view is destroyed, the dialog, the animator and
 * the search proxy are torn down and the host activity is finished.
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
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.absbase.utils.DensityUtils
import com.android.absbase.utils.ResUtils
import com.android.absbase.utils.Dispatcher
import com.bumptech.glide.Glide
import com.imagesearch.sdk.core.ItemInfo
import com.imagesearch.sdk.core.SearchData
import com.imagesearch.sdk.core.SearchProxyManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galtevik.scanner.R
import com.galtevik.scanner.base.BaseBottomSheetFragment
import com.galtevik.scanner.ui.ItemResultActivity
import com.galtevik.scanner.utils.RoundImageDrawable

/**
 * Bottom-sheet fragment that owns the result list, the paging state and the crop preview; item
 * taps go to itemClickListener, which is dropped in onDestroyView.
 */
class ItemResultDialogFragment(
    data: SearchData? = null,
    private var itemClickListener: OnItemClickListener? = null
) : BaseBottomSheetFragment() {

    companion object {
        /**
         * Kept in the companion, so every instance shares it; getPeekHeight writes it and uses it
         * to size the loading and not-found views.
         */
        private var itemResultContentHeight: Int = 0
    }

    private var bottomSheetDialog: CustomBottomSheetDialog? = null
    private var recyclerView: RecyclerView? = null
    private var notFoundView: View? = null
    private var cropFrame: ViewGroup? = null
    private var cropImage: ImageView? = null
    private var loadingLayout: View? = null
    private var loadingView: View? = null
    private var adapter: ResultAdapter? = null
    /**
     * Starts at 1 and is raised before each page request; loadData steps it back when there is no
     * context or the request fails, so the same page is asked for again.
     */
    private var page: Int = 1
    /**
     * Set while a page request is in flight; it stops LoadMoreScrollListener from firing a second
     * request.
     */
    private var loading: Boolean = false
    /**
     * Holds the item count from before a page was appended, so the new count can show whether the
     * page added anything.
     */
    private var totalItems: Int = 0

    /**
     * Turns loadingView one full turn every 600 ms for as long as toggleLoading(true) leaves it
     * running.
     */
    private val rotateAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 600
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            loadingView?.rotation = it.animatedValue as Float
        }
    }

    /**
     * getPeekHeight passes it the peek height minus the content top margin and the corner radius.
     */
    val pageLiveData = MutableLiveData<Int>()

    val dataLiveData = MutableLiveData<SearchData>().apply {
        n(data)
    }

    val stateLiveData = MutableLiveData<State>()

    private val items = mutableListOf<ItemInfo>()

    /**
     * Stored in a field so that the same function instance is passed to bitmapLiveData both in
     * onViewCreated and in onDestroyView.
     */
    private var cropperObserver: (Bitmap) -> Unit = { setCropImage(it) }

    /**
     * Without a context, the default dialog is returned. Otherwise a CustomBottomSheetDialog gets
     * the activity, to which it forwards touches, and a callback whose slideOffset drives the crop
     * frame's alpha. The callback is set inside apply, before the dialog's onCreate reads it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context == null) {
            return super.onCreateDialog(savedInstanceState)
        } else {
            return CustomBottomSheetDialog(context!!, context as Activity).apply {
                bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {

                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // For a bottom sheet, the offset runs from 0 when collapsed to 1 when
                        // expanded, so the crop preview fades in as the sheet is dragged up.
                        cropFrame?.alpha = slideOffset
                    }
                }
                // Kept so that onDestroyView can clear the callback and the activity reference,
                // then dismiss.
                bottomSheetDialog = this
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog window exists by then.
        dialog?.window?.setWindowAnimations(R.style.ItemResultDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_item_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // A non-null SearchData hides both the spinner and the not-found view and replaces items
        // wholesale; this discards any pages appended earlier. A null value is ignored.
        dataLiveData.observe(this::getLifecycle, object : Observer<SearchData> {
            override fun onChanged(t: SearchData?) {
                if (t != null) {
                    toggleLoading(false)
                    toggleNotFound(false)
                    items.clear()
                    items.addAll(t.items)
                    adapter?.notifyDataSetChanged()
                }
            }
        })
        stateLiveData.observe(this::getLifecycle, object : Observer<State> {
            override fun onChanged(t: State?) {
                if (t != null) {
                    when(t) {
                        // The order matters: toggleNotFound(false) makes the list visible again,
                        // so toggleLoading(true) has to run after it to hide the list once more.
                        State.LOADING -> {
                            toggleNotFound(false)
                            toggleLoading(true)
                        }
                        State.NOT_FOUND -> {
                            toggleLoading(false)
                            toggleNotFound(true)
                        }
                    }
                }
                // Runs even when the state is null.
                adapter?.notifyDataSetChanged()
            }
        })
        cropFrame = view.findViewById(R.id.fl_crop) as ViewGroup
        cropImage = view.findViewById(R.id.iv_crop_image) as ImageView
        val r = view.findViewById<RecyclerView>(R.id.rv)
        r.B(createItemDecoration())
        // Header and footer span both columns and items span one. For example, with 6 items,
        // position 0 and position 7 span 2, and positions 1 to 6 span 1. An empty list makes every
        // cell span 2.
        r.layoutManager = GridLayoutManager(r.context, 2).apply {
            setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (items.isEmpty()) {
                        2
                    } else if (position != items.size + 1 && position != 0) {
                        1
                    } else {
                        2
                    }
                }
            })
        }
        r.B(LoadMoreScrollListener(r, this))
        // The adapter keeps this same items list, so the appends in the observers and in loadData
        // reach it; they are then followed by notifyDataSetChanged.
        adapter = ResultAdapter(items, itemClickListener)
        r.adapter = adapter
        recyclerView = r
        // The loading and not-found views start hidden; getPeekHeight sets their heights.
        loadingLayout = view.findViewById<View>(R.id.loading_layout).apply {
            visibility = View.GONE
        }
        loadingView = view.findViewById(R.id.loading_view)
        notFoundView = view.findViewById<View>(R.id.not_found).apply {
            visibility = View.GONE
        }

        (activity as? ItemResultActivity)?.bitmapLiveData?.B(cropperObserver)
    }

    /**
     * When parent.E(view) is 0, no offset is added. While hasMore is true, the cell where it
     * equals state.e() - 1 gets a full-width gap of 10dp above and 24dp below. Otherwise,
     * parent.E(view) - 1 decides the column: 1 gives 0 (even, left column: 20dp left, 5dp right)
     * and 2 gives 1 (odd, right column: 5dp left, 20dp right). Only values below 2 get the 10dp
     * top offset, and every item gets 10dp below.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object: RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                when {
                    parent.E(view) == 0 -> return
                    adapter?.let {
                        if (it.hasMore) {
                            parent.E(view) == state.e() - 1
                        } else {
                            false
                        }
                    } ?: false -> {
                        outRect.left = 0
                        outRect.right = 0
                        outRect.top = DensityUtils.dpToPx(10f)
                        outRect.bottom = DensityUtils.dpToPx(24f)
                    }
                    (parent.E(view) - 1) % 2 == 0 -> {
                        if ((parent.E(view) - 1) < 2) {
                            outRect.top = DensityUtils.dpToPx(10f)
                        }
                        outRect.bottom = DensityUtils.dpToPx(10f)
                        outRect.left = DensityUtils.dpToPx(20f)
                        outRect.right = DensityUtils.dpToPx(5f)
                    }
                    (parent.E(view) - 1) % 2 == 1 -> {
                        if ((parent.E(view) - 1) < 2) {
                            outRect.top = DensityUtils.dpToPx(10f)
                        }
                        outRect.bottom = DensityUtils.dpToPx(10f)
                        outRect.left = DensityUtils.dpToPx(5f)
                        outRect.right = DensityUtils.dpToPx(20f)
                    }
                }
            }
        }
    }

    /**
     * The dialog's callback and activity reference are dropped before dismissing, so it no longer
     * points at this fragment or the activity. The spinner is stopped, the named search proxy is
     * removed and the manager is released. Closing the sheet also finishes the host activity.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bottomSheetDialog?.bottomSheetCallback = null
        bottomSheetDialog?.activity = null
        bottomSheetDialog?.dismiss()
        rotateAnimator.cancel()
        SearchProxyManager.removeProxy("RaltanoScan")
        SearchProxyManager.release()
        (activity as? ItemResultActivity)?.bitmapLiveData?.n(cropperObserver)
        itemClickListener = null
        activity?.finish()
    }

    /**
     * Without a context, no request can be made, so the loading flag and page are rolled back.
     * Otherwise a callback is set on the proxy registered as "RaltanoScan" before search is called
     * for the same name.
     */
    private fun loadData(data: SearchData) {
        if (context == null) {
            setLoadingFlag(false)
            page--
            return
        }
        SearchProxyManager.getProxy("RaltanoScan")?.setCallback(object : SearchProxyManager.SearchCallback {
            override fun onSuccess(result: SearchData?, proxyName: String) {
                setLoadingFlag(false)
                result?.let {
                    // For example, if there are 20 items before and still 20 after appending, the
                    // page was empty. hasMore then goes false, which removes the footer cell, its
                    // offsets and any further paging.
                    totalItems = items.size
                    items.addAll(it.items)
                    if (totalItems == items.size) {
                        adapter?.hasMore = false
                    }
                    adapter?.notifyDataSetChanged()
                }
            }

            override fun onFailure(errorMessage: String?, proxyName: String) {
                // A failed page leaves hasMore as it is and steps the page back, so scrolling to
                // the end again retries the same page.
                setLoadingFlag(false)
                page--
            }

            override fun onStart(proxyName: String) {
            }
        })
        SearchProxyManager.search(context!!, data, "RaltanoScan")
    }

    /**
     * The list and the spinner layout are shown one at a time; the shared animator runs only while
     * the spinner is visible.
     */
    private fun toggleLoading(enable: Boolean) {
        if (enable) {
            recyclerView?.visibility = View.GONE
            loadingLayout?.visibility = View.VISIBLE
            rotateAnimator.start()
        } else {
            recyclerView?.visibility = View.VISIBLE
            rotateAnimator.cancel()
            loadingLayout?.visibility = View.GONE
        }
    }

    /**
     * The list and the not-found view are shown one at a time; this also makes the list visible,
     * so callers order it against toggleLoading.
     */
    private fun toggleNotFound(enable: Boolean) {
        if (enable) {
            recyclerView?.visibility = View.GONE
            notFoundView?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            notFoundView?.visibility = View.GONE
        }
    }

    /**
     * Builds a RoundImageDrawable in one zero-delay Dispatcher.schedule task (last argument 3) and
     * sets it on cropImage in a nested task (last argument 1). A null bitmap does nothing.
     */
    private fun setCropImage(bitmap: Bitmap?) {
        Dispatcher.schedule({
            bitmap?.let {
                val drawable = RoundImageDrawable(it)
                Dispatcher.schedule({
                    cropImage?.setImageDrawable(drawable)
                }, 0L, 1)
            }
        }, 0L, 3)
    }

    /**
     * Uses the real display height minus 56dp, and 0 without a context. For example, if the height
     * is 2340px and 56dp is 168px, the result is 2172.
     */
    override fun getMaxHeight(): Int {
        if (context != null) {
            val point = DisplayMetrics()
            (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(point)
            return point.heightPixels - DensityUtils.dpToPx(56f)
        } else {
            return 0
        }
    }

    override fun isHideable(): Boolean {
        return false
    }

    /**
     * The peek height is 0.46875 of the real display height; for example, 1920px gives 900. As
     * side effects, it stores the content height for sizing the loading and not-found views and
     * passes pageLiveData that height less the corner radius.
     */
    override fun getPeekHeight(): Int {
        if (context != null) {
            val point = DisplayMetrics()
            (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(point)
            val peekHeight = Math.round(point.heightPixels * 0.46875f)
            itemResultContentHeight = peekHeight - resources.getDimensionPixelSize(R.dimen.item_result_content_margin_top)

            loadingLayout?.let {
                it.layoutParams.height = itemResultContentHeight
                it.requestLayout()
            }
            notFoundView?.let {
                it.layoutParams.height = itemResultContentHeight
                it.requestLayout()
            }
            pageLiveData.n(peekHeight
                    - resources.getDimensionPixelSize(R.dimen.item_result_content_margin_top)
                    - resources.getDimensionPixelSize(R.dimen.item_result_corner_radius))
            return peekHeight
        } else {
            return 0
        }
    }

    /**
     * Keeps the in-flight flag and the adapter's footer visibility in step.
     */
    private fun setLoadingFlag(isLoading: Boolean) {
        loading = isLoading
        adapter?.setFooterVisible(isLoading)
    }

    /**
     * As an inner class it also reads the outer loading and adapter directly; fragment and view
     * refer to the same fragment and list that created it.
     */
    inner class LoadMoreScrollListener(private val view: RecyclerView, private val fragment: ItemResultDialogFragment) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val dataToLoad = fragment.dataLiveData.B()
            // A next page is requested only when the list cannot scroll further down, no request
            // is in flight and paging has not ended; the loading flag keeps repeated scroll
            // callbacks from firing more than one request.
            if (dataToLoad != null && !recyclerView.canScrollVertically(1) && !loading && adapter?.hasMore != false) {
                // The flag is set first so that scroll callbacks arriving in the meantime skip.
                // The page number is then written into the shared SearchData, and its items are
                // cleared before the request.
                fragment.setLoadingFlag(true)
                fragment.page += 1
                dataToLoad.page = fragment.page
                dataToLoad.items.clear()
                recyclerView.E()
                // Posting moves the request out of the scroll callback to a later pass of the
                // view's message queue.
                view.post {
                    loadData(dataToLoad)
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        }
    }

    /**
     * The only two states; a delivered SearchData leaves both by hiding their views.
     */
    enum class State {
        LOADING,
        NOT_FOUND
    }

    /**
     * Lays out a header at position 0, then the items, then a loading footer while hasMore is
     * true. The view types are layout resource ids.
     */
    class ResultAdapter(private val items: List<ItemInfo>, val listener: OnItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
        }

        /**
         * Starts true and is turned false only by loadData, when a page adds no items.
         */
        var hasMore: Boolean = true
        private var footerVisible: Boolean = false
        /**
         * The most recently bound footer holder, so setFooterVisible can reach a footer that is
         * already on screen.
         */
        private var footerHolder: LoadingViewHolder? = null

        /**
         * A separate animator from the fragment's; bindLoading attaches its update listener each
         * time the footer view is attached.
         */
        private val rotateAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }

        /**
         * The value is stored even when no footer has been bound yet; only a bound footer changes
         * visibility right away.
         */
        fun setFooterVisible(visible: Boolean) {
            footerVisible = visible
            footerHolder?.itemView?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val holder = when(viewType) {
                R.layout.recycler_item_item_result ->  ItemViewHolder(inflater.inflate(R.layout.recycler_item_item_result, parent, false))
                R.layout.recycler_item_item_result_title -> TitleViewHolder(inflater.inflate(R.layout.recycler_item_item_result_title, parent, false))
                R.layout.recycler_item_item_result_loading -> LoadingViewHolder(inflater.inflate(R.layout.recycler_item_item_result_loading, parent, false))
                else -> ItemViewHolder(inflater.inflate(R.layout.recycler_item_item_result, parent, false))

            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when(holder) {
                is ItemViewHolder -> bindItem(holder, position)
                is LoadingViewHolder -> bindLoading(holder)
            }
        }

        /**
         * One extra cell for the header, and a second one for the footer while hasMore is true.
         * For example, 6 items give 8 cells, or 7 once paging ends.
         */
        override fun getItemCount(): Int {
            return if (hasMore) items.size + 2 else items.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                R.layout.recycler_item_item_result_title
            } else if (hasMore && position == itemCount - 1) {
                R.layout.recycler_item_item_result_loading
            } else {
                R.layout.recycler_item_item_result
            }
        }

        private class TitleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

        class LoadingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

            val loadingView: View by lazy {
                itemView.findViewById<View>(R.id.loading_view)
            }
        }

        class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

            val itemResultLayout: LinearLayout by lazy {
                itemView.findViewById<LinearLayout>(R.id.ll_item_result)
            }

            val ivPic by lazy {
                itemView.findViewById<ImageView>(R.id.iv_pic)
            }

            val tvTitle by lazy {
                itemView.findViewById<TextView>(R.id.tv_title)
            }

            val tvPrice by lazy {
                itemView.findViewById<TextView>(R.id.tv_price)
            }

            val tvFrom by lazy {
                itemView.findViewById<TextView>(R.id.tv_from)
            }
        }

        /**
         * The previous attach listener is kept in the view's tag and removed on rebind, so
         * listeners do not pile up. On attach, the update listeners are replaced and the spin
         * starts; on detach, the spin is cancelled.
         */
        private fun bindLoading(holder: LoadingViewHolder) {
            val loading = holder.loadingView
            this.footerHolder = holder
            loading.getTag()?.let {
                loading.removeOnAttachStateChangeListener(it as View.OnAttachStateChangeListener)
            }
            val n = object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(v: View?) {
                    rotateAnimator.cancel()
                }

                override fun onViewAttachedToWindow(v: View?) {
                    rotateAnimator.removeAllUpdateListeners()
                    rotateAnimator.addUpdateListener {
                        holder.loadingView.rotation = it.animatedValue as Float
                    }
                    rotateAnimator.start()
                }
            }
            loading.setTag(n)
            loading.addOnAttachStateChangeListener(n)
        }

        /**
         * The item index is one less than the position because of the header; for example,
         * position 1 shows items[0].
         */
        private fun bindItem(holder: ItemViewHolder, position: Int) {
            val item = items[position - 1]
            holder.itemResultLayout.setOnClickListener {
                listener?.onItemClick(item)
            }
            holder.tvTitle.text = item.title
            // Joined with no separator, so "$" and "12.99" give "$12.99".
            holder.tvPrice.text = item.currency + item.price
            holder.tvFrom.text = ResUtils.getString(R.string.item_search_result_detail_from) + " " + item.source
            Glide.n(holder.itemView.context).B(item.imageUrl).p().into(holder.ivPic)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: ItemInfo)
    }

    /**
     * Bottom-sheet dialog that reports slides to bottomSheetCallback and can pass touches to the
     * host activity.
     */
    private class CustomBottomSheetDialog (context: Context, var activity: Activity?) : BottomSheetDialog(context) {

        private var behavior: BottomSheetBehavior<View>? = null

        var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

        private var interceptTouch: Boolean = false

        /**
         * The callback is read here, so it has to be assigned before the dialog is created.
         * Turning off fitsSystemWindows on the coordinator and the container lets the sheet ignore
         * system window insets.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.let {
                behavior = BottomSheetBehavior.from(it.findViewById(R.id.design_bottom_sheet))
                behavior?.B(bottomSheetCallback)
                it.findViewById<View>(R.id.coordinator)?.setFitsSystemWindows(false)
                it.findViewById<View>(R.id.container)?.setFitsSystemWindows(false)
            }
        }

        // A touch that starts above the collapsed sheet is handed to the host activity.
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            // Falls back to 0 when there is no window.
            val screenHeight = window?.let {
                val point = DisplayMetrics()
                it.windowManager.defaultDisplay.getRealMetrics(point)
                point.heightPixels
            } ?: 0
            val behaviorPeekHeight = behavior?.n() ?: 0
            val y = event.rawY
            // The decision is made only on ACTION_DOWN, so the rest of the gesture follows that
            // choice.
            if (event.action == MotionEvent.ACTION_DOWN) {
                // For example, with a screen of 1920px, behaviorPeekHeight 900 and a 24px top
                // margin, a press above y 1044 is intercepted when behavior?.Z() is 4.
                interceptTouch = if (behavior?.Z() == 4 && y < (screenHeight - behaviorPeekHeight) + context.resources.getDimensionPixelSize(R.dimen.item_result_content_margin_top)) {
                    true
                } else {
                    false
                }
            }
            return if (interceptTouch) {
                // The activity's result decides whether later events in the gesture keep going to
                // it; once it returns false, they go to the dialog.
                interceptTouch = activity?.onTouchEvent(event) ?: false
                true
            } else super.dispatchTouchEvent(event)

        }
    }
}
