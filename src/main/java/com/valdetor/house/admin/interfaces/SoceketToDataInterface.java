/*
 * Declares two callbacks that each pass on an int code and string data.
 */
package com.valdetor.house.admin.interfaces;

/**
 * socket  转 data
 */

public interface SoceketToDataInterface {

    void responseData(int code,String data);
    void responseSendData(int code,String data);
}
