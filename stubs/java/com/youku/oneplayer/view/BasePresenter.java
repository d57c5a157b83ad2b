// Stands in for the plugin host's presenter type, the side a view reports its clicks to.
package com.youku.oneplayer.view;

public interface BasePresenter {
}
