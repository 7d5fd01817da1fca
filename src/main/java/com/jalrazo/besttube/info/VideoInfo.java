package com.jalrazo.besttube.info;

import java.io.Serializable;

/**
 * One video as the service lists it. uri is the address the video streams from, webUri its web
 * page and thumbnail the address of its picture.
 */
public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String description;
	/**
	 * In seconds.
	 */
	public int duration;
	public float rating;
	public String thumbnail;
	public String uri;
	public String webUri;
	public long viewCount;
	public String publisher;
	public String publishDate;
}
