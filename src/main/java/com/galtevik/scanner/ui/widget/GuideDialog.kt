/*
 * Shows a tutorial dialog that cannot be cancelled. Its only exit is the button, which turns the
 * scan item on in ScannerPrefs and dismisses. bindTutorial() relies on the views found in
 * initView(). It first shows a bundled placeholder image, then fetches a remote preview image. If
 * the tutorial has a video URL, it sizes the VideoView to a fixed width with the source aspect
 * ratio. It then plays a local copy, or downloads one through downloadAndPlay() and plays it when
 * the transfer finishes.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.android.absbase.ui.dialog.BaseDialog
import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.ResourceUtils
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.bean.TutorialLocalDataBean
import com.galtevik.scanner.function.download.DownloadHelper
import com.galtevik.scanner.function.download2.DownloadTaskInfo
import com.galtevik.scanner.function.download2.TransferListener
import com.galtevik.scanner.utils.ImageLoader
import java.io.File

class GuideDialog(context: Context) : BaseDialog(context) {

    private var videoView: VideoView? = null
    private var imageView: ImageView? = null
    private var gotItButton: TextView? = null
    override fun initView(context: Context) {
        super.initView(context)
        setContentView(R.layout.scan_guide_dialog_layout)
        videoView = findViewById(R.id.guide_video_view)
        imageView = findViewById(R.id.guide_image_view)
        gotItButton = findViewById(R.id.btn_got_it)
        gotItButton?.setOnClickListener {
            ScannerPrefs.setScanItemEnabled(true)
            dismiss()
        }
        setCancelable(false)
    }

    override fun show() {
        super.show()
    }

    override fun cancel() {
        super.cancel()
    }

    fun bindTutorial(bean: TutorialLocalDataBean?) {
        // A null bean leaves the dialog unchanged.
        bean ?: return
        val defaultBigImgUrl = bean.defaultBigImgUrl

        videoView?.let { videoView ->
            if (bean.resImgId != -1) {
                ResourceUtils.getDrawable(bean.resImgId)?.let { drawable ->
                    videoView.background = drawable
                    this.videoView?.visibility = View.GONE
                    this.imageView?.background = drawable
                }
            }

            defaultBigImgUrl?.let { defaultBigImgUrl ->
                val resources = videoView.context.resources
                ImageLoader.load(videoView.context, defaultBigImgUrl, object : ImageLoader.ImageLoadCallback {
                    override fun onLoaded(resource: Any?) {
                        if (resource is Bitmap) {
                            val drawable = BitmapDrawable(resources, resource)
                            // The preview is applied only while nothing is playing, so a late
                            // image load does not replace a video that is already running.
                            if (!this@GuideDialog.videoView?.isPlaying!!) {
                                this@GuideDialog.videoView?.background = drawable
                                // Without a video URL, only the image view stays on screen to show
                                // the preview.
                                if (bean.url.isEmpty()) {
                                    this@GuideDialog.videoView?.visibility = View.GONE
                                }
                                this@GuideDialog.imageView?.background = drawable
                            }
                        }
                    }
                })
            }

            if (bean.url.isNotEmpty()) {
                this.videoView?.visibility = View.VISIBLE
                this.imageView?.visibility = View.GONE
                val mWidth = bean.videoWidth.toFloat()
                val mHeight = bean.videoHeight.toFloat()
                val viewWidth = ResourceUtils.getDimension(R.dimen.guide_video_width)
                // For example, a 1920x1080 source with a 300 px view width gives a height of
                // 168.75, stored as 168.
                val viewHeight = mHeight / mWidth * viewWidth
                val params = videoView.layoutParams
                if (null != params) {
                    params.width = viewWidth.toInt()
                }
                if (null != params) {
                    params.height = viewHeight.toInt()
                }

                // This decides whether bean.path is played directly or downloaded first.
                val isLocalFile = FileUtils.isNonEmptyFile(bean.path)
                videoView.setOnCompletionListener { }
                videoView.setOnPreparedListener {
                    // Looping is turned on only once the player is prepared, and playback starts
                    // from that callback.
                    it.isLooping = true
                    this.videoView?.start()
                }
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                videoView.setOnErrorListener { mp, what, extra -> true }
                videoView.setOnInfoListener { mp, what, extra ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // The placeholder background would cover the video surface, so it is
                        // cleared when the first frame renders.
                        this.videoView?.background = null
                    }
                    true
                }

                // If a video is already playing, this call only stops it and starts nothing new.
                if (videoView.isPlaying == true) {
                    this.videoView?.stopPlayback()
                } else {
                    // 如果在本地有视频文件，并且已经下载好了，则直接使用文件
                    if (isLocalFile) {
                        videoView.setVideoPath(bean.path)
                        videoView.start()
                    } else { // 如果本地没有下载好文件，则先下载，下载成功后使用
                        this.videoView?.stopPlayback()
                        downloadAndPlay(videoView, bean)
                    }
                }

            }
        }
    }

    private fun downloadAndPlay(view: VideoView?, bean: TutorialLocalDataBean) {
        // Playback afterwards reads bean.path, so this relies on that path naming the file written
        // from dir and fileNameMd5.
        DownloadHelper.downloadFile(bean.url, bean.fileNameMd5, bean.dir, object : TransferListener {
            override fun onStart() {
            }

            override fun onError(e: Exception) {
                // The file at bean.path is removed on failure, so a later bind downloads again
                // instead of playing a leftover file.
                val file = File(bean.path)
                if (file.exists()) {
                    FileUtils.deleteFiles(file, false)
                }
                view?.stopPlayback()
            }

            override fun onRangeProgress(curLength: Long, totalLength: Long) {
            }

            override fun onProgress(curLength: Long) {
            }

            override fun onFinished(taskInfo: DownloadTaskInfo) {
                // Playback starts from onFinished(); onSuccess() does nothing.
                view?.setVideoPath(bean.path)
                view?.start()
            }

            override fun onSuccess(taskInfo: DownloadTaskInfo) {
            }
        })
    }
}
