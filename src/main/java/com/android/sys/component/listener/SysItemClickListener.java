package com.android.sys.component.listener;

/**
 * Same debounced item click as ItemClickListener.
 */
public abstract class SysItemClickListener extends ItemClickListener {
}
