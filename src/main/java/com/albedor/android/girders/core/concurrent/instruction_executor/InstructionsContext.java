package com.albedor.android.girders.core.concurrent.instruction_executor;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains data that can be shared over instruction executions when multiple instructions are executed in a row.
 * Can be used for sharing temporary data or meta data.
 */
public class InstructionsContext {

    private final String queueId;
    private final String queueName;
    private final Map<String, Object> sharedStorage;

    public InstructionsContext(String queueId, String queueName) {
        sharedStorage = new HashMap<String, Object>();
        this.queueId = queueId;
        this.queueName = queueName;
    }

    public String getQueueId() {
        return queueId;
    }

    public String getQueueName() {
        return queueName;
    }

    public Map<String, Object> getSharedStorage() {
        return sharedStorage;
    }
}
