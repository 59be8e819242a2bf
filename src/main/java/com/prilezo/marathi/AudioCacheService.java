/*
 * Keeps a map of audio URLs to cache items and hands the slow work to three other services,
 * started with startService: FileDownloader for downloads, AudioCacheSaver for writing the map to
 * a file, and AudioCacheLoader for reading one back. Results come back as broadcasts to three
 * receivers registered in onCreate, which update item state in audioCache and resend them under
 * this service's own BROADCAST_* actions. Switching to another cache file saves the current one
 * first and parks the new name in pendingFileName; the saver receiver loads it once the save ends,
 * whatever the outcome. savingFileName and loadingFileName name the job in flight, and receivers
 * act only on results whose file name matches it.
 */
package com.prilezo.marathi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	private final Handler handler = new Handler();
	
	/**
	 * Name of the cache file whose map is in audioCache; set only when the loader receiver accepts
	 * a LOADED result, and empty until then.
	 */
	String cacheFileName = "";
	/**
	 * Name of the save in flight, or empty when none; stays null until onCreate, and equals(null)
	 * is false, so the first save still starts.
	 */
	String savingFileName;
	String loadingFileName;
	
	/**
	 * Cache file to load once the current save ends; empty means nothing is waiting.
	 */
	String pendingFileName = "";
	
	// map containing cached audio files
	AudioCache audioCache = new AudioCacheMap();
	
	AudioCacheListener listener;
	
	/**
	 * Raised when a save or load job starts, and lowered by its receiver result, onCreate and
	 * onDestroy.
	 */
	boolean saving;
	boolean loading;
	
	/**
	 * Created and registered once in onCreate, then unregistered and nulled in onDestroy.
	 */
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * Actions read by onStartCommand; ACTION_START and ACTION_SET_ITEM only make sure the service
	 * is running.
	 */
	static final String ACTION_START = "com.prilezo.marathi.AudioCache.action.START";
	static final String ACTION_DOWNLOAD = "com.prilezo.marathi.AudioCache.action.DOWNLOAD";
	static final String ACTION_DELETE = "com.prilezo.marathi.AudioCache.action.DELETE";

	static final String ACTION_SAVE_CACHE = "com.prilezo.marathi.AudioCache.action.SAVE_CACHE";
	static final String ACTION_LOAD_CACHE = "com.prilezo.marathi.AudioCache.action.LOAD_CACHE";
	
	static final String ACTION_SET_ITEM = "com.prilezo.marathi.AudioCache.action.SET_ITEM";
	

	/**
	 * Actions this service sends; every helper below adds CATEGORY_DEFAULT, so a listener's filter
	 * must include that category.
	 */
	static final String BROADCAST_DOWNLOADED = "com.prilezo.marathi.AudioCache.broadcast.DOWNLOADED";
	static final String BROADCAST_DOWNLOADING = "com.prilezo.marathi.AudioCache.broadcast.DOWNLOADING";
	static final String BROADCAST_ALREADY_IN_CACHE = "com.prilezo.marathi.AudioCache.broadcast.ALREADY_IN_CACHE";
	
	static final String BROADCAST_SAVED = "com.prilezo.marathi.AudioCache.broadcast.SAVED";
	static final String BROADCAST_LOADED = "com.prilezo.marathi.AudioCache.broadcast.LOADED";
	static final String BROADCAST_CANCELLED = "com.prilezo.marathi.AudioCache.broadcast.CANCELLED";

	static final String BROADCAST_ERROR = "com.prilezo.marathi.AudioCache.broadcast.ERROR";
	static final String BROADCAST_STATUS_CHANGE = "com.prilezo.marathi.AudioCache.broadcast.STATUS_CHANGE";

	static final String BROADCAST_DELETED = "com.prilezo.marathi.AudioCache.broadcast.DELETED";

	/**
	 * Extra keys shared with the helper services, so both sides must use the same strings.
	 */
	static final String EXTRA_FROM_URI = "com.prilezo.marathi.extra.FROM_URI";
	static final String EXTRA_TO_PATH = "com.prilezo.marathi.extra.TO_PATH";
	static final String EXTRA_AUTOPLAY = "com.prilezo.marathi.extra.AUTOPLAY";
	static final String EXTRA_FILENAME = "com.prilezo.marathi.extra.FILENAME";
	static final String EXTRA_FILE = "com.prilezo.marathi.extra.FILE";
	static final String EXTRA_ERROR_MESSAGE = "com.prilezo.marathi.extra.ERROR_MESSAGE";
	static final String EXTRA_STATUS = "com.prilezo.marathi.extra.STATUS";
	static final String EXTRA_AUDIO_CACHE = "com.prilezo.marathi.extra.AUDIO_CACHE";
	static final String EXTRA_ACCEPT_HEADER = "com.prilezo.marathi.extra.ACCEPT_HEADER";
	static final String EXTRA_OVERWRITE = "com.prilezo.marathi.extra.OVERWRITE";
	static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.prilezo.marathi.extra.UNACCEPTABLE_MIME_TYPES";

	/**
	 * Used by onStartCommand when a save or load intent has no file name.
	 */
	static final String DEFAULT_CACHE_FILENAME = "com.prilezo.marathi_cache.dat";

	/**
	 * Each broadcast helper builds an implicit intent with only an action, a category and extras,
	 * and sends it through sendBroadcast.
	 */
	final void broadcastDownloading(String fileUrl, String cacheFileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FROM_URI, fileUrl);
		intent.putExtra(EXTRA_TO_PATH, cacheFileName);

		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String fileUrl, String cacheFileName, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FROM_URI, fileUrl);
		intent.putExtra(EXTRA_TO_PATH, cacheFileName);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);

		sendBroadcast(intent);
	}

	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, fileName);

		sendBroadcast(intent);
	}

	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, fileName);

		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String fileName, String errorMsg) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMsg);
		intent.putExtra(EXTRA_FILE, fileName);

		sendBroadcast(intent);
	}
	
	final void broadcastFileError(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILE, fileName);

		sendBroadcast(intent);
	}

	/**
	 * Sends an empty file extra, so a receiver gets "" rather than null and cannot tell which item
	 * failed.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILE, "");

		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, fileName);

		sendBroadcast(intent);
	}	

	final void broadcastDeleted(String fileUrl, String cachePath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FROM_URI, fileUrl);
		intent.putExtra(EXTRA_TO_PATH, cachePath);

		sendBroadcast(intent);
	}

	/**
	 * The status travels as the enum constant's name string.
	 */
	final void broadcastStatusChange(String fileUrl, CacheState status) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILE, fileUrl);

		sendBroadcast(intent);
	}

	// service methods 
	public final void playFile(String fileName) {
		// Null or empty names are ignored. With no cache loaded yet, the file is loaded directly.
		// Example: with cacheFileName "a.dat", playFile("b.dat") sets pending to "b.dat" and saves
		// "a.dat"; when SAVED arrives for "a.dat", the saver receiver calls loadCache("b.dat").
		// Asking for the loaded file again just drops any pending switch.
		if (fileName != null && fileName.length() > 0) {
			if (cacheFileName == null || cacheFileName.length() == 0)
				loadCache(fileName);
			else {
				if (!fileName.equals(cacheFileName)) {
					// save existing cache
					pendingFileName = fileName;
					
					saveCache(cacheFileName);
				} else 
					pendingFileName = "";
			}
		}
	}

	/**
	 * Only a DOWNLOADING item gets a cancel intent; QUEUED and every other status are left alone.
	 * The status turns CANCELLED only when FileDownloader broadcasts back.
	 */
	public final void cancelDownload(String fileUrl) {
		if (audioCache != null && fileUrl != null && fileUrl.length() > 0) {
			CacheState status = audioCache.getStatus(fileUrl);
			if (status != CacheState.QUEUED) {
				if (status == CacheState.DOWNLOADING) {
					Intent cancelIntent = new Intent("com.prilezo.marathi.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
					cancelIntent.putExtra(EXTRA_FROM_URI, fileUrl);
					
					startService(cancelIntent);
				}
			}
		}
	}

	/**
	 * Returns true once the URL is non-empty, the network is connected and the item is cached,
	 * even if the path is empty or deletion is still running. The result means the request was
	 * taken, not that the file is gone.
	 */
	public final boolean deleteItem(String fileUrl) {
		boolean queued = false;
		
		if (audioCache != null && fileUrl != null && fileUrl.length() > 0 && NetworkState.isConnected() && audioCache.isCached(fileUrl)) {
			String cachePath = audioCache.getItemPath(fileUrl);
			if (cachePath != null && cachePath.length() > 0) {
				File file = new File(cachePath);
				// An existing file is removed off the main thread by AsyncFileDeleter, which
				// reports back through DeleteCallback; a missing file is marked uncached and READY
				// at once.
				if (file.exists())
					new AsyncFileDeleter(new DeleteCallback(this, fileUrl, cachePath)).execute(cachePath);
				else {
					audioCache.setItemFlag(fileUrl, false);
					audioCache.setItemStatus(fileUrl, CacheState.READY);
				}
			}
			
			queued = true;
		}
		
		return queued;
	}

	/**
	 * Returns true when the item is already cached with its file present, or when a download was
	 * started. Returns false for a null or empty URL or with no connectivity. force skips the
	 * cache check entirely.
	 */
	public final boolean download(String fileUrl, boolean force, boolean autoplay) {
		if (audioCache != null && fileUrl != null && fileUrl.length() > 0) {
			if (!force && audioCache.isCached(fileUrl)) {
				// already cached
				String cachePath = audioCache.getItemPath(fileUrl);

				// ensure file exists
				File file = new File(cachePath);
				// A cached entry whose file has disappeared falls through to a fresh download
				// below.
				if (file.exists()) {
					audioCache.setItemStatus(fileUrl, CacheState.READY);

					// broadcast already in cache
					Intent intent = new Intent();
					intent.setAction(BROADCAST_ALREADY_IN_CACHE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);

					intent.putExtra(EXTRA_FROM_URI, fileUrl);
					intent.putExtra(EXTRA_TO_PATH, cachePath);
					intent.putExtra(EXTRA_AUTOPLAY, autoplay);

					sendBroadcast(intent);
					return true;
				}
			}

			// check connectivity
			if (NetworkState.isConnected()) {
				// Status and a new path are recorded before the downloader starts, because the
				// receiver ignores broadcasts for URLs where hasItem is false.
				audioCache.setItemStatus(fileUrl, CacheState.QUEUED);

				// get the cache directory
				new File(audioCache.getCacheDirectory()).mkdirs();

				// get a new cache path
				String cachePath = audioCache.getNewItemPath(fileUrl);
				// The path is stored and then read back on the intent line, so the downloader
				// writes exactly where the map points.
				audioCache.setItemPath(fileUrl, cachePath);

				// download the file using the FileDownloader service
				Intent intent = new Intent(this, FileDownloader.class);

				intent.putExtra(EXTRA_FROM_URI, fileUrl);
				intent.putExtra(EXTRA_TO_PATH, audioCache.getItemPath(fileUrl));
				intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
				intent.putExtra(EXTRA_AUTOPLAY, autoplay);
				intent.putExtra(EXTRA_OVERWRITE, false);

				ArrayList<String> unacceptable_mime_types = new ArrayList<String>();
				unacceptable_mime_types.add("text/html");

				intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES,
						unacceptable_mime_types);

				startService(intent);

				return true;
			}
		}

		return false;
	}

	/**
	 * Like the other delegating methods, returns a neutral default (false, NONE, "" or an empty
	 * item) when audioCache is null, which it is after onDestroy.
	 */
	@Override
	public final boolean isCached(String fileUrl) {
		return (audioCache != null ? audioCache.isCached(fileUrl) : false); 
	}

	@Override
	public final CacheState getStatus(String fileUrl) {
		return (audioCache != null ? audioCache.getStatus(fileUrl) : CacheState.NONE); 
	}

	@Override
	public final void setItemStatus(String fileUrl, CacheState status) {
		if (audioCache != null)
			audioCache.setItemStatus(fileUrl, status); 
	}

	@Override
	public final void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean hasItem(String fileUrl) {
		return (audioCache != null ? audioCache.hasItem(fileUrl) : false); 
	}

	/**
	 * Skips a save of the file already being saved. A save under another name replaces
	 * savingFileName, so the receiver will then ignore the earlier job's result. The cast requires
	 * the map to be an AudioCacheMap, since it goes over as a parcelable extra.
	 */
	private void saveCache(String cacheFileName) {
		if (cacheFileName != null && cacheFileName.length() > 0 && audioCache != null && !cacheFileName.equals(savingFileName)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);

			intent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap) audioCache);
			intent.putExtra(EXTRA_FILENAME, cacheFileName);

			saving = true;
			savingFileName = cacheFileName;

			startService(intent);
		}
	}

	/**
	 * Clearing a matching pendingFileName keeps the saver receiver from starting the same load a
	 * second time.
	 */
	final void loadCache(String cacheFileName) {
		if (cacheFileName != null && cacheFileName.length() > 0 && audioCache != null && !cacheFileName.equals(loadingFileName)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);

			intent.putExtra(EXTRA_FILENAME, cacheFileName);

			loading = true;
			loadingFileName = cacheFileName;

			startService(intent);
			
			if (cacheFileName.equals(pendingFileName))
				pendingFileName = "";
		}
	}

	@Override
	public IBinder onBind(Intent passedIntent) {
		// Each bind gets a new ServiceBinder wrapping this instance.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes Android call onRebind, not onBind, when clients bind again.
		return true;
	}

	@Override
	public void onCreate() {
		// Must run before download or deleteItem, which both ask NetworkState for connectivity.
		NetworkState.init(this);

		// The field initializer already made a map, so this replaces it only if it is null or the
		// shared EMPTY instance.
		if (audioCache == null || audioCache == AudioCacheMap.EMPTY) {
			// instantiate new cache
			audioCache = new AudioCacheMap();
		}
		
		// A load later swaps this for a LoadCallback on the newly loaded map.
		audioCache.setListener(new CacheListener(this));

		// init broadcast receivers
		if (downloaderReceiver == null) {
			IntentFilter downloaderIntentFilter = new IntentFilter("com.prilezo.marathi.FileDownloader.broadcast.DOWNLOADED");
			downloaderIntentFilter.addAction("com.prilezo.marathi.FileDownloader.broadcast.DOWNLOADING");
			downloaderIntentFilter.addAction("com.prilezo.marathi.FileDownloader.broadcast.CANCELLED");
			downloaderIntentFilter.addAction("com.prilezo.marathi.FileDownloader.broadcast.ERROR");
			downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, downloaderIntentFilter);
		}

		if (saverReceiver == null) {
			IntentFilter saverIntentFilter = new IntentFilter("com.prilezo.marathi.AudioCacheSaver.broadcast.SAVED");
			saverIntentFilter.addAction("com.prilezo.marathi.AudioCacheSaver.broadcast.CANCELLED");
			saverIntentFilter.addAction("com.prilezo.marathi.AudioCacheSaver.broadcast.ERROR");
			saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, saverIntentFilter);
				
				// Job state is reset when the receiver is first registered, so no earlier save
				// name blocks a new one.
				saving = false;
				savingFileName = "";
			}
		}
		
		if (loaderReceiver == null) {
			IntentFilter loaderIntentFilter = new IntentFilter("com.prilezo.marathi.AudioCacheLoader.broadcast.LOADED");
			loaderIntentFilter.addAction("com.prilezo.marathi.AudioCacheLoader.broadcast.CANCELLED");
			loaderIntentFilter.addAction("com.prilezo.marathi.AudioCacheLoader.broadcast.ERROR");
			loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, loaderIntentFilter);

				loading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * From TIRAMISU on, the flagged overload is available, and RECEIVER_NOT_EXPORTED keeps other
	 * apps' broadcasts out; older releases only have the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// remove receivers
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
					
			saving = false;
			savingFileName = "";
		}
		
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
					
			loading = false;
			loadingFileName = "";
		}
		
		// save cache
		saveCache(cacheFileName);
		
		// remove listener
		if (audioCache != null)
			audioCache.setListener(null);

		audioCache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without an action would throw here. START_NOT_STICKY means the system does not
		// restart the service with a null intent.
		String action = intent.getAction();

		if (action.equals(ACTION_START))
			// do nothing - just return
			{} 

		else
		if (action.equals(ACTION_SAVE_CACHE)) {
			String cacheFileName = intent.getStringExtra(EXTRA_FILENAME);
			if (cacheFileName == null || cacheFileName.length() == 0)
				cacheFileName = DEFAULT_CACHE_FILENAME;
			
			saveCache(cacheFileName);

		} else
		if (action.equals(ACTION_LOAD_CACHE)) {
			String cacheFileName = intent.getStringExtra(EXTRA_FILENAME);
			if (cacheFileName == null || cacheFileName.length() == 0)
				cacheFileName = DEFAULT_CACHE_FILENAME;
			
			loadCache(cacheFileName);

		} else	
		if (action.equals(ACTION_SET_ITEM)) {
			// nothing to do
		} else	
		if (action.equals(ACTION_DOWNLOAD)) {
			// EXTRA_OVERWRITE on the incoming intent becomes download's force argument.
			download(intent.getStringExtra(EXTRA_FROM_URI), 
				     intent.getBooleanExtra(EXTRA_OVERWRITE, false), 
				     intent.getBooleanExtra(EXTRA_AUTOPLAY, false));

		} else	
		if (action.equals(ACTION_DELETE)) {
			deleteItem(intent.getStringExtra(EXTRA_FROM_URI));

		} 

		return Service.START_NOT_STICKY;
	}

	@Override
	public final void setItemPath(String fileUrl, String cachePath) {
		if (audioCache != null)
			audioCache.setItemPath(fileUrl, cachePath); 
	}

	@Override
	public final CacheItem getItem(String fileUrl) {
		return (audioCache != null ? audioCache.getItem(fileUrl) : CacheItem.empty()); 
	}

	@Override
	public final String getNewItemPath(String fileUrl) {
		return (audioCache != null ? audioCache.getNewItemPath(fileUrl) : ""); 
	}

	@Override
	public final void setItemProgress(String fileUrl, int progress) {
		if (audioCache != null)
			audioCache.setItemProgress(fileUrl, progress); 
	}

	@Override
	public final void setItemProgressStatus(String fileUrl, int progress, CacheState status) {
		if (audioCache != null)
			audioCache.setItemProgressStatus(fileUrl, progress, status); 
	}

	@Override
	public final void setItemFlag(String fileUrl, boolean flag) {
		if (audioCache != null)
			audioCache.setItemFlag(fileUrl, flag); 
	}

	@Override
	public final String getItemPath(String fileUrl) {
		return (audioCache != null ? audioCache.getItemPath(fileUrl) : ""); 
	}

	@Override
	public final String getItemFileName(String fileUrl) {
		return (audioCache != null ? audioCache.getItemFileName(fileUrl) : ""); 
	}

	@Override
	public final String getCacheDirectory() {
		return (audioCache != null ? audioCache.getCacheDirectory() : ""); 
	}

	/**
	 * Turns downloader broadcasts into status changes. URLs missing from the current map are
	 * ignored, for example after a different cache file has been loaded.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.prilezo.marathi.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fileUrl != null && fileUrl.length() > 0 && service.audioCache.hasItem(fileUrl)) {
					String cacheFileName = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);

					service.audioCache.setItemStatus(fileUrl, CacheState.DOWNLOADING);

					service.broadcastDownloading(fileUrl, cacheFileName);
				}	
			}

			else
			if ("com.prilezo.marathi.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fileUrl != null && fileUrl.length() > 0 && service.audioCache.hasItem(fileUrl)) {
					String cacheFileName = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);

					// The item is flagged cached before its status becomes DOWNLOADED, and the
					// caller's autoplay choice is passed on in the rebroadcast.
					service.audioCache.setItemFlag(fileUrl, true);
					service.audioCache.setItemStatus(fileUrl, CacheState.DOWNLOADED);

					boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);

					service.broadcastDownloaded(fileUrl, cacheFileName, autoplay);
				}	
			}

			else
			if ("com.prilezo.marathi.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				// Cancellation changes only the status; nothing is rebroadcast.
				if (fileUrl != null && fileUrl.length() > 0 && service.audioCache.hasItem(fileUrl))
					service.audioCache.setItemStatus(fileUrl, CacheState.CANCELLED); 
			}

			else
			if ("com.prilezo.marathi.FileDownloader.broadcast.ERROR".equals(action)) {
				String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fileUrl != null && fileUrl.length() > 0 && service.audioCache.hasItem(fileUrl)) {
					service.audioCache.setItemStatus(fileUrl, CacheState.ERROR);

					String errorMsg = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
					// The URL reaches listeners only when the downloader supplied a message;
					// otherwise broadcastError sends an empty file name.
					if (errorMsg != null && errorMsg.length() > 0)
						service.broadcastErrorMessage(fileUrl, errorMsg);
					else 
						service.broadcastError();
				}
			}
		}
	}

	/**
	 * All three outcomes clear the save state and start any pending load, so a failed or cancelled
	 * save never blocks a switch to another cache file.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.prilezo.marathi.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (fileName != null && fileName.equals(service.savingFileName)) {
					service.broadcastSaved(fileName);

					service.saving = false;
					service.savingFileName = "";

					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						service.loadCache(service.pendingFileName);
						// loadCache has usually cleared this already; clearing it here covers the
						// case where loadCache skipped because that file was already loading.
						service.pendingFileName = "";
					}
				}
			}

			else
			if ("com.prilezo.marathi.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (fileName != null && fileName.equals(service.savingFileName)) {
					service.broadcastCancelled(fileName);

					service.saving = false;
					service.savingFileName = "";

					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						service.loadCache(service.pendingFileName);
						service.pendingFileName = "";
					}
				}
			}

			else
			if ("com.prilezo.marathi.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (fileName != null && fileName.equals(service.savingFileName)) {
					service.broadcastError();

					service.saving = false;
					service.savingFileName = "";

					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						service.loadCache(service.pendingFileName);
						service.pendingFileName = "";
					}
				}
			}

		}
	}

	/**
	 * A successful load replaces the whole map and cacheFileName, while a cancelled or failed load
	 * keeps the previous map and name.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.prilezo.marathi.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					service.cacheFileName = fileName;
					// The old map is dropped without saving, which is why playFile saves before
					// switching. The parcel must hold an AudioCacheMap.
					service.audioCache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);

					if (fileName.equals(service.pendingFileName))
						service.pendingFileName = "";

					// The loaded map gets a LoadCallback around this receiver, not the
					// CacheListener set in onCreate.
					service.audioCache.setListener(new LoadCallback(this));

					service.broadcastLoaded(fileName);

					service.loading = false;
					service.loadingFileName = "";
				}
			}

			else
			if ("com.prilezo.marathi.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					service.broadcastCancelled(fileName);

					service.loading = false;
					service.loadingFileName = "";
				}
			}

			else
			if ("com.prilezo.marathi.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					service.broadcastError();

					service.loading = false;
					service.loadingFileName = "";
				}
			}
		}
	}
}
