/*
 * Mutable bean for a native video ad, adding media and reporting fields to the common ones.
 * videoThumb and redirect are private and have only setters; the report URLs, the main video, the
 * thumbnail length and force can be read through getters.
 */
package com.rentanix.adlib.nativead.aditem;

/**
 * A native ad of type 2: a main video with its thumbnail, the start and viewed-time report URLs,
 * the forced viewing time and the redirect flag.
 */
public final class NativeVideoAd extends NativeAdItem {

	private String viewTimeReport, startTimeReport, videoMain, videoThumb;
	/**
	 * These ints stay 0 until their setters are called.
	 */
	private int videoThumbLength, force, redirect;

	public void setViewTimeReport(String viewTimeReport) {
		this.viewTimeReport = viewTimeReport;
	}

	public String getViewTimeReport() {
		return viewTimeReport;
	}

	public void setStartTimeReport(String startTimeReport) {
		this.startTimeReport = startTimeReport;
	}

	public String getStartTimeReport() {
		return startTimeReport;
	}

	public void setVideoMain(String videoMain) {
		this.videoMain = videoMain;
	}

	public String getVideoMain() {
		return videoMain;
	}

	public void setVideoThumb(String videoThumb) {
		this.videoThumb = videoThumb;
	}

	public void setVideoThumbLength(int videoThumbLength) {
		this.videoThumbLength = videoThumbLength;
	}

	public int getVideoThumbLength() {
		return videoThumbLength;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public int getForce() {
		return force;
	}

	public void setRedirect(int redirect) {
		this.redirect = redirect;
	}

}
