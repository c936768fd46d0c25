/*
 * Picks a gallery image in two steps. pickImage starts the system picker with a fixed request
 * code, and the host later passes the codes and intent from its activity result to
 * resolveImagePath. That call turns the picked content URI into a file path by querying the media
 * DATA column, or uses the URI's own path when the query fails. Every failure along the way yields
 * null or no action, never a thrown exception.
 */
package com.google.zxing.client.android

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.provider.MediaStore
import androidx.fragment.app.Fragment

/**
 * Simple Image helper
 */
object ImagePicker {
    /**
     * Must match between pickImage and resolveImagePath; it stays below 65536, as androidx
     * Fragment requires for request codes.
     */
    private const val IMAGE_PICKER_REQUEST_CODE = 65281

    /**
     * Pick image from Image Gallery
     */
    fun pickImage(context: Any) {
        try {
            // ACTION_PICK on the external images URI lists gallery images; the picked item comes
            // back as a URI in the result intent's data.
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // Any other type of context starts nothing.
            when (context) {
                is android.app.Fragment -> {
                    (context as android.app.Fragment).startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE)
                }
                is Fragment -> {
                    (context as Fragment).startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE)
                }
                is Activity -> {
                    (context as Activity).startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE)
                }
            }
        } catch (e: Exception) {
            // Failures, such as no app handling ACTION_PICK, are printed and dropped.
            e.printStackTrace()
        }

    }

    /**
     * Resolves the file path of the image picked from the gallery
     */
    fun resolveImagePath(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): String? {
        var filePath: String? = null
        // Returns null unless this is the picker's result with RESULT_OK and data.
        if (requestCode == IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val selectedImage = data.data
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            var cursor: Cursor? = null
            // A failed query leaves cursor null, which sends the code to the URI-path fallback
            // below.
            try {
                cursor = activity.contentResolver
                        .query(selectedImage, filePathColumn, null, null, null)
            } catch (e: Exception) {
            }

            try {
                if (cursor != null) {
                    cursor.moveToFirst()
                    val index = cursor.getColumnIndex(filePathColumn[0])
                    // Null if the provider does not expose the DATA column.
                    if (index != -1) {
                        filePath = cursor.getString(index)
                    }
                    cursor.close()
                } else {
                    // If the query failed, falls back to the path part of the returned URI.
                    filePath = selectedImage.path
                }
            } catch (ex: Exception) {
                // do nothing
            }

        }
        // Stays null when the request code, result code or data do not match, or when a step threw
        // before the path was read.
        return filePath
    }
}
