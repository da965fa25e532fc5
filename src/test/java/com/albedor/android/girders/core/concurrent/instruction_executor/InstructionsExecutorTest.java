/*
 * Runs a five-step instruction queue through the InstructionsExecutor service and checks its
 * broadcasts and the files it leaves behind. A local HttpServer with basic authentication serves a
 * zip built in memory; the queue downloads it, extracts it, copies an asset, moves the copy into
 * the extracted folder and deletes the download folder. A receiver records every broadcast action,
 * and the queue id and name that progress broadcasts carry. The final checks cover the broadcast
 * order, file contents and locations, that no handle on the zip stays open, and that the
 * process-wide authenticator offers nothing for another host.
 */
package com.albedor.android.girders.core.concurrent.instruction_executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.albedor.android.girders.AppTestCase;
import com.albedor.android.girders.core.GirdersApp;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InstructionsExecutorTest extends AppTestCase {

    @Test
    public void runsQueueAndBroadcastsItsProgress() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("data/stations.txt"));
            // 2000 lines of Central joined by 1999 newlines make 2000 * 7 + 1999 = 15999 bytes,
            // the length checked at the end.
            zip.write(String.join("\n", Collections.nCopies(2000, "Central")).getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port; the download URL reads it back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/timetable.zip", exchange -> {
            // The body's length is known up front, so the reply is sent with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                zipped.writeTo(out);
            }
        }).setAuthenticator(new BasicAuthenticator("timetables") {
            @Override
            public boolean checkCredentials(String username, String password) {
                // Only user app with password secret gets through; the authenticator answers any
                // other request with 401.
                return "app".equals(username) && "secret".equals(password);
            }
        });
        server.start();

        final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
        final List<String> progressQueues = Collections.synchronizedList(new ArrayList<String>());
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {InstructionsExecutor.ACTION_QUEUE_STARTED,
                InstructionsExecutor.ACTION_INSTRUCTION_PROGRESS, InstructionsExecutor.ACTION_INSTRUCTION_FINISHED,
                InstructionsExecutor.ACTION_INSTRUCTION_FAILED, InstructionsExecutor.ACTION_QUEUE_FINISHED,
                InstructionsExecutor.ACTION_QUEUE_FAILED}) {
            filter.addAction(action);
        }
        GirdersApp.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                goAsync(); // Robolectric queues all the ordered broadcasts at once; the test finishes none
                // Keeps the action without its package prefix, such as queueStarted, which is the
                // form the asserts below compare.
                actions.add(intent.getAction().replace(InstructionsExecutor.PACKAGE + ".", ""));
                if (InstructionsExecutor.ACTION_INSTRUCTION_PROGRESS.equals(intent.getAction())) {
                    // Progress broadcasts carry the queue's id and name, joined as id/name so that
                    // one set check covers them all.
                    progressQueues.add(intent.getStringExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_ID) + "/"
                            + intent.getStringExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_NAME));
                }
            }
        }, filter);

        ArrayList<AbstractInstruction> queue = new ArrayList<AbstractInstruction>();
        DownloadInstruction download = new DownloadInstruction("http://127.0.0.1:" + server.getAddress().getPort()
                + "/timetable.zip", "download/timetable.zip", 0);
        // These match the user and password the server's authenticator accepts.
        download.setHttpAuthCredentials(new HttpConfiguration.AuthCredentials("ANY", "ANY", "app", "secret"));
        queue.add(download);
        // Each step uses the files the step before it made, and the delete of the download folder
        // comes last.
        queue.add(new ExtractInstruction("download/timetable.zip", "timetable"));
        queue.add(new CopyFromAssetsInstruction("girders/departures.json", "copy/departures.json", 78));
        queue.add(new MoveInstruction("copy/departures.json", "timetable/departures.json"));
        queue.add(new DeleteInstruction("download", true));
        Intent intent = new Intent(GirdersApp.getInstance(), InstructionsExecutor.class);
        // The queue goes in as a Serializable extra, together with the id and name the progress
        // broadcasts must echo.
        intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_INSTRUCTIONS_LIST, (Serializable) queue);
        intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_ID, "q1");
        intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_NAME, "Zone 10");
        Robolectric.buildIntentService(InstructionsExecutor.class, intent).create().startCommand(0, 1);
        // Waits for either end state, so a failing queue also ends the wait.
        idleUntil(() -> actions.contains("queueFinished") || actions.contains("queueFailed"));
        // The queue has finished or failed by now, so the server is no longer needed.
        server.stop(0);

        assertEquals("queueStarted", actions.get(0));
        // One finished broadcast for each of the five instructions.
        assertEquals(5, Collections.frequency(actions, "instructionFinished"));
        assertEquals("queueFinished", actions.get(actions.size() - 1));
        assertFalse(progressQueues.isEmpty());
        assertEquals(Collections.singleton("q1/Zone 10"), new java.util.HashSet<String>(progressQueues));
        File files = GirdersApp.getInstance().getFilesDir();
        // 15999 bytes: the extracted file holds exactly the text zipped above.
        assertEquals(2000 * 8 - 1, new File(files, "timetable/data/stations.txt").length());
        assertTrue(new String(Files.readAllBytes(new File(files, "timetable/departures.json").toPath()),
                StandardCharsets.UTF_8).contains("Central"));
        // The copy is gone because the move took it, and the download folder was removed by the
        // last instruction.
        assertFalse(new File(files, "copy/departures.json").exists());
        assertFalse(new File(files, "download").exists());
        // the zip is closed, and the download's credentials are not offered to another host
        assertFalse(openFiles().stream().anyMatch(path -> path.contains("timetable.zip")));
        // Asks the default authenticator for the server's realm on another host and port; null
        // means no credentials are offered there.
        assertNull(Authenticator.requestPasswordAuthentication("localhost", null, 80, "http", "timetables", "basic"));
        // Resets the process-wide authenticator so later tests start without one.
        Authenticator.setDefault(null);
    }
}
