/*
 * An exception that carries a numeric billing error code and puts that code in front of its
 * message. The codes run from 1000 to 1014, and each constant has a distinct value.
 */
package com.android.billing.compat2;

import unnamed.DefaultCode2Message;
import unnamed.DefaultConstructorMarker;
import unnamed.Function1;

public final class PayException extends Exception {
    /**
     * This companion instance has no members, so it is only a static holder.
     */
    public static final PayExceptionCompanion Companion = new PayExceptionCompanion();
    public static final int CODE_API_ERROR = 1004;
    public static final int CODE_BILLING_UNAVAILABLE = 1008;
    public static final int CODE_CONNECTION_ERROR = 1001;
    public static final int CODE_DEVELOPER_ERROR = 1010;
    public static final int CODE_FEATURE_NOT_SUPPORTED = 1005;
    public static final int CODE_INVALID_PARAMS = 1002;
    public static final int CODE_PAYMENT_SUCCESSFUL_BUT_NOT_FOUND_ORDER = 1013;
    public static final int CODE_PRODUCT_ALREADY_OWNED = 1011;
    public static final int CODE_PRODUCT_NOT_OWNED = 1012;
    public static final int CODE_PRODUCT_UNAVAILABLE = 1009;
    public static final int CODE_SERVICE_DISCONNECTED = 1006;
    public static final int CODE_SERVICE_UNAVAILABLE = 1007;
    public static final int CODE_TIMEOUT = 1003;
    public static final int CODE_UNKNOWN = 1000;
    public static final int CODE_USER_CANCELED = 1014;

    // Bits 2, 4 and 8 of the mask replace the message, the cause and the code-to-message mapping with their defaults.
    public PayException(int code, String message, Throwable cause, Function1 code2Message, int mask, DefaultConstructorMarker marker) {
        this(code, (mask & 2) != 0 ? null : message, (mask & 4) != 0 ? null : cause, (mask & 8) != 0 ? new DefaultCode2Message(code) : code2Message);
    }

    public PayException(int code, String message, Throwable cause, Function1<? super Integer, String> code2Message) {
        // The message takes the form "code:text". For example, code 1003 with message "late" gives
        // "1003:late". When the message is null, the text comes from code2Message.invoke(1003).
        // The cause is handed to Exception as it is.
        super(code + ":" + (message == null ? (String) code2Message.invoke(Integer.valueOf(code)) : message), cause);
    }

    public static final class PayExceptionCompanion {
    }
}
