/*
 * Stand-in for the BASE64Encoder of a small Base64 library, which no registry serves: encodes in
 * the MIME form (lines of 76 characters) through java.util.Base64.
 */
package com.tools.base64;

import java.util.Base64;

public class BASE64Encoder {

    public String encodeBuffer(byte[] buffer) {
        return Base64.getMimeEncoder().encodeToString(buffer);
    }
}
