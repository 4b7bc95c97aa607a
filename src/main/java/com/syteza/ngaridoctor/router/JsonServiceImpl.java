/*
 * ARouter serialization service that turns text into objects and objects into JSON text by
 * delegating to the JsonParse singleton.
 */
package com.syteza.ngaridoctor.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.syteza.ngaridoctor.utils.JsonParse;

import java.lang.reflect.Type;

/*******************************   描述：默认Json解析器
 */

@Route(path = "/ngr_lib/json")
public class JsonServiceImpl implements SerializationService {

    @Override
    public <T> T json2Object(String text, Class<T> clazz) {
        // Conversion and error handling are left entirely to JsonParse.getObjectFromJson for the
        // given class.
        return JsonParse.getInstance().getObjectFromJson(text, clazz);
    }

    @Override
    public String object2Json(Object instance) {
        return JsonParse.getInstance().getJsonFromObject(instance);
    }

    @Override
    public <T> T parseObject(String input, Type clazz) {
        return null;
    }

    @Override
    public void init(Context context) {

    }
}
