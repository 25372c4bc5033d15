/*
 * Shows the agenda as a list of events filtered by one of three rooms and by a user-chosen set of
 * paths, with a bottom bar that follows the event near the middle of the visible rows. Events come
 * from DataManager and are wrapped in ListItem objects that hold each row's image state. The
 * adapter keeps a filtered copy, rebuilt whenever the filter or the item list changes. Speaker
 * thumbnails load as rows are drawn, either by decoding a cached file on a background thread or by
 * downloading through DownloadManager, and either way a MSG_REFRESH_LIST message to mHandler
 * redraws the list. The room and path choices survive recreation through the saved-instance
 * bundle.
 */
package pl.quaderex.kdm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.quaderex.kdm.DownloadManager;
import pl.quaderex.kdm.R;
import pl.quaderex.kdm.dao.DataManager;
import pl.quaderex.kdm.dao.Event;
import pl.quaderex.kdm.dao.Speaker;
import pl.quaderex.kdm.widget.BottomBar;
import pl.quaderex.log.Log;
import pl.quaderex.util.AndroidUtils;

public class AgendaActivity extends Activity {
	
    /**
     * Intent extra with the room to show on a fresh start; when it is absent, Event.LOCATION_A is
     * used.
     */
    public static final String EXTRA_LOCATION = "EXTRA_LOCATION";

	protected static final String TAG = "AgendaActivity";

	/**
	 * Message code that makes mHandler tell the adapter its rows changed; it is sent after a
	 * thumbnail finishes loading or fails.
	 */
	protected static final int MSG_REFRESH_LIST = 1;
	
	private static final String SAVE_ROOM_ID = "ROOM_ID";
	private static final String SAVE_PATH_FILTER = "PATH_FILTER";
	
	private ListAdapter mListAdapter;
	private ListView mListView;
	private Button mButtonA;
	private Button mButtonB;
	private Button mButtonC;
	
	private DownloadManager mDownloadManager;
	private BottomBar mBottombarView;
	
	/**
	 * Room currently shown; it is -1 until onCreate reads it. Any value other than the three
	 * LOCATION constants makes setRoom drop the filter, so every event is listed.
	 */
	private int mCurrentRoom;
	
	/**
	 * Paths whose events may be listed in rooms A, B and C; an empty set hides every event in
	 * those rooms. It is saved and restored across recreation.
	 */
	private final Set<String> mPathFilter = new HashSet<String>();

	/**
	 * Created together with the activity, so it runs on the main thread; background loaders post
	 * here so that notifyDataSetChanged runs on the UI thread. The null check covers messages that
	 * arrive after onDestroy has cleared the adapter.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				break;

			default:
				
				break;
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the events synchronously when the shared list is null, so the list built in
        // onContentChanged has data.
        if (DataManager.getEvents() == null) {
        	Log.w(TAG, "Restoring data...");
        	
        	DataManager.loadData();
        	
        	Log.w(TAG, "Restoring data finished");
        }
        
        mCurrentRoom = -1;
        if (savedInstanceState != null) {
        	
        	String[] pathFilter = savedInstanceState.getStringArray(SAVE_PATH_FILTER);
        	if (pathFilter != null) {
        	    for (String s : pathFilter) {
        	        mPathFilter.add(s);
        	    }
            }
            
        	// Bundle.getInt yields 0 when the key is missing.
        	mCurrentRoom = savedInstanceState.getInt(SAVE_ROOM_ID);
        } else {
            Intent intent = getIntent();
            // On a fresh start every known path is selected, so the path filter hides nothing at
            // first.
            mCurrentRoom = intent.getIntExtra(EXTRA_LOCATION, Event.LOCATION_A);
            
        	//
    		// Inicjujemu wszystkie sciezki
            //
    		mPathFilter.addAll(Event.getPaths());
        }        
        
        // Obtained before setContentView, because the list set up from that call uses it to fetch
        // thumbnails; onDestroy releases it again.
        mDownloadManager = DownloadManager.getInstance();
        
        //
        // Inflate layout
        //
        setContentView(R.layout.agenda);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        
        // The set is copied into an array because the Bundle stores string arrays; the order
        // follows HashSet iteration and carries no meaning.
        String[] pathFilter = new String[mPathFilter.size()];
        mPathFilter.toArray(pathFilter);
        savedInstanceState.putStringArray(SAVE_PATH_FILTER, pathFilter);
        
        savedInstanceState.putInt(SAVE_ROOM_ID, mCurrentRoom);
        
        super.onSaveInstanceState(savedInstanceState);
        
    }
    
    /**
     * Called once setContentView has set the layout; it wires the top bar, the room buttons and
     * the list, then applies the room filter and fills the adapter.
     */
    @Override
    public void onContentChanged() {
    	super.onContentChanged();    	
    	
        //
        // Setup top bar
        //
        TextView title = (TextView)findViewById(R.id.top_bar_title);
        title.setText(R.string.agenda_title);
        
        Button button = (Button)findViewById(R.id.top_bar_btn);
        button.setText(R.string.btn_filter);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    showFilter();
			}
        });
        
        
        //
        // Setup list
        //
        mListView = (ListView)findViewById(R.id.agenda_list);
        mButtonA = (Button)findViewById(R.id.agenda_filter_a);
        mButtonB = (Button)findViewById(R.id.agenda_filter_b);
        mButtonC = (Button)findViewById(R.id.agenda_filter_c);
        mBottombarView = (BottomBar)findViewById(R.id.agenda_bottom_bar);
        
        // The adapter keeps only a weak reference to this activity, which it uses to inflate rows
        // and to call loadImage.
        mListAdapter = new ListAdapter(this);
        mListView.setAdapter(mListAdapter);        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent = new Intent(AgendaActivity.this, EventDetailedActivity.class);
            	// getItemId returns the event's id, narrowed to int here for the extra.
            	intent.putExtra(EventDetailedActivity.EXTRA_EVENT_ID, (int)id);
            	
            	// Static hand-off that must run before startActivity: the detail screen receives
            	// the currently filtered events, in the order the list shows them.
            	EventDetailedActivity.setEvents(mListAdapter.getFilteredItems());
            	startActivity(intent);
			}
        });
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
        	// Index of the row last pushed to the bottom bar; it starts at -1 so the first scroll
        	// callback always updates the bar.
        	private int mItemIdx = -1;
        	
        	@Override
        	public void onScrollStateChanged(AbsListView view, int scrollState) { }
        	
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        		// Picks the row in the middle of the visible range, for example first 10 and 5
        		// visible give 12. The bounds check covers an empty list.
        		int itemIdx = firstVisibleItem + (visibleItemCount/2);

        		if ((mItemIdx != itemIdx) && (itemIdx >= 0) && (itemIdx < mListAdapter.getCount())) {
        		    mItemIdx = itemIdx;
        		    ListItem item = (ListItem)mListAdapter.getItem(mItemIdx);
					mBottombarView.setEvent(item.event);
        		}
        	}
        });
        
        mButtonA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRoom(Event.LOCATION_A);
			}
        });
        mButtonB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRoom(Event.LOCATION_B);
			}
        });
        mButtonC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRoom(Event.LOCATION_C);
			}
        });
        
        // Runs while the adapter has no items yet, so the filtered list is empty and the bottom
        // bar is cleared; setItems below then reapplies the stored filter to the real events.
        setRoom(mCurrentRoom);
        
        // A null event list reaches setItems as null and leaves the list empty.
        List<Event> events = DataManager.getEvents();
        List<ListItem> items = null;
        if (events != null) {
        	items = new ArrayList<ListItem>(events.size());
        	for(Event e : events) {
        		items.add(new ListItem(e));
        	}
        }
        mListAdapter.setItems(items);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mDownloadManager != null) {
			// Pairs with the getInstance call in onCreate.
			DownloadManager.releaseInstance();
			mDownloadManager = null;
		}
		
		if (mButtonA != null) {
			mButtonA.setOnClickListener(null);
			mButtonA = null;
		}
		if (mButtonB != null) {
			mButtonB.setOnClickListener(null);
			mButtonB = null;
		}
		if (mButtonC != null) {
			mButtonC.setOnClickListener(null);
			mButtonC = null;
		}
		if (mListView != null) {
			mListView.setAdapter(null);
			mListView = null;
		}
		if (mListAdapter != null) {
			// Recycles every loaded bitmap; it must run before setItems(null) because destroy
			// walks mItems.
			mListAdapter.destroy();
			mListAdapter.setItems(null);
			mListAdapter = null;
		}
		if (mBottombarView != null) {
			mBottombarView = null;
		}
	}
    
    /**
     * Builds a dialog over a copy of the checked flags. Ticking boxes changes only chackedItems,
     * OK rebuilds mPathFilter from them, and Cancel discards them.
     */
    protected void showFilter() {
        
        final List<String> paths = Event.getPaths();
        
        // Index i of items matches index i of chackedItems, which the listener's which argument
        // relies on.
        final String[] items = new String[paths.size()];
        paths.toArray(items);
        
        final boolean[] chackedItems = new boolean[items.length];
        for (int i=0; i<items.length; ++i) {
            chackedItems[i] = mPathFilter.contains(items[i]);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_filter);
        builder.setMultiChoiceItems(items, chackedItems, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				chackedItems[which] = isChecked;
			}
        });
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    // Cleared first, so a path held in mPathFilter but no longer returned by
			    // Event.getPaths is dropped. Ticking 2 of 3 paths leaves a set of size 2.
			    mPathFilter.clear();
				for(int i=0; i<items.length; ++i) {
					if (chackedItems[i]) {
    				    mPathFilter.add(items[i]);
					}
				}
				
				// The filters read mPathFilter live, but the adapter rebuilds its filtered list
				// only in setFilter, so calling setRoom again applies the new paths at once.
				setRoom(mCurrentRoom);
			}
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        });
        
        AlertDialog alert = builder.create(); 
        
        alert.show();
    }
    
	/**
	 * Needs the buttons, list view, bottom bar and adapter, so it may only run after
	 * onContentChanged. Each room's filter keeps events in that room whose path is in mPathFilter.
	 */
	public void setRoom(int room) {
		switch(room) {
		case Event.LOCATION_A:
			mButtonA.setSelected(true);
			mButtonB.setSelected(false);
			mButtonC.setSelected(false);
			mListAdapter.setFilter(new ItemFilter() {
				
				@Override
				public boolean accept(ListItem item) {
					return (item.event.getLocation() == Event.LOCATION_A) && mPathFilter.contains(item.event.getPath());
				}
			});
			break;
		case Event.LOCATION_B:
			mButtonA.setSelected(false);
			mButtonB.setSelected(true);
			mButtonC.setSelected(false);
			mListAdapter.setFilter(new ItemFilter() {
				
				@Override
				public boolean accept(ListItem item) {
					return (item.event.getLocation() == Event.LOCATION_B) && mPathFilter.contains(item.event.getPath());
				}
			});
			break;
		case Event.LOCATION_C:
			mButtonA.setSelected(false);
			mButtonB.setSelected(false);
			mButtonC.setSelected(true);
			mListAdapter.setFilter(new ItemFilter() {
				
				@Override
				public boolean accept(ListItem item) {
					return (item.event.getLocation() == Event.LOCATION_C) && mPathFilter.contains(item.event.getPath());
				}
			});
			break;
		// For an unknown room no filter is set, so every event is listed whatever its path, and no
		// button's selection changes.
		default:
			mListAdapter.setFilter(null);
			break;
		}
		
        if (mListAdapter.getCount() <= 0) {
        	mBottombarView.setEvent(null);
        } else {
            // Middle visible position, for example first 4 and last 8 give 6. When the index is
            // out of range, the bar keeps its previous event.
            int itemIdx = (mListView.getFirstVisiblePosition() + mListView.getLastVisiblePosition()) / 2;
            if ((itemIdx >= 0) && (itemIdx < mListAdapter.getCount())) {
        		ListItem item = (ListItem)mListAdapter.getItem(itemIdx);
        		mBottombarView.setEvent(item.event);
            }
        }
		
		// Stored last, so the saved state and the filter reapplied from the dialog reuse this
		// room.
		mCurrentRoom = room;
	}
	
	
	public void loadImage(String imageUrl, final ListItem item) {
		String baseDir = AndroidUtils.getAppDir(this) + "/data/";
		String dstPath = baseDir;
		if (imageUrl.startsWith("http://")) {
			dstPath += imageUrl.substring(7, imageUrl.length());
		} else if (imageUrl.startsWith("https://")) {
			dstPath += imageUrl.substring(8, imageUrl.length());
		} else {
			item.bitmapNotAvaiable = true;
			item.decodeError = false;
			item.isDownloading = false;
			return;
		}
		
		final File file = new File(dstPath);
		// Compares canonical paths, so a URL whose ".." segments resolve outside the data
		// directory gets the placeholder instead of a file.
		if (!isInsideDir(new File(baseDir), file)) {
			item.bitmapNotAvaiable = true;
			item.decodeError = false;
			item.isDownloading = false;
			return;
		}
		
		if (file.exists()) {
			// The cached file is decoded off the UI thread; a null result sets both
			// bitmapNotAvaiable and decodeError, and the list is refreshed through mHandler.
			new Thread() {
				@Override
				public void run() {
					item.bitmap = BitmapFactory.decodeFile (file.getAbsolutePath(), null);
					item.bitmapNotAvaiable = (item.bitmap == null);
					item.decodeError = item.bitmap == null;
					
					item.isDownloading = false;
					
					mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
			}.start();
		} 
		else {
			// Set before the download starts, so that later getView calls for this item do not
			// start a second download.
			item.isDownloading = true;
			
			mDownloadManager.downloadToAplicationDestination(imageUrl, -1, -1L, file.getAbsolutePath(), new DownloadManager.DownloadListener() {
				
				@Override
				public void onDownloadStart(String url, int contentLength) {
					Log.i(TAG, "Download start: " + url);
				}
				
				@Override
				public void onDownloadProgress(String url, int cmpltdLength) {
				}
				
				@Override
				public void onDownloadFinished(String url, int contentLength) {
					Log.i(TAG, "Download finished: " + url);
					
					item.bitmap = BitmapFactory.decodeFile (file.getAbsolutePath(), null);
					item.bitmapNotAvaiable = (item.bitmap == null);
					item.decodeError = item.bitmap == null;
					item.isDownloading = false;
					
					mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
				
				@Override
				public void onDownloadError(int error) {
					Log.e(TAG, "Download error: " + error);
					
					// Error and cancel leave bitmap null and mark the image as not available, so
					// the row shows the placeholder and the item is not loaded again.
					item.bitmapNotAvaiable = true;
					item.isDownloading = false;
					
					mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
				
				@Override
				public void onDownloadCanceled(String url) {
					Log.w(TAG, "Download canceled: " + url);
					
					item.bitmapNotAvaiable = true;
					item.isDownloading = false;
					
					mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
			});				
		}
	}
	
	/**
	 * The appended separator stops a sibling such as ".../data2/x" from passing as inside
	 * ".../data". If resolving either path throws IOException, the file counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Keeps mItems, the full list, and mFilteredItems, the rows shown; every position argument
	 * indexes mFilteredItems.
	 */
	private static class ListAdapter extends BaseAdapter {
	    
	    /**
	     * Weak, so the adapter does not keep the activity alive; get() returns null once the
	     * activity has been collected.
	     */
	    private final WeakReference<Context> mContext;
	    
	    private List<ListItem> mItems;
	    
	    /**
	     * 24-hour clock, for example 14:05.
	     */
	    private final DateFormat mTimeFormater = new SimpleDateFormat("HH:mm");
	    
	    private ItemFilter mFilter;
	    
	    private final List<ListItem> mFilteredItems = new ArrayList<ListItem>();
	    
	    public ListAdapter(Context context) {
	        super();
	        
	        mContext = new WeakReference<Context>(context);
	    }
	    
	    /**
	     * Returns a new list of the filtered events, in display order.
	     */
	    public List<Event> getFilteredItems() {
	    	List<Event> events = new ArrayList<Event>(mFilteredItems.size());
	    	for(ListItem i : mFilteredItems) {
	    		events.add(i.event);
	    	}
	    	return events;
	    }
	    
	    /**
	     * Reapplies the current filter so the filtered list follows the new items; null leaves the
	     * list empty.
	     */
	    public void setItems(List<ListItem> items) {
	        mItems = items;
	        
	        setFilter(mFilter);
	    }
	    
	    /**
	     * Rebuilds the filtered list from scratch; a null filter copies all items.
	     */
	    public void setFilter(ItemFilter filter) {
	        mFilter = filter;
	        
	        mFilteredItems.clear();
	        if (mItems != null) {
    	        if (mFilter == null) {
    	            mFilteredItems.addAll(mItems);
    	        } else {
    	            for(ListItem i : mItems) {
    	                if (mFilter.accept(i)) {
    	                    mFilteredItems.add(i);
    	                }
    	            }
    	        }
	        }
	        
	        notifyDataSetInvalidated();
	    }
	    
		
		
		@Override
		public int getCount() {
			return mFilteredItems.size();
		}

		@Override
		public Object getItem(int position) {			
			// The position must be below getCount.
			return mFilteredItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mFilteredItems.get(position).event.getId();
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		/**
		 * Recycles row views: a holder is created once for each inflated row and is stored as the
		 * row's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = createView();
				holder = createHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			updateView(holder, position);
			return convertView;
		}
		
		private View createView() {
			return LayoutInflater.from(mContext.get()).inflate(R.layout.agenda_list_row, null);
		}
		
		private ViewHolder createHolder(View view) {
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView)view.findViewById(R.id.agenda_list_row_image);
			holder.progressBar = (ProgressBar)view.findViewById(R.id.agenda_list_row_image_progress);
			holder.time = (TextView)view.findViewById(R.id.agenda_list_row_time);
			holder.speakerName = (TextView)view.findViewById(R.id.agenda_list_row_speaker_name);
			holder.speakerInfo= (TextView)view.findViewById(R.id.agenda_list_row_speaker_info);
			holder.eventTitle= (TextView)view.findViewById(R.id.agenda_list_row_event_title);
			return holder;
		}
		
		/**
		 * Uses speaker 1, or speaker 2 when speaker 1 is null. The image is chosen in this order:
		 * the loaded bitmap, then the not-available placeholder, then a spinner while a load
		 * starts.
		 */
		private void updateView(ViewHolder holder, int position) {
			ListItem item = (ListItem)getItem(position);
			Event event = item.event;
			
			holder.time.setText(mTimeFormater.format(event.getDate()));
			
			holder.eventTitle.setText(event.getTopic());
			
			Speaker speaker = event.getSpeaker1();
			if (speaker == null) {
				speaker = event.getSpeaker2();
			}
			
			if (speaker != null) {
				if (item.bitmap != null) {
					holder.progressBar.setVisibility(View.GONE);
					holder.image.setImageBitmap(item.bitmap);
					holder.image.setVisibility(View.VISIBLE);
				}
				else if (item.bitmapNotAvaiable) {
					holder.progressBar.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageResource(R.drawable.zaslepka_photo_80x80);
				} else {
					String imageUrl = speaker.getThumbnail();
							
					if (imageUrl != null) {
						// getView runs many times for the same row while scrolling, so the
						// isDownloading check starts at most one load for each item.
						if (holder.progressBar.getVisibility() != View.VISIBLE) {
							holder.progressBar.setVisibility(View.VISIBLE);
						}
						holder.image.setVisibility(View.GONE);
						//
						// Zaczytujemy pictrure
						//
						if (!item.isDownloading) {
							loadImage(imageUrl, item);
						}
					} else {
						// A missing thumbnail URL marks the item as not available, so later binds
						// go straight to the placeholder.
						item.bitmapNotAvaiable = true;
						holder.progressBar.setVisibility(View.GONE);
						holder.image.setVisibility(View.VISIBLE);
						holder.image.setImageResource(R.drawable.zaslepka_photo_80x80);
					}
				}
				
				holder.speakerName.setText(speaker.getName());
				holder.speakerInfo.setText(speaker.getCompany());
			} else {
				
				// When there is no speaker and the location is unknown, the topic moves into the
				// name field, the title is cleared, and a solid colour fills the image slot.
				if (event.getLocation() == Event.LOCATION_UNKNOWN) {
					holder.eventTitle.setText(null);
					
					holder.speakerName.setText(event.getTopic());
					holder.speakerInfo.setText(null);
					
					holder.progressBar.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageDrawable(new ColorDrawable(0xFFFD622E));
				} else {
					holder.speakerName.setText("???");
					holder.speakerInfo.setText(null);
					
					holder.progressBar.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageResource(R.drawable.zaslepka_photo_80x80);
				}
			}
		}
		
		/**
		 * Caches the row's child views so each bind skips findViewById.
		 */
		private static class ViewHolder {
			public ImageView image;
			public ProgressBar progressBar;
			public TextView time;
			public TextView speakerName;
			public TextView speakerInfo;
			public TextView eventTitle;
		}
		
		
		/**
		 * Recycled bitmaps cannot be drawn, so these items must not be shown again after this
		 * call.
		 */
		public void destroy() {
			if (mItems != null) {
				for(ListItem i : mItems) {
					if (i.bitmap != null) {
						i.bitmap.recycle();
						i.bitmap = null;
					}
				}
			}
		}


        /**
         * The context passed to the constructor must be an AgendaActivity that is still reachable.
         */
        public void loadImage(String imageUrl, final ListItem item) {
			AgendaActivity agendaActivity = (AgendaActivity)mContext.get();
			agendaActivity.loadImage(imageUrl, item);
		}
    }
	
	
	
	/**
	 * Per-row state shared with loader threads: bitmap holds the decoded image, bitmapNotAvaiable
	 * selects the placeholder, isDownloading blocks repeat loads, and decodeError is set when
	 * decoding returned null.
	 */
	public static class ListItem {
		public Bitmap bitmap;
		public boolean decodeError;
		public boolean isDownloading;
		public boolean bitmapNotAvaiable;
		public Event event;
		
		public ListItem(Event e) {
			event = e;
		}
	}
	
	/**
	 * Decides whether an item appears in the filtered list.
	 */
	public interface ItemFilter {
	    boolean accept(ListItem item);
	}
	
	
}
