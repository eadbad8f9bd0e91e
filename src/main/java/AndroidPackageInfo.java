import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.HashMap;
import java.util.List;

class AndroidPackageInfo
{
	/**
	 * Snapshot of one package's version and launch intent, taken when the package is added to the
	 * table.
	 */
	private class AppInfo
	{
		String          mPackageName;
		/**
		 * Null for packages without a launcher activity.
		 */
		Intent          mLaunchIntent;
		boolean         mInstalled;
		int             mBuild;
		String          mBuildName;
		
		public AppInfo(String packageName, Intent launchIntent, boolean installed, int build, String buildName)
		{
			mPackageName = packageName;
			mLaunchIntent = launchIntent;
			mInstalled = installed;
			mBuild = build;
			mBuildName = buildName;
		}
		
		// Returns the package name (used as app identifier)
		public String getPackageName()
		{
			return mPackageName;
		}
		
		// Returns 'true' if the app is installed
		public boolean isInstalled()
		{
			return mInstalled;
		}
		
		// Marks whether the app is installed or not
		public void setInstalled(boolean installed)
		{
			mInstalled = installed;
		}
		
		// Returns the app build version
		public int getBuild()
		{
			return mBuild;
		}
		
		// Returns the app build name
		public String getBuildName()
		{
			return mBuildName;
		}
		
		// Returns the intent object required to execute this application
		public Intent getLaunchIntent()
		{
			return mLaunchIntent;
		}
		
		// Sets the launch intent for this application
		public void setLaunchIntent(Intent launchIntent)
		{
			mLaunchIntent = launchIntent;
		}
	}
	
	// Used to keep track of all installed applications
	private HashMap<String, AppInfo> mInstalledPackages = new HashMap<String, AppInfo>();
	
	/**
	 * Builds the package table once. Later installs or removals are not seen, so the query methods
	 * answer from this snapshot. A failure here leaves the table partly or wholly empty, and those
	 * packages then read as not installed.
	 */
	public AndroidPackageInfo()
	{
		try
		{
			// Scan for all installed packages
			PackageManager pm = LoaderActivity.m_Activity.getPackageManager();
			List<ApplicationInfo> installedApplications = pm
					.getInstalledApplications(PackageManager.GET_META_DATA);
			// System apps and updated system apps are skipped, so isPackageInstalled returns false
			// for them even when they are present.
			for (ApplicationInfo app : installedApplications)
			{
				String packageName = app.packageName;
				
				// These could be system or service packages - only catch apps
				// that are running in userspace
				if ((app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0)
				{
					// Add all applications
					addInstalledPackageInfo(packageName);
				}
			}
		}
		catch (Throwable t)
		{
			Log.d("AndroidPackageInfo", "Could not initialize AndroidPackageInfo extension", t);
		}
	}
	
	// Responsible for adding data on an installed app
	private void addInstalledPackageInfo(String packageName)
	{
		// Look up the version and launch intent of the given package
		try
		{
			PackageManager pm = LoaderActivity.m_Activity.getPackageManager();
			// Throws NameNotFoundException if the package disappeared between the scan and this
			// call; it is then dropped from the table.
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			AppInfo newApp = new AppInfo(packageName, pm
					.getLaunchIntentForPackage(packageName), true,
					info.versionCode, info.versionName);
			// Replaces any earlier entry with the same package name.
			mInstalledPackages.put(packageName, newApp);
			Log.d("AndroidPackageInfo", "Found application: " + packageName
					+ " version: " + Integer.toString(info.versionCode));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Remove package from our list if it was not found
			mInstalledPackages.remove(packageName);
		}
		catch (Throwable t)
		{
			Log.d("AndroidPackageInfo", "Could not add info for package '"
					+ packageName + "'", t);
		}
	}
	
	// Called to determine if an Android package is installed or not
	public boolean AndroidPackageInfo_isPackageInstalled(String packageName)
	{
		// Attempt to see if we can determine whether a specific package is
		// installed
		// or not
		try
		{
			// Answers from the snapshot only; a null or unknown name gives false.
			AppInfo app = mInstalledPackages.get(packageName);
			Log.d("AndroidPackageInfo", "Package " + packageName + " : "
					+ Boolean.toString(app != null));
			return app != null;
		}
		catch (Throwable t)
		{
			Log.d("AndroidPackageInfo",
					"Could not determine if package '" + packageName
							+ "' is installed", t);
		}
		
		return false;
	}
	
	// Called to obtain build version of a specified package
	public int AndroidPackageInfo_getPackageBuildVersion(String packageName)
	{
		// Attempt to obtain the build information for the specified package
		try
		{
			AppInfo app = mInstalledPackages.get(packageName);
			// 0 means the package is not in the table. It cannot be told apart from a package that
			// reports versionCode 0.
			return app != null ? app.getBuild() : 0;
		}
		catch (Throwable t)
		{
			Log.d("AndroidPackageInfo", "Could not get build version for package '"
					+ packageName + "'", t);
		}
		
		return 0;
	}
	
	// Called to obtain build version name of a specified package
	public String AndroidPackageInfo_getPackageBuildVersionName(String packageName)
	{
		// Attempt to obtain the build information for the specified package
		try
		{
			AppInfo app = mInstalledPackages.get(packageName);
			// An unknown package gives an empty string. A null versionName is returned as it is.
			return app != null ? app.getBuildName() : "";
		}
		catch (Throwable t)
		{
			Log.d("AndroidPackageInfo", "Could not get build version name for package '"
					+ packageName + "'", t);
		}
		
		return "";
	}
	
	public float getXdpi()
	{
		// Metrics are read fresh on each call, so the value follows the current default display.
		// xdpi and ydpi are physical pixels per inch.
		DisplayMetrics metrics = new DisplayMetrics();
		LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		return metrics.xdpi;
	}

	public float getYdpi()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		return metrics.ydpi;
	}
	
}
