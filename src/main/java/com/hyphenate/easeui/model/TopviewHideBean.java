/*
 * Empty Serializable class with no fields or methods of its own.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;

public class TopviewHideBean implements Serializable {
}
