// Stand-in for the offer wall service's client (an ad service, not rebuilt): it answers from the
// offers and transactions held in its lists, which the example or a test fills, and logs the
// requests and events that it is sent.
package com.seventeenbullets.offerwall;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * prepare replaces the shared instance; getOfferList fails only for a null or empty app id, else
 * hands the notifier copies of the static lists at once, on the calling thread.
 */
public class OfferManager
{
	private static final String TAG = "OfferManager";

	public static final ArrayList<OfferObj> offers = new ArrayList<OfferObj>();
	public static final ArrayList<TransactionObj> transactions = new ArrayList<TransactionObj>();

	private static OfferManager s_Instance;

	private final String m_AppId;

	private OfferManager(String appId)
	{
		m_AppId = appId;
	}

	public static void prepare(Context context, String appId, String password, String options, boolean sandbox)
	{
		s_Instance = new OfferManager(appId);
		Log.d(TAG, "prepare " + appId + " sandbox " + sandbox);
	}

	/**
	 * Null until prepare has run.
	 */
	public static OfferManager getOfferManagerInstance()
	{
		return s_Instance;
	}

	public void getOfferList(Hashtable<String, String> params, OfferListNotifier notifier)
	{
		Log.d(TAG, "getOfferList level " + params.get("level") + " exp " + params.get("exp"));
		if (m_AppId == null || m_AppId.isEmpty())
			notifier.getOfferListResponseFailed("no app id");
		else
			notifier.getOfferListResponse(new ArrayList<OfferObj>(offers), new ArrayList<TransactionObj>(transactions));
	}

	public void sendEvent(String name, Hashtable<String, String> params)
	{
		Log.d(TAG, "event " + name + " " + params);
	}

	public void sendEventLevelUp(int level)
	{
		sendEvent("levelUp", param("level", Integer.toString(level)));
	}

	public void sendEventPayment(double amount)
	{
		sendEvent("payment", param("amount", Double.toString(amount)));
	}

	public void sendEventTutorialPassed()
	{
		sendEvent("tutorialPassed", new Hashtable<String, String>());
	}

	public void sendEventEffective()
	{
		sendEvent("effectiveInstall", new Hashtable<String, String>());
	}

	private static Hashtable<String, String> param(String key, String value)
	{
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put(key, value);
		return params;
	}
}
