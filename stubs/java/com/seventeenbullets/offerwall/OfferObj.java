// Stand-in for the offer wall service's offer (an ad service, not rebuilt): the fields OfferWall reads.
package com.seventeenbullets.offerwall;

public class OfferObj
{
	public String windowTitle;
	public String buttonText;
	public String terms;
	public String cost;
	public String name;
	public String description;
	public String iconURL;
	public String appURL;
	public int amount;
}
