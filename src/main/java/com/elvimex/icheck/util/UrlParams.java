/*
 * Splits a URL into base, query parameters and fragment. parse keeps the values raw, decode
 * rewrites them in place, and toMap returns the internal map itself rather than a copy. build
 * re-parses, decodes and re-encodes each value, and leaves keys and the fragment as they were.
 */
package com.elvimex.icheck.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 地址的查询参数：parse(url).decode().toMap() 取参数；build(url) 把参数值按 UTF-8 编码后重新拼出地址。
 */
public class UrlParams {

    private String base;
    private String fragment;
    private Map<String, String> params = new LinkedHashMap<String, String>();

    public static UrlParams parse(String url) {
        UrlParams p = new UrlParams();
        String rest = url == null ? "" : url;
        // The fragment is removed first so that a "?" or "&" inside it is not read as query
        // syntax.
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            p.fragment = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
        }
        int q = rest.indexOf('?');
        p.base = q >= 0 ? rest.substring(0, q) : rest;
        if (q >= 0) {
            for (String pair : rest.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                if (eq >= 0) {
                    // Splits at the first "=", so "a=b=c" gives key a and value b=c. A repeated
                    // key keeps its first position in the map but takes the last value.
                    p.params.put(pair.substring(0, eq), pair.substring(eq + 1));
                } else {
                    p.params.put(pair, "");
                }
            }
        }
        return p;
    }

    public UrlParams decode() throws UnsupportedEncodingException {
        for (Map.Entry<String, String> e : params.entrySet()) {
            e.setValue(URLDecoder.decode(e.getValue(), "UTF-8"));
        }
        return this;
    }

    public Map<String, String> toMap() {
        return params;
    }

    public static String build(String url) {
        if (url == null) {
            return null;
        }
        try {
            UrlParams p = parse(url).decode();
            StringBuilder sb = new StringBuilder(p.base);
            String sep = "?";
            for (Map.Entry<String, String> e : p.params.entrySet()) {
                // Decoding and then encoding normalises values: "a%20b" and "a+b" both come out as
                // "a+b".
                sb.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = "&";
            }
            if (p.fragment != null) {
                sb.append('#').append(p.fragment);
            }
            return sb.toString();
        } catch (Exception e) {
            // A malformed escape such as "%zz" makes decode throw, and the input URL is returned
            // unchanged.
            return url;
        }
    }
}
