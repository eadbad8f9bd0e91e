/*
 * Turns push delivery on or off and reads the push id from Urban Airship's PushManager.
 */
import com.urbanairship.push.PushManager;

class PushNotification
{
	public void enablePushNotifications(boolean value)
	{
		if (value)
		{
			System.out.println("airhsip enable push");
			PushManager.enablePush();
		}
		else
		{
			System.out.println("airhsip disable push");
			PushManager.disablePush();
		}
	}
	
	public String copyAPID(){
		return PushManager.shared().getPreferences().getPushId();
	}

}
