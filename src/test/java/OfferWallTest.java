/*
 * Checks the offer wall extension against the offer library's static offers and transactions
 * lists: which callbacks reach the native side, what is only logged on failure, and that events
 * need a prior start. setUp clears both lists, since being static they would otherwise carry
 * entries from one test into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.madhat.diamond.MainActivity;
import com.seventeenbullets.offerwall.OfferManager;
import com.seventeenbullets.offerwall.OfferObj;
import com.seventeenbullets.offerwall.TransactionObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest
{
	@Before
	public void setUp()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		OfferManager.offers.clear();
		OfferManager.transactions.clear();
	}

	/**
	 * Every field is filled, as each offer reaches native as one line of its fields joined by '|',
	 * ending with the amount.
	 */
	private static OfferObj offer(String name, int amount)
	{
		OfferObj offer = new OfferObj();
		offer.name = name;
		offer.windowTitle = name + " title";
		offer.buttonText = "Get";
		offer.terms = "Install";
		offer.cost = "free";
		offer.description = name + " game";
		offer.iconURL = "http://example.com/" + name + ".png";
		offer.appURL = "http://example.com/" + name;
		offer.amount = amount;
		return offer;
	}

	private static TransactionObj transaction(String id, int money)
	{
		TransactionObj transaction = new TransactionObj();
		transaction.transactionId = id;
		transaction.money = money;
		return transaction;
	}

	@Test
	public void offersReachNativeEachTimeAndTransactionsOnce()
	{
		OfferManager.offers.add(offer("Farm", 5));
		OfferManager.offers.add(offer("Zoo", 10));
		OfferManager.transactions.add(transaction("t1", 50));
		OfferWall wall = new OfferWall();
		wall.offerWall_start("app", "secret", "");
		// The first call gives Farm, Zoo and t1; the second gives both offers again but not t1,
		// which was already delivered.
		wall.offerWall_getOfferList(5, 3000000000L);
		wall.offerWall_getOfferList(5, 3000000000L);
		// A new OfferWall, after its own start, still does not resend t1, and t2, added twice,
		// reaches native once, so a repeated id is dropped.
		OfferWall restarted = new OfferWall();
		restarted.offerWall_start("app", "secret", "");
		OfferManager.transactions.add(transaction("t2", 20));
		OfferManager.transactions.add(transaction("t2", 20));
		restarted.offerWall_getOfferList(6, 1L);

		String farm = "OfferCallback Farm|Farm title|Get|Install|free|Farm game|http://example.com/Farm.png|http://example.com/Farm|5";
		String zoo = "OfferCallback Zoo|Zoo title|Get|Install|free|Zoo game|http://example.com/Zoo.png|http://example.com/Zoo|10";
		assertEquals(List.of(farm, zoo, "TransactionCallback t1 50", farm, zoo, farm, zoo, "TransactionCallback t2 20"),
				NativeSide.lines());
		// Index 1 skips the line logged by start; the experience 3000000000 is beyond int range
		// and must arrive whole.
		assertEquals("getOfferList level 5 exp 3000000000", NativeSide.messages("OfferManager").get(1));
	}

	@Test
	public void failedAnswerIsOnlyLogged()
	{
		OfferManager.offers.add(offer("Farm", 5));
		OfferWall wall = new OfferWall();
		// An empty app id makes the answer fail; the failure is only logged under Offer-Wall and
		// no offer reaches native.
		wall.offerWall_start("", "secret", "");
		wall.offerWall_getOfferList(1, 0L);
		assertEquals(List.of(), NativeSide.lines());
		assertEquals(List.of("Responce failed: no app id"), NativeSide.messages("Offer-Wall"));
	}

	@Test
	public void eventsReachTheServiceOnlyAfterStart()
	{
		OfferWall wall = new OfferWall();
		// Each event sent before start fails with an AssertionError.
		assertThrows(AssertionError.class, () -> wall.offerWall_logEvent("bossKilled"));
		assertThrows(AssertionError.class, () -> wall.offerWall_logLevelUpEvent(12));
		assertThrows(AssertionError.class, () -> wall.offerWall_logPaymentEvent(4.99));
		assertThrows(AssertionError.class, () -> wall.offerWall_logTutorialPassedEvent());
		assertThrows(AssertionError.class, () -> wall.offerWall_logEffectiveInstallEvent());

		wall.offerWall_start("app", "secret", "");
		wall.offerWall_logEvent("bossKilled");
		wall.offerWall_logLevelUpEvent(12);
		wall.offerWall_logPaymentEvent(4.99);
		wall.offerWall_logTutorialPassedEvent();
		wall.offerWall_logEffectiveInstallEvent();
		// After the line from start, each event is logged with its name and its parameter map.
		assertEquals(List.of("prepare app sandbox false", "event bossKilled {}", "event levelUp {level=12}",
				"event payment {amount=4.99}", "event tutorialPassed {}", "event effectiveInstall {}"),
				NativeSide.messages("OfferManager"));
	}
}
