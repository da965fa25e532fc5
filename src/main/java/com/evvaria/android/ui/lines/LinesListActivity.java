/*
 * Shows the lines serving one station, given by the EXTRA_STATION extra, and returns the one the
 * user taps to the caller as an activity result. onResume either rebuilds the list from lines
 * already held in memory or asks the network delegate to run. The activity is that delegate's
 * listener, so onConnectionEstablished starts loadLines and onConnectionFailed offers a retry
 * dialog. loadLines fetches lines through the dispatcher and, on success, stores them in lines and
 * calls setupListView; a null result or a failure shows an error view instead. The progress bar
 * stays visible from onCreate until one of those outcomes hides it.
 */
package com.evvaria.android.ui.lines;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.core.ConnectionUtils;
import com.evvaria.android.line.LineServiceWithNetworking;
import com.evvaria.android.line.model.Line;
import com.evvaria.android.ui.AbstractStandardActivity;
import com.evvaria.android.ui.MessageUtils;
import com.evvaria.android.ui.base.NetworkConnectionAwareDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinesListActivity extends AbstractStandardActivity implements
        AdapterView.OnItemClickListener, NetworkConnectionAwareDelegate.NetworkConnectionListener {

    /**
     * Intent extra carrying the station id whose lines are listed; if it is absent or empty, no
     * lines are fetched.
     */
    public static final String EXTRA_STATION = "station";

    /**
     * Result extra holding the chosen Line when the result is RESULT_OK.
     */
    public static final String EXTRA_LINE = "lineSelected";

    private static final Logger logger = LoggerFactory.getLogger("LinesListActivity");

    private LineServiceWithNetworking lineServiceWithNetworking;

    private LinearLayout progressBar;

    /**
     * Lines from the last successful load, kept for the activity's lifetime so onResume can
     * rebuild the list without fetching again, unless the list is empty.
     */
    private List<Line> lines;

    private String stationId;

    private ListView linesListView;

    private NetworkConnectionAwareDelegate networkConnectionAwareDelegate;

    /**
     * Error view added by showListEmptyMessage; null until the first failed load.
     */
    private View listEmptyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_lines_list);
        setTitle(R.string.line);
        this.stationId = this.getIntent().getStringExtra(EXTRA_STATION);

        lineServiceWithNetworking = App.getInstance().getLineServiceWithNetworking();

        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        linesListView = (ListView) findViewById(R.id.linesListView);
        networkConnectionAwareDelegate = new NetworkConnectionAwareDelegate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLineList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the delegate while the activity is not in front; onResume starts it again through
        // updateLineList when no lines are held.
        networkConnectionAwareDelegate.stop();
    }

    private void updateLineList() {
        // An empty list counts as not loaded, so after a load that returned no lines, each resume
        // goes through the delegate again.
        if (lines != null && !lines.isEmpty()){
            //From memory
            setupListView();
        } else {
            networkConnectionAwareDelegate.run();
        }
    }

    private void setupListView(){
        ImmutableList.Builder<Line> builder = ImmutableList.builder();

        // ImmutableList.Builder rejects null elements with a NullPointerException, so null entries
        // from the service are skipped here rather than passed to add.
        for (Line line : lines) {
            if (line != null) {
                builder.add(line);

            } else {
                logger.error("Null line: {}", line);
            }
        }
        ImmutableList<Line> localLines = builder.build();

        // LineAdapter takes an array, so the filtered list is copied into one of exactly its size.
        LineAdapter lineAdapter = new LineAdapter(this, localLines.toArray(new Line[localLines.size()]),
                R.layout.list_item_with_image);
        linesListView.setAdapter(lineAdapter);
        linesListView.setOnItemClickListener(this);

        progressBar.setVisibility(View.GONE);
        if (listEmptyMessage != null) {
            listEmptyMessage.setVisibility(View.GONE);
        }
    }


    private void loadLines() {
        App.getInstance().getDispatcher().execute(new Callable<List<Line>>() {
            @Override
            public List<Line> call() throws Exception {
                // With no station id, the call returns an empty list instead of querying;
                // onSuccess then builds an empty list view and hides the progress bar.
                if (!Strings.isNullOrEmpty(stationId)) {
                    return lineServiceWithNetworking.getLinesByStation(stationId)
                            .getData();
                } else {
                    logger.warn("Field station id is null or empty");
                    return new ArrayList<Line>();
                }
            }
        }).resultTo(new FutureCallback<List<Line>>() {
            @Override
            public void onSuccess(List<Line> data) {
                // A null result is handled like a failure, whereas an empty list is shown as an
                // empty list.
                if (data == null) {
                    showListEmptyMessage();
                    return;
                }
                lines = data;
                setupListView();
            }

            @Override
            public void onFailure(Throwable exception) {
                logger.error("Error loading lines data", exception);
                showListEmptyMessage();
            }
        });
    }

    private void showListEmptyMessage() {
        // Added once; a later load that fails shows it again, one that succeeds hides it.
        if (listEmptyMessage != null) {
            listEmptyMessage.setVisibility(View.VISIBLE);
            return;
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.list_item_empty,null,false);
        TextView contntTv = (TextView) view.findViewById(R.id.list_item_title);

        progressBar.setVisibility(View.GONE);
        progressBar.setEnabled(false);
        contntTv.setText("Error loading lines, check your internet connection");
        // The error view is added over the existing content and sized to match its parent, so it
        // covers the list.
        addContentView(view, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        listEmptyMessage = view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Items are read back from the adapter, which holds only the non-null lines gathered in
        // setupListView.
        Line line = (Line) adapterView.getAdapter().getItem(position);
        returnResultAndFinish(line);
    }

    private void returnResultAndFinish(Line line) {
        // A null line ends the activity with RESULT_CANCELED and no data.
        if (line != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_LINE, line);

            this.setResult(RESULT_OK, data);
        } else {
            this.setResult(RESULT_CANCELED);
        }
        this.finish();
    }

    @Override
    public void onConnectionEstablished() {
        loadLines();
    }

    @Override
    public void onConnectionFailed() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the neutral button, labelled with R.string.retry, restarts the delegate;
                // other buttons do nothing here.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    dialog.dismiss();
                    networkConnectionAwareDelegate.run();
                }
            }
        };

        MessageUtils.showErrorDialogWithClickListener(this, ConnectionUtils.getNoConnectionMessage(), listener, R.string.retry);
    }
}
