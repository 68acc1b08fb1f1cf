package com.zaltatia.androidplugin;

import java.nio.charset.Charset;

/**
 * Bob Jenkins' one-at-a-time hash.
 */
public class JenkinsHash
{
    /**
     * Hashes the string's UTF-8 bytes; the 32-bit result is returned unsigned in a long.
     */
    public static long getHash(String value)
    {
        int hash = 0;
        for (byte b : value.getBytes(Charset.forName("UTF-8")))
        {
            hash += b & 0xff;
            hash += hash << 10;
            hash ^= hash >>> 6;
        }
        hash += hash << 3;
        hash ^= hash >>> 11;
        hash += hash << 15;
        return hash & 0xffffffffL;
    }
}
