/*
 * Stand-in for the BASE64Decoder of a small Base64 library, which no registry serves: decodes the
 * MIME form (line breaks and other characters outside the alphabet are skipped) through
 * java.util.Base64.
 */
package com.tools.base64;

import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String buffer) {
        return Base64.getMimeDecoder().decode(buffer);
    }
}
