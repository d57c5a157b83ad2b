/*
 * Callbacks from fragments to their host, each carrying a string flag naming the source.
 */
package com.telderex.sgztcm.qigong.base.listener;

public interface IOnFragmentListener
{
    public void onElementClick(String flag);

    public void onBackClick(String flag);
}
