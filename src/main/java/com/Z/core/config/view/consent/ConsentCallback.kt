/*
 * Receives the result of the consent prompt that PresageController.askConsent opens. On completion
 * it starts the Presage SDK, applies the answer to the controller's shared consent flags and
 * stores the answer name in Prefs for the next launch; on error it records the failure in
 * PresageController.state and still starts the SDK.
 */
package com.Z.core.config.view.consent

import android.content.Context
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.Prefs
import com.ogury.consent.manager.ConsentListener
import com.ogury.consent.manager.ConsentManager.Answer
import com.ogury.consent.manager.util.consent.ConsentException
import io.presage.Presage

class ConsentCallback(private val appKey: String, private val context: Context) : ConsentListener {
  override fun onComplete(answer: Answer?) {
    if (PresageController.debugMode) Logger.log(PresageController.logTag, "consent ask complete: ${answer?.name}")
    // Presage is started before the null check, so the SDK starts even when no answer comes back.
    Presage.getInstance().start(appKey, context)
    if (answer == null) return
    PresageController.applyAnswer(answer)
    // PresageController.start reads this name back with Answer.valueOf, so it must stay the enum
    // constant's name.
    Prefs.get().putString(PresageController.answerKey, answer.name)
  }

  override fun onError(e: ConsentException?) {
    if (PresageController.debugMode) Logger.log(
        PresageController.logTag,
        "consent ask error: ${e?.type} ${e?.message}"
    )
    // doLoad in both Presage loaders shows this text in its error message when no answer name has
    // been recorded.
    PresageController.state = "${e?.type} ${e?.message}"
    Presage.getInstance().start(appKey, context)
  }
}
