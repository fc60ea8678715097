package com.weldemex.kuozhi.clean.bean;

/**
 * An EventBus event: a type code and, where the type needs one, a body.
 */
public class MessageEvent<T> {

    private T mMessageBody;
    private int mType;

    public MessageEvent(T messageBody, int type) {
        mMessageBody = messageBody;
        mType = type;
    }

    public MessageEvent(int type) {
        mType = type;
    }

    public T getMessageBody() {
        return mMessageBody;
    }

    public int getType() {
        return mType;
    }
}
