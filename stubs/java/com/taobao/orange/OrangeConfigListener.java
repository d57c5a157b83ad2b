// Stands in for the Orange remote config SDK's listener: told when a namespace's values arrive or change.
package com.taobao.orange;

public interface OrangeConfigListener {
    void onConfigUpdate(String namespace);
}
