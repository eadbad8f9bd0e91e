// Stand-in for the offer wall service's answer interface (an ad service, not rebuilt).
package com.seventeenbullets.offerwall;

import java.util.ArrayList;

public interface OfferListNotifier
{
	void getOfferListResponse(ArrayList<OfferObj> offers, ArrayList<TransactionObj> transactions);

	void getOfferListResponseFailed(String error);
}
