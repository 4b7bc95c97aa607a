/*
 * Serializable class with no fields or methods; only its type carries meaning.
 */
package com.android.sys.component.photo;

import java.io.Serializable;

public class PhotoNoImageEvent implements Serializable{
}
