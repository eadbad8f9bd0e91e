// Stand-in for the market API's message classes (the market, not rebuilt): plain classes with the
// members that AndroidMarketInfo calls.
package com.gc.android.market.api.model;

import java.util.ArrayList;
import java.util.List;

public class Market
{
	public static class AppsRequest
	{
		private String m_Query;
		private int m_StartIndex;
		private int m_EntriesCount;

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public String getQuery()
		{
			return m_Query;
		}

		public int getStartIndex()
		{
			return m_StartIndex;
		}

		public int getEntriesCount()
		{
			return m_EntriesCount;
		}

		public static class Builder
		{
			private final AppsRequest m_Request = new AppsRequest();

			public Builder setQuery(String query)
			{
				m_Request.m_Query = query;
				return this;
			}

			public Builder setStartIndex(int startIndex)
			{
				m_Request.m_StartIndex = startIndex;
				return this;
			}

			public Builder setEntriesCount(int entriesCount)
			{
				m_Request.m_EntriesCount = entriesCount;
				return this;
			}

			/**
			 * The flag is ignored and nothing holds it, unlike the generated builder, which stores
			 * it in the request.
			 */
			public Builder setWithExtendedInfo(boolean withExtendedInfo)
			{
				return this;
			}

			public AppsRequest build()
			{
				return m_Request;
			}
		}
	}

	public static class AppsResponse
	{
		private final List<App> m_Apps;

		public AppsResponse(List<App> apps)
		{
			m_Apps = new ArrayList<App>(apps);
		}

		public int getAppCount()
		{
			return m_Apps.size();
		}

		public List<App> getAppList()
		{
			return m_Apps;
		}
	}

	public static class App
	{
		private final String m_Id;
		private final String m_PackageName;
		private final int m_VersionCode;

		public App(String id, String packageName, int versionCode)
		{
			m_Id = id;
			m_PackageName = packageName;
			m_VersionCode = versionCode;
		}

		public String getId()
		{
			return m_Id;
		}

		public String getPackageName()
		{
			return m_PackageName;
		}

		public int getVersionCode()
		{
			return m_VersionCode;
		}
	}

	public static class ResponseContext
	{
	}
}
