/*
 * Converts model objects to org.json values by reflection. toJsonObject walks an object's declared
 * fields, calls the matching getX method and converts the result by type. Arrays and lists go to
 * toJsonArray, and any other object recurses into toJsonObject. toJsonArray calls back into
 * toJsonObject for non-wrapper elements, so the two methods recurse into each other down the
 * object graph; an object graph with a cycle recurses until the stack overflows.
 */
package net.belrerix.pki.cloudkey.utility;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类，用于实现Model和json之间的自动转换
 *
 */
public final class JsonUtil {
    /**
     * Wrapper-typed arrays (String, Integer, Double, Boolean, Long) are copied element by element.
     * Any other Object[] converts each element with toJsonObject. A List is classified by its
     * first element's class alone, and every element is then treated the same way. Primitive
     * arrays such as int[] are not Object[] and give an empty array. So does an empty list. A null
     * element in a non-wrapper array or list throws NullPointerException.
     */
    public static JSONArray toJsonArray(Object obj) {
        Class cls = obj.getClass();
        JSONArray array = new JSONArray();
        if (obj instanceof String[]
                || obj instanceof Integer[]
                || obj instanceof Double[]
                || obj instanceof Boolean[]
                || obj instanceof Long[]) {
            for (Object ob : (Object[]) obj) {
                array.put(ob);
            }
        } else if (obj instanceof Object[]) {
            array = new JSONArray();
            for (int i = 0, length = ((Object[]) obj).length; i < length; i++) {
                Object ob = ((Object[]) obj)[i];
                array.put(toJsonObject(ob));
            }
        }
        if (obj instanceof List) {
            List list = ((List) obj);
            if (!list.isEmpty()) {
                Class itemClazz = list.get(0).getClass();
                if (itemClazz == String.class
                        || itemClazz == Boolean.class
                        || itemClazz == Double.class
                        || itemClazz == Integer.class
                        || itemClazz == Long.class) {
                    for (Object ob : list) {
                        array.put(ob);
                    }
                } else {
                    for (Object ob : ((List) obj)) {
                        array.put(toJsonObject(ob));
                    }
                }
            }
        }
        return array;
    }

    /**
     * Only fields declared on the runtime class itself are seen; inherited fields are not. The
     * getter must also be declared on that class.
     */
    public static JSONObject toJsonObject(Object obj) {
        Field[] fields = obj.getClass().getDeclaredFields();
        Method[] methods = obj.getClass().getDeclaredMethods();

        JSONObject jsonObject = new JSONObject();
        for (Field field : fields) {
            String fieldName = field.getName();
            StringBuilder getMethodName = new StringBuilder(fieldName);

            // The getter name is built by capitalising the field's first letter and prefixing
            // "get", so "localMsg" looks for "getLocalMsg". Fields whose first character is at or
            // below 'Z' are skipped. That covers uppercase constants, digits and '$', but not '_'
            // or lowercase names. An "isX" boolean getter is never found.
            char c = getMethodName.charAt(0);

            // 只处理首字母不是大写字母的字段
            if (c <= 'Z') {
                continue;
            }

            getMethodName.setCharAt(0, Character.toUpperCase(c));
            getMethodName.insert(0, "get");
            String getMethod = getMethodName.toString();

            for (Method method : methods) {
                String methodName = method.getName();
                if (getMethod.equals(methodName)) {
                    Object result = null;
                    try {
                        // The getter is called with no arguments. A same-named getter that takes
                        // parameters fails here with an unchecked exception that is not caught
                        // below.
                        result = method.invoke(obj);
                        // A null getter result leaves the key out of the JSON entirely; there is
                        // no JSON null.
                        if (result != null) {
                            Object toJsonValue;
                            if (result instanceof Object[] || result instanceof List) {
                                toJsonValue = toJsonArray(result);
                            } else if (result instanceof String) {
                                toJsonValue = (String) result;
                            } else if (result instanceof Boolean) {
                                toJsonValue = (Boolean) result;
                            } else if (result instanceof Integer) {
                                toJsonValue = (Integer) result;
                            } else if (result instanceof Long) {
                                toJsonValue = (Long) result;
                            } else if (result instanceof Double) {
                                toJsonValue = (Double) result;
                            } else {
                                toJsonValue = toJsonObject(result);
                            }
                            jsonObject.put(fieldName, toJsonValue);
                            // Stop after the first non-null result, so a later overload with the
                            // same name is not tried.
                            break;
                        }
                    } catch (JSONException e) {
                        // Checked reflection and JSON failures only print a stack trace, and that
                        // field is skipped.
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonObject;
    }
}
