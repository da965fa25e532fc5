/*
 * Builds a list of maps grouped by network, taking each installed network's schedule that is
 * active right now, and opens a tapped map as a PDF through a content URI. Each onStart reloads:
 * loadItems gathers the items and rebuilds mapPdfUrlsById, then showItems wraps them in a
 * sectioned adapter. Item ids are numbered in one sequence across all networks, so onListItemClick
 * can turn the tapped row's id back into its PDF path. Sections are sorted by network name, and
 * networks without maps get no section.
 */
package com.evvaria.android.ui.maps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.ui.base.LoggingListFragment;
import com.evvaria.android.ui.list.IListAdapter;
import com.evvaria.android.ui.list.ListItemWithSubtitle;
import com.evvaria.android.ui.list.ListItemWithSubtitleAdapter;
import com.evvaria.android.ui.list.SeparatedListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapsFragment extends LoggingListFragment {

	private static final String LOG_TAG = "MapsFragment";
	/**
	 * Item id to PDF path (bundle URL plus map URL); replaced on every load, so only the ids of
	 * the adapter currently shown resolve.
	 */
	private HashMap<Integer, String> mapPdfUrlsById;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setEmptyText(getString(R.string.no_maps_available));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading on every start picks up whichever schedule is active at that moment.
		loadAndShowItems();
	}

	private void loadAndShowItems() {
		Map<String, List<ListItemWithSubtitle>> items = loadItems();
		showItems(items);
	}

	private Map<String, List<ListItemWithSubtitle>> loadItems() {
		mapPdfUrlsById = new HashMap<Integer, String>();

		Map<String, List<ListItemWithSubtitle>> ret = new HashMap<String, List<ListItemWithSubtitle>>();

		// Without a manifest or network list the result stays empty, and the list shows the empty
		// text set in onViewCreated.
		NetworksManifest nm = App.getInstance().getNetworksManager().getInstalledNetworksManifest();
		List<Network> networks = (nm != null) ? nm.getNetworks() : null;
		if (networks != null) {
			String locale = getString(R.string.locale);
			// One counter for all networks keeps ids unique per load; for example, a first network
			// with 2 maps gets ids 0 and 1, and the next network's first map gets 2.
			int nextId = 0;
			for (Network network : networks) {
				// Get the active schedule and put it's maps to the list of
				// maps for that network
				long currentTime = System.currentTimeMillis();
				Schedule activeSchedule = App.getInstance().getScheduleManager().getActiveSchedule(network.getId(), currentTime);
				String url = (activeSchedule != null) ? activeSchedule.getMapsBundleUrl() : null;

				// A network with no active schedule or no bundle URL gets no entry; one whose
				// schedule has a null maps list gets an empty list, which
				// createListAdapterWithSections later drops.
				if (url == null) {
					continue;
				}

				List<ListItemWithSubtitle> networkItems = new ArrayList<ListItemWithSubtitle>();
				List<com.evvaria.android.network.model.Map> mapsList = activeSchedule.getMaps();
				if (mapsList != null) {
					for (com.evvaria.android.network.model.Map item : mapsList) {
						String title = item.getName(locale);
						String subtitle = item.getDescription(locale);
						ListItemWithSubtitle listItem = new ListItemWithSubtitle(nextId, title, subtitle);
						
						//hierher soll die .pdf url
						String mapPdfUrl = url+item.getUrl();
						// The two parts are joined with no separator, so any slash between them
						// must already be in one of them.
						mapPdfUrlsById.put(nextId, mapPdfUrl);
						
						networkItems.add(listItem);
						nextId++;
					}
				}

				// Put all networks to the return map
				ret.put(network.getName(), networkItems);
			}
		}

		// Networks with the same name share one key, so the later network's list replaces the
		// earlier one, while the replaced items' ids stay in mapPdfUrlsById.
		return ret;
	}

	private void showItems(Map<String, List<ListItemWithSubtitle>> items) {
		// Create a sectioned list adapter from the previously loaded items.
		ListAdapter adapter = createListAdapterWithSections(items);
		setListAdapter(adapter);
	}

	private ListAdapter createListAdapterWithSections(Map<String, List<ListItemWithSubtitle>> items) {
		List<Object> itemsAndSections = new ArrayList<Object>();

		Object[] keys = items.keySet().toArray();
		// Keys are network-name Strings, so sections follow String natural order, which is
		// case-sensitive.
		Arrays.sort(keys);
		for (Object key : keys) {
			List<ListItemWithSubtitle> list = items.get(key);

			// Only add the section and the items if there are items to add
			// (don't show empty states).
			if (list != null && list.size() > 0) {
				// The header is the bare name String placed just before its items;
				// SeparatedListAdapter gets one flat array that mixes headers and items.
				itemsAndSections.add(key);
				itemsAndSections.addAll(list);
			}
		}

		Object[] data = new Object[itemsAndSections.size()];
		ListItemWithSubtitleAdapter adapter = new ListItemWithSubtitleAdapter(getActivity(), R.layout.list_item_with_subtitle);
		return new SeparatedListAdapter(getActivity(), R.layout.list_item_with_subtitle, itemsAndSections.toArray(data), (IListAdapter) adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItem resolves the position against that flat array, and the item's id is the one
		// assigned in loadItems.
		ListItemWithSubtitle item = ((ListItemWithSubtitle) l.getAdapter().getItem(position));
		int itemId = item.getId();

		String url = mapPdfUrlsById.get(itemId);
		

		Intent intent = new Intent(Intent.ACTION_VIEW);
		String contentUriPrefix = "content://"+ getActivity().getApplicationContext().getPackageName();
		Log.i(LOG_TAG, "Starting "+ contentUriPrefix+"/"+url);
        Uri pdfUri = Uri.parse(contentUriPrefix+"/"+url);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
        try {
        	// If no installed app handles application/pdf, a short toast is shown instead.
        	startActivity(intent);
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(getActivity()
					.getApplicationContext(),
					getString(R.string.no_app_available_to_open_pdf),
					Toast.LENGTH_SHORT).show();
    	}
        
        
		
	}

	/**
	 * Gets an instance of this fragment.
	 * 
	 * @return An instance of MapsFragment.
	 */
	public static Fragment newInstance() {
		return new MapsFragment();
	}

	@Override
	public String getLogTag() {
		return LOG_TAG;
	}

}
