/*
 * Keeps objects by integer id in a HashMap; get returns null for a missing id or for a value not
 * of the requested type, instead of throwing.
 */
package net.belrerix.pki.cloudkey.utility;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class TypedValueStore {
  private Map<Integer, Object> values = new HashMap<>();

  public final <T> T get(@NonNull Integer id, @NonNull Class<T> clazz) {
    Object value = values.get(id);
    if (value == null) return null;
    return clazz.isInstance(value) ? clazz.cast(value) : null;
  }

  public final void put(Integer id, Object value) {
    values.put(id, value);
  }
}
