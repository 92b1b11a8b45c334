package com.onesignal.n4.b;

/**
 * Pairs an influence id with a channel. Both are set once in the constructor and never reassigned.
 */
public class a {
    final private String influenceId;
    final private com.onesignal.l4.c.b channel;

    public a(String influenceId, com.onesignal.l4.c.b channel) {
        this.influenceId = influenceId;
        this.channel = channel;
    }

    public com.onesignal.l4.c.b a() {
        return this.channel;
    }

    public String b() {
        return this.influenceId;
    }
}
