package com.android.sys.http;

import com.android.sys.action.ActionCallbacks;

/**
 * Base of the requests under com.android.sys.http: the callbacks of ActionCallbacks.
 */
public abstract class BaseHttpRequest extends ActionCallbacks {
}
