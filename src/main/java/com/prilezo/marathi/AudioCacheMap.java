package com.prilezo.marathi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The audio cache map: url to CacheItem. It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a Parcelable, and they store it with write and read. The listener is not
 * carried: the service attaches one to every map it takes.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	// The cache tasks read and write it from their background threads.
	private final Map<String, CacheItem> items = new ConcurrentHashMap<String, CacheItem>();

	private AudioCacheListener listener;

	/**
	 * The entry of fileUrl, created when there is none.
	 */
	private synchronized CacheItem obtainItem(String fileUrl) {
		CacheItem item = items.get(fileUrl);
		if (item == null) {
			item = new CacheItem();
			items.put(fileUrl, item);
		}
		return item;
	}

	@Override
	public boolean isCached(String fileUrl) {
		CacheItem item = items.get(fileUrl);
		return item != null && item.flag;
	}

	@Override
	public CacheState getStatus(String fileUrl) {
		CacheItem item = items.get(fileUrl);
		return (item != null ? item.status : CacheState.NONE);
	}

	@Override
	public void setItemStatus(String fileUrl, CacheState status) {
		CacheItem item = obtainItem(fileUrl);
		// Only a change is reported.
		if (item.status != status) {
			item.status = status;
			if (listener != null)
				listener.onStatusChanged(fileUrl, status);
		}
	}

	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean hasItem(String fileUrl) {
		return items.containsKey(fileUrl);
	}

	@Override
	public void setItemPath(String fileUrl, String cachePath) {
		obtainItem(fileUrl).path = cachePath;
	}

	@Override
	public CacheItem getItem(String fileUrl) {
		CacheItem item = items.get(fileUrl);
		return (item != null ? item : CacheItem.empty());
	}

	/**
	 * A path in the cache directory named after the url's last segment, with a number in front
	 * when that file exists already.
	 */
	@Override
	public String getNewItemPath(String fileUrl) {
		String name = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
		File file = new File(getCacheDirectory(), name);
		for (int copy = 1; file.exists(); copy++)
			file = new File(getCacheDirectory(), copy + "_" + name);
		return file.getPath();
	}

	// Progress and flag change only items that exist.
	@Override
	public void setItemProgress(String fileUrl, int progress) {
		CacheItem item = items.get(fileUrl);
		if (item != null)
			item.progress = progress;
	}

	@Override
	public void setItemProgressStatus(String fileUrl, int progress, CacheState status) {
		setItemProgress(fileUrl, progress);
		setItemStatus(fileUrl, status);
	}

	@Override
	public void setItemFlag(String fileUrl, boolean flag) {
		CacheItem item = items.get(fileUrl);
		if (item != null)
			item.flag = flag;
	}

	@Override
	public String getItemPath(String fileUrl) {
		CacheItem item = items.get(fileUrl);
		return (item != null ? item.path : "");
	}

	@Override
	public String getItemFileName(String fileUrl) {
		return new File(getItemPath(fileUrl)).getName();
	}

	/**
	 * The folder "audio" in the application's cache directory.
	 */
	@Override
	public String getCacheDirectory() {
		return new File(NetworkState.appContext.getCacheDir(), "audio").getPath();
	}

	void removeItem(String fileUrl) {
		items.remove(fileUrl);
	}

	/**
	 * Writes the item count, then url, path, status name, progress and flag of each item.
	 */
	void write(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.status.name());
			out.writeInt(item.progress);
			out.writeBoolean(item.flag);
		}
	}

	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = map.obtainItem(in.readUTF());
			item.path = in.readUTF();
			item.status = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.flag = in.readBoolean();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			parcel.writeString(entry.getKey());
			parcel.writeString(item.path);
			parcel.writeString(item.status.name());
			parcel.writeInt(item.progress);
			parcel.writeInt(item.flag ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel parcel) {
			AudioCacheMap map = new AudioCacheMap();
			for (int count = parcel.readInt(); count > 0; count--) {
				CacheItem item = map.obtainItem(parcel.readString());
				item.path = parcel.readString();
				item.status = CacheState.valueOf(parcel.readString());
				item.progress = parcel.readInt();
				item.flag = parcel.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
