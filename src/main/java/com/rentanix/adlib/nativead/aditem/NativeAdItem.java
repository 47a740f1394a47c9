/*
 * Mutable base bean for native ads, filled through setters; subclasses add the media for their
 * type. The fields are package-private so NativeImageAd and NativeVideoAd in the same package can
 * reach them; only the click URL and button label have public getters.
 */
package com.rentanix.adlib.nativead.aditem;

/**
 * The fields every native ad carries, as the ad server's "contents" gives them.
 */
public class NativeAdItem {

	/**
	 * Until they are set, the strings are null and width and height are 0, which toString prints
	 * as null and 0x0.
	 */
	String impUrl, clkUrl, btnLabel, icon, title, subtitle, description, banner, bgColor;
	int width, height;

	public void setImpUrl(String impUrl) {
		this.impUrl = impUrl;
	}

	public void setClkUrl(String clkUrl) {
		this.clkUrl = clkUrl;
	}

	public String getClkUrl() {
		return clkUrl;
	}

	public void setBtnLabel(String btnLabel) {
		this.btnLabel = btnLabel;
	}

	public String getBtnLabel() {
		return btnLabel;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	@Override
	public String toString() {
		// One-line dump of every field for logs, for example NativeImageAd{title=Hi, ...,
		// size=320x50, ...}; getSimpleName makes it show the subclass's name.
		return getClass().getSimpleName() + "{title=" + title + ", subtitle=" + subtitle + ", desc=" + description
				+ ", icon=" + icon + ", banner=" + banner + ", bgcolor=" + bgColor + ", size=" + width + "x" + height
				+ ", btn=" + btnLabel + ", imp=" + impUrl + ", clk=" + clkUrl + "}";
	}
}
