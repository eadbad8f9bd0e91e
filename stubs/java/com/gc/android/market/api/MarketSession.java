// Stand-in for the market API's session (the market and its sign-in, not rebuilt): login takes any
// account, and flush() answers each appended request from the catalogue that it holds, which the
// example or a test fills. With unreachable set, flush() fails as a network error would.
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MarketSession
{
	public interface Callback<T>
	{
		void onResult(Market.ResponseContext context, T response);
	}

	public static final List<Market.App> catalogue = new ArrayList<Market.App>();
	public static volatile boolean unreachable;

	private final List<Market.AppsRequest> m_Requests = new ArrayList<Market.AppsRequest>();
	private final List<Callback<Market.AppsResponse>> m_Callbacks = new ArrayList<Callback<Market.AppsResponse>>();

	public MarketSession(boolean secure)
	{
	}

	public void login(String email, String password, String androidId)
	{
	}

	public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback)
	{
		m_Requests.add(request);
		m_Callbacks.add(callback);
	}

	public void flush() throws IOException
	{
		if (unreachable)
			throw new IOException("market unreachable");
		for (int i = 0; i < m_Requests.size(); i++)
		{
			Market.AppsRequest request = m_Requests.get(i);
			List<Market.App> found = new ArrayList<Market.App>();
			synchronized (catalogue)
			{
				for (Market.App app : catalogue)
					if (app.getPackageName().contains(request.getQuery()))
						found.add(app);
			}
			int from = Math.min(request.getStartIndex(), found.size());
			int to = Math.min(from + request.getEntriesCount(), found.size());
			m_Callbacks.get(i).onResult(new Market.ResponseContext(), new Market.AppsResponse(found.subList(from, to)));
		}
		m_Requests.clear();
		m_Callbacks.clear();
	}
}
