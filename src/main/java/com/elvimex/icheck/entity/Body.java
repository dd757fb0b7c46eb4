/*
 * Builds the request body string: the current time in milliseconds as tagValue and the payload as
 * data, so two bodies built from the same data differ.
 */
package com.elvimex.icheck.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * 请求信封：{"tagValue":"<时间戳>","data":<内容>}。内容是 JSON 文本时按 JSON 放入，否则按字符串放入。
 */
public class Body {

    public String SetDataAndtoString(String data) {
        JsonElement element;
        try {
            element = JsonParser.parseString(data);
            // Only objects and arrays are embedded as JSON. Anything else, including text Gson
            // cannot parse, goes in as the original string, so "123" becomes the string "123"
            // rather than the number 123.
            if (!element.isJsonObject() && !element.isJsonArray()) {
                element = new JsonPrimitive(data == null ? "" : data);
            }
        } catch (Exception e) {
            element = new JsonPrimitive(data == null ? "" : data);
        }
        return wrap(element);
    }

    public String SetDataAndtoString(JsonObject data) {
        return wrap(data);
    }

    private String wrap(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("tagValue", String.valueOf(System.currentTimeMillis()));
        body.add("data", data);
        return body.toString();
    }
}
