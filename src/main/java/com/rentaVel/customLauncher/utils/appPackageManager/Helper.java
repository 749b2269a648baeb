/*
 * Static file utilities for a launcher's app package handling: unpacking a zip archive onto disk,
 * deleting real or encrypted virtual (IOCipher) file trees, and copying a real directory tree into
 * the virtual file system. extractFile streams entries into a target directory and reports
 * per-file progress and the final outcome through an ExtractProgressListener.
 * copyToSecureDirectory first clears and recreates the virtual target, flattens the source tree
 * with resolveFilesRecursive, then copies each file with copyFileToVfs while reporting through
 * CopyProgress. calculateProgress turns a step number and a fraction within that step into an
 * overall percentage.
 */
package com.rentaVel.customLauncher.utils.appPackageManager;

import info.guardianproject.iocipher.FileOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "UnusedReturnValue"})
class Helper {

	// Children are deleted first because File.delete fails on a non-empty directory.
	static boolean deleteRecursive(File fileOrDirectory) {
		boolean success = true;
		if (fileOrDirectory.isDirectory()) {
			final File[] files = fileOrDirectory.listFiles();
			if (files != null) {
				for (File child : files) {
					success = deleteRecursive(child);
				}
			} else {
				Timber.e("Could not list and delete files of directory %s.\ncanRead: %b\ncanExecute: %b\ncanWrite: %b", fileOrDirectory.getAbsolutePath(), fileOrDirectory.canRead(), fileOrDirectory.canExecute(), fileOrDirectory.canWrite());
				success = false;
			}
		}

		// Short-circuits, so the directory itself is not deleted when listing its children failed.
		return success && fileOrDirectory.delete();
	}

	// Same depth-first deletion as deleteRecursive, applied to IOCipher virtual files.
	static boolean deleteVfsDirRecursive(info.guardianproject.iocipher.File fileOrDirectory) {
		boolean success = true;
		if (fileOrDirectory.isDirectory()) {
			final info.guardianproject.iocipher.File[] files = fileOrDirectory.listFiles();
			if (files != null) {
				for (info.guardianproject.iocipher.File child : files) {
					success = deleteVfsDirRecursive(child);
				}
			} else {
				Timber.e("Could not list and delete files of directory %s.\ncanRead: %b\ncanExecute: %b\ncanwrite: %b", fileOrDirectory.getAbsolutePath(), fileOrDirectory.canRead(), fileOrDirectory.canRead(), fileOrDirectory.canWrite());
				success = false;
			}
		}

		success = success && fileOrDirectory.delete();

		Timber.v("vfs %s removed: %s", success ? "success" : "failure", fileOrDirectory.getPath());

		return success;
	}

	/**
	 * @param sourceLocation real file system (actual source file or directory)
	 * @param targetLocation vfs (vfs target file or directory)
	 * @return false if copying failed
	 */
	private static boolean copyFileToVfsRecursive(final File sourceLocation, final info.guardianproject.iocipher.File targetLocation) {
		boolean success = true;
		// Directory contents are copied before the directory itself is handled by copyFileToVfs.
		if (sourceLocation.isDirectory()) {
			final File[] files = sourceLocation.listFiles();
			if (files != null) {
				for (File child : files) {
					// Each child's target path is built by appending the child's name to the
					// virtual parent's path.
					success = copyFileToVfsRecursive(child, new info.guardianproject.iocipher.File(new File(targetLocation.getPath(), child.getName()).getPath()));
				}
			} else {
				Timber.e("Could not list and delete files of directory %s.\ncanRead: %b\ncanExecute: %b\ncanwrite: %b", sourceLocation.getAbsolutePath(), sourceLocation.canRead(), sourceLocation.canExecute(), sourceLocation.canWrite());
				success = false;
			}
		}

		return success && copyFileToVfs(sourceLocation, targetLocation);
	}

	/**
	 * @param sourceLocation real file system (actual source file or directory)
	 * @param targetLocation vfs (vfs target file or directory)
	 * @return false if copying failed
	 */
	private static boolean copyFileToVfs(File sourceLocation, info.guardianproject.iocipher.File targetLocation) {
		// A directory is created in the virtual file system rather than copied, and this branch
		// returns true whatever mkdirs reports.
		if (sourceLocation.isDirectory()) {
			final boolean success = targetLocation.mkdirs();
			Timber.v("%s vfs dir %s", success ? "success" : "error", targetLocation.getPath());
			return true;
		}

		try (FileInputStream in = new FileInputStream(sourceLocation);
			 FileOutputStream out = new FileOutputStream(targetLocation.getPath())) {

			byte[] buf = new byte[8192];
			int len;
			// Copies in 8192-byte chunks until read signals the end of the stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			Timber.v("VFS File added: %s -> %s", sourceLocation, targetLocation);
			in.close();
			out.close();
		} catch (IOException e) {
			Timber.e("failed to copy file to vfs\nsource %s\ntarget %s", sourceLocation, targetLocation);
			return false;
		}
		return true;
	}

	// Callbacks for extractFile: fractional progress, the target folder on success, and the
	// exception on failure.
	interface ExtractProgressListener {

		void onExtractionProgress(float progress);

		void onExtractionSuccess(File folder);

		void onExtractionError(Exception exception);
	}

	static void extractFile(File zipFile, File targetDir, ExtractProgressListener progressListener) {
		// The archive is opened twice: ZipFile only supplies the entry count for progress, while
		// the ZipInputStream reads the entries in order.
		try (ZipInputStream zipIs = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
			try (ZipFile zip = new ZipFile(zipFile)) {
				final long size = zip.size();
				long extractedEntries = 0;
				byte[] buffer = new byte[4096];

				ZipEntry entry;
				while ((entry = zipIs.getNextEntry()) != null) {
					final File destinationFile = new File(targetDir, entry.getName());
					final File dir = entry.isDirectory()
							? destinationFile
							: destinationFile.getParentFile();

					// the entry must resolve to the target directory itself or a path inside it
					final String targetPath = targetDir.getCanonicalPath();
					// Canonical paths resolve ".." segments and symbolic links, so an entry named
					// "../x" lands outside targetDir and fails the check.
					final String destinationPath = destinationFile.getCanonicalPath();
					// The trailing separator keeps a sibling such as "/data/app2" from passing as
					// inside "/data/app".
					final String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
					if (!destinationPath.equals(targetPath) && !destinationPath.startsWith(targetPrefix)) {
						throw new SecurityException("Path Traversal Vulnerability");
					}

					// Parent directories are created on demand, since an archive may list a file
					// before its directory or omit the directory entry.
					if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
						throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
					}

					// Directory entries return here, before the progress update, so they do not
					// add to extractedEntries although size counts them.
					if (entry.isDirectory()) continue;

					try (java.io.FileOutputStream fos = new java.io.FileOutputStream(destinationFile)) {
						int length;
						while ((length = zipIs.read(buffer)) != -1) {
							fos.write(buffer, 0, length);
						}
					} catch (Exception ex) {
						progressListener.onExtractionError(ex);
					}

					// Example: with 4 entries, the second file written reports 2 / 4 = 0.5.
					progressListener.onExtractionProgress((float) ++extractedEntries / size);
				}
				progressListener.onExtractionSuccess(targetDir);
			}
		} catch (Exception ex) {
			// Catches open and read failures as well as the SecurityException thrown by the path
			// check.
			Timber.e(ex, "Extracting file failed");
			progressListener.onExtractionError(ex);
		}
	}

	static float calculateProgress(final int moduleCount, final int libCount, final int step, final float progress) {
		final float stepsOperation = 3F;
		// Three fixed steps, plus three per module and three per library.
		final float steps = 3F + moduleCount * stepsOperation + libCount * stepsOperation;

		// Step is 1-based; a step of zero, below zero, or past the total returns 0.
		if (step <= 0 || step > steps) {
			return 0F;
		}

		// Rounds to one decimal place. Example: moduleCount 1 and libCount 0 give 6 steps; step 2
		// with progress 0.5 gives 1.5 / 6 * 1000 = 250, rounded and divided by 10 to 25.0.
		return Math.round(((step - 1) + progress) / steps * 100 * 10L) / 10F;
	}


	// Throws IOException if the old target cannot be deleted, the target cannot be created, or any
	// file fails to copy.
	static void copyToSecureDirectory(final File frameworkPath, final File frameworkTargetPath, CopyProgress progressListener) throws IOException {
		info.guardianproject.iocipher.File tempDir = new info.guardianproject.iocipher.File(frameworkTargetPath.getPath());

		if (tempDir.exists() && !deleteVfsDirRecursive(tempDir)) {
			throw new IOException("Error deleting previous secure directory");
		}

		if (tempDir.mkdirs()) {
			ArrayList<File> files = new ArrayList<>();

			// Only regular files are collected, so empty source directories are not recreated in
			// the virtual target.
			resolveFilesRecursive(frameworkPath, files);

			for (int j = 0; j < files.size(); j++) {
				var source = files.get(j);
				// The target path replaces the source root's path text with the target root's path
				// text inside each file's path.
				var target = new info.guardianproject.iocipher.File(source.getPath().replace(frameworkPath.getPath(), frameworkTargetPath.getPath()));
				// The parent must exist in the virtual file system before copyFileToVfs opens the
				// output file.
				new info.guardianproject.iocipher.File(target.getParent()).mkdirs();

				if (copyFileToVfs(source, target)) {
					if (progressListener != null) {
						// Progress is reported after each copy as j / size, so with 4 files the
						// values are 0, 0.25, 0.5 and 0.75.
						progressListener.onProgress((float) j / files.size());
					}
				} else {
					throw new IOException(String.format("Error copying %s to vfs", source));
				}
			}
		} else {
			throw new IOException("Error creating secure directory");
		}
	}

	public interface CopyProgress {
		void onProgress(float progress);
	}

	// Depth-first walk that appends every non-directory entry under root to files, in listFiles
	// order.
	static void resolveFilesRecursive(final File root, final ArrayList<File> files) throws NullPointerException {
		File[] lst = root.listFiles();
		// An unreadable or non-directory root adds nothing.
		if (lst == null) return;
		for (File fil : lst) {
			if (fil.isDirectory()) resolveFilesRecursive(fil, files);
			else files.add(fil);
		}
	}
}
