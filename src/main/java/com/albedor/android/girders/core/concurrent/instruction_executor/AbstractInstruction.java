package com.albedor.android.girders.core.concurrent.instruction_executor;

import android.content.Context;
import android.util.Log;

import com.albedor.android.girders.core.GirdersApp;

import java.io.File;
import java.io.Serializable;

/**
 * Represents an instruction. Concrete classes must implement the {@link #execute(Context)} method.
 */
public abstract class AbstractInstruction implements Serializable {
    private static final String LOG_TAG = "AbstractInstruction";
    private static final long serialVersionUID = 2306200089376486L;

    protected String source;
    protected String destination;
    protected transient String queueId;
    protected transient String queueName;
    protected transient int instructionNumber = 0;

    private transient InstructionsContext instructionsContext = null;

    /**
     * Create a new instruction. Being an instruction it represents one simple file/folder/… operation.
     *
     * @param source      source file(s) for the file operation
     * @param destination destination file for the file operation
     */
    public AbstractInstruction(String source, String destination) {
        this.source = source;
        this.destination = destination;
    }

    /**
     * Resolves the given path relative to the application's files directory.
     *
     * @param path The file path (without file directory)
     * @return The real file.
     */
    private File getFile(String path) {
        File filesDir = GirdersApp.getInstance().getFilesDir();
        return new File(filesDir, path);
    }

    public InstructionsContext getInstructionsContext() {
        return instructionsContext;
    }

    public void setInstructionsContext(InstructionsContext instructionsContext) {
        this.instructionsContext = instructionsContext;
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + " s=" + source + ", d=" + destination;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setInstructionNumber(int instructionNumber) {
        this.instructionNumber = instructionNumber;
    }

    public int getInstructionNumber() {
        return instructionNumber;
    }

    /**
     * Execute the instruction.
     *
     * @param applicationContext The application context.
     * @throws Exception Anything else than RuntimeException goes.
     */
    public abstract boolean execute(Context applicationContext) throws Exception;

    /**
     * The source file inside the files directory.
     */
    protected File getSourceFile() {
        return getFile(source);
    }

    /**
     * The destination file inside the files directory; its parent directories are created if missing.
     */
    protected File getDestinationFile() {
        File res = getFile(destination);
        File dir = res.getParentFile();
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e(LOG_TAG, "Error creating directories for file '" + destination + "'");
            }
        }
        return res;
    }

}
