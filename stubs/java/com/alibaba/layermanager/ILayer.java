// Stands in for one layer of the layer manager: the container its views go into.
package com.alibaba.layermanager;

public interface ILayer<T> {
    T getUIContainer();
}
