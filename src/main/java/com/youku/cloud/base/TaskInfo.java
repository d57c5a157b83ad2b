package com.youku.cloud.base;

/**
 * The video a request is for, with its password ("" or null when it has none).
 */
public class TaskInfo {
    public String vid;
    public String password;
}
