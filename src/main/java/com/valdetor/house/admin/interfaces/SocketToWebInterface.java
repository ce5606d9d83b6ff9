package com.valdetor.house.admin.interfaces;

/**
 *  socket转  web 传回到父页面
 */

public interface SocketToWebInterface {

    /**
     * Receives the data string that is to be handed back to the parent page.
     */
    void responseData(String data);
}
