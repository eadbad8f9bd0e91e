/*
 * Bridges an offer-wall service to native code. offerWall_start must run first to prepare the
 * manager and create the listener that the request methods use. offerWall_getOfferList sends the
 * player's level and experience. The Listener passes each returned offer to OfferCallback and each
 * transaction not seen before to TransactionCallback, remembering seen transactions in a private
 * file. Offer and transaction objects reach native code as plain Object handles and are read back
 * through the accessor methods, which cast them.
 */
import android.content.Context;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.seventeenbullets.offerwall.OfferListNotifier;
import com.seventeenbullets.offerwall.OfferManager;
import com.seventeenbullets.offerwall.OfferObj;
import com.seventeenbullets.offerwall.TransactionObj;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

class OfferWall
{
	static String TAG = "Offer-Wall";
	static String TRANSACTION_FILE_NAME = "OfferWallTransactions.dat";
	
	OfferManager manager;
	Listener listener;
	
	public void offerWall_start(String id, String pass, String opt)
	{
		try
		{
			boolean sandbox = false;
			// If prepare or getOfferManagerInstance throws, manager and listener stay null and the
			// error is only logged.
			OfferManager.prepare(LoaderAPI.getActivity().getApplicationContext(), id, pass, opt, sandbox);
			manager = OfferManager.getOfferManagerInstance();
			listener = new Listener();
		}
		catch (Throwable t) {
			Log.wtf(TAG, t);
		}
	}
	
	public void offerWall_getOfferList(final int level, final long experience)
	{
		try {
			// These asserts run only when assertions are enabled; otherwise a null manager throws
			// NullPointerException, which the catch below logs.
			assert manager != null;
			assert listener != null;
			// The anonymous Hashtable fills itself in an instance initializer, so level 5 and
			// experience 1200 give {"level": "5", "exp": "1200"}.
			manager.getOfferList(new Hashtable<String, String>()
			{
				{
					put("level", Integer.toString(level));
					put("exp", Long.toString(experience));
				}
			}, listener);
		} catch (Throwable t) {
			Log.wtf(TAG, t);
		}
	}
	
	public void offerWall_logEvent(String eventName) {
		// There is no try block here, so any exception from the manager reaches the caller.
		assert manager != null;
		manager.sendEvent(eventName, new Hashtable<String, String>());
	}
	
	public void offerWall_logLevelUpEvent(int level) {
		assert manager != null;
		manager.sendEventLevelUp(level);
	}
	
	public void offerWall_logPaymentEvent(double amount) {
		assert manager != null;
		manager.sendEventPayment(amount);
	}
	
	public void offerWall_logTutorialPassedEvent() {
		assert manager != null;
		manager.sendEventTutorialPassed();
	}
	
	public void offerWall_logEffectiveInstallEvent() {
		assert manager != null;
		manager.sendEventEffective();
	}

	/**
	 * Each accessor casts the handle back; passing any other type throws ClassCastException.
	 */
	public String offerWall_Offer_getTitle(Object offer) {
		return ((OfferObj) offer).windowTitle;
	}
	
	public String offerWall_Offer_getButtonText(Object offer) {
		return ((OfferObj) offer).buttonText;
	}
	
	public String offerWall_Offer_getTerms(Object offer) {
		return ((OfferObj) offer).terms;
	}
	
	public String offerWall_Offer_getCost(Object offer) {
		return ((OfferObj) offer).cost;
	}
	
	public String offerWall_Offer_getName(Object offer) {
		return ((OfferObj) offer).name;
	}
	
	public String offerWall_Offer_getDescription(Object offer) {
		return ((OfferObj) offer).description;
	}
	
	public String offerWall_Offer_getIconUrl(Object offer) {
		return ((OfferObj) offer).iconURL;
	}
	
	public String offerWall_Offer_getAppUrl(Object offer) {
		return ((OfferObj) offer).appURL;
	}
	
	public int offerWall_Offer_getMoneyAmount(Object offer) {
		return ((OfferObj) offer).amount;
	}
	
	public native void OfferCallback(Object offer);
	
	public String offerWall_Transaction_getId(Object transaction) {
		return ((TransactionObj) transaction).transactionId;
	}
	
	public int offerWall_Transaction_getMoneyAmount(Object transaction) {
		return ((TransactionObj)transaction).money;
	}
	
	public native void TransactionCallback(Object transaction);

	class Listener implements OfferListNotifier
	{
		public void getOfferListResponse(ArrayList<OfferObj> offers, ArrayList<TransactionObj> transations)
		{
			try
			{
				// Previously seen transactions are kept in a file so each is reported only once
				ArrayList<TransactionObj> allTransactions;
				// Any failure to read, including a missing file on first use, starts with an empty
				// list.
				try {
					ObjectInputStream ois = new ObjectInputStream(LoaderAPI.getActivity().openFileInput(TRANSACTION_FILE_NAME));
					try {
						allTransactions = (ArrayList<TransactionObj>)ois.readObject();
					} finally {
						ois.close();
					}
				}
				catch (Exception ex) {
					allTransactions = new ArrayList<TransactionObj>();
				}
				
				String responseLine = "Offers: " + Integer.toString(offers.size()) + "\n";
				for (OfferObj offer : offers) {
					responseLine += "\tName: '" + offer.name + "'\n";
					responseLine += "\tDescription: " + offer.description + "\n";
					
					OfferCallback(offer);
				}
				
				// Deduplicates by transactionId with a linear scan, so saved {A} and received {A,
				// B} report only B and save {A, B}. A repeated id within one response is also
				// reported once, since the first copy is appended before the next is checked.
				for (TransactionObj transaction : transations) {
					boolean found = false;
					for (TransactionObj loadedTransaction : allTransactions) {
						if (loadedTransaction.transactionId.equals(transaction.transactionId)) {
							found = true;
							break;
						}
					}
					if (!found) {
						allTransactions.add(transaction);
						TransactionCallback(transaction);
					}
				}
				
				// Counts every saved transaction, not only the new ones.
				responseLine += "Transactions: " + Integer.toString(allTransactions.size()) + "\n";
				for (TransactionObj transaction : allTransactions) {
					responseLine += "\tId: " + transaction.transactionId + "\n";
					responseLine += "\tMoney: " + transaction.money + "\n";
				}
				Log.d(TAG, "Responce succeded: " + responseLine);
				
				try {
					// Overwrites the file with the full list. A write failure is only logged, so
					// the new transactions may be reported again on the next response.
					ObjectOutputStream oos = new ObjectOutputStream(LoaderAPI.getActivity().openFileOutput(TRANSACTION_FILE_NAME, Context.MODE_PRIVATE));
					try {
						oos.writeObject(allTransactions);
					} finally {
						oos.close();
					}
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			} catch (Throwable t) {
				Log.wtf(TAG, t);
			}
		}

		/**
		 * Failures are only logged; native code gets no callback.
		 */
		public void getOfferListResponseFailed(String error)
		{
			Log.e(TAG, "Responce failed: " + error);
		}
	}
	
}
