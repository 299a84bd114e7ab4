/*
 * Tests ChessGameFragment on parsing SAN move lists from a FEN into plies, walking them by ply
 * number, reading tokens and positions, and checking single moves. fUnittest prints Ok or FAIL for
 * its fragment steps instead of asserting; its move-validity cases go through fUnittestMoveValid,
 * which asserts. buildAndWalkFragment asserts every step. One fragment object is reused, so each
 * setupFragment call replaces the plies of the call before.
 */
package unittests;

import tortenor.ChessGameFragment;
import tortenor.PgnMove;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TestChessGameFragment {
	private String sUnitTestOk= " Ok ";
	private String sUnitTestFail= "FAIL";
	
	public void dumpTokenList(List<PgnMove> moveTokens) {
		for (PgnMove tk:moveTokens) {
			String sLine=String.format("%s %s\n",tk.sPGNToken,tk.sMoveFromTo );
			System.out.println(sLine);
		}
	} 

	/**
	 * Builds a fresh fragment on sFEN, then asserts that each move of the first array is accepted
	 * and each of the second is refused.
	 */
	private void fUnittestMoveValid(String sTest,String sFEN,String[]sMovesValid,String []sMovesFail){
		ChessGameFragment myFrags = new ChessGameFragment(sFEN);
		
		for (int n=0;n < sMovesValid.length  ;n=n+1) {
			Assert.assertTrue(String.format("Zug nicht valid: %s",sMovesValid[n]),myFrags.isValidMove(sMovesValid[n]));
		}
		for (int n=0;n < sMovesFail.length  ;n=n+1) {
			Assert.assertFalse(String.format("Zug nicht invalid: %s",sMovesFail[n]),myFrags.isValidMove(sMovesFail[n]));
		}
		
	}
	
	@Test
	public void fUnittest() {
		ChessGameFragment myFrags = new ChessGameFragment(null);
		String sFenStartPos=myFrags.getStartpositionFEN();
		
		String sTest="setup startpos";
		boolean rc= myFrags.setupBoardByFEN(sFenStartPos);
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		
		sTest="setup fragment";
		rc= myFrags.setupFragment(sFenStartPos,"e4 e5 Nf3 Nc6");
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		
		sTest="setup ok, goto ply(1)";
		// After four plies ply 3 exists but ply 5 does not, so the next step negates the result.
		rc= myFrags.gotoPly((byte)3);
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		
		sTest="setup ok, goto ply(5)";
		rc= !myFrags.gotoPly((byte)5);
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		
		sTest="setup fragment with dots";
		// Move numbers such as "1." and "2. ", with or without a space after the dot, must be
		// skipped.
		rc= myFrags.setupFragment(sFenStartPos,"1.e4 e5 2. Nf3 Nc6");
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);

		
		sTest="goto ply(3) after setup fragment with dots";
		rc= myFrags.gotoPly((byte)3);
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
 
 
		sTest="setup fragment with result";
		rc= myFrags.setupFragment(sFenStartPos,"1.e4 e5 2. Nf3 Nc6 0-1");
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);

		sTest="setup black en passent";
		// White's two-step c2-c4 lets black take d4xc3 en passant on the very next ply.
		rc= myFrags.setupFragment("4k3/8/8/8/3p4/8/2P5/4K3 w - - 0 1",
				"c4 dxc3");
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		
		rc= myFrags.gotoPly((byte)2);
		sTest="goto ply(2) after setup black en passent";
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		
		sTest="setup invalid fragment: all moves invalid";
		// Ne2 lands on white's own pawn, so the fragment must fail from its first ply.
		rc= !myFrags.setupFragment(sFenStartPos,"Ne2 Be7");
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		sTest="setup invalid fragment: 4. ply invalid";
		rc= !myFrags.setupFragment(sFenStartPos,"e4 e5 Sf3 Sb6 Lb5");
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		
		
		String [] sMovesValid ={ "Kh1","Re1","d4","Nc3","Nxe5"};
		// Each fails in this FEN: Qxf3 would take white's own knight, the d2 pawn blocks Bg5, the
		// f3 knight blocks f4, the g1 king blocks Rh1, and the c6 knight blocks Bd7.
		String[] sMovesFail={"Qxf3","Bg5","Rh1","f4","Bd7"};
		fUnittestMoveValid("move generation (standards 1)",
				"r1bqkb1r/ppp1nppp/2np4/1B2p3/4P3/5N2/PPPP1PPP/RNBQ1RK1 w kq - 0 5",
				sMovesValid,sMovesFail);
		
		sMovesValid= new String[] {"exd6"};
		sMovesFail= new String[] {"Kf8"};
		fUnittestMoveValid("move generation (en passent w)",
				"rnbqkbnr/pp2pppp/8/2ppP3/8/8/PPPP1PPP/RNBQKBNR w KQkq d6 0 3",
				sMovesValid,sMovesFail);

		sMovesValid= new String[] {"dxc3"};
		sMovesFail= new String[] { "Qb1"};
		fUnittestMoveValid("move generation (en passent b)",
				"rnbqkbnr/pp2pppp/8/2p1P3/2Pp1P2/8/PP1P2PP/RNBQKBNR b KQkq c3 0 4",
				sMovesValid,sMovesFail);
		
		sMovesValid= new String[] {"Nb3","Nc2"};
		sMovesFail= new String[] {"Ng1","Ng3","Nh4"};
		// The knight on a1 is square 56; raw offsets -10 (46, g3), +6 (62, g1) and -17 (39, h4)
		// wrap past the a-file and must be refused.
		fUnittestMoveValid("check knight 'wrapping moves'",
				"4k3/8/8/8/8/8/PP6/NK6 w - - 0 1",
				sMovesValid,sMovesFail);		
		
		// 0-0-0 stays legal although the b8 rook hits b1, since the king crosses only d1 and c1;
		// the king on e1 blocks Rhd1.
		sMovesValid= new String[] {"0-0-0","Ke2"} ;
		sMovesFail= new String[] {"Rhd1"};
		fUnittestMoveValid("check castling (w)",
				"1r2kr2/p1p3pp/8/8/8/8/P5PP/R3K2R w KQ - 0 1",
				sMovesValid,sMovesFail);
		
		sTest="basic promotion test";
		sMovesValid= new String[] {"bxa8Q","b8R"};
		// A promotion without a piece letter is refused.
		sMovesFail= new String[] {"bxa8","b8"};
		fUnittestMoveValid("check promotion (w)",
				"r3k3/1P6/8/8/8/8/8/4K3 w - - 0 1",
				sMovesValid,sMovesFail);
		
		sTest="check promotion with 2 ply: setup fragm.";
		rc= myFrags.setupFragment( "r3k3/1P6/8/8/8/8/8/4K3 w - - 0 1",
				"bxa8Q Kd7");		
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		sTest="check promotion with 2 ply: goto ply 2";
		rc= myFrags.gotoPly((byte)2);
		System.out.format("%s %s\n",(rc)?sUnitTestOk:sUnitTestFail,sTest);
		
		sTest="tests isValidMove(int,int)";
		myFrags.setupFragment( "r3k3/1P6/8/8/8/8/8/4K3 w - - 0 1","bxa8Q Kd7");
		// 9→1 is b7-b8 and 60→52 is e1-e2, both white moves; 4→12 is e8-e7, a black move with
		// white to move, and -1→99 is off the board.
		System.out.format("%s %s; test 1\n",(myFrags.isValidMove(9,1))?sUnitTestOk:sUnitTestFail,sTest);
		System.out.format("%s %s; test 2\n",(!myFrags.isValidMove(4,12))?sUnitTestOk:sUnitTestFail,sTest);
		System.out.format("%s %s; test 3\n",(!myFrags.isValidMove(-1,99))?sUnitTestOk:sUnitTestFail,sTest);
		System.out.format("%s %s; test 4\n",(myFrags.isValidMove(60,52))?sUnitTestOk:sUnitTestFail,sTest);

	}

	@Test
	public void buildAndWalkFragment() {
		ChessGameFragment myFrags = new ChessGameFragment(null);
		Assert.assertTrue(myFrags.setupFragment(null, "1.e4 e5 2. Nf3 Nc6 1-0"));
		// Four plies were parsed, so ply 4 is the last one reachable.
		Assert.assertTrue(myFrags.gotoPly((byte)4));
		Assert.assertFalse(myFrags.gotoPly((byte)5));
		Assert.assertTrue(myFrags.gotoPly((byte)2));
		// Ply 2 is the position after 1.e4 e5; getMoveToken() returns that ply's token and
		// getMoveToken(1) the next one.
		Assert.assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 1",
				myFrags.getPositionAsFen());
		Assert.assertEquals("e5", myFrags.getMoveToken().sPGNToken);
		Assert.assertEquals("Nf3", myFrags.getMoveToken(1).sPGNToken);
		// Sb6 is no knight move: the three plies before it stay.
		Assert.assertFalse(myFrags.setupFragment(null, "e4 e5 Sf3 Sb6"));
		Assert.assertTrue(myFrags.gotoPly((byte)3));
		Assert.assertFalse(myFrags.gotoPly((byte)4));
	}
	
}
