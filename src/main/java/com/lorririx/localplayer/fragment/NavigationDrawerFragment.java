package com.lorririx.localplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zhaopian.film.R;

/**
 * The navigation drawer's content: a list of five rows (online app, update, feedback, settings,
 * about, in that order). A tap is reported to the host's NavigationDrawerCallbacks while the drawer
 * is still open; the host acts on it and closes the drawer. After setUp the action bar's home icon
 * opens and closes the drawer.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {
	private NavigationDrawerCallbacks callbacks;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private View drawerView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			callbacks = (NavigationDrawerCallbacks) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the home icon's clicks reach onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_navigation_drawer);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.navigation_drawer_items)));
		listView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Joins the fragment to the drawer layout that holds it.
	 *
	 * @param fragmentId   id of the drawer view (this fragment's place in the layout)
	 * @param drawerLayout the activity's drawer layout
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
		this.drawerView = getActivity().findViewById(fragmentId);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		// The indicator reads the drawer state, which is known once the layout has run.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && drawerLayout != null && drawerView != null) {
			if (drawerLayout.isDrawerOpen(drawerView)) {
				drawerLayout.closeDrawer(drawerView);
			} else {
				drawerLayout.openDrawer(drawerView);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
