/*
 * Runs serialized lists of instructions one after another on the IntentService worker thread and
 * reports each step through ordered broadcasts. onStartCommand runs first for every intent: it
 * either raises the stop flag or records the queue id as pending, then hands the intent to the
 * superclass, which later passes it to onHandleIntent. onHandleIntent tags the instructions with
 * the queue, numbers the progress instructions, broadcasts the queue start, runs execute and
 * broadcasts the queue result. Progress, the stop flag and the pending ids are static fields, so
 * the static getters expose the running queue to the rest of the process.
 */
package com.albedor.android.girders.core.concurrent.instruction_executor;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.albedor.android.girders.core.GirdersApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Service that processes lists of {@link AbstractInstruction}.<br>
 * The instructions are passed in the intent extras under {@link #INTENT_EXTRAS_KEY_QUEUE_INSTRUCTIONS_LIST}
 * and the queue id under {@link #INTENT_EXTRAS_KEY_QUEUE_ID}
 * e.g.
 * <pre class="prettyprint">
 * &lt;service android:name="com.albedor.android.girders.core.concurrent.instruction_executor.InstructionsExecutor" /&gt;
 * </pre>
 * <pre class="prettyprint">
 * List&lt;AbstractInstruction&gt; queueInstructions = new ArrayList&lt;AbstractInstruction&gt;();
 * queueInstructions.add(//instruction);
 * queueInstructions.add(//instruction);
 * queueInstructions.add(//instruction);
 * final String queueId = UUID.randomUUID().toString();
 * Intent intent = new Intent(context, InstructionsExecutor.class);
 * intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_INSTRUCTIONS_LIST, (Serializable) queueInstructions);
 * intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
 * startService(intent);
 * </pre>
 * To be notified when the processing finishes, or fails, a broadcast receiver can be registered for
 * {@link #ACTION_QUEUE_FINISHED} and {@link #ACTION_QUEUE_FAILED}.
 *
 */
public class InstructionsExecutor extends IntentService {
	private static final String LOG_TAG = "InstructionsExecutor";
	
	/**
	 * Describe the single queue being processed; onHandleIntent resets them to null, zero and
	 * false when the queue ends, so the getters return those values while idle.
	 */
	private static String queueId;
	private static String queueName;
	/**
	 * Count of AbstractProgressInstruction entries in the current queue, not of all instructions.
	 */
	private static int totalProgressInstructions=0;
	/**
	 * One-based count of progress instructions started so far, compared against
	 * totalProgressInstructions to show progress.
	 */
	private static int currentProgressInstruction=0;
	private static String currentInstructionName =null;
	/**
	 * Raised by a stop intent in onStartCommand and polled by execute before each instruction.
	 */
	private static boolean stopped= false;
	/**
	 * Queue ids received but not yet finished; created on the first intent that carries a queue
	 * id, so it stays null until then.
	 */
	private static List<String> queueIdsPending;

	/**
	 * Evaluated when the class loads, so GirdersApp.getInstance() must already return the
	 * application; every extra key and action below starts with this prefix.
	 */
	public static final String PACKAGE = GirdersApp.getInstance().getPackageName() + ".instructionExecutor";
	public static final String INTENT_EXTRAS_KEY_QUEUE_ID = PACKAGE + ".queueId";
	public static final String INTENT_EXTRAS_KEY_QUEUE_NAME = PACKAGE + ".queueName";
	public static final String INTENT_EXTRAS_KEY_QUEUE_INSTRUCTIONS_LIST = PACKAGE + ".queueInstructions";
	public static final String INTENT_EXTRAS_KEY_STOP = PACKAGE + ".stop";
	public static final String ACTION_QUEUE_STARTED = PACKAGE + ".queueStarted";
	public static final String ACTION_INSTRUCTION_STARTED = PACKAGE + ".instructionStarted";
	public static final String ACTION_INSTRUCTION_PROGRESS = PACKAGE +".instructionProgress";
	public static final String ACTION_INSTRUCTION_FINISHED = PACKAGE +".instructionFinished";
	public static final String ACTION_INSTRUCTION_FAILED = PACKAGE +".instructionFailed";
	public static final String ACTION_QUEUE_FINISHED = PACKAGE + ".queueFinished";
	public static final String ACTION_QUEUE_FAILED = PACKAGE + ".queueFailed";
	public static final String INTENT_EXTRAS_KEY_INSTRUCTION_NAME = PACKAGE + ".instructionName";
	public static final String INTENT_EXTRAS_KEY_INSTRUCTION_NUMBER = PACKAGE + ".instructionNumber";
	public static final String INTENT_EXTRAS_KEY_INSTRUCTION_PROGRESS = PACKAGE + ".instructionProgress";

	/**
	 * These intents are reused for every broadcast, so each extra keeps its last value until it is
	 * overwritten for the next queue or instruction.
	 */
	private Intent actionQueueStarted = new Intent(ACTION_QUEUE_STARTED);
	private Intent actionInstructionStarted = new Intent(ACTION_INSTRUCTION_STARTED);
	private Intent actionInstructionFinished = new Intent(ACTION_INSTRUCTION_FINISHED);
	private Intent actionInstructionFailed = new Intent(ACTION_INSTRUCTION_FAILED);
	private Intent actionQueueFinished = new Intent(ACTION_QUEUE_FINISHED);
	private Intent actionQueueFailed = new Intent(ACTION_QUEUE_FAILED);
	
	public InstructionsExecutor() {
		super("InstructionsExecutor");
		Log.i(LOG_TAG, "Service constructors");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(LOG_TAG, "Service onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(LOG_TAG, "Service onStart");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(LOG_TAG, "Service onStartCommand");
		// A null intent, or one with the stop extra, only raises the flag and is never queued for
		// onHandleIntent.
		if (intent==null||intent.getBooleanExtra(INTENT_EXTRAS_KEY_STOP, false)) {
			setStopped(true);
		} else {
			final String queueIdReceived= intent.getStringExtra(INTENT_EXTRAS_KEY_QUEUE_ID);
			if(queueIdReceived!=null){
				if(queueIdsPending==null){
					// Synchronized because ids are added here and removed in onHandleIntent on the
					// worker thread.
					queueIdsPending = Collections.synchronizedList(new ArrayList<String>());
				}
				queueIdsPending.add(queueIdReceived);
			}
			// Intents without a queue id are still queued; whether they run then depends on the
			// pending check in onHandleIntent.
			return super.onStartCommand(intent, flags, startId);
		}
		// Skipping super.onStartCommand keeps the stop intent out of the worker queue.
		return 0;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.i(LOG_TAG, "Service onStartCommand");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(LOG_TAG, "Service onHandleIntent");
		Bundle extras = intent.getExtras();
		queueId = extras.getString(INTENT_EXTRAS_KEY_QUEUE_ID);
		queueName = extras.getString(INTENT_EXTRAS_KEY_QUEUE_NAME);
		currentProgressInstruction = 0 ;
		// Clearing the flag here means a stop request that arrives before this queue starts does
		// not cancel it; only a stop seen while execute runs does.
		setStopped(false);
		actionQueueStarted.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
		actionInstructionStarted.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
		actionInstructionFinished.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
		
		// A queue whose id is no longer pending, for example one removed through
		// getQueueIdsPending, is skipped without any broadcast; a null id is also skipped once the
		// list exists.
		if(queueIdsPending!=null&&!queueIdsPending.contains(queueId)){
			return;
		}
		
		@SuppressWarnings("unchecked")
		List<AbstractInstruction> instructions = 
		(List<AbstractInstruction>)intent.getSerializableExtra(INTENT_EXTRAS_KEY_QUEUE_INSTRUCTIONS_LIST);
		
		for(AbstractInstruction instruction:instructions){
			instruction.setQueueId(queueId);
			instruction.setQueueName(queueName);
		}
		// Only progress instructions get numbers, counted from zero: for [progress, plain,
		// progress] they become 0 and 1, the plain one keeps its own number and the total is 2.
		totalProgressInstructions = 0 ;
		for(AbstractInstruction instruction:instructions){
			if(instruction instanceof AbstractProgressInstruction){
				instruction.setInstructionNumber(totalProgressInstructions);
				totalProgressInstructions++;
			}
		}
		
		Log.i(LOG_TAG, "Service actionQueueStarted");
		// Ordered broadcast with no receiver permission, so any registered receiver gets it.
		sendOrderedBroadcast(actionQueueStarted , null);
		boolean finished = execute(instructions);
		
		if(finished){
			Log.i(LOG_TAG, "Service actionQueueFinished");
			actionQueueFinished.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
			actionQueueFinished.putExtra(INTENT_EXTRAS_KEY_QUEUE_NAME, queueName);
			sendOrderedBroadcast(actionQueueFinished , null);
		}else{
			Log.i(LOG_TAG, "Service actionQueueFailed");
			actionQueueFailed.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
			sendOrderedBroadcast(actionQueueFailed , null);
		}
		
		// Removes one occurrence, so an id that was queued twice stays pending for its second run.
		if(queueIdsPending!=null){
			queueIdsPending.remove(queueId);
		}
		queueId=null;
		queueName=null;
		totalProgressInstructions=0;
		currentProgressInstruction=0;
		currentInstructionName=null;
		setStopped(false);
	}
	
	/**
	 * All instructions share one InstructionsContext for this queue. The loop stops at the first
	 * failure or stop request and returns true only when neither happened, so an empty list
	 * returns true.
	 */
	private boolean execute(List<AbstractInstruction> instructions){
		InstructionsContext instructionsContext = new InstructionsContext(queueId, queueName);
		boolean error = false;
		
		String instructionName = null;
		for(AbstractInstruction instruction:instructions){
			// Checked only between instructions, so a running instruction completes; a stop then
			// fails the queue without an instruction-failed broadcast.
			if(stopped){
				error = true;
				break;
			}
			if(instruction instanceof AbstractProgressInstruction){
				// For [progress, plain, progress] the counter reads 1, 1, then 2 as each
				// instruction starts, matching getTotalProgressInstructions of 2 at the end.
				currentProgressInstruction++;
			}
			currentInstructionName = instruction.getClass().getSimpleName();
			instructionName = instruction.getClass().getSimpleName();
			Log.i(LOG_TAG, "Service actionInstructionStarted (" + instruction.toString() + ")");
			actionInstructionStarted.putExtra(INTENT_EXTRAS_KEY_INSTRUCTION_NAME, instructionName);
			actionInstructionStarted.putExtra(INTENT_EXTRAS_KEY_INSTRUCTION_NUMBER, instruction.getInstructionNumber());
			sendOrderedBroadcast(actionInstructionStarted , null);
			boolean success = false;
			try{
				instruction.setInstructionsContext(instructionsContext);
				success = instruction.execute(this);
			}catch (Exception e) {
				Log.e(LOG_TAG, "Error executing instruction " + instruction, e);
				success = false;
			}
			
			if(success){
				Log.i(LOG_TAG, "Service actionInstructionFinished (" + instruction.toString() + ")");
				actionInstructionFinished.putExtra(INTENT_EXTRAS_KEY_INSTRUCTION_NAME, instructionName);
				actionInstructionFinished.putExtra(INTENT_EXTRAS_KEY_INSTRUCTION_NUMBER, instruction.getInstructionNumber());
				sendOrderedBroadcast(actionInstructionFinished , null);
			}else{
				Log.i(LOG_TAG, "Service actionInstructionFailed (" + instruction.toString() + ")");
				// Unlike the other instruction intents, this one gets the queue id here rather
				// than in onHandleIntent.
				actionInstructionFailed.putExtra(INTENT_EXTRAS_KEY_QUEUE_ID, queueId);
				actionInstructionFailed.putExtra(INTENT_EXTRAS_KEY_INSTRUCTION_NAME, instructionName);
				actionInstructionFailed.putExtra(INTENT_EXTRAS_KEY_INSTRUCTION_NUMBER, instruction.getInstructionNumber());
				sendOrderedBroadcast(actionInstructionFailed , null);
				error = true;
				break;
			}
		}
		return !error;
	}

	private static void setStopped(boolean newStopped){
		stopped = newStopped;
	}
	
	/**
	 * Read from other threads while the worker thread updates the fields, so callers see the
	 * running queue's current state.
	 */
	public static String getQueueId(){
		return queueId;
	}
	
	public static int getCurrentProgressInstruction(){
		return currentProgressInstruction;
	}
	
	public static String getCurrentInstructionName(){
		return currentInstructionName;
	}
	
	public static int getTotalProgressInstructions() {
		return totalProgressInstructions;
	}

	public static boolean isStopped() {
		return stopped;
	}

	public static List<String> getQueueIdsPending() {
		return queueIdsPending;
	}

	
}
