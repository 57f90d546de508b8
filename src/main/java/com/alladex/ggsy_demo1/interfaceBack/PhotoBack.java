/*
 * Callback that passes a list size to its implementer.
 */
package com.alladex.ggsy_demo1.interfaceBack;

public interface PhotoBack {
    void sendMapList(int listSize);
}
