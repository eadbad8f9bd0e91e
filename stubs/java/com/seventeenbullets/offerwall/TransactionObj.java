// Stand-in for the offer wall service's transaction (an ad service, not rebuilt): the fields
// OfferWall reads. Serializable, as OfferWall keeps the ones it has seen in a file.
package com.seventeenbullets.offerwall;

import java.io.Serializable;

public class TransactionObj implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String transactionId;
	public int money;
}
