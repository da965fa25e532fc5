/*
 * Runs queues of serialized instructions one intent at a time on the IntentService worker thread,
 * and sends ordered broadcasts as each queue and each instruction starts, finishes or fails.
 * onStartCommand runs first on the main thread: it records the queue id as pending or, for a stop
 * request, sets the static stopped flag. onHandleIntent then skips any queue whose id is no longer
 * pending, counts the progress instructions and hands the list to execute, which ends at the first
 * failure or when stopped is set. The current queue and its progress live in static fields that
 * the static getters expose, and they are reset after each run.
 */
package com.evvaria.android.downloader;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evvaria.android.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * "Instructions" (some degree of implementation decoupling between who requests to execute an instructions queue and 
 * who does the actual job). Extends IntentService which has an exclusive internal worker queue, so the different
 * executor intents are processed one after another.
 */
public class InstructionsExecutor extends IntentService {

    private static final String LOG_TAG = "InstructionsExecutor";

    /**
     * Built from App.getInstance() when the class is initialized, so the App instance must exist
     * before this class is first used; every action and extra key below is prefixed with it.
     */
    public static final String PACKAGE = App.getInstance().getPackageName() + '.' + 
    		"downloader";
    
    public static final String INTENT_EXTRAS_KEY_QUEUE = PACKAGE + '.' + "queue";
    public static final String INTENT_EXTRAS_KEY_QUEUE_ID = PACKAGE + '.' + "queueId";
    public static final String INTENT_EXTRAS_KEY_QUEUE_NAME = PACKAGE + '.' + "queueName";
    public static final String INTENT_EXTRAS_KEY_STOP = PACKAGE + '.' + "stop";
    
    public static final String ACTION_QUEUE_STARTED = PACKAGE + '.' + "queueStarted";
    public static final String ACTION_INSTRUCTION_STARTED = PACKAGE + '.' + "instructionStarted";
    public static final String ACTION_INSTRUCTION_PROGRESS = PACKAGE + '.' + "instructionProgress";
    public static final String ACTION_INSTRUCTION_FINISHED = PACKAGE + '.' + "instructionFinished";
    public static final String ACTION_INSTRUCTION_FAILED = PACKAGE + '.' + "instructionFailed";
    public static final String ACTION_QUEUE_FINISHED = PACKAGE + '.' + "queueFinished";
    public static final String ACTION_QUEUE_FAILED = PACKAGE + '.' + "queueFailed";
    
    public static final String INTENT_EXTRAS_KEY_INSTRUCTION_NAME = 
    		PACKAGE + '.' + "instructionName";
    public static final String INTENT_EXTRAS_KEY_INSTRUCTION_PROGRESS = PACKAGE + '.' + "instructionProgress";
        
    /**
     * Stays null until a start intent carries a queue id, and is then created once as a
     * synchronized list, because onStartCommand adds to it on the main thread while onHandleIntent
     * reads and removes on the worker thread.
     */
    private static List<String> queueIdsPending;
    private static String queueId;
    private static String queueName;
    private static int totalProgressInstructions = 0;
    private static int currentProgressInstruction = 0;
    private static String currentInstructionName = null;
    /**
     * Set by a stop request and checked before each instruction in execute; it is cleared when
     * each handled queue begins and ends, so a stop that arrives while a queue is only waiting
     * does not cancel that queue.
     */
    private static boolean stopped = false;
    
    /**
     * These intents are reused for every queue, and extras put on them stay until they are
     * overwritten, so each put replaces the value from the previous queue.
     */
    private Intent actionQueueStarted = new Intent(ACTION_QUEUE_STARTED);
    private Intent actionInstructionStarted = new Intent(ACTION_INSTRUCTION_STARTED);
    private Intent actionInstructionFinished = new Intent(ACTION_INSTRUCTION_FINISHED);
    private Intent actionInstructionFailed = new Intent(ACTION_INSTRUCTION_FAILED);
    private Intent actionQueueFinished = new Intent(ACTION_QUEUE_FINISHED);
    private Intent actionQueueFailed = new Intent(ACTION_QUEUE_FAILED);
    
    /**
     * Default constructor (IntentService)
     */
    public InstructionsExecutor() {
    	super("InstructionsExecutor");
        Log.i(LOG_TAG, "Service " + "constructors");
    }

    @Override
    public void onCreate() {
    	super.onCreate();
        Log.i(LOG_TAG, "Service " + "onCreate");
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
        Log.i(LOG_TAG, "Service " + "onStart");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.i(LOG_TAG, "Service " + "onStartCommand");
    	
        // The platform passes a null intent when it restarts a sticky service, and this treats
        // that like an explicit stop; super is not called here, so the intent is never queued for
        // onHandleIntent.
        if (intent == null || intent.getBooleanExtra(INTENT_EXTRAS_KEY_STOP, false)) {
        	                        
        	stopped = true;
        	
        	return START_STICKY_COMPATIBILITY;
        
        } else {
        	
        	String startedQueueId = intent.getStringExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_ID);
        	if (startedQueueId != null) {
	        	if (null == queueIdsPending) {
	        		queueIdsPending = Collections.synchronizedList(new ArrayList<String>());
	        	}
	        	queueIdsPending.add(startedQueueId);
        	}
            
            // Only this call hands the intent to IntentService's worker queue.
            return super.onStartCommand(intent, flags, startId);
        }

    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.i(LOG_TAG, "Service " + "onStartCommand");    	
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(LOG_TAG, "Service " + "onHandleIntent");
        
    	Bundle extras = intent.getExtras();

    	// The id and name are stored, and stamped on the reused intents, before the pending check,
    	// so they are set even when the queue is skipped below.
    	InstructionsExecutor.queueId = extras.getString(INTENT_EXTRAS_KEY_QUEUE_ID);
    	InstructionsExecutor.queueName = extras.getString(INTENT_EXTRAS_KEY_QUEUE_NAME);
    	currentProgressInstruction = 0;
    	stopped = false;
    	
    	actionQueueStarted.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, InstructionsExecutor.queueId);
    	actionInstructionStarted.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, InstructionsExecutor.queueId);
    	actionInstructionFinished.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, InstructionsExecutor.queueId);
    	
    	AbstractInstruction.setQueueId(InstructionsExecutor.queueId);
    	AbstractInstruction.setQueueName(InstructionsExecutor.queueName);
    	
		// An intent without a queue id leaves queueId null, and since the list never holds null,
		// such a queue is skipped once the list exists but runs while it is still null; callers
		// holding the live list from getQueueIdsPending can cancel a waiting queue by removing its
		// id.
		if (null != queueIdsPending && false == queueIdsPending.contains(queueId)) {
			return;
		}
    	
        List<AbstractInstruction> queue = (List<AbstractInstruction>) 
        		intent.getSerializableExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE);    

        // Only AbstractProgressInstruction entries count: for a queue of a plain instruction
        // followed by two progress ones the total is 2, and execute raises
        // currentProgressInstruction to 1 and then 2.
        totalProgressInstructions = 0;
        for (AbstractInstruction instruction : queue) {
        	if (instruction instanceof AbstractProgressInstruction) {
        		totalProgressInstructions++;
        	}
        }
        
        // Notify start
        Log.i(LOG_TAG, "Service " + "actionQueueStarted");
        sendOrderedBroadcast(actionQueueStarted, null);
        
    	if (true == execute(queue)) {
    		// Notify ok
            Log.i(LOG_TAG, "Service " + "actionQueueFinished");
            actionQueueFinished.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
            actionQueueFinished.putExtra(INTENT_EXTRAS_KEY_QUEUE_NAME, queueName);
            sendOrderedBroadcast(actionQueueFinished, null);
    	} else {
    		// Notify failure
            Log.i(LOG_TAG, "Service " + "actionQueueFailed");
            actionQueueFailed.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
    		sendOrderedBroadcast(actionQueueFailed, null);
    	}
    		
		// List.remove(Object) drops one occurrence, so a queue id submitted twice stays pending
		// once for its second run.
		if (null != queueIdsPending) {
	    	queueIdsPending.remove(queueId);
    	}
		
    	AbstractInstruction.setQueueId(null);
    	AbstractInstruction.setQueueName(null);

    	queueId = null; 
    	queueName = null;
    	totalProgressInstructions = 0;
    	currentProgressInstruction = 0;
    	currentInstructionName = null;
    		
    	stopped = false;
    }
    
	/**
	 * Runs the instructions in list order and returns false if a stop is seen before an
	 * instruction, or if an instruction returns false or throws; later instructions are never run
	 * after a failure.
	 */
	private boolean execute(List<AbstractInstruction> queue) {
		
		boolean ret = true;
		
		for (AbstractInstruction instruction: queue) {
			
        	// Stop is checked only between instructions, so an instruction that is already running
        	// completes first.
        	if (stopped) {
        	    ret = false;
        	    break;
        	}
			
	    	// Incremented before the started broadcast, so a receiver calling
	    	// getCurrentProgressInstruction during it sees the 1-based index of the instruction
	    	// that is starting.
	    	if (instruction instanceof AbstractProgressInstruction) {
	    		currentProgressInstruction++;
	    	}
	    	currentInstructionName = instruction.getClass().getSimpleName();
			
			Log.i(LOG_TAG, "Service " + "actionInstructionStarted");
			String instructionName = instruction.getClass().getSimpleName();
			sendOrderedBroadcast(actionInstructionStarted.putExtra(INTENT_EXTRAS_KEY_INSTRUCTION_NAME, instructionName), null);
			
			boolean success = false;
			
			// Any Exception counts as a failure, so one failing instruction ends the queue and
			// does not kill the worker thread.
			try {
				success = instruction.execute(this);
			} catch (Exception e) {
				success = false;
				Log.e(LOG_TAG, "Error executing instruction " + instruction, e);
			}

			if (success) {
	            Log.i(LOG_TAG, "Service " + "actionInstructionFinished");
				sendOrderedBroadcast(actionInstructionFinished.putExtra(INTENT_EXTRAS_KEY_INSTRUCTION_NAME, instructionName), null);
			} else {
				ret = false;
	            Log.i(LOG_TAG, "Service " + "actionInstructionFailed");
				actionInstructionFailed.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
				sendOrderedBroadcast(actionInstructionFailed.putExtra(INTENT_EXTRAS_KEY_INSTRUCTION_NAME, instructionName), null);
				break;
			}
		}

		return ret;
	}

	public static String getQueueId() {
		return queueId;
	}

	public static int getCurrentProgressInstruction() {
		return currentProgressInstruction;
	}

	public static String getCurrentInstructionName() {
		return currentInstructionName;
	}

	public static int getTotalProgressInstructions() {
		return totalProgressInstructions;
	}

	public static boolean isStopped() {
		return stopped;
	}

	/**
	 * Returns the live synchronized list rather than a copy, or null before any id-bearing start
	 * intent has arrived.
	 */
	public static List<String> getQueueIdsPending() {
		return queueIdsPending;
	}

}
