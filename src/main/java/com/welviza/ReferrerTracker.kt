/*
 * Single shared holder of the install attribution, as a type code and a source, kept in
 * SharedPrefs under key_bumIUS and key_bumIBT. init creates a provider, registers itself as the
 * provider's callback and replays the stored pair. The provider calls report with a raw referrer;
 * report resolves a pair through the provider, saves it and passes it on to apply. Other channels
 * call update tagged "af" or "ko", whose results are remembered and can override a Play result.
 * Every apply notifies the listener and logs the old and new state; campaigns are kept per third
 * party, and the first one added wins.
 */
package com.welviza

import android.app.Application
import android.text.TextUtils
import com.calsario.EventReporter
import com.android.absbase.AppContext
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.SharedPrefs
import com.Z.core.ValueListener
import com.gardadex.ConfigManager

class ReferrerTracker private constructor() : AttributionSource.AttributionCallback {

  companion object {
    private val TAG = ReferrerTracker::class.java.name
    private var debugEnabled = DebugUtils.isDebuggable()
    /**
     * The private constructor makes this the only instance.
     */
    val instance = ReferrerTracker()

    fun setDebugEnabled(enabled: Boolean) {
      debugEnabled = enabled
    }

    fun setDebug(enabled: Boolean) = setDebugEnabled(enabled)
  }

  /**
   * Stays 0 until init replays the stored value; positive means attributed.
   */
  var type = 0
    private set
  var source: String? = null
    private set
  /**
   * Derived on every read, so it always follows type.
   */
  val isBuyUser: Boolean
    get() = isValidType(type)

  private var provider: AttributionSource? = null
  private var listener: ValueListener? = null

  /**
   * The provider is created and registered first, then the listener is set, then the stored pair
   * is replayed with force true so the logs tag it init; if nothing is stored, the source is empty
   * and the type is 0.
   */
  fun init(context: Application, listener: ValueListener,
           factory: AttributionSource.AttributionFactory<*>?) {
    (factory?.create(context) ?: InstallReferrerHelper()).let {
      provider = it
      it.setCallback(context, this@ReferrerTracker)
    }
    this@ReferrerTracker.listener = listener
    val prefs = SharedPrefs.getInstance()
    val string = prefs.getString("key_bumIUS", "")
    apply(string ?: "",
    prefs.getInt("key_bumIBT", 0), null, true)
  }

  /**
   * A referrer of "af" or "ko" records the result for that channel; a null referrer is treated as
   * a Play report.
   */
  @Synchronized fun update(source: String?, type: Int, referrer: String? = null) {
    apply(source, type, referrer, false)
  }

  /**
   * Held only in memory, so after a restart only the stored source and type survive.
   */
  private var afReferrer: Pair<Int, String>? = null
  private var koReferrer: Pair<Int, String>? = null

  /**
   * With a referrer ("af" or "ko"), the result is remembered per channel and stored only when its
   * type is positive. Without one (init and Play reports), a remembered positive af result beats
   * ko, and either one only fills an unattributed state. The given source and type are taken only
   * when neither channel has a positive result.
   */
  @Synchronized private fun apply(source: String?, type: Int,
                                  referrer: String?, force: Boolean) {
    val isNewUser = isBuyUser && isValidType(type)
    // Captured before any branch changes state, for the diff logs below.
    var oldType = this.type
    var oldSource = this.source
    if (referrer != null) {
      if ("af" == referrer) {
        afReferrer = Pair(type, source ?: "unknown");
      } else if ("ko" == referrer) {
        koReferrer = Pair(type, source ?: "unknown");
      }

      // Only a positive type replaces and persists state; e.g. update("x", 0, "af") records af=(0,
      // x) but leaves the state unchanged.
      if (isValidType(type)) {
        this.source = source
        this.type = type
        SharedPrefs.getInstance().putString("key_bumIUS", source ?: "unknown")
        SharedPrefs.getInstance().putInt("key_bumIBT", type)
      }
    } else {
      val afReferrer = afReferrer
      val koReferrer = koReferrer
      // e.g. af=(99, a) with a current type of 0 gives (99, a), while a current positive type is
      // kept even when af differs.
      if (afReferrer != null && isValidType(afReferrer.first)) {
        if (!isValidType(this.type)) {
          this.source = afReferrer.second;
          this.type = afReferrer.first;
        }
      } else if (koReferrer != null && isValidType(koReferrer.first)) {
        if (!isValidType(this.type)) {
          this.source = koReferrer.second;
          this.type = koReferrer.first;
        }
      } else {
        // With no positive channel result the given pair replaces state even when it is not
        // positive, e.g. (unknown, -1) from report clears a positive type; nothing is persisted
        // here.
        this.source = source;
        this.type = type;
      }
    }
    // The listener sees the state after every apply, with a null source passed as unknown.
    listener?.onStore(this.source ?: "unknown", this.type)

    val versionCode = AppContext.getVersionCode()
    if (this@ReferrerTracker.isBuyUser) {
      // An attributed user with an empty source gets "unknown", which keeps the non-null assertion
      // below from throwing.
      if (this.source.isNullOrEmpty()) {
        this.source = "unknown";
      }
      ConfigManager.instance.utmSource = this.source!!
      EventReporter.logEventWithCategory("fun", "buyuser1", "info",
          "$versionCode:${this.type}:${this.source}:$force", "versionsource", "$versionCode:${this.source}", "source",
          this.source.toString(), "version", versionCode.toString(), "type",
          "${this.type}_${this.source}")
    } else if (!force) {
      // A non-attributed state is logged only outside init, whereas buyuser1 fires for an
      // attributed state at init too.
      EventReporter.logEventWithCategory("fun", "buyuser2", "version", versionCode.toString(), "type",
          "${this.type}_${this.source}")
    }

    if (referrer != null) {
      if ("af" == referrer) {
        EventReporter.logEventWithCategory("fun", "buyuseraf", "source", this.source ?: "empty", "version",
            "$versionCode", "diff", "${oldSource ?: ""}=${this.source}", "difftype",
            "$oldType=${this.type}", "type", "${this.type}_${this.source}")
      }
      // Compares both channels' remembered sources with the previous source; a channel that has
      // not reported yet shows as null.
      EventReporter.logEventWithCategory("fun", "buyuserdiff", "diff",
          "${afReferrer?.second}(af)==${koReferrer?.second}(ko)===$oldSource", "source",
          this@ReferrerTracker.source ?: "empty", "type", "${this.type}_${this@ReferrerTracker.source}")
    }

    // Logs the incoming parameters rather than the resulting state, tagged init, gp or the
    // referrer name.
    EventReporter.logEventWithCategory("fun", "buyuser_tp", if (force) "init" else if (referrer == null) "gp" else referrer,
        "$versionCode:$type:$source")
    EventReporter.logEventWithCategory("fun", "buyuser", "info", "$versionCode:${this.type}:${this.source}:$force", "source",
        this.source ?: "empty", "version", versionCode.toString(), "versionsource",
        "$versionCode:${this.source}", "type", "${this.type}_${this.source}")
  }

  /**
   * The first campaign for each third party is kept; later ones and null are ignored.
   */
  @Synchronized fun addCampaign(thirdparty: String, campaign: CampaignInfo?) {
    if (campaign != null && !this.thirdPartyCampaigns.containsKey(thirdparty)) {
      this.thirdPartyCampaigns[thirdparty] = campaign;
    }
  }

  private val thirdPartyCampaigns = HashMap<String, CampaignInfo>()

  val campaigns: HashMap<String, CampaignInfo>
    /**
     * Returns the backing map itself rather than a copy; the lock covers only fetching the
     * reference.
     */
    @Synchronized get() = thirdPartyCampaigns

  override fun getAttribution(): Pair<Int, String?> = Pair(type, source)

  /**
   * When absent, the stored type reads as -1 and the source as empty. The stored pair is kept
   * unless the source is empty or newUser is true; in that case the referrer is saved and the
   * provider resolves a new pair, with the stored pair as the fallback.
   */
  override fun report(referrer: String, params: Map<String, String>, newUser: Boolean) {
    val prefs = SharedPrefs.getInstance()
    var newType = prefs.getInt("key_bumIBT", -1)
    var newSource = prefs.getString("key_bumIUS", "")
    if (TextUtils.isEmpty(newSource) || newUser) {
      val editor = prefs.edit()
      prefs.editString(editor, "key_bumIR", referrer)
      val defaultSource = newSource ?: ""
      val fallback = Pair(newType, defaultSource)
      val resolved = provider?.resolveAttribution(referrer, params, fallback) ?: fallback
      newType = resolved.first
      newSource = resolved.second

      // An empty resolved source leaves the stored pair untouched, yet the resolved pair still
      // goes to update.
      if (!TextUtils.isEmpty(newSource)) {
        prefs.editString(editor, "key_bumIUS", newSource!!)
        prefs.editInt(editor, "key_bumIBT", newType)
      }
      prefs.commit(editor)
    }
    // No referrer tag is passed, so apply treats this as a Play report.
    update(newSource, newType)
  }

  // A positive type counts as an attributed install: 0 is organic and -1 no attribution.
  private fun isValidType(type: Int) = type > 0
}
