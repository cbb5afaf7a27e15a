/*
 * A field-less EventBus event posted when interaction messages are marked read.
 */
package com.pelbelia.im.event;

public class InteractionMsgEvent {

    public InteractionMsgEvent() {
    }
}
