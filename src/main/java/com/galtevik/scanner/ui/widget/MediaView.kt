/*
 * Plays a video from a path or an asset into a TextureView, with an ImageView placeholder shown
 * until the first frame renders and again on error, on completion without looping, or when the
 * surface goes away. Playback waits for three things: an asynchronous prepare (onPrepared), an
 * available texture surface, and a play() call not followed by pause(). Whichever of these comes
 * last starts the player through playWithDelay. ForwardingListener receives every player and
 * surface callback, updates this view's flags and placeholder, and then passes the event to the
 * optional PlaybackListener. A MediaMetadataRetriever opened on the same source supplies still
 * frames.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.DimenUtils
import com.galtevik.scanner.R

class MediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val tag = MediaView::class.java.name
    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    private var imageView: ImageView? = null
    private var titleView: TextView? = null
    private var textureView: TextureView? = null
    private var listener: PlaybackListener? = null
    /**
     * One instance is registered as every player listener and as the texture listener, so all
     * callbacks pass through it before they reach listener.
     */
    private val forwarder = ForwardingListener(this)
    /**
     * When set, each completion that is not paused restarts playback after loopingInterval
     * milliseconds.
     */
    var isLooping = false
    var loopingInterval = 0L
    private var retriever: MediaMetadataRetriever? = null
    /**
     * Milliseconds to wait before starting once ready; restarts after the surface comes back wait
     * at least 1000 ms.
     */
    var startDelay = 0L
    /**
     * Playback starts only when prepared, surfaceReady and started are all true and paused is
     * false; each flag is changed by a different path.
     */
    private var surfaceReady = false
    private var paused = false
    private var started = false
    private var prepared = false
    private var dataSource: String? = null
    /**
     * Set by the rendering-start info event; a later start then hides the placeholder at once
     * instead of waiting for that event again.
     */
    private var renderStarted = false
    private var pendingStart: Runnable? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        bindViews()
        createPlayer()
    }

    fun setTitleText(id: Int) {
        titleView?.visibility = View.VISIBLE
        titleView?.text = DimenUtils.getString(id)
    }

    fun setTitleText(text: String) {
        titleView?.visibility = View.VISIBLE
        titleView?.text = text
    }

    fun setDefaultImage(id: Int) {
        imageView?.setImageResource(id)
    }

    fun setDefaultImage(bitmap: Bitmap) {
        imageView?.setImageBitmap(bitmap)
    }

    /**
     * Resets the player to idle and loads the path. It prepares only if a surface already exists;
     * otherwise the texture callback prepares it. A null path is ignored and keeps the previous
     * source, and exceptions are printed with prepared left false.
     */
    fun setDataSource(s: String?) {
        if (s == null) return
        // Kept so that a player recreated after release() gets the same source.
        dataSource = s
        prepared = false
        try {
            player?.reset()
            player?.setDataSource(s)
            if (surfaceReady) {
                renderStarted = false
                player?.prepareAsync()
            }
            // The retriever is replaced on every call, so frame grabs read the most recently set
            // source.
            retriever?.release()
            retriever = MediaMetadataRetriever()
            retriever?.setDataSource(s)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same flow for a packaged asset; the entry is opened twice so the player and the
     * retriever each get their own descriptor with the entry's offset and length.
     */
    fun setAssertDataSource(s: String?) {
        if (s == null) return
        prepared = false
        try {
            resources?.assets?.openFd(s)?.run {
                fileDescriptor
                player?.reset()
                player?.setDataSource(fileDescriptor, startOffset, length)
                if (surfaceReady) {
                    renderStarted = false
                    player?.prepareAsync()
                }

                resources?.assets?.openFd(s)?.run {
                    retriever?.release()
                    retriever = MediaMetadataRetriever()
                    retriever?.setDataSource(fileDescriptor, startOffset, length)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the start runnable in pendingStart, then runs it at once for a delay of 0 or less, or
     * posts it on the view's handler otherwise; exceptions from start() are swallowed.
     */
    private fun playWithDelay(delay: Long) {
        if (player == null) createPlayer()
        Runnable {
            try {
                player?.videoWidth
                player?.videoHeight
                player?.start()
                // On a loop or resume the rendering-start event may not come again, so once a
                // frame has rendered the placeholder is hidden here.
                if (renderStarted) {
                    imageView?.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }.let {
            // Kept so that pause() and release() can drop a start that is still waiting.
            pendingStart = it
            if (delay > 0) handler.postDelayed(it, delay) else it.run()
        }
    }

    private fun showImage() {
        imageView?.visibility = View.VISIBLE
    }

    /**
     * Exceptions are ignored; prepared then stays false and starting waits for a later successful
     * prepare.
     */
    private fun prepareAsync() {
        try {
            player?.prepareAsync()
        } catch (e: Exception) {

        }
    }

    /**
     * If the player is already prepared and the surface ready, starts after startDelay unless it
     * is already playing; otherwise started lets onPrepared or the surface callback start it
     * later.
     */
    fun play() {
        paused = false
        started = true
        // After release() a new player is made; it starts from onPrepared.
        if (player == null) createPlayer()
        if (prepared && surfaceReady) {
            if (player?.isPlaying != true) {
                playWithDelay(startDelay)
            }
        }
    }

    /**
     * Drops a start still queued, pauses a playing player, and sets paused so the callbacks do not
     * restart it until play() clears it.
     */
    fun pause() {
        removeCallbacks(pendingStart)
        pausePlayer()
        paused = true
    }

    /**
     * True only when a player exists, is playing and pauses without throwing; false otherwise,
     * including for a null player.
     */
    private fun pausePlayer(): Boolean {
        return player?.run {
            if (isPlaying) {
                try {
                    pause()
                    true
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
        } ?: false
    }

    /**
     * Frees and nulls the retriever and the player; started and paused are kept, so the next
     * play() recreates both through createPlayer and playback resumes from onPrepared.
     */
    fun release() {
        removeCallbacks(pendingStart)
        renderStarted = false
        // The next player must be prepared again before it can start.
        prepared = false
        retriever?.release()
        retriever = null
        player?.run {
            try {
                reset()
                release()
            } catch (e: Exception) {
            }
            player = null
        }
    }

    /**
     * time is in milliseconds and is scaled to the microseconds the retriever takes, e.g. 1500
     * becomes 1,500,000; null when there is no retriever.
     */
    fun getFrameAtTime(time: Long): Bitmap? = retriever?.getFrameAtTime(time * 1000)

    /**
     * Uses the player position in milliseconds, or 0 when there is no player, which gives the
     * frame nearest the start.
     */
    fun getCurrentFrame(): Bitmap? = getFrameAtTime(player?.currentPosition?.toLong() ?: 0)

    fun setListener(listener: PlaybackListener) {
        this.listener = listener
    }

    /**
     * The layout must contain R.id.textureView, as the non-null assertion throws otherwise; the
     * placeholder starts visible.
     */
    private fun bindViews() {
        imageView = findViewById<View>(R.id.image_view) as? ImageView
        titleView = findViewById<View>(R.id.title_view) as? TextView
        textureView = findViewById(R.id.textureView)
        textureView!!.surfaceTextureListener = forwarder
        imageView?.visibility = VISIBLE
    }

    /**
     * The new player is attached to the stored surface only if one is ready; otherwise
     * onSurfaceTextureAvailable attaches it later.
     */
    private fun createPlayer() {
        player = MediaPlayer().apply {
            if (surfaceReady) {
                setSurface(surface)
            }
            setOnCompletionListener(forwarder)
            setOnErrorListener(forwarder)
            setOnInfoListener(forwarder)
            setOnPreparedListener(forwarder)
            setOnSeekCompleteListener(forwarder)
            setOnVideoSizeChangedListener(forwarder)
        }
        // Set only once player holds the new instance, so the source goes to it.
        setDataSource(dataSource)
    }

    /**
     * Lets one object receive player events and both SurfaceHolder and TextureView surface events.
     */
    interface PlaybackListener : MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, TextureView.SurfaceTextureListener

    /**
     * No-op base to subclass when only some callbacks matter; its return values are not used,
     * because the forwarder returns its own.
     */
    open class DefaultListener : PlaybackListener {

        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            return true
        }

        override fun onCompletion(mp: MediaPlayer?) {}

        override fun onPrepared(mp: MediaPlayer?) {}

        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            return false
        }

        override fun onSeekComplete(mp: MediaPlayer?) {}

        override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {}

        override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder?) {}

        override fun surfaceCreated(holder: SurfaceHolder?) {}

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture?, width: Int, height: Int) {}

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture?) {}

        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture?): Boolean {
            return false
        }

        override fun onSurfaceTextureAvailable(texture: SurfaceTexture?, width: Int, height: Int) {}
    }

    /**
     * Each method updates the owning view's flags and placeholder, logs, then calls the user
     * listener if one is set.
     */
    private class ForwardingListener constructor(private val mediaView: MediaView) :
        PlaybackListener {
        override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
            Logger.log(mediaView.tag, "onVideoSizeChanged: width=$width, height=$height")
            mediaView.listener?.onVideoSizeChanged(mp, width, height)
        }

        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            Logger.log(mediaView.tag, "onError: what=$what, extra=$extra")
            mediaView.showImage()
            mediaView.listener?.onError(mp, what, extra)
            // Returning true marks the error handled, so MediaPlayer does not also call
            // onCompletion.
            return true
        }

        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            Logger.log(mediaView.tag, "onInfo: what=$what, extra=$extra")
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                mediaView.imageView?.visibility = View.GONE
                mediaView.renderStarted = true
            }
            mediaView.listener?.onInfo(mp, what, extra)
            return false
        }

        override fun onCompletion(mp: MediaPlayer?) {
            Logger.log(mediaView.tag, "onCompletion")
            // A start after completion replays from the beginning; otherwise the placeholder
            // covers the last frame.
            if (mediaView.isLooping && !mediaView.paused) {
                mediaView.playWithDelay(mediaView.loopingInterval)
            } else {
                mediaView.showImage()
            }
            mediaView.listener?.onCompletion(mp)
        }

        override fun onPrepared(mp: MediaPlayer?) {
            Logger.log(mediaView.tag, "onPrepared")
            mediaView.prepared = true
            // Starts only if play() came earlier and no pause since; otherwise prepared lets a
            // later play() start at once.
            if (mediaView.started && !mediaView.paused) {
                mediaView.playWithDelay(mediaView.startDelay)
            }
            mediaView.listener?.onPrepared(mp)
        }

        override fun onSeekComplete(mp: MediaPlayer?) {
            Logger.log(mediaView.tag, "onSeekComplete: ${mp?.currentPosition}")
            mediaView.listener?.onSeekComplete(mp)
        }

        override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            Logger.log(
                mediaView.tag, "surfaceChanged: format=$format, width=$width, height=$height"
            )
            mediaView.listener?.surfaceChanged(holder, format, width, height)
        }

        /**
         * Pauses, detaches the display and shows the placeholder; playback resumes only after a
         * new surface arrives.
         */
        override fun surfaceDestroyed(holder: SurfaceHolder?) {
            Logger.log(mediaView.tag, "surfaceDestroyed")
            mediaView.pausePlayer()
            mediaView.player?.setDisplay(null)
            mediaView.surfaceReady = false
            mediaView.imageView?.visibility = View.VISIBLE
            mediaView.listener?.surfaceDestroyed(holder)
        }

        override fun surfaceCreated(holder: SurfaceHolder?) {
            Logger.log(mediaView.tag, "surfaceCreated")
            mediaView.surfaceReady = true
            mediaView.player?.setDisplay(holder)
            if (!mediaView.prepared) {
                mediaView.prepareAsync()
            } else if (mediaView.started && !mediaView.paused) {
                // Waits at least one second: a startDelay of 300 gives 1000 ms, while 2500 gives
                // 2500 ms.
                mediaView.playWithDelay(if (mediaView.startDelay >= 1 * 1000) mediaView.startDelay else 1000)
            }
            mediaView.listener?.surfaceCreated(holder)
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture?, width: Int, height: Int) {
            mediaView.listener?.onSurfaceTextureSizeChanged(texture, width, height)
        }

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture?) {

        }

        /**
         * Returning false leaves releasing the SurfaceTexture to the caller rather than to the
         * TextureView.
         */
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture?): Boolean {
            Logger.log(mediaView.tag, "surfaceDestroyed")
            mediaView.pausePlayer()
            mediaView.player?.setDisplay(null)
            mediaView.surfaceReady = false
            mediaView.imageView?.visibility = View.VISIBLE
            mediaView.listener?.onSurfaceTextureDestroyed(texture)
            return false
        }

        /**
         * When a player exists, the texture is wrapped in a Surface kept in surface, which
         * createPlayer reuses; then the player is either prepared or resumed with the same
         * one-second minimum.
         */
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture?, width: Int, height: Int) {
            Logger.log(mediaView.tag, "surfaceCreated")
            mediaView.surfaceReady = true
            mediaView.player?.apply {
                mediaView.surface = Surface(texture)
                setSurface(mediaView.surface)
            }
            if (!mediaView.prepared) {
                mediaView.prepareAsync()
            } else if (mediaView.started && !mediaView.paused) {
                mediaView.playWithDelay(if (mediaView.startDelay >= 1 * 1000) mediaView.startDelay else 1000)
            }
            mediaView.listener?.onSurfaceTextureAvailable(texture, width, height)
        }
    }
}
