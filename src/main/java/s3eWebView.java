/*
 * Manages Android WebViews for native code, which refers to each view by an integer handle. Create
 * builds a view on the OS thread and registers it in m_Handles. Navigate, Show, Hide, ClearCache
 * and Release each look the view up again by handle, and Release blanks the entry so later calls
 * on that handle fail. Page events from AccessWebClient are mapped from view back to handle and
 * passed to the native callbacks. A modal view blocks its caller until onKey releases it on the
 * back key, and m_ModalHandle carries that state between the two.
 */
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ideaworks3d.marmalade.LoaderAPI;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The key listener is pushed only during a modal session; the touch listener is attached to every
 * created view.
 */
class s3eWebView implements View.OnKeyListener, View.OnTouchListener
{
	/**
	 * Result codes returned to native code; ERROR_ALREADY comes only from CreateModal.
	 */
	private static final int S3E_RESULT_SUCCESS = 0;
	private static final int S3E_RESULT_ERROR = 1;
	private static final int S3E_RESULT_ERROR_ALREADY = 2;

	private static String TAG = "Android-WebView";
	private String m_UAString;
	/**
	 * Read and written both on the caller's thread and inside OS-thread runnables, hence the
	 * synchronized map. Released handles keep their key with a null value, which findWebView
	 * treats as invalid.
	 */
	private Map<Integer, WebView>	m_Handles 			= Collections.synchronizedMap(new HashMap<Integer, WebView>());
	/**
	 * Holds the full url, anchor included, keyed by view; Navigate writes it and the next Show of
	 * that view consumes it.
	 */
	private Map<WebView, String>	m_Anchors 			= new HashMap<WebView, String>();
	/**
	 * Created on the first sized Show and then shared by every sized view; full-screen views are
	 * added to the activity directly.
	 */
	private RelativeLayout			m_Container;		// Internal webview container
    /**
     * Starts at 1 and only grows, so handles are never reused and -1 can mark failure or no modal
     * view.
     */
    private int                     m_LastHandle        = 1;
	private int						m_ModalHandle		= -1;
	
	/**
	 * The handle is taken here before the view exists: the WebView is built and stored inside the
	 * runnable, so the handle maps to a view only after that runnable has run. Returns -1 only if
	 * scheduling itself throws.
	 */
	public int s3eWebViewCreate()
	{
		int ret = -1;
		try {
			ret = m_LastHandle++;
			final int handle = ret;
			LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
				@Override
				@SuppressLint("SetJavaScriptEnabled")
				public void run() {
					try {
						LoaderAPI.trace("CreateWebView");
						WebView view = new WebView(LoaderAPI.getActivity());
						WebView.enablePlatformNotifications();
		
						// Allow zoom buttons for webview
						boolean allowZoomCtrls = LoaderAPI.s3eConfigGet("AndroidWebViewZoomControlsEnable", 1) != 0;
		
						view.getSettings().setBuiltInZoomControls(allowZoomCtrls);
						view.getSettings().setJavaScriptEnabled(true);
						view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
						view.setWebViewClient(new AccessWebClient());
						view.setBackgroundColor(Color.TRANSPARENT);
						// Touches go through onTouch so the view takes focus.
						view.setOnTouchListener(s3eWebView.this);
						synchronized (m_Handles) {
							m_Handles.put(handle, view);
						}
					}
					catch (Throwable t)
					{
						Log.wtf(TAG, t);
					}
				}
			});
			LoaderAPI.trace("WebView creation complete");
		} catch (Throwable t) {
			Log.wtf(TAG, t);
			ret = -1;
		}
		return ret;
	}			

	/**
	 * If w or h is 0 the view fills the screen. Otherwise, e.g. x=10, y=20, w=300, h=200 gives a
	 * 300 by 200 view whose top-left corner sits 10 px from the left and 20 px from the top of the
	 * container, using margins.
	 */
	public int s3eWebViewShow(final int handle, final int x, final int y, final int w, final int h)
	{
		int ret = S3E_RESULT_ERROR;
		try {
			// A one-element array lets the anonymous runnable write a result back, since captured
			// locals must be final.
			final int[] returnValue = new int[1];// FIXME: pass by reference instead
			LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
				@Override
				public void run() {
					try {
						final WebView webView = findWebView(handle);
						if (webView == null)
							returnValue[0] = S3E_RESULT_ERROR;
						else if (webView.isShown()) // WebView is already in hierarchy
							returnValue[0] = S3E_RESULT_ERROR;
						else {
							// Handle WebView position and size
							if (w != 0 && h != 0) {
								// The container is added to the activity once, filling it; every
								// later sized view goes inside it.
								if (m_Container == null) {
									m_Container = new RelativeLayout(LoaderAPI.getActivity());
									LoaderAPI.getActivity().addContentView(m_Container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
								}
								
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
								params.leftMargin = x;
								params.topMargin = y;
								m_Container.addView(webView, params);
							}
							else // Set webview to fill screen.
								LoaderAPI.getActivity().addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

							returnValue[0] = S3E_RESULT_SUCCESS;
							
							// FIXME: workaround for #anchors
							final String url = m_Anchors.get(webView);
							if (url != null) {
								m_Anchors.remove(webView);
								// A view with a stored anchor gets its full url loaded once, 400
								// ms after being shown, on the UI thread. The entry is removed
								// first, so a later Show does not repeat it.
								webView.postDelayed(new Runnable() {
									@Override public void run() {
										try {
											webView.loadUrl(url);
										} catch (Throwable t) {
											Log.wtf(TAG, t);
										}
									}
								}, 400);
							}
						}
					} catch (Throwable t) {
						Log.wtf(TAG, t);
						returnValue[0] = S3E_RESULT_ERROR;
					}
				}
			});
			ret = returnValue[0];
		} catch (Throwable t) {
			Log.wtf(TAG, t);
			ret = S3E_RESULT_ERROR;
		}
		return ret;
	}

	/**
	 * The lookup happens on the caller's thread and SUCCESS is returned once removal is scheduled;
	 * the view stays registered, so it can be shown again.
	 */
	public int s3eWebViewHide(final int handle)
	{
		int ret = S3E_RESULT_ERROR;
		try {
			final WebView view = findWebView(handle);
			if (view == null)
				return S3E_RESULT_ERROR;
			else {
				LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
					@Override
					public void run() {
						try {
							LoaderAPI.trace("removing WebView");
							ViewGroup parent = (ViewGroup) view.getParent();
							// A view that was never shown, or is already hidden, has no parent and
							// nothing to remove.
							if (null != parent)
								parent.removeView(view);
						} catch (Throwable t) {
							Log.wtf(TAG, t);
						}
					}
				});
				ret = S3E_RESULT_SUCCESS;
			}
		} catch (Throwable t) {
			Log.wtf(TAG, t);
			ret = S3E_RESULT_ERROR;
		}
		return ret;
	}

	public int s3eWebViewClearCache(final int handle)
	{
		int ret = S3E_RESULT_ERROR;
		try {
			final int[] returnValue = new int[1];// FIXME: pass by reference instead
			LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
				@Override
				public void run() {
					try {
						WebView view = findWebView(handle);
						if (view == null)
							returnValue[0] = S3E_RESULT_ERROR;
						else {
							view.clearCache(true);
							returnValue[0] = S3E_RESULT_SUCCESS;
						}
					} catch (Throwable t) {
						Log.wtf(TAG, t);
						returnValue[0] = S3E_RESULT_ERROR;
					}
				}
			});
			ret = returnValue[0];
		} catch (Throwable t) {
			Log.wtf(TAG, t);
			ret = S3E_RESULT_ERROR;
		}
		return ret;
	}
	
	/**
	 * Hides the view and then nulls its map entry rather than removing the key, so any further
	 * call with this handle finds no view.
	 */
	public int s3eWebViewRelease(final int handle)
	{
		int ret = S3E_RESULT_ERROR;
		try {
			final WebView view = findWebView(handle);
			if (view == null)
				return S3E_RESULT_ERROR;
			else {
				s3eWebViewHide(handle);
				synchronized (m_Handles) {
					m_Handles.put(handle, null);
				}
				ret = S3E_RESULT_SUCCESS;
			}
		} catch (Throwable t) {
			Log.wtf(TAG, t);
			ret = S3E_RESULT_ERROR;
		}
		return ret;
	}

	/**
	 * Blocks the caller. It creates a view, navigates, shows it full screen, then polls every 20
	 * ms until onKey resets m_ModalHandle to -1.
	 */
	public int s3eWebViewCreateModal(final String url)
	{
		try {
			if (m_ModalHandle != -1)	// Nested modal board view not allowed.
				return S3E_RESULT_ERROR_ALREADY;
			
			m_ModalHandle = s3eWebViewCreate();
	
			s3eWebViewNavigate(m_ModalHandle, url);
	
			s3eWebViewShow(m_ModalHandle, 0, 0, 0, 0);
	
			// If no view is registered under the new handle, the modal state is reset so a later
			// call can try again.
			if (findWebView(m_ModalHandle) == null) {
				m_ModalHandle = -1;
				return S3E_RESULT_ERROR;
			}
	
			// Pushed only after the view is confirmed and popped once the loop ends, so onKey sees
			// keys only during the session.
			LoaderAPI.pushKeyListener(this);
	
			while (m_ModalHandle != -1)
				LoaderAPI.s3eDeviceYield(20);
	
			LoaderAPI.popKeyListener();

			return S3E_RESULT_SUCCESS;
		} catch(Throwable t) {
			Log.wtf(TAG, t);
		}
		return S3E_RESULT_ERROR;
	}

	public int s3eWebViewNavigate(final int handle, final String url)
	{
		try {
			final WebView view = findWebView(handle);
			if (view == null)
				return S3E_RESULT_ERROR;
			else {
				String finalUrl = url;
				
				// Handle special directories
				String rom = "rom://";
				String ram = "ram://";
				if (finalUrl.startsWith(rom))
					finalUrl = "file:///android_asset/" + finalUrl.substring(rom.length());
				else if (finalUrl.startsWith(ram)) {
					Activity act = LoaderAPI.getActivity();
					finalUrl = "file://" + "/data/data/" + act.getPackageName() + "/files/" + finalUrl.substring(ram.length());
				}
	
				int i = finalUrl.lastIndexOf('#');	// Strip off #anchors; the full url is loaded again once shown
				if (i != -1) {
					m_Anchors.put(view, finalUrl);
					finalUrl = finalUrl.substring(0, i);
				}
	
				LoaderAPI.trace("Navigating to: " + finalUrl);
				
				// The user agent is applied before each load, but only when one has been set.
				if (m_UAString != null)
				{
					LoaderAPI.trace("UserAgent:"+m_UAString);
			        view.getSettings().setUserAgentString(m_UAString);
				}
				// finalUrl is reassigned above, so a final copy is needed for the runnable to
				// capture it.
				final String finalUrl2 = finalUrl;
				
				LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
					@Override
					public void run() {
						try {
							view.loadUrl(finalUrl2);
							LoaderAPI.trace("Navigated to: " + finalUrl2);
						} catch (Throwable t) {
							Log.wtf(TAG, t);
						}
					}
				});
				return S3E_RESULT_SUCCESS;
			}
		} catch (Throwable t) {
			Log.wtf(TAG, t);
		}
		return S3E_RESULT_ERROR;
	}
	
	/**
	 * isShown is true only when the view is attached and it and its ancestors are visible; unknown
	 * or released handles give false.
	 */
	public boolean s3eWebViewIsVisible(final int handle)
	{
		boolean ret = false;
		try {
			final WebView view = findWebView(handle);
			if (view == null)
				ret = false;
			else
				ret = view.isShown();
		} catch (Throwable t) {
			Log.wtf(TAG, t);
			ret = false;
		}
		return ret;
	}

	// WebViewClient that reports page events to native code
	private class AccessWebClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			try {
				LoaderAPI.trace("onPageFinished: " + url);
				// -1 means the view is no longer registered, for example after Release, so native
				// code is not told.
				int handle = findHandle(view);
				if (handle != -1)
					s3eWebViewLoaded(handle, url);
			} catch (Throwable t) {
				Log.wtf(TAG, t);
			}
		}
	
		// Deprecated overload, used here to get the url as a string
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			try {
				LoaderAPI.trace("onPageLoad: " + url);
				int handle = findHandle(view);
				if (handle == -1)
					return false;
	
				s3eWebViewLoading(handle, url);
				
				if (url != null && url.startsWith("http://"))
				{
					Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(i);
					return true;
				}
	
				return (url.startsWith("app://") || url.startsWith("s3e://"));
			} catch (Throwable t) {
				Log.wtf(TAG, t);
			}
			return false;
		}
	
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			try {
				LoaderAPI.trace("onReceivedError: " + failingUrl);
				// The failing url is passed on so native code can tell which load failed.
				int handle = findHandle(view);
				if (handle != -1)
					s3eWebViewFailed(handle, failingUrl);
			} catch (Throwable t) {
				Log.wtf(TAG, t);
			}
	   }
	}

	/**
	 * Resetting m_ModalHandle before the release ends CreateModal's wait loop. Other keys, and
	 * back outside a modal session, return false.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK && (m_ModalHandle != -1)) {
				LoaderAPI.trace("Quitting modal WebView");
				final int currentHandle = m_ModalHandle;
				m_ModalHandle = -1;
				s3eWebViewRelease(currentHandle);
				return true;
			}
		} catch (Throwable t) {
			Log.wtf(TAG, t);
		}
		return false;	// Allow other listeners to be notified
	}

	/**
	 * Focus on touch lets key input reach the view; returning false leaves the touch for the view
	 * to handle.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		try {
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:				
				// Ensure the webview has focus on user touch
				if (!v.hasFocus())
					v.requestFocus();
			}
		} catch (Throwable t) {
			Log.wtf(TAG, t);
		}
		return false;
	}
	
	/**
	 * Unknown and released handles both give null, with the handle traced.
	 */
	private WebView findWebView(int handle)
	{
		try {
			synchronized(m_Handles)
			{
				WebView ret = m_Handles.get(handle);
				if (ret == null)
				{
					LoaderAPI.trace("Invalid handle: " + handle);
					return null;
				}
				return ret;
			}
		} catch (Throwable t) {
			Log.wtf(TAG, t);
		}
		return null;
	}
	
	/**
	 * Scans all entries while holding the map's lock, as iterating a synchronized map requires. If
	 * several handles held the same view, the last one iterated wins.
	 */
	private int findHandle(WebView webview)
	{
		try {
			synchronized (m_Handles)
			{
				int handle = -1;
				Iterator<Integer> it = m_Handles.keySet().iterator();
				while (it.hasNext()) {
					Integer key = it.next();
					WebView value = m_Handles.get(key);
					if (value == webview)
						handle = key;
				}
				return handle;
			}
		} catch (Throwable t) {
			Log.wtf(TAG, t);
		}
		return -1;
	}

	/**
	 * Implemented in native code; the returned values are ignored here.
	 */
	private native boolean s3eWebViewLoaded (int handle, String url);
	private native boolean s3eWebViewLoading(int handle, String url);
	private native void	   s3eWebViewFailed (int handle, String url);
}
