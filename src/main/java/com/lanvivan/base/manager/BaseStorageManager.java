/*
 * Creates and finds the app's folders and files on external storage, and gives null for every
 * location when no card is mounted. The singleton is built lazily, and its constructor creates the
 * BaseCONST.DIR folders and the log file once. After that, the getters only return locations that
 * already exist with the right kind and permissions, so callers must check for null. clear() moves
 * top-level entries into the backup folder and empties the cache. The other helpers measure free
 * space, add up folder sizes and delete folder contents recursively.
 */
package com.lanvivan.base.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.lanvivan.base.util.BaseCONST;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseStorageManager {

	private static BaseStorageManager instance = null;

	/**
	 * Double-checked lock: the outer test avoids locking once the instance exists, and the inner
	 * test stops two threads that both saw null from each creating one.
	 */
	public static BaseStorageManager getInstance() {
		if (instance == null) {
			synchronized (BaseStorageManager.class) {
				if (instance == null) {
					instance = new BaseStorageManager();
				}
			}
		}
		return instance;
	}

	private BaseStorageManager() {
		// Any exception during setup is swallowed, so getInstance always returns an instance even
		// when nothing could be created.
		try {
			List<String> dirs = new ArrayList<String>();

			// This is null when no card is mounted, and then no folders are made.
			final String sdRoot = getSdRoot();

			// 创建目录
			if (sdRoot != null) {

				dirs.add(sdRoot + BaseCONST.DIR.ROOT);
				dirs.add(sdRoot + BaseCONST.DIR.BACKUP);
				dirs.add(sdRoot + BaseCONST.DIR.DATA);
				dirs.add(sdRoot + BaseCONST.DIR.SAVE);
				dirs.add(sdRoot + BaseCONST.DIR.SPLASH);
				dirs.add(sdRoot + BaseCONST.DIR.TEMP);

				dirs.add(sdRoot + BaseCONST.DIR.ICON);
				dirs.add(sdRoot + BaseCONST.DIR.IMG);

				dirs.add(sdRoot + BaseCONST.DIR.TOPIC);

				// mkdir creates only one level, so each entry's parent must already exist when the
				// loop reaches it; entries are handled in the order they were added.
				for (String dir : dirs) {
					File tmp = new File(dir);
					if (!tmp.exists()) {
						tmp.mkdir();
					}
				}
			}

			List<String> paths = new ArrayList<String>();
			paths.add(sdRoot + BaseCONST.FILE.LOG);

			for (String path : paths) {
				File file = new File(path);
				if (!file.exists()) {
					file.createNewFile();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns early unless the root, backup and data folders all exist. Every other top-level
	 * entry of the root is renamed into the backup folder with a "_bak" suffix, so root/foo
	 * becomes backup/foo_bak. A placeholder of the same kind is created first, and a file whose
	 * placeholder cannot be created is skipped. Afterwards the cache folder, if it is writable, is
	 * emptied and removed.
	 */
	public void clear(Context context) {
		File rootDirectory = getRootDir();
		File backupDir = getBackupDir();
		File dataDir = getDataDir();

		if (rootDirectory == null || backupDir == null || dataDir == null) {
			return;
		}

		File[] files = rootDirectory.listFiles();

		File f;
		String fname;
		File backup;
		for (File file : files) {
			f = file;
			fname = f.getName();
			// The backup and data folders are matched by name so they stay in place and are not
			// moved.
			if (!backupDir.getName().equals(fname)
					&& !dataDir.getName().equals(fname)) {
				backup = new File(backupDir.getAbsolutePath() + File.separator
						+ fname + "_bak");

				if (f.isDirectory()) {
					if (!backup.exists()) {
						backup.mkdir();
					}
				} else {
					if (!backup.exists()) {
						try {
							backup.createNewFile();
						} catch (IOException e) {
							continue;
						}
					}
				}
				f.renameTo(backup);
			}
		}

		// 清理缓存文件
		File cacheDir = getCacheDir();
		if (cacheDir != null) {
			try {
				// Children are removed first because File.delete only removes a directory when it
				// is empty.
				delAllChild(cacheDir);
			} catch (Exception e) {
			}
			cacheDir.delete();
		}

	}

	/**
	 * 删除所有子目录和子文件,但是文件夹不删除
	 */
	public void delAllChild(File file) {
		// Works depth-first: each subfolder is emptied before it is deleted. A path that is not an
		// existing directory is left untouched, and the folder passed in is kept.
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (File one : files) {
				if (one.isFile())
					one.delete();
				else if (one.isDirectory()) {
					delAllChild(one);
					one.delete();
				}
			}
		}
	}

	/**
	 * 判断是否存在SD卡 return if sdcard is existed.
	 */
	public boolean hasSD() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取内存储存卡可用容量
	 */
	public long getInternalAvailableStore() {
		return getAvailableStore(Environment.getDataDirectory()
				.getAbsolutePath());
	}

	/**
	 * 获取SD卡可用容量 return SDCard available store,if not existed return -1
	 */
	public long getSDAvailableStore() {
		// Returns -1 unless storage is mounted and its root is writable, so -1 also covers
		// read-only storage.
		String status = Environment.getExternalStorageState();
		// 判断sdcard是否存在
		if (Environment.MEDIA_MOUNTED.equals(status)
				&& Environment.getExternalStorageDirectory().canWrite()) {
			return getAvailableStore(Environment.getExternalStorageDirectory()
					.getPath());
		} else
			return -1;
	}

	public long getAvailableStore(String filePath) {
		StatFs statFs = new StatFs(filePath);
		// 获取block的SIZE
		long blocSize = statFs.getBlockSize();
		// 可使用的Block的数量
		long availaBlock = statFs.getAvailableBlocks();
		// Free bytes are the blocks available to the app times the block size, for example 1000 ×
		// 4096 = 4,096,000. Both values are longs, so large cards do not overflow int.
		long availableSpare = availaBlock * blocSize;

		return availableSpare;
	}

	public String getSdRoot() {
		if (hasSD()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * 获取根目录
	 */
	public File getRootDir() {
		// Like the other folder getters, this returns the folder only if it already exists as a
		// directory; it never creates it.
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.ROOT);
			if (file.exists() && file.isDirectory())
				return file;
		}
		return null;
	}

	/**
	 * 获取数据目录
	 */
	public File getDataDir() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.DATA);
			if (file.exists() && file.isDirectory())
				return file;
		}
		return null;
	}

	/**
	 * 获取保存目录
	 */
	public File getSaveDir() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.SAVE);
			if (file.exists() && file.isDirectory())
				return file;
		}
		return null;
	}

	/**
	 * 获取话题目录
	 */
	public File getTopicDir() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.TOPIC);
			if (file.exists() && file.isDirectory())
				return file;
		}
		return null;
	}

	/**
	 * 获取临时目录
	 */
	public File getTempDir() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.TEMP);
			// The temp folder must also be readable and writable, or null is returned.
			if (file.exists() && file.isDirectory() && file.canWrite()
					&& file.canRead())
				return file;
		}
		return null;
	}

	/**
	 * 获取开机广告目录
	 */
	public File getSplashDir() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.SPLASH);
			if (file.exists() && file.isDirectory())
				return file;
		}
		return null;
	}

	/**
	 * 获取备份目录
	 */
	public File getBackupDir() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.BACKUP);
			if (file.exists() && file.isDirectory())
				return file;
		}
		return null;
	}

	/**
	 * 获取图标目录
	 */
	public File getIconDir() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.ICON);
			if (file.exists() && file.isDirectory())
				return file;
		}
		return null;
	}

	/**
	 * 获取图片目录
	 */
	public File getImgDir() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.IMG);
			if (file.exists() && file.isDirectory())
				return file;
		}
		return null;
	}

	/**
	 * 获取缓存目录
	 */
	public File getCacheDir() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.DIR.CACHE);
			// The cache folder only has to be writable. When this returns null, clear() skips the
			// cache cleanup.
			if (file.exists() && file.isDirectory() && file.canWrite())
				return file;
		}
		return null;
	}

	/**
	 * 获取log文件
	 */
	public File getLogFile() {
		String sd = getSdRoot();
		if (sd != null) {
			File file = new File(sd + BaseCONST.FILE.LOG);
			// The log file must be an existing regular file that can be both read and written.
			if (file.exists() && file.isFile() && file.canRead()
					&& file.canWrite()) {
				return file;
			}
		}
		return null;
	}

	public File getLogErrFile() {
		String sd = getSdRoot();
		if (sd != null) {
			// Unlike the getters above, the error-log and share files are returned whether or not
			// they exist.
			return new File(sd + BaseCONST.FILE.LOG_ERR);
		}
		return null;
	}

	public File getShareFile() {
		String sd = getSdRoot();
		if (sd != null) {
			return new File(sd + BaseCONST.FILE.SHARE);
		}
		return null;
	}

	/**
	 * Adds up file lengths recursively, and a folder counts only its contents. For example, a
	 * folder holding a 10-byte file and a subfolder with a 5-byte file gives 15.
	 */
	public long getFolderSize(File file) throws Exception {
		long size = 0;
		// 得到文件夹中所有文件
		File[] fileList = file.listFiles();
		// 遍历文件
		for (int i = 0; i < fileList.length; i++) {
			// 如果该文件还是文件夹则继续遍历该子文件
			if (fileList[i].isDirectory()) {
				size += this.getFolderSize(fileList[i]);
			} else {
				size += fileList[i].length();
			}
		}
		return size;
	}

	// 删除SD卡文件夹中的文件, 目录本身保留
	public void deleteFolderFile(String filePath) throws IOException {
		// Only files are deleted, at every depth, and every folder, nested ones included, stays in
		// place. A null or empty path does nothing.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.isDirectory()) {// 处理目录
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFolderFile(files[i].getAbsolutePath());
				}
			} else
				file.delete();
		}
	}
}
