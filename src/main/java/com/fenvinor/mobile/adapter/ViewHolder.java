package com.fenvinor.mobile.adapter;

/**
 * Marker interface for list row view holders, so they can be handed
 * to async tasks and callbacks.
 */
public interface ViewHolder {

}
