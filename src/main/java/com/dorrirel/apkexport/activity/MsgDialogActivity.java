package com.dorrirel.apkexport.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import apps.InstalledAppInfo;
import apps.AppRegistry;

import base.BaseActivity;

import callback.InstallFinishListener;

import dialog.ApkInstaller;
import dialog.InstallConflictDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import util.ActionBarCompat;

/**
 * Handles a shared APK: either reports that the same version is already installed, or passes the
 * file to the installer. It listens for that dialog's dismissal.
 */
public class MsgDialogActivity	extends BaseActivity implements DialogInterface.OnDismissListener {
/**
	 * Handle the intent when the app is launched with the APK file URI.
	 *
	 * @param intent Intent containing the APK file URI.
	 */
	public final void handleApkIntent(Intent intent) throws FileNotFoundException {
		AppRegistry.register(this);
		Uri apkUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		ContentResolver cr = getContentResolver();
		InputStream inputStream = cr.openInputStream
				(apkUri);
		File cacheDir = getExternalCacheDir();
		ActionBarCompat.ensureDir(cacheDir);
		// The fixed name means each shared APK overwrites the previous cached copy.
		File tempFile = new File(cacheDir,"temp.apk"); // Temporary file to cache the APK

		try (inputStream; FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
			ActionBarCompat.copyStream(inputStream, fileOutputStream);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Get PackageManager instance
		PackageManager packageManager = getPackageManager();
		// Retrieve package information from the APK file
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(tempFile.getAbsolutePath(), 0);
		// getPackageArchiveInfo returns null when the archive cannot be parsed. That case skips
		// the installed-version check and still goes to the installer.
		if (packageInfo != null) {
			AppRegistry appRegistry = new AppRegistry(this);
			InstalledAppInfo installedApp = appRegistry.lookup(0,
					packageInfo.packageName);
			if (installedApp != null) {
				PackageInfo installedPackageInfo = installedApp.packageInfo;
				// Only an equal versionCode stops here; older and newer archives both reach the
				// installer.
				if (packageInfo.versionCode == installedPackageInfo.versionCode) {
					// Same version already installed: delete the temporary file
					tempFile.delete();
					Dialog dialog
							= new InstallConflictDialog(this, packageInfo.packageName);
					dialog.setOnDismissListener(this);
					dialog.show();
					return;
				}

			}
		}
		ApkInstaller installer=new ApkInstaller(this,apkUri);
		installer.listener = new InstallFinishListener(this);
		installer.install();
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the intent that started the activity
		Intent intent = getIntent();
		// Retrieve the action from the intent
		String action = intent.getAction();
		// Retrieve the MIME type of the intent content
		String type = intent.getType();

		// Check if the action is sending a single file and matches the MIME type for APK files
		if (Intent.ACTION_SEND.equals(action) && type != null && "application/vnd.android.package-archive".equals(type)) {
			// Handle APK file
			try {
				handleApkIntent(intent);
			} catch (FileNotFoundException e) {
				// Any open failure is rethrown unchecked, so it ends the activity with a crash
				// instead of finishing it.
				throw new RuntimeException(e);
			}
		} else {
			// End the activity if the intent does not match the conditions for handling APK files
			finish();
		}
	}

	@Override
	public void onDismiss(DialogInterface d) {
		finish();
	}
}
