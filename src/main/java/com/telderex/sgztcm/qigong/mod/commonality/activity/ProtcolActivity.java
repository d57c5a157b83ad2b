/*
 * Reuses the local asset page screen to show yszc.txt instead of the default about page.
 */
package com.telderex.sgztcm.qigong.mod.commonality.activity;

/**
 * 用户协议与隐私政策
 */
public class ProtcolActivity extends ReadLocalHtmlActivity {

    @Override
    protected String getPage() {
        return "yszc.txt";
    }
}
