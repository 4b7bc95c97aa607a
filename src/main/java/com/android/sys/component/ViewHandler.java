/*
 * Contract for deriving a parameter from a parent object and filling a view from an entity.
 */
package com.android.sys.component;

import android.view.View;

public interface ViewHandler {
    Object getInstanceParam(Object parentClass);
    void handle(View parentView, Object entity);
}
