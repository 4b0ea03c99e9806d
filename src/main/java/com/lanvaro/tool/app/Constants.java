package com.lanvaro.tool.app;

/**
 * Keys used for SharedPreferences and Intent extras. Changing a value orphans data already saved
 * under the old key. TIME_LAUNCH_DURATION is in milliseconds, so 3000 means 3 seconds.
 */
public interface Constants {

    /**
     * SharedPreferences 文件名
     */
    String SP_NAME = "pxn_tool_shared_preference";

    /**
     * SharedPreferences 第一次运行标记
     */
    String SP_FIRST_CONFIG = "com.lanvaro.tool.SP_FIRST_CONFIG";

    /**
     * SharedPreferences 当前运行配置
     */
    String SP_CURRENT_CONFIG = "com.lanvaro.tool.SP_CURRENT_CONFIG";

    /**
     * SharedPreferences 当前运行配置ID
     */
    String SP_CURRENT_CONFIG_ID = "com.lanvaro.tool.SP_CURRENT_CONFIG_ID";

    /**
     * SharedPreferences 显示悬浮球提示
     */
    String SP_SHOW_OVERLAY_HINT = "com.lanvaro.tool.SP_SHOW_OVERLAY_HINT";

    /**
     * SharedPreferences 悬浮球X坐标
     */
    String SP_OVERLAY_ICON_X = "com.lanvaro.tool.SP_OVERLAY_ICON_X";

    /**
     * SharedPreferences 悬浮球Y坐标
     */
    String SP_OVERLAY_ICON_Y = "com.lanvaro.tool.SP_OVERLAY_ICON_Y";

    /**
     * SharedPreferences 配置排序
     */
    String SP_TOP_INDEX = "com.lanvaro.tool.SP_TOP_INDEX";


    /**
     * Intent 配置文件Bean数据
     */
    String EXTRA_CONFIG_BEAN = "com.lanvaro.tool.EXTRA_CONFIG_BEAN";

    /**
     * Intent 配置文件下标
     */
    String EXTRA_CONFIG_INDEX = "com.lanvaro.tool.EXTRA_CONFIG_INDEX";

    /**
     * Intent 其他数据类型文件路径
     */
    String EXTRA_FILE_PATH = "com.lanvaro.tool.EXTRA_FILE_PATH";


    /**
     * notification id
     */
    String NOTIFICATION_ID = "com.lanvaro.tool.NOTIFICATION_ID";

    /**
     * notification name
     */
    String NOTIFICATION_NAME = "com.lanvaro.tool.NOTIFICATION_NAME";


    /**
     * db filename
     */
    String DB_NAME = "pxn_tool.db";

    /**
     * launch duration in milliseconds
     */
    long TIME_LAUNCH_DURATION = 3000;
}
