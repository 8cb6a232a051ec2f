package com.lansadex.server;

/** Image formats to be passed to CELIBGetImage() or any call or any situation which needs image data **/
public final class PT_IMAGE_FORMATS
{
	/** use .ico (index)... note this is actually an entire icon file **/
	public static final int PT_IMAGE_ICON = 0;

	/** use standardized 32x32 **/
	public static final int PT_IMAGE_SMALL_GIF = 1;

	/** use standardized 120x100 **/
	public static final int PT_IMAGE_LARGE_GIF = 2;

	/** use standardized 64x64 (quality 75%) **/
	public static final int PT_IMAGE_SMALL_JPEG = 3;

	/** use standardized 130x100 (quality 75%) **/
	public static final int PT_IMAGE_LARGE_JPEG = 4;
}
