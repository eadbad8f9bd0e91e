/**
 * Returns the device identifier straight from the OpenUDID library's context method.
 */
class OpenUDID {
	
	public String getOpenUDID() {
		return net.openudid.android.OpenUDID.getOpenUDIDInContext();
	}
}
