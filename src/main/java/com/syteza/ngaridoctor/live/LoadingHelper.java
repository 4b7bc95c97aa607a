package com.syteza.ngaridoctor.live;

/**
 * The live list's loading helper; the list keeps a field of it, released in onDestroy, and shows
 * its loading state through its RefreshHandler.
 */
public class LoadingHelper {
}
