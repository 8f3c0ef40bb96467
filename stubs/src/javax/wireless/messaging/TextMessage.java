/*
 * Stand-in for the Wireless Messaging API (JSR-120), which is not served for the emulator: only
 * what the program calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
