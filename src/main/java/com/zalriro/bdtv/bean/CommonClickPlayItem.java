package com.zalriro.bdtv.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 点播条目 (a section with its videos, or one video); equal by uuid, so a repeated page adds no
 * duplicates.
 */
public class CommonClickPlayItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uuid;
	private String type;
	private MAMCatalogBase catalog;
	private List<MAMUrl> urls;
	private List<CommonClickPlayItem> videos;

	public String getUuid() {
		return uuid;
	}

	public String getType() {
		return type;
	}

	public MAMCatalogBase getCatalog() {
		return catalog;
	}

	public List<MAMUrl> getUrls() {
		return urls;
	}

	public List<CommonClickPlayItem> getVideos() {
		return videos;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CommonClickPlayItem && uuid != null
				&& uuid.equals(((CommonClickPlayItem) o).uuid);
	}

	@Override
	public int hashCode() {
		return uuid == null ? 0 : uuid.hashCode();
	}
}
