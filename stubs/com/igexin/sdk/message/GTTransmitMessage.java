package com.igexin.sdk.message;

/**
 * Stand-in for the GeTui push SDK's transmitted message: the payload bytes.
 */
public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
