package com.lanvaro.tool.tools;

import com.google.gson.Gson;

/**
 * GsonTools 是一个工具类，用于处理 JSON 数据
 */
public class GsonTools {

    /**
     * One shared instance; Gson is thread-safe, so callers may reuse it.
     */
    public static final Gson gson = new Gson();
}
