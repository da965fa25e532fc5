/*
 * Serializable unit of work naming a source and a destination, which subclasses act on in execute.
 * Queue id and name are static, so one setting is shared by every instance and is not serialized
 * with them.
 */
package com.evvaria.android.downloader;

import android.content.Context;

import java.io.Serializable;

public abstract class AbstractInstruction implements Serializable {

    private static final long serialVersionUID = 2306200089376486L;

    protected final String source;

    protected final String destination;

    //Queue ID for sending the progress broadcast message
    protected static transient String queueId;

    //Queue name for sending the progress broadcast message
    protected static transient String queueName;

    public AbstractInstruction(String source, String destination) {
        this.source = source;
        this.destination = destination;
    }

    /**
     * Returns whether the step succeeded; failures may also surface as thrown exceptions.
     */
    public abstract boolean execute(Context context) throws Exception;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " s=" + source + ", d="
                + destination;
    }

    public static void setQueueId(String queueId) {
        AbstractInstruction.queueId = queueId;
    }

    public static void setQueueName(String queueName) {
        AbstractInstruction.queueName = queueName;
    }
}
