/*
 * Holds the fields of one ad entry, most of them protected so code in the same package fills them
 * directly, with read-only getters for a subset.
 */
package com.rentanix.adlib.platform;

import org.json.JSONObject;

public final class AdInfo {
	protected String appId, appType, appName, packageName, title, subtitle, description, category, imageUrl,
			iconUrl, thumbnailUrl, videoUrl, placementName, placementKey, trackingUrl, clickUrl, storeUrl,
			ctaText, label, extra, extraInfo;
	protected int bannerWidth, bannerHeight, index, rank, priority, minWidth, maxWidth, minHeight, maxHeight, impressionCount, clickCount;
	/**
	 * Defaults to 100 rather than 0 when nothing assigns it.
	 */
	protected int weight = 100;
	protected boolean enabled;
	protected JSONObject configJson, settingsJson, metaJson, assetsJson, extraJson;
	/**
	 * Starts at -1, unlike the zero default of the other numeric fields.
	 */
	protected long expireTime = -1;
	protected int count;
	public final String getTitle() {
		return title;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final String getDescription() {
		return description;
	}

	public final int getWeight() {
		return weight;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final String getClickUrl() {
		return clickUrl;
	}

	public final String getTrackingUrl() {
		return trackingUrl;
	}

	public final int getRank() {
		return rank;
	}

	public final String getLabel() {
		return label;
	}

	public final String getExtra() {
		return extra;
	}

	public final String getExtraInfo() {
		return extraInfo;
	}

	public final int getCount() {
		return count;
	}
}
