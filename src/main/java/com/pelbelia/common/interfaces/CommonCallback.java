/*
 * Single-method generic callback that hands back one result value, such as a parsed config, a
 * follow state or an upload strategy.
 */
package com.pelbelia.common.interfaces;

public interface CommonCallback<T> {

    void callback(T bean);
}
