/*
 * Shows one event's detail screen: title, start time, an HTML description, and up to two speakers
 * with avatars loaded from a disk cache or downloaded into it. The event id comes from the
 * launching intent, or from saved state after re-creation, and is resolved through DataManager.
 * The static event list set through setEvents lets the bottom bar step to the previous or next
 * event, and each step re-runs setEvent and the calendar lookup. Avatar decoding and download
 * callbacks hand results to mHandler, which puts them into the image views. The calendar checkbox
 * adds an entry through the system editor or deletes the matched one through the calendar
 * provider.
 */
package pl.quaderex.kdm.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.quaderex.kdm.DownloadManager;
import pl.quaderex.kdm.DownloadManager.DownloadListener;
import pl.quaderex.kdm.R;
import pl.quaderex.kdm.dao.DataManager;
import pl.quaderex.kdm.dao.Event;
import pl.quaderex.kdm.dao.Speaker;
import pl.quaderex.kdm.ui.util.PatternDrawable;
import pl.quaderex.kdm.widget.BottomBar;
import pl.quaderex.kdm.widget.BottomBar.NaviButtonsListener;
import pl.quaderex.log.Log;
import pl.quaderex.util.AndroidUtils;

/**
 * Widok szczegółowy prezentacji/atrakcji.
 * 
 */
public class EventDetailedActivity extends Activity
{
  /** Klucz dla podania id wydarzenia. */
  public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
  /**
   * Bundle keys: the event list is saved as an array of ids rather than Event objects and is
   * resolved again through DataManager on restore.
   */
  private static final String SAVE_EVENTS_ARRAY = "EVENTS_ARRAY";
  private static final String SAVE_EVENT_ID = "EVENT_ID";
  protected static final String TAG = "EventDetailedActivity";

  private DownloadManager mDownloadManager;
  private Event mEvent;
  private CheckBox mCalendarCheckBox;
  private BottomBar mBottombarView;
  private WebView mEventDescriptionView;
  private TextView mEventTimeView;
  /**
   * Calendar row id of the entry matching the current event, or -1 when none was found;
   * setCallendar picks add or remove from its sign.
   */
  private long mCalendarId;
  private TextView mEventTitleView;
  private TextView mSpeaker2InfoView;
  private TextView mSpeaker2NameView;
  private TextView mSpeaker1InfoView;
  private TextView mSpeaker1NameView;
  private View mSpeaker2Layout;
  private View mSpeaker1Layout;
  private ProgressBar mSpeaker2Progressbar;
  private ProgressBar mSpeaker1Progressbar;
  private ImageView mSpeaker2Image;
  private ImageView mSpeaker1Image;
  /**
   * Formats only hour and minute in 24-hour form, e.g. 9:05 in the afternoon becomes 21:05; the
   * date part is not shown.
   */
  private final DateFormat mTimeFormater = new SimpleDateFormat("HH:mm");
  /**
   * Decoded avatars owned by this activity; they are recycled when replaced or when the activity
   * is destroyed.
   */
  private Bitmap mSpeaker1Bitmap;
  private Bitmap mSpeaker2Bitmap;
  /**
   * Static and shared by every instance, so the list set by one screen and cleared in onDestroy is
   * the same for all of them; null disables navigation.
   */
  private static List<Event> sEvents;

  /** ustawia zbiór wydarzeń */
  public static void setEvents(List<Event> events)
  {
    sEvents = events;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    int eventId;
    // After process death the static data may be gone, so it is reloaded before any getEventById
    // call below.
    if (DataManager.isLoaded() == false)
    {
      Log.w(TAG, "Restoring data...");
      DataManager.loadData();
      Log.w(TAG, "Restoring data finished");
    }

    if (savedInstanceState != null)
    {
      // A missing array leaves sEvents as it was, which is null after onDestroy, so navigation is
      // then off.
      int[] eventsId = savedInstanceState.getIntArray(SAVE_EVENTS_ARRAY);
      if (eventsId != null)
      {
        sEvents = new ArrayList<Event>(eventsId.length);
        for (int i = 0; i < eventsId.length; i++)
        {
          sEvents.add(DataManager.getEventById(eventsId[i]));
        }
      }

      eventId = savedInstanceState.getInt(SAVE_EVENT_ID);
    }
    else
    {
      eventId = getIntent().getIntExtra(EXTRA_EVENT_ID, -1);
    }
    // Both a missing extra (-1) and a negative id close the screen before any view is built.
    if (eventId < 0)
    {
      finish();
    }
    else
    {
      mDownloadManager = DownloadManager.getInstance();

      // setContentView triggers onContentChanged, which binds every view field; setEvent below
      // needs them, so this call must come first.
      setContentView(R.layout.event_detailed);

      Event event = DataManager.getEventById(eventId);
      if (event == null)
        finish();
      else
      {
        setEvent(event);
        checkIfEventIsInCalendar();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    // Saves only ids, e.g. a list of events 5, 9 and 12 becomes the array [5, 9, 12], rebuilt in
    // the same order in onCreate.
    if (sEvents != null)
    {
      final int n = sEvents.size();
      int[] eventsId = new int[n];
      for (int i = 0; i < n; i++)
      {
        eventsId[i] = sEvents.get(i).getId();
      }
      savedInstanceState.putIntArray(SAVE_EVENTS_ARRAY, eventsId);
    }
    if (mEvent != null) savedInstanceState.putInt(SAVE_EVENT_ID, mEvent.getId());

    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onContentChanged()
  {
    super.onContentChanged();

    View view = findViewById(R.id.event_detailed_horizontal_spacer);
    // The spacer gets a repeating red pattern sized from the pattern_size dimension.
    view.setBackgroundDrawable(new PatternDrawable((int) getResources().getDimension(R.dimen.pattern_size), Color.RED));

    // nagłówek
    ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.event_detailed_title);
    findViewById(R.id.top_bar_btn).setVisibility(View.GONE);

    mSpeaker1Layout = findViewById(R.id.event_detailed_speaker1_layout);
    mSpeaker2Layout = findViewById(R.id.event_detailed_speaker2_layout);
    mSpeaker1Image = (ImageView) findViewById(R.id.event_detailed_speaker1_image);
    mSpeaker2Image = (ImageView) findViewById(R.id.event_detailed_speaker2_image);
    mSpeaker1Progressbar = (ProgressBar) findViewById(R.id.event_detailed_speaker1_progress);
    mSpeaker2Progressbar = (ProgressBar) findViewById(R.id.event_detailed_speaker2_progress);
    mSpeaker1NameView = (TextView) findViewById(R.id.event_detailed_speaker1_name);
    mSpeaker1InfoView = (TextView) findViewById(R.id.event_detailed_speaker1_info);
    mSpeaker2NameView = (TextView) findViewById(R.id.event_detailed_speaker2_name);
    mSpeaker2InfoView = (TextView) findViewById(R.id.event_detailed_speaker2_info);
    mEventTitleView = (TextView) findViewById(R.id.event_detailed_event_title);
    mEventDescriptionView = (WebView) findViewById(R.id.event_detailed_event_description);
    mEventTimeView = (TextView) findViewById(R.id.event_detailed_event_time);
    mCalendarCheckBox = (CheckBox) findViewById(R.id.event_detailed_calendar_checkbox);
    mBottombarView = (BottomBar) findViewById(R.id.event_detailed_bottom_bar);

    // A transparent WebView background lets the layout background show behind the description.
    mEventDescriptionView.setBackgroundColor(Color.TRANSPARENT);

    // The click handlers read mEvent when clicked, so after navigation they open the speaker of
    // the event now on screen.
    mSpeaker1Layout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showSpeakerDetails(mEvent.getSpeaker1Id());
      }
    });
    mSpeaker2Layout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showSpeakerDetails(mEvent.getSpeaker2Id());
      }
    });
    mCalendarCheckBox.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        setCallendar();
      }
    });
    // Both bottom-bar buttons do nothing at the ends of the list or when the current event is not
    // in it, because the finder then returns null.
    mBottombarView.setNavigationMode(new NaviButtonsListener()
    {
      @Override
      public void onRightRuttonClick()
      {
        Event e = findNextEvent();
        if (e != null)
        {
          setEvent(e);
          checkIfEventIsInCalendar();
        }
      }

      @Override
      public void onLeftButtonClick()
      {
        Event e = findPrevEvent();
        if (e != null)
        {
          setEvent(e);
          checkIfEventIsInCalendar();
        }
      }
    });
  }

  /**
   * Linear search for the current event by id, returning the element after it. With three events
   * and the current one at index 2, idx becomes 3, which fails idx < n, so the result is null.
   */
  private Event findNextEvent()
  {
    Event event = null;

    if (sEvents != null && mEvent != null)
    {
      int idx = -1;
      final int n = sEvents.size();
      for (int i = 0; i < n; i++)
      {
        Event e = sEvents.get(i);
        if (e.getId() == mEvent.getId())
        {
          idx = i + 1;
          break;
        }
      }
      // idx stays -1 when the current id is absent, and that fails the idx >= 0 check.
      if (idx >= 0 && idx < n) event = sEvents.get(idx);
    }

    return event;
  }

  /**
   * Mirror of findNextEvent: at index 0 idx becomes -1, so the first event has no predecessor.
   */
  private Event findPrevEvent()
  {
    Event event = null;

    if (sEvents != null && mEvent != null)
    {
      int idx = -1;
      final int n = sEvents.size();
      for (int i = 0; i < n; i++)
      {
        Event e = sEvents.get(i);
        if (e.getId() == mEvent.getId())
        {
          idx = i - 1;
          break;
        }
      }
      if (idx >= 0 && idx < n) event = sEvents.get(idx);
    }

    return event;
  }

  /** Wyświetla widok szczegółów prelegenta. */
  protected void showSpeakerDetails(int speakerId)
  {
    Intent intent = new Intent(this, SpeakerDetailedActivity.class);
    intent.putExtra(SpeakerDetailedActivity.EXTRA_SPEAKER, speakerId);
    startActivity(intent);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    if (mDownloadManager != null)
    {
      // Releases the DownloadManager instance taken in onCreate; the null check makes sure it is
      // released only when it was acquired.
      DownloadManager.releaseInstance();
      mDownloadManager = null;
    }
    if (mSpeaker1Image != null)
    {
      // The image views are cleared before the bitmaps are recycled below, so no view keeps
      // drawing a recycled bitmap.
      mSpeaker1Image.setImageBitmap(null);
      mSpeaker1Image = null;
    }
    if (mSpeaker2Image != null)
    {
      mSpeaker2Image.setImageBitmap(null);
      mSpeaker2Image = null;
    }
    if (mSpeaker1Progressbar != null)
    {
      mSpeaker1Progressbar = null;
    }
    if (mSpeaker2Progressbar != null)
    {
      mSpeaker2Progressbar = null;
    }
    if (mSpeaker1Layout != null)
    {
      mSpeaker1Layout.setOnClickListener(null);
      mSpeaker1Layout = null;
    }
    if (mSpeaker2Layout != null)
    {
      mSpeaker2Layout.setOnClickListener(null);
      mSpeaker2Layout = null;
    }
    if (mSpeaker1NameView != null)
    {
      mSpeaker1NameView = null;
    }
    if (mSpeaker2NameView != null)
    {
      mSpeaker2NameView = null;
    }
    if (mSpeaker1InfoView != null)
    {
      mSpeaker1InfoView = null;
    }
    if (mSpeaker2InfoView != null)
    {
      mSpeaker2InfoView = null;
    }
    if (mEventTitleView != null)
    {
      mEventTitleView = null;
    }
    if (mEventDescriptionView != null)
    {
      // The WebView is destroyed explicitly to free its native resources.
      mEventDescriptionView.destroy();
      mEventDescriptionView = null;
    }
    if (mEventTimeView != null)
    {
      mEventTimeView = null;
    }
    if (mBottombarView != null)
    {
      mBottombarView = null;
    }

    if (mSpeaker1Bitmap != null)
    {
      mSpeaker1Bitmap.recycle();
      mSpeaker1Bitmap = null;
    }
    if (mSpeaker2Bitmap != null)
    {
      mSpeaker2Bitmap.recycle();
      mSpeaker2Bitmap = null;
    }

    sEvents = null;
  }

  protected static final int MSG_REFRESH_SPEKER1_IMAGE = 1;
  protected static final int MSG_REFRESH_SPEKER2_IMAGE = 2;
  /**
   * Runs image updates on the thread whose looper created the activity. The null check on the
   * image view skips messages that arrive after onDestroy, and a null bitmap, from a failed
   * decode, a cancel or an error, shows the placeholder instead.
   */
  private final Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case MSG_REFRESH_SPEKER1_IMAGE:
      {
        if (mSpeaker1Image != null)
        {
          if (mSpeaker1Bitmap != null)
            mSpeaker1Image.setImageBitmap(mSpeaker1Bitmap);
          else
            mSpeaker1Image.setImageResource(R.drawable.zaslepka_photo_180x180);
          mSpeaker1Progressbar.setVisibility(View.GONE);
        }
      }
      break;
      case MSG_REFRESH_SPEKER2_IMAGE:
      {
        if (mSpeaker2Image != null)
        {
          if (mSpeaker2Bitmap != null)
            mSpeaker2Image.setImageBitmap(mSpeaker2Bitmap);
          else
            mSpeaker2Image.setImageResource(R.drawable.zaslepka_photo_180x180);
          mSpeaker2Progressbar.setVisibility(View.GONE);
        }
      }
      break;
      }
    }
  };
  /**
   * Shared decode options for both speakers; inSampleSize 2 halves width and height, e.g. a
   * 400x400 file decodes to 200x200, a quarter of the memory.
   */
  private final BitmapFactory.Options mBitampOptions = new BitmapFactory.Options();

  /**
   * Fills every view from the event and starts avatar loads; the views must already be bound by
   * onContentChanged. A null event clears all text and the description.
   */
  public void setEvent(Event event)
  {
    mEvent = event;
    if (event != null)
    {
      Speaker speaker = event.getSpeaker1();
      // The previous event's avatar is recycled and the placeholder shown first, so a speaker
      // without an avatar never keeps the old picture.
      if (mSpeaker1Bitmap != null)
      {
        mSpeaker1Bitmap.recycle();
        mSpeaker1Bitmap = null;
      }
      mSpeaker1Image.setImageResource(R.drawable.zaslepka_photo_180x180);
      if (speaker != null)
      {
        mSpeaker1Layout.setVisibility(View.VISIBLE);

        String imageUrl = speaker.getAvatar();
        // With no avatar URL the progress bar is hidden at once, because no handler message will
        // come to hide it.
        if (imageUrl != null)
        {
          mSpeaker1Progressbar.setVisibility(View.VISIBLE);
          loadImage(imageUrl, 1);
        }
        else
        {
          mSpeaker1Progressbar.setVisibility(View.GONE);
        }
        mSpeaker1NameView.setText(speaker.getName());
        mSpeaker1InfoView.setText(speaker.getCompany());
      }
      else
      {
        mSpeaker1Layout.setVisibility(View.GONE);
      }
      speaker = event.getSpeaker2();
      if (mSpeaker2Bitmap != null)
      {
        mSpeaker2Bitmap.recycle();
        mSpeaker2Bitmap = null;
      }
      mSpeaker2Image.setImageResource(R.drawable.zaslepka_photo_180x180);
      if (speaker != null)
      {
        mSpeaker2Layout.setVisibility(View.VISIBLE);

        String imageUrl = speaker.getAvatar();
        if (imageUrl != null)
        {
          mSpeaker2Progressbar.setVisibility(View.VISIBLE);
          loadImage(imageUrl, 2);
        }
        else
        {
          mSpeaker2Progressbar.setVisibility(View.GONE);
        }
        mSpeaker2NameView.setText(speaker.getName());
        mSpeaker2InfoView.setText(speaker.getCompany());
      }
      else
      {
        mSpeaker2Layout.setVisibility(View.GONE);
      }
      mEventTitleView.setText(event.getTopic());
      String desc = event.getDescription();
      if (desc != null)
      {
        // The stylesheet link is prepended to the description and resolved against the asset base
        // URL, so webview.css loads from the app assets.
        mEventDescriptionView.loadDataWithBaseURL("file:///android_asset/", "<link rel=\"stylesheet\" type=\"text/css\" href=\"webview.css\" />\n" + desc, "text/html", "utf-8", "about:blank");
      }
      else
      {
        mEventDescriptionView.loadData("", "text/html", null);
      }
      mEventTimeView.setText(mTimeFormater.format(event.getDate()));
      mBottombarView.setEvent(event);
    }
    else
    {
      mSpeaker1NameView.setText(null);
      mSpeaker1InfoView.setText(null);
      mSpeaker2NameView.setText(null);
      mSpeaker2InfoView.setText(null);
      mEventTitleView.setText(null);
      mEventDescriptionView.loadData("", "text/html", null);
      mEventTimeView.setText(null);
      mBottombarView.setEvent(null);
    }
  }

  /**
   * Maps the avatar URL to a cache file and either decodes it at once or downloads it there first;
   * speakerNr 1 or 2 picks which image, bitmap and message are used, and other values do nothing.
   */
  public void loadImage(String imageUrl, int speakerNr)
  {
    String cacheDir = AndroidUtils.getAppDir(this) + "/cache/";
    String dstPath = cacheDir;
    // The scheme prefix is cut off, 7 characters for http and 8 for https, so a URL whose
    // remainder is host/p.png maps to the app dir plus /cache/host/p.png; any other scheme is
    // ignored.
    if (imageUrl.startsWith("http://"))
    {
      dstPath += imageUrl.substring(7, imageUrl.length());
    }
    else if (imageUrl.startsWith("https://"))
    {
      dstPath += imageUrl.substring(8, imageUrl.length());
    }
    else
    {
      // not supported
      return;
    }
    final File file = new File(dstPath);
    // Skips any URL whose path resolves outside the cache directory, e.g. one with ../ segments
    // that climb above it.
    if (!isInsideDir(new File(cacheDir), file))
    {
      return;
    }

    // Cache hit: decodes now and posts the refresh message, after removing any pending one so a
    // stale message cannot show an older bitmap.
    if (file.exists())
    {
      if (speakerNr == 1)
      {
        if (mSpeaker1Bitmap != null) mSpeaker1Bitmap.recycle();
        mSpeaker1Image.setImageResource(R.drawable.zaslepka_photo_180x180);
        mHandler.removeMessages(MSG_REFRESH_SPEKER1_IMAGE);
        mBitampOptions.inSampleSize = 2;
        mSpeaker1Bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), mBitampOptions);
        mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER1_IMAGE);
      }
      else if (speakerNr == 2)
      {
        if (mSpeaker2Bitmap != null) mSpeaker2Bitmap.recycle();
        mSpeaker2Image.setImageResource(R.drawable.zaslepka_photo_180x180);
        mHandler.removeMessages(MSG_REFRESH_SPEKER2_IMAGE);
        mBitampOptions.inSampleSize = 2;
        mSpeaker2Bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), mBitampOptions);
        mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER2_IMAGE);
      }
    }
    else
    {
      if (speakerNr == 1)
      {
        if (mSpeaker1Bitmap != null) mSpeaker1Bitmap.recycle();
        mSpeaker1Image.setImageResource(R.drawable.zaslepka_photo_180x180);
        mHandler.removeMessages(MSG_REFRESH_SPEKER1_IMAGE);
      }
      else if (speakerNr == 2)
      {
        if (mSpeaker2Bitmap != null) mSpeaker2Bitmap.recycle();
        mSpeaker2Image.setImageResource(R.drawable.zaslepka_photo_180x180);
        mHandler.removeMessages(MSG_REFRESH_SPEKER2_IMAGE);
      }

      // Cache miss: shows the placeholder and downloads the URL to the cache path; the listener
      // decodes the file when the download finishes.
      mDownloadManager.downloadToAplicationDestination(imageUrl, -1, -1L, file.getAbsolutePath(), new DownloadListener()
      {
        @Override
        public void onDownloadStart(String url, int size)
        {
          Log.i(TAG, "Download start: " + url);
        }

        @Override
        public void onDownloadProgress(String url, int progress)
        {
        }

        @Override
        public void onDownloadFinished(String url, int size)
        {
          Log.i(TAG, "Download finished: " + url);
          // By the time the download ends the user may have moved to another event, so the bitmap
          // is decoded only if the current speaker's avatar is still this URL.
          if (mEvent != null)
          {
            if (speakerNr == 1)
            {
              Speaker speaker = mEvent.getSpeaker1();
              if (speaker != null && url.equals(speaker.getAvatar()))
              {
                if (mSpeaker1Bitmap != null) mSpeaker1Bitmap.recycle();
                mBitampOptions.inSampleSize = 2;
                mSpeaker1Bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), mBitampOptions);
                mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER1_IMAGE);
              }
            }
            else if (speakerNr == 2)
            {
              Speaker speaker = mEvent.getSpeaker2();
              if (speaker != null && url.equals(speaker.getAvatar()))
              {
                if (mSpeaker2Bitmap != null) mSpeaker2Bitmap.recycle();
                mBitampOptions.inSampleSize = 2;
                mSpeaker2Bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), mBitampOptions);
                mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER2_IMAGE);
              }
            }
          }
        }

        @Override
        public void onDownloadCanceled(String url)
        {
          Log.w(TAG, "Download canceled: " + url);
          // Cancel and error post a refresh without a new bitmap, which hides the progress bar and
          // keeps the placeholder.
          if (speakerNr == 1)
          {
            mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER1_IMAGE);
          }
          else if (speakerNr == 2)
          {
            mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER2_IMAGE);
          }
        }

        @Override
        public void onDownloadError(int code)
        {
          Log.e(TAG, "Download error: " + code);
          if (speakerNr == 1)
          {
            mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER1_IMAGE);
          }
          else if (speakerNr == 2)
          {
            mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER2_IMAGE);
          }
        }
      });
    }
  }

  /**
   * Compares canonical paths, so symbolic links and .. segments are resolved first; the separator
   * is added so that a sibling such as cache2 does not match cache. An IOException counts as
   * outside.
   */
  private static boolean isInsideDir(File dir, File file)
  {
    try
    {
      String dirPath = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(dirPath);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The calendar editor may have added an entry, so the lookup runs again to update mCalendarId
    // and the checkbox.
    checkIfEventIsInCalendar();
  }

  /** Dodaje/Usuwa prezentacje z kalendarza urzytkownika. */
  protected void setCallendar()
  {
    // With no matching entry, the system event editor opens with the time and title filled in;
    // otherwise the matched entry is deleted.
    if (mCalendarId < 0)
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", mEvent.getDate().getTime());
        // The end time is set 30 minutes after the start: 30 * 60 * 1000 = 1,800,000 ms.
        intent.putExtra("endTime", mEvent.getDate().getTime() + 30 * 60 * 1000);
        intent.putExtra("title", mEvent.getTopic());
        startActivityForResult(intent, 1);
      }
      catch (Exception e)
      {
        Log.e(e);
      }
    }
    else
    {
      removeEventFromCallendar();
    }
  }

  /**
   * Looks for a calendar entry within a fixed date window whose title equals the event topic; the
   * first match's id goes into mCalendarId, and -1 means none. Errors are logged and leave -1.
   */
  private void checkIfEventIsInCalendar()
  {
    mCalendarId = -1;
    if (mEvent != null)
    {
      try
      {
        // The deprecated Date constructor takes the year minus 1900, a zero-based month and the
        // day, in the default time zone.
        long startDate = new Date(112, 3, 24).getTime();
        long endDate = new Date(112, 3, 28).getTime();

        ContentResolver cr = getContentResolver();
        String contentUri;
        // The calendar provider authority depends on the API level, with FROYO as the cut-off;
        // removeEventFromCallendar uses the same choice.
        if (AndroidUtils.getApiLevel() >= Build.VERSION_CODES.FROYO)
        {
          contentUri = "content://com.android.calendar/events";
        }
        else
        {
          contentUri = "content://calendar/events";
        }

        Cursor cursor = cr.query(Uri.parse(contentUri), new String[] { "_id", "title" }, "dtstart>=? AND dtend<=?", new String[] { String.valueOf(startDate), String.valueOf(endDate) }, null);
        if (cursor != null)
        {
          while (cursor.moveToNext())
          {
            String title = cursor.getString(1);
            if (title != null && title.equals(mEvent.getTopic()))
            {
              mCalendarId = cursor.getLong(0);
              break;
            }
          }
          cursor.close();
        }
      }
      catch (Exception e)
      {
        Log.e(e);
      }

      mCalendarCheckBox.setChecked(mCalendarId >= 0);
    }
  }

  private void removeEventFromCallendar()
  {
    if (mEvent != null)
    {
      if (mCalendarId >= 0)
      {
        try
        {
          ContentResolver cr = getContentResolver();
          String contentUri;
          if (AndroidUtils.getApiLevel() >= Build.VERSION_CODES.FROYO)
          {
            contentUri = "content://com.android.calendar/events";
          }
          else
          {
            contentUri = "content://calendar/events";
          }

          // Deletes by row id; the checkbox and mCalendarId change only when at least one row was
          // removed, so a failed delete leaves the box checked.
          int count = cr.delete(Uri.parse(contentUri), "_id=?", new String[] { String.valueOf(mCalendarId) });
          if (count > 0)
          {
            Toast.makeText(this, R.string.toast_removed_form_calendar, Toast.LENGTH_SHORT).show();
            mCalendarId = -1;
          }
        }
        catch (Exception e)
        {
          Log.e(e);
        }
        mCalendarCheckBox.setChecked(mCalendarId >= 0);
      }
    }
  }
}
