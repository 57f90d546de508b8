/*
 * Callback for deleting the chat series at a given list position.
 */
package com.alladex.ggsy_demo1.interfaceBack;

public interface ChatBack {
     //删除指定的聊天系列
    void deletePosition(int position);
}
