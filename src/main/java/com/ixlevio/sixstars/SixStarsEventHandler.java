package com.ixlevio.sixstars;

/**
 * Set with SixStars.setEventHandler; no event is sent to it yet.
 */
public abstract class SixStarsEventHandler
{
}
