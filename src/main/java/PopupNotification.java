/*
 * Shows a short toast with the given message.
 */
import android.content.Context;
import android.widget.Toast;

import com.ideaworks3d.marmalade.LoaderActivity;

class PopupNotification {

	public int showPopupNotification(final String message)
	{		
		// The toast is posted to the UI thread, so the method returns 0 before it appears.
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
	    public void run() {
	        Context context = LoaderActivity.m_Activity;
	        int duration = Toast.LENGTH_SHORT;
	        Toast toast = Toast.makeText(context, message, duration);
	        
	        toast.show();
	        }
	    });
		
		return 0;
	}
}
