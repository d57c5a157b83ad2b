/*
 * Holds a TaskManager built once, when this class is first initialized.
 */
package com.taobao.tao.log;

class TaskManagerHolder {
    static final TaskManager instance = new TaskManager();
}
