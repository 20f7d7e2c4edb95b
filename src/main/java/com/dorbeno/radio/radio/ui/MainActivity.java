/*
 * Shows the radio station list and a now-playing bar, and drives playback only by sending action
 * intents to ForegroundService. The service reports back through "PLAY_ACTION" broadcasts whose
 * "methode" extra MessageReceiver turns into button, progress, error and title changes. The
 * selected category, the favorites flag and the search text each rebuild the list through
 * setAdapter, and the last chosen station id in HelperHandler links a tapped row, the title and
 * the list position. The volume seek bar and the music stream stay in step in both directions
 * through the seek bar listener and a settings observer. A rating dialog appears until the user
 * rates or declines, at most once a day after "Another time".
 */
package com.dorbeno.radio.radio.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorbeno.radio.radio.R;
import com.dorbeno.radio.radio.adapter.RadioAdapter;
import com.dorbeno.radio.radio.adapter.SpinnerAdapter;
import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;
import com.dorbeno.radio.radio.service.ForegroundService;
import com.dorbeno.radio.radio.util.DataDownloader;
import com.dorbeno.radio.radio.util.DataHelper;
import com.dorbeno.radio.radio.util.GDPRHelper;
import com.dorbeno.radio.radio.util.HelperHandler;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static final String LOG_TAG = "MainActivity";

	private Button btnPlayStop;
	private GridView lvContant;
	private TextView tvCurrentTitle;
	private TextView tvError;
	private ProgressBar pbLoading;

	private MessageReceiver messageReceiver;
	private AudioManager audioManager;
	private SeekBar skVolume;
	private MenuItem searchBarItem;
	/**
	 * True after stopPlay has shown the play drawable, false after playPlay; onClick reads it to
	 * choose between starting and stopping. It starts false, so a click before any broadcast takes
	 * the stop branch.
	 */
	private boolean isPlayShown;
	/**
	 * True while the search action view is expanded; refrashData then skips scrolling to the
	 * current station.
	 */
	private boolean isSearch;
	private AdView adView;
	private SettingsContentObserver mSettingsContentObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		new GDPRHelper(MainActivity.this, null);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		btnPlayStop = findViewById(R.id.btnPlayStop);
		pbLoading = findViewById(R.id.pbLoading);
		skVolume = findViewById(R.id.skVolume);
		lvContant = findViewById(R.id.lvContant);
		tvCurrentTitle = findViewById(R.id.tvCurrentTitle);
		tvError = findViewById(R.id.tvError);

		skVolume.setOnSeekBarChangeListener(this);
		btnPlayStop.setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		updateVolume();
		skVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		lvContant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The intent carries no station id, so the id stored just before startService is
				// the only link between the tapped row and the play request.
				Radio item = (Radio) lvContant.getItemAtPosition(position);
				if (item != null) {
					tvCurrentTitle.setSelected(true);

					HelperHandler.setLastItemId(getApplicationContext(),
							item.getId());
					Intent intent = new Intent(MainActivity.this,
							ForegroundService.class);
					intent.setAction("action.play");
					startService(intent);
				}
			}
		});

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// remove shadow and title
			actionBar.setElevation(0);
			actionBar.setTitle(null);
		}

		long updateDate = HelperHandler.getUpdateDate(this);
		// The stored update date is compared in seconds. When it is already past, stations are
		// downloaded and setContant is not called here; otherwise the list is built from local
		// data at once.
		if (updateDate < System.currentTimeMillis() / 1000) {
			new DataDownloader(this).loadRadioStations();
		} else {
			setContant();
		}

		mSettingsContentObserver = new SettingsContentObserver(
				new Handler(), this);
		// Any change under Settings.System, including descendants, makes the seek bar re-read the
		// music volume, for example after hardware volume keys. onDestroy unregisters it.
		getApplicationContext().getContentResolver().registerContentObserver(
				android.provider.Settings.System.CONTENT_URI, true,
				mSettingsContentObserver);

		setAds();

		// Both conditions must hold: not yet rated and the stored interval already passed. For
		// example, "Another time" stores now + 86400, so the dialog stays hidden for one day.
		if (!HelperHandler.isRate(getApplicationContext())
				&& isVoorlopen()) {
			rateDialog();
		}
	}

	private void setSpinner() {

		final Spinner spinner_toolbar = findViewById(R.id.spinner_toolbar);
		// The layout may lack the toolbar spinner, in which case no category filter is set up.
		if (spinner_toolbar != null) {
			spinner_toolbar
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// The position restores the selection on the next start, and the
							// category name is stored before setAdapter so the rebuilt list uses
							// the new category.
							HelperHandler
									.setLastSpinnerItem(MainActivity.this,
											position);
							HelperHandler.setCategory(MainActivity.this,
									spinner_toolbar.getSelectedItem()
											.toString());
							setAdapter("");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			// Build adapter
			SpinnerAdapter adapter = new SpinnerAdapter(this,
					DBHelperLocal.getInstance(this).getAllCategories());
			spinner_toolbar.setAdapter(adapter);
			spinner_toolbar.setSelection(HelperHandler
					.getLastSpinnerItem(MainActivity.this));

		}

	}

	/**
	 * A stored id of -1 means no station was chosen yet and shows "---". If the id no longer
	 * matches a station, the title is left as it was.
	 */
	public void setContant() {

		if (HelperHandler.getLastItemId(MainActivity.this) != -1) {
			Radio currentItem = DataHelper.getItemById(MainActivity.this);
			if (currentItem != null) {
				tvCurrentTitle.setText(currentItem.getName());
			}
		} else {
			tvCurrentTitle.setText("---");
		}

		setSpinner();
		setAdapter("");

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("PLAY_ACTION");
		messageReceiver = new MessageReceiver();
		// The receiver lives only between onResume and onPause, so broadcasts sent while the
		// activity is paused are not seen. action.resume is sent after registering so any reply
		// broadcast reaches the new receiver.
		registerReceiver(messageReceiver, filter);

		Intent intent = new Intent(MainActivity.this, ForegroundService.class);
		intent.setAction("action.resume");
		startService(intent);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// onPause always follows an onResume, so this unregisters the receiver registered last;
		// the next onResume replaces the field.
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPrev: {
			tvCurrentTitle.setSelected(true);

			Intent intent = new Intent(MainActivity.this, ForegroundService.class);
			intent.setAction("action.prev");
			startService(intent);

			break;
		}
		case R.id.btnPlayStop:
			// The button icon changes at once, before the service reacts; later broadcasts such as
			// action.play or action.error can set it again.
			if (isPlayShown) {
				playPlay();

				Intent intent = new Intent(MainActivity.this,
						ForegroundService.class);
				intent.setAction("action.startforeground");
				startService(intent);
				tvCurrentTitle.setSelected(true);

			} else {
				stopPlay();
				tvCurrentTitle.setSelected(false);

				Intent intent = new Intent(MainActivity.this, ForegroundService.class);
				intent.setAction("action.stopforeground");
				startService(intent);

			}

			break;
		case R.id.btnNext: {
			tvCurrentTitle.setSelected(true);

			Intent intent = new Intent(MainActivity.this, ForegroundService.class);
			intent.setAction("action.next");
			startService(intent);

			break;
		}

		}

	}

	/**
	 * Linear scan that returns the first index whose station id matches, or -1 when no row matches
	 * or the adapter is empty. For ids [4, 9, 12] and itemId 9 the result is 1.
	 */
	private int getItemPositionByAdapterId(ListAdapter listAdapter, int itemId) {
		for (int i = 0; i < listAdapter.getCount(); i++) {
			Radio item = (Radio) listAdapter.getItem(i);
			if (item != null) {
				if (item.getId() == itemId)
					return i;
			}
		}

		return -1;

	}

	/**
	 * Every filter change creates a fresh adapter from the stored category, favorites flag and the
	 * given search text, then jumps to the current station if it is in the new list.
	 */
	private void setAdapter(String search) {
		RadioAdapter adapter = new RadioAdapter(this,
				DataHelper.getRadioList(this, search));
		lvContant.setAdapter(adapter);

		Radio currentItem = DataHelper.getItemById(MainActivity.this);
		if (currentItem != null) {
			lvContant.setSelection(getItemPositionByAdapterId(adapter,
					currentItem.getId()));
		}

	}

	private void playPlay() {

		isPlayShown = false;
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable with the same drawable.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			btnPlayStop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_stop));
		} else {
			btnPlayStop.setBackground(getResources().getDrawable(
					R.drawable.bg_stop));
		}
	}

	private void stopPlay() {

		// Shows the play drawable; mirrors playPlay with the opposite flag value.
		isPlayShown = true;
		if (android.os.Build.VERSION.SDK_INT < 16) {
			btnPlayStop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_play));
		} else {
			btnPlayStop.setBackground(getResources().getDrawable(
					R.drawable.bg_play));
		}
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Intents without a "methode" extra and commands not listed below are ignored.
				if (intent.hasExtra("methode")) {
					String command = intent.getStringExtra("methode");
					switch (command) {
					case "action.stop":
						stopPlay();
						pbLoading.setVisibility(View.GONE);
						tvError.setVisibility(View.GONE);

						break;
					// Next and prev only refresh the title and list; the button and loading bar
					// wait for the play or buffering broadcast that follows.
					case "action.next":
						refrashData();
						tvError.setVisibility(View.GONE);
						break;
					case "action.prev":
						refrashData();
						tvError.setVisibility(View.GONE);
						break;
					case "action.play":
						pbLoading.setVisibility(View.GONE);
						tvError.setVisibility(View.GONE);
						playPlay();
						refrashData();
						break;
					case "action.buffering":
						// Buffering counts as playing for the button, but the loading bar stays
						// visible until action.play or action.stop hides it.
						playPlay();
						refrashData();

						pbLoading.setVisibility(View.VISIBLE);
						tvError.setVisibility(View.GONE);
						break;
					case "action.error":
						stopPlay();
						pbLoading.setVisibility(View.GONE);
						tvError.setVisibility(View.VISIBLE);

						break;
					case "action.title":
						String title = intent.getStringExtra("title");

						// A null or empty stream title leaves the current text unchanged.
						if (title != null) {
							if (title.length() > 0) {
								setTitle(title);
							}

						}

						break;

					}
				}
			}
		}
	}

	private void setTitle(String title) {
		if (HelperHandler.getLastItemId(MainActivity.this) != -1) {

			Radio currentItem = DataHelper.getItemById(MainActivity.this);
			if (currentItem != null) {
				Log.d(LOG_TAG, "setTitle");
				// The check skips redrawing when the title is already shown. For name "Jazz FM"
				// and title "Song", the text becomes "Jazz FM (Song)" with "Song" in italics.
				if (!tvCurrentTitle.getText().toString().contains(title)) {
					tvCurrentTitle
							.setText(Html.fromHtml(currentItem.getName()
									+ " (<i>" + title + "</i>)"));
				}
			}

		}

	}

	private void refrashData() {
		Radio currentItem = DataHelper.getItemById(MainActivity.this);
		// Using contains keeps a "Name (title)" text from setTitle, so the stream title is not
		// wiped when the same station is refreshed.
		if (!tvCurrentTitle.getText().toString()
				.contains(currentItem.getName())) {
			Log.d(LOG_TAG, "refrashData");
			tvCurrentTitle.setText(currentItem.getName());
		}
		lvContant.invalidateViews();

		// While searching, the filtered list may not hold the current station, so the scroll is
		// skipped.
		if (!isSearch) {
			lvContant.smoothScrollToPosition(getItemPositionByAdapterId(
					lvContant.getAdapter(), currentItem.getId()));
		}

	}

	/**
	 * Get the latest volume from the OS and update the screen value
	 */
	public void updateVolume() {

		// Get Media volume stats
		int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		skVolume.setProgress(vol);
	}

	/**
	 * Called by the Android framework on the main thread when SeekBar
	 * progress changes
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is ignored, so programmatic progress from updateVolume also writes the same
		// value back to the stream; flag 0 shows no system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing, not used
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Do nothing, not used
	}

	/**
	 * The Handler comes from onCreate on the main thread, so onChange runs there and may touch the
	 * seek bar directly.
	 */
	public class SettingsContentObserver extends ContentObserver {

		MainActivity activity;

		public SettingsContentObserver(Handler handler, MainActivity act) {
			super(handler);
			activity = act;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.v("onChange", "Settings change detected");
			activity.updateVolume();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		if (menu != null) {
			// Items are taken by position, so R.menu.main must keep search first and favorite
			// second.
			searchBarItem = menu.getItem(0);
			setFavButton(menu.getItem(1));
			setSearchBar();
		}

		return true;
	}

	private void setFavButton(MenuItem menuItem) {

		if (HelperHandler.isFavBtn(MainActivity.this)) {
			menuItem.setIcon(R.drawable.fav_on);
		} else {
			menuItem.setIcon(R.drawable.fav_off);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.action_favorite) {

			// The stored flag is flipped before the icon and list are rebuilt, so both read the
			// new value.
			HelperHandler.setFavBtn(MainActivity.this,
					!HelperHandler.isFavBtn(MainActivity.this));
			setFavButton(menuItem);
			setAdapter("");

			return true;
		} else {
			return super.onOptionsItemSelected(menuItem);
		}

	}

	private void setSearchBar() {
		SearchView searchView = (SearchView) searchBarItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				callSearch(s);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Each typed character rebuilds the adapter with the current query, as a submit
				// does.
				callSearch(s);
				return true;
			}

			public void callSearch(String query) {
				setAdapter(query);
			}

		});
		MenuItemCompat.setOnActionExpandListener(searchBarItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						isSearch = true;
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Collapsing the search restores the unfiltered list for the current
						// category and favorites flag.
						isSearch = false;
						setAdapter("");

						return true;
					}
				});
	}

	private void setAds() {
		adView = findViewById(R.id.adView);
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The ad view is made visible only when an ad actually loads; exceptions while
					// requesting are printed and the view is left as it was.
					adView.setVisibility(View.VISIBLE);
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Unregisters the observer registered in onCreate on the same application content
		// resolver, before the activity is torn down.
		getApplicationContext().getContentResolver().unregisterContentObserver(
				mSettingsContentObserver);
		super.onDestroy();

	}

	private Boolean isVoorlopen() {
		// The interval is compared in seconds. With a stored 1000 and a current time of 2000 it
		// returns true, so the dialog may show.
		if (HelperHandler.getInterval(getApplicationContext()) < System
				.currentTimeMillis() / 1000) {
			return true;
		}
		return false;
	}

	private void setVolgendeKeer() {
		// One day in seconds: 1 * 24 * 60 * 60 = 86400, added to the current epoch second.
		long inter = System.currentTimeMillis() / 1000 + (1 * 24 * 60 * 60);
		HelperHandler.setInterval(getApplicationContext(), inter);
	}

	private void rateDialog() {
		// Show display rating
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		TextView textView = new TextView(this);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(padding, padding, padding, padding);

		textView.setText("\nPlease, rate our app! We appreciate your comments.\n\u2605\u2605\u2605\u2605\u2605\n");
		textView.setGravity(Gravity.CENTER_HORIZONTAL);

		builder.setView(textView);

		builder.setTitle("Do you like this app?");
		// Add the buttons
		builder.setPositiveButton(Html.fromHtml("<b>Rate<b>"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Rating and declining both set the rate flag, so onCreate never shows the
						// dialog again; the flag stays set even if no store app handles the market
						// URI and the exception is only printed.
						HelperHandler.setRate(getApplicationContext(), true);
						String appPackageName = getPackageName();
						Intent market = new Intent(Intent.ACTION_VIEW);
						market.setData(Uri
								.parse("market://details?id="+appPackageName));
						try {
							startActivity(market);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}

					}
				});

		builder.setNegativeButton("No, thank you",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User declined rating
						HelperHandler.setRate(getApplicationContext(), true);

					}
				});

		builder.setNeutralButton("Another time",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Ask again after one day
						setVolgendeKeer();

					}
				});

		builder.show();
	}

}
