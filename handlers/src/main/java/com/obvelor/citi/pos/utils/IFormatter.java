/*
 * Converts field values between strings and bytes and maps unpacked lengths to packed lengths.
 */
package com.obvelor.citi.pos.utils;

public interface IFormatter {

    public  int getPackedLength(int unpackedLength) throws Exception;

    public  byte[] getBytes(String value)throws Exception;

    public  String getString(byte[] bytes) throws Exception;
}
