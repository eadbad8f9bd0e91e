import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

class AndroidLaunchIntent
{
	
	// Obtains an 'Intent' instance for a given package name and starts that
	// activity
	public boolean AndroidLaunchIntent_launch(String packageName)
	{
		// Obtain a package manager instance
		PackageManager pm = LoaderActivity.m_Activity.getPackageManager();
		
		// Attempt to obtain an 'Intent' object for the given package name. If
		// it is not installed,
		// arrange to return a 'false' result (i.e. don't report an exception,
		// as
		// this is an unusual case)
		try {
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher activity, so that case is reported as false instead of throwing.
			Intent appIntent = pm.getLaunchIntentForPackage(packageName);
			
			if (appIntent == null) {
				Log.d("AndroidLaunchIntent", "Package not found: " + packageName);
				return false;
			}
			
			// launch app if found
			LoaderActivity.m_Activity.startActivity(appIntent);
		} catch (ActivityNotFoundException e) {
			// launching the package failed
			Log.d("AndroidLaunchIntent", "Activity not found: " + packageName);
			// An intent was found but no activity could handle it; this also counts as not
			// launched.
			return false;
		} catch (Exception e) {
			Log.d("AndroidLaunchIntent", e.toString());
			return false;
		}
		
		Log.d("AndroidLaunchIntent", "Launched: " + packageName);
		
		// Package found successfully
		return true;
	}
	
}
