/*
 * Fills the about layout with the about text and a version line built from the package's version
 * name and NetUtils' version code.
 */
package com.allero.hymnapps;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.R;
import app.util.NetUtils;

/**
 * Shows the about text and the app's version.
 */
public class AboutActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		((TextView) findViewById(R.id.aboutText)).setText(R.string.aboutText);

		// If the package info can't be read, the name stays empty, so the line still shows, e.g.
		// "Version  (21)".
		String versionName = "";
		try
		{
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d("AboutActivity", "version not found " + e.toString());
		}
		((TextView) findViewById(R.id.aboutVersion)).setText("Version " + versionName + " (" + NetUtils.getVersionCode(this) + ")");
	}
}
