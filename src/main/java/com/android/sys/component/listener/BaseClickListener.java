package com.android.sys.component.listener;

/**
 * Same debounced click as InternalClickListener.
 */
public abstract class BaseClickListener extends InternalClickListener {
}
