/*
 * Collects request parameters as string pairs in one HashMap. Every primitive, map value, Bundle
 * value or JSON value is turned into text with String.valueOf before it is stored. A later put or
 * putAll with the same key replaces the earlier value. map() returns the backing map itself, so
 * changes made through it show up here.
 */
package com.tortalix.lib.common.http;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数
 */
public final  class RequestParams {

    private HashMap<String,String> params;

    public RequestParams()
    {
        params=new HashMap<>();
    }

    /**
     * HashMap accepts a null value, and a repeated key overwrites the previous value.
     */
    public final void put(String key,String value)
    {

        params.put(key,value);
    }

    /**
     * Stores the text form, e.g. true becomes "true" and 2.5 becomes "2.5".
     */
    public final void put(String key,boolean value)
    {

        params.put(key,String.valueOf(value));
    }

    public final void put(String key,byte value)
    {

        params.put(key,String.valueOf(value));
    }

    public final void put(String key,char value)
    {

        params.put(key,String.valueOf(value));
    }

    public final void put(String key,short value)
    {

        params.put(key,String.valueOf(value));
    }

    public final void put(String key,int value)
    {

        params.put(key,String.valueOf(value));
    }

    public final void put(String key,long value)
    {

        params.put(key,String.valueOf(value));
    }

    public final void put(String key,float value)
    {

        params.put(key,String.valueOf(value));
    }

    public final void put(String key,double value)
    {

        params.put(key,String.valueOf(value));
    }


    /**
     * Returns the live map rather than a copy, so callers that edit it change these parameters.
     */
    public final HashMap<String,String> map()
    {
        return params;
    }

    public final boolean isEmpty()
    {
        return params.size() == 0;
    }

    /**
     * A null map is ignored, and a null value is stored as the string "null".
     */
    public final void putAll(HashMap<String,Object> hashMap)
    {
        if(hashMap==null)
            return;
        for (String key:hashMap.keySet()
             ) {

            Object value=hashMap.get(key);

            params.put(key,String.valueOf(value));

        }

    }

    /**
     * Same conversion as the map version, so every Bundle type ends up as its String.valueOf text.
     */
    public final void putAll(Bundle bundle)
    {
        if(bundle==null)
            return;
        for (String key:bundle.keySet()
                ) {

            Object value=bundle.get(key);

            params.put(key,String.valueOf(value));

        }

    }

    public final void putAll(String jsonStr)
    {

        // A null or empty string adds nothing and is not parsed.
        if(TextUtils.isEmpty(jsonStr))
            return;

        try{
            JSONObject jsonObject = new JSONObject(jsonStr);

            Iterator iterator = jsonObject.keys();

            while (iterator.hasNext())
            {

                String key = (String) iterator.next();
                // Nested objects and arrays are stored as their JSON text, e.g. {"a":{"b":1}}
                // stores a as "{"b":1}".
                String value  = String.valueOf(jsonObject.get(key));

                params.put(key,value);
            }

        } catch ( JSONException e) {

            // Turns the checked JSONException into an unchecked one, so malformed JSON fails the
            // call with IllegalArgumentException.
            throw new IllegalArgumentException("json字符串格式有误");
        }

    }

    @Override
    public final String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("{");
        for (String key:params.keySet())
        {
            sb.append(key);
            sb.append(":");
            sb.append(params.get(key));
            sb.append(";");
        }
        sb.append("}");
        return sb.toString();
    }
}
