package com.smarthome.smartlinc;

/**
 * VideoSource whose methods do nothing. It always reports StreamType.Html.
 */
public final class HtmlPageSource implements VideoSource
{
	@Override
	public final void start()
	{
	}

	@Override
	public final void configure(final String url, final String username, final String password, final BitmapListener frameListener)
	{
	}

	@Override
	public final void stop()
	{
	}

	@Override
	public final StreamType getStreamType()
	{
		return StreamType.Html;
	}
}
