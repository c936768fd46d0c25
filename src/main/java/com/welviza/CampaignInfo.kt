/*
 * Holds campaign details as one JSON-style string, either built from name, id and type or passed
 * in whole.
 */
package com.welviza

class CampaignInfo {
  val campaignInfo: String?

  constructor(name: String?, campaignId: String?, type: String?) {
    // Null only if name and campaignId are both null; other nulls become empty text.
    campaignInfo = if ((name == null) && (campaignId == null)) null else "{\"campaign_name\":\""
        .plus(name ?: "")
        .plus("\",\"campaignid\":\"")
        .plus(campaignId ?: "")
        .plus("\",\"campaigntype\":\"")
        .plus(type ?: "")
        .plus("\",\"keyword\":\"\",\"matchtype\":\"\"}");
  }

  constructor(campaignInfo: String) {
    this.campaignInfo = campaignInfo;
  }
}
