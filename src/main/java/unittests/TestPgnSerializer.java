package unittests;

import tortenor.ChessGameFragment;
import tortenor.PgnSerializer;

import org.junit.Assert;
import org.junit.Test;

public class TestPgnSerializer {
	String sUnittestOk = " Ok ";
	String sUnittestFail = "FAIL";
	PgnSerializer serializer;

	/**
	 * Counts the moves played from the current position and passes only on an exact match with
	 * iPly. The count stops at the first move that makeNextMove refuses, so a rejected move shows
	 * up as a short count.
	 */
	private boolean checkPlyCount(int iPly) {
		int cnt = 0;

		while (serializer.hasMoreMoves() && serializer.makeNextMove()) {
			cnt++;
		}

		if (cnt == iPly)
			return true;

		return false;
	}

	private void prepareTest(String dateiname) {
		serializer = new PgnSerializer();
		// The file name is resolved under "unittest/" relative to the working directory.
		serializer.preparePgnFile("unittest/" + dateiname);
	}

	private void endTest() {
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

		while (serializer.getNextGame()) {
			sTag = serializer.getTag("PlyCount");
			// Games without a PlyCount tag are reported and skipped. A tag that is not a plain
			// integer makes parseInt throw and fails the test.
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
				// Goes to ply 0 first, so the FEN printed is the position at ply 0 of each
				// variation.
				vr.gotoPly((byte)0);
				System.out
						.format("\nVARLIST %s %s", vr.getPositionAsFen(), vr.getsGameSource());

			}
		}
		endTest();
	}
}
