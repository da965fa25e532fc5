package com.albedor.android.girders.core.concurrent.instruction_executor;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Implementations of this class allow for more complex operations than basic file copy or file decompression.
 * It assumes that you may need to monitor the progress of such operation and publish the progress to all listening threads/tasks.
 */
public abstract class AbstractProgressInstruction extends AbstractInstruction {

    private static final long serialVersionUID = 1618770485412910384L;
    // used for progress logging
    private transient int bytesDone = 0;
    private transient int lastPercent = 0;
    private transient Intent actionInstructionProgress;

    public AbstractProgressInstruction(String source, String target) {
        super(source, target);
    }

    /**
     * Copies the input stream to the output stream and also notifies progress.
     *
     * @param is        The input stream.
     * @param os        The output stream.
     * @param buffer    The buffer size used for copying.
     * @param totalSize The total number of bytes to write (read). -> needed to resolve progress.
     * @throws java.io.IOException
     */
    protected void copyWithProgress(Context context, InputStream is, OutputStream os, int buffer, int totalSize) throws IOException {
        try {
            int byteCount = 1;
            byte[] data = new byte[buffer];
            while (-1 != (byteCount = is.read(data))) {
                if (InstructionsExecutor.isStopped()) {
                    throw new IOException("Operation interupted");
                }
                os.write(data, 0, byteCount);
                bytesDone += byteCount;
                int percent = (totalSize > 0) ? (int) (((float) bytesDone / (float) totalSize) * 100f) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(context, percent);
                }
            }
        } finally {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Method used to publish the progress.
     *
     * @param percent The current progress percentage
     */
    protected void publishProgress(Context applicationContext, int percent) {
        // send message to the activity
        if (null == actionInstructionProgress) {
            actionInstructionProgress = new Intent(InstructionsExecutor.ACTION_INSTRUCTION_PROGRESS);
            actionInstructionProgress.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
            actionInstructionProgress.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_NAME, queueName);
        }
        actionInstructionProgress.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_INSTRUCTION_PROGRESS, percent);
        actionInstructionProgress.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_INSTRUCTION_NUMBER, instructionNumber);
        applicationContext.sendOrderedBroadcast(actionInstructionProgress, null);
    }
}
