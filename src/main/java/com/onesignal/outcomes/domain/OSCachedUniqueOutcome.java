/*
 * Holds an influence id together with the channel it belongs to, as a value set once by the
 * constructor and afterwards only read through its two getters.
 */
package com.onesignal.outcomes.domain;

import com.onesignal.influence.domain.OSInfluenceChannel;

public class OSCachedUniqueOutcome {
    final private String influenceId;
    final private OSInfluenceChannel channel;

    public OSCachedUniqueOutcome(String influenceId, OSInfluenceChannel channel) {
        this.influenceId = influenceId;
        this.channel = channel;
    }

    public OSInfluenceChannel getChannel() {
        return this.channel;
    }

    public String getInfluenceId() {
        return this.influenceId;
    }
}
