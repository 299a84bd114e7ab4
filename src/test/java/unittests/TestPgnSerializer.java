/*
 * JUnit tests for PgnSerializer that point it at a PGN file under unittest/ or at an in-memory
 * reader, load games one at a time with getNextGame, then check tags, variations and move text of
 * the current game. Ply counts are checked by stepping through the moves with makeNextMove.
 * endTest runs after every test through @After.
 */
package unittests;

import tortenor.ChessGameFragment;
import tortenor.PgnSerializer;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class TestPgnSerializer {
	String sUnittestOk = " Ok ";
	String sUnittestFail = "FAIL";
	PgnSerializer serializer;

	/**
	 * Counts only the moves still ahead of the current position, so it must run before any of the
	 * game's moves are made. It returns true only when that count equals iPly.
	 */
	private boolean checkPlyCount(int iPly) {
		int cnt = 0;

		// hasMoreMoves is tested first, so makeNextMove is not called once the game is over. A
		// failed move also stops the count.
		while (serializer.hasMoreMoves() && serializer.makeNextMove()) {
			cnt++;
		}

		if (cnt == iPly)
			return true;

		return false;
	}

	private void prepareTest(String dateiname) {
		// A new serializer for each test keeps game state from carrying over between tests.
		serializer = new PgnSerializer();
		serializer.preparePgnFile("unittest/" + dateiname);
	}

	@After
	public void endTest() {
		serializer.closeFile();
	}

	@Test
	public void SimpleTest() {
		prepareTest("test_simplefile.pgn");

		// erste Partie laden
		Assert.assertTrue("cant read #1", serializer.getNextGame());

		String sTag = serializer.getTag("WHITE");
		Assert.assertTrue("tag WHITE!=Haba, Petr", "Haba, Petr".equals(sTag));
		Assert.assertTrue("error plycount", checkPlyCount(55));
		endTest();
	}

	@Test
	public void CommentsTest() {
		prepareTest("test_comments.pgn");
		Assert.assertTrue("error reading #1", serializer.getNextGame());
		
		for (ChessGameFragment vr :  serializer.getAllVariations())
		{
			System.out.format("\n %s", vr.getsGameSource());
		}
		
		
		Assert.assertTrue("error plycount #1", checkPlyCount(91));

		Assert.assertTrue("error reading #2", serializer.getNextGame());

		Assert.assertTrue("error plycount #2", checkPlyCount(113));
		endTest();
	}

	@Test
	public void StartposInHeader() {
		prepareTest("test_startpos_fen.pgn");
		Assert.assertTrue(serializer.getNextGame());
		Assert.assertTrue("plycount stimmt nicht", checkPlyCount(27));
		endTest();
	}

	@Test
	public void BulkTest() {
		prepareTest("test_1000plycounts.pgn");
		String sTag;

		// A game without a PlyCount tag is reported and skipped, not failed. A tag that is not a
		// number makes parseInt throw, which fails the test.
		while (serializer.getNextGame()) {
			sTag = serializer.getTag("PlyCount");
			if (sTag == null) {
				System.out.format("\nkein plycount in Partie %s -  %s",
						serializer.getTag("white"), serializer.getTag("black"));
				continue;
			}

			int iPlyCnt = Integer.parseInt(sTag);
			Assert.assertTrue("plycount stimmt nicht", checkPlyCount(iPlyCnt));

			System.out.format("\nplycount ok in %s -  %s",
					serializer.getTag("white"), serializer.getTag("black"));
		}
		endTest();
	}

	@Test
	public void VariantenbaumTest() {
		prepareTest("test_variantenbaum.pgn");

		while (serializer.getNextGame()) {
			for (ChessGameFragment vr : serializer.getAllVariations())
			{
				// Rewinding to ply 0 makes the printed FEN the position where each variation
				// starts.
				vr.gotoPly((byte)0);
				System.out
						.format("\nVARLIST %s %s", vr.getPositionAsFen(), vr.getsGameSource());

			}
			// The main line, a variation with one nested in it, and two variations side by side.
			Assert.assertEquals(5, serializer.getPgnVariationCount());
			// getVariation(2) is expected to start after 1. d4 d5 2. e3 Nc6 3. g4 f6 4. a3, with
			// Black to move.
			Assert.assertEquals("r1bqkbnr/ppp1p1pp/2n2p2/3p4/3P2P1/P3P3/1PP2P1P/RNBQKBNR b KQkq d3 0 1",
					serializer.getVariation(2).getPositionAsFen());
		}
		Assert.assertEquals(1, serializer.getGameNr());
		endTest();
	}

	private static final String TWO_GAMES = "[White \"A\"]\n\n1. e4 e5 2. Nf3 Nc6 3. Bb5 *\n\n"
			+ "[White \"B\"]\n\n1. d4 *\n";

	@Test
	public void readerOfString() {
		serializer = new PgnSerializer();
		// The leading blank line checks that empty lines before the first tag are skipped. Game A
		// has five plies (e4 e5 Nf3 Nc6 Bb5) and game B has one (d4).
		serializer.preparePgnReader(new BufferedReader(new StringReader("\n" + TWO_GAMES)));
		Assert.assertTrue(serializer.getNextGame());
		Assert.assertTrue(checkPlyCount(5));
		Assert.assertTrue(serializer.getNextGame());
		Assert.assertEquals("B", serializer.getTag("White"));
		Assert.assertTrue(checkPlyCount(1));
		Assert.assertFalse(serializer.getNextGame());
		// a reader that holds no game
		serializer.preparePgnReader(new BufferedReader(new StringReader("\n\n")));
		Assert.assertFalse(serializer.getNextGame());
		// a game with a FEN tag, then one without: the second starts from the start position
		serializer.preparePgnReader(new BufferedReader(new StringReader(
				"[FEN \"4k3/8/8/8/8/8/8/4K3 w - - 0 1\"]\n\n1. Kd2 *\n\n" + TWO_GAMES)));
		// The FEN game is loaded but not played. Game A then plays all five plies, which could not
		// happen from the bare-kings position, so its board was reset.
		Assert.assertTrue(serializer.getNextGame());
		Assert.assertTrue(serializer.getNextGame());
		Assert.assertTrue(checkPlyCount(5));
	}

	@Test
	public void movesBeforeAndAfter() {
		serializer = new PgnSerializer();
		serializer.preparePgnReader(new BufferedReader(new StringReader(TWO_GAMES)));
		serializer.getNextGame();
		// No move has been made yet, so nothing comes before it.
		Assert.assertEquals("", serializer.getMovesBefore(2));
		serializer.makeNextMove();
		serializer.makeNextMove();
		// Asking for three earlier moves after two plies returns only the two that exist. Asking
		// for one returns the latest.
		Assert.assertEquals("e4 e5", serializer.getMovesBefore(3));
		Assert.assertEquals("e5", serializer.getMovesBefore(1));
		Assert.assertEquals("Nf3 Nc6", serializer.getMovesAfter(2));
		// A count of nine is capped at the three plies that remain.
		Assert.assertEquals("Nf3 Nc6 Bb5", serializer.getMovesAfter(9));
	}
}
