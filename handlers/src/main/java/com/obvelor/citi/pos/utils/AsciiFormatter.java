/*
 * Implements IFormatter as a pass-through: text becomes bytes and back through the platform
 * default charset, and a packed length equals its unpacked length.
 */
package com.obvelor.citi.pos.utils;

public class AsciiFormatter implements IFormatter {
    public int getPackedLength(int unpackedLength) throws Exception 
    {
        return unpackedLength;
    }

    public byte[] getBytes(String value) throws Exception
    {
        return value.getBytes();
    }

    public String getString(byte[] data) throws Exception
    {
        return new String(data);
    }
}
