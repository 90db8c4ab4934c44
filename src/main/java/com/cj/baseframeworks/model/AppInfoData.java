package com.cj.baseframeworks.model;

/**
 * App version info (API 1101, resultData.android), read with Gson.
 */
public class AppInfoData {
    public String appVersion;
    public String appMinVersion;
}
