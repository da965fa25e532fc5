/*
 * Adds chunked stream copying that reports progress as ordered broadcasts carrying the shared
 * queue id and name. Byte counters live on the instance, so repeated copies by one instruction
 * accumulate against the same total. They are transient, so a deserialized instruction starts
 * again from zero.
 */
package com.evvaria.android.downloader;

import android.content.Context;
import android.content.Intent;

import com.albedor.android.girders.core.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractProgressInstruction extends AbstractInstruction {

    private static final long serialVersionUID = 1618770485412910384L;

    private transient float bytesDone = 0f;

    private transient int lastPercent = 0;

    private transient Intent actionInstructionProgress;

    public AbstractProgressInstruction(String source, String destination) {
        super(source, destination);
    }

    /**
     * @param inputStream - is ensured to be closed.
     * @param outputStream - is ensured to be closed.
     */
    protected void copyWithProgress(Context context, InputStream inputStream,
                                    OutputStream outputStream, int bufferSize, int totalSize)
            throws IOException {
        try {
            byte bytes[] = new byte[bufferSize];
            int read;

            while (true) {
                read = inputStream.read(bytes);

                if (-1 == read)
                    break;

                // Checked between reads, so a stop request ends the copy with an IOException, and
                // the finally block still closes both streams.
                if (InstructionsExecutor.isStopped()) {
                    throw new IOException("Operation interupted");
                }

                outputStream.write(bytes, 0, read);

                bytesDone += read;
                // Float division keeps fractions: with totalSize 200000, after 8192 bytes this
                // gives 4.096, cast to 4. A broadcast goes out only when this whole-number percent
                // changes, so an initial 0 is never sent.
                int percent = (int) ((bytesDone / totalSize) * 100);

                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(context, percent);
                }
            }
        } finally {
            IOUtils.close(outputStream);
            IOUtils.close(inputStream);
        }
    }

    protected void publishProgress(Context context, int progress) {
        // The intent is built once per instance and captures queue id and name at the first
        // publish; later calls reuse it and replace only the progress extra.
        if (null == actionInstructionProgress) {
            actionInstructionProgress = new Intent(InstructionsExecutor.ACTION_INSTRUCTION_PROGRESS);
            actionInstructionProgress.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
            actionInstructionProgress.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_NAME, queueName);
        }

        actionInstructionProgress.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_INSTRUCTION_PROGRESS, progress);
        context.sendOrderedBroadcast(actionInstructionProgress, null);
    }
}
