/*
 * Looks up this game's own package on the market in a background thread and reports its version
 * code to native code through onReady. A session logs in, queues one query for the package name,
 * and flush sends it. The callback passes on the version of each listed app whose package matches
 * exactly, and any failure inside the thread reports -1.
 */
import android.util.Log;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

class AndroidMarketInfo
{
	
	private static String TAG     = "AndroidMarketInfo";
	private static String PACKAGE = "com.gameinsight.diamondsblaze";
	
	public int AndroidMarketInfo_startGettingCurrentAppMarketVersion()
	{
		try
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						MarketSession session = new MarketSession(false);
						
						Log.d(TAG, "\tLogining in...");
						session.login("account@mail.example", "YOUR_PASSWORD", "YOUR_ANDROID_ID");
						Log.d(TAG, "\tLogin done");
						
						Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
								.setQuery(PACKAGE)
								.setStartIndex(0)
								.setEntriesCount(10)
								.setWithExtendedInfo(false)
								.build();
						
						session.append(appsRequest, new MarketSession.Callback<Market.AppsResponse>()
						{
							@Override
							public void onResult(Market.ResponseContext context, Market.AppsResponse response)
							{
								Log.d(TAG, "Got " + Integer.toString(response.getAppCount()) + " apps");
								
								for (Market.App app : response.getAppList())
								{
									Log.d(TAG, "\t" + app.getPackageName() + " " + app.getId());
									
									if (app.getPackageName().equals(PACKAGE))
									{
										// Called once per exact match; when no listed app matches,
										// nothing is reported from here.
										onReady(app.getVersionCode());
									}
								}
							}
						});
						
						session.flush();
						
					} catch (Throwable e)
					{
						Log.d(TAG, "Could not get version info", e);
						onReady(-1);
					}
				}
			}).start();
			
		} catch (Throwable e)
		{
			Log.wtf(TAG, e);
		}
		
		// Returns 0 at once; the version arrives later through onReady.
		return 0;
	}
	
	public native void onReady(int versionCode);
	
}
