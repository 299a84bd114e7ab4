/*
 * Tests ChessBoard's square naming, FEN round trip, colour and pawn bitmaps and en passant, then
 * checks move generation by perft. Perft counts every legal move sequence of a given length from a
 * FEN position and compares the count with an expected total. perft sets up a fresh board and
 * resets the counters, and perftrek walks the tree. perftstats compares the move-type counters
 * left by the last walk, so it must follow the perft call it checks.
 */
package unittests;

import tortenor.ChessBoard;

import java.util.BitSet;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TestBoardBasicsPerft {

	@Test
	public void testAsciiConversions() {
		// Squares run from 0 at a8 along each rank to 63 at h1, so 9 is b7; 80 is off the board
		// and gives null.
		ChessBoard brd=new ChessBoard();
		String t = brd.getSquareAsAscii((byte)9);
		Assert.assertTrue("getSquareAsAscii(9)",t.equals("b7"));
		t = brd.getSquareAsAscii((byte)63);
		Assert.assertTrue("getSquareAsAscii(63)",t.equals("h1"));
		t = brd.getSquareAsAscii((byte)80);
		Assert.assertTrue("getSquareAsAscii(80)",t==null);
		Assert.assertTrue("isSquare(e4)",brd.isSquare("e4"));
		Assert.assertFalse("isSquare(a9)",brd.isSquare("a9"));
		Assert.assertFalse("isSquare(x)",brd.isSquare("x"));
		Assert.assertTrue("getSquareFromAscii(b7)",brd.getSquareFromAscii("b7")==9);
		Assert.assertTrue("getSquareFromAscii(h1)",brd.getSquareFromAscii("h1")==63);
		Assert.assertTrue("getSquareFromAscii(x1)",brd.getSquareFromAscii("x1")==-1);

	}
	
	@Test
	public void getsetFEN() {
		ChessBoard brd=new ChessBoard();
		String p1=brd.getStartpositionFEN();
		brd.setupBoardByFEN(p1);
		String p2=brd.getPositionAsFen();
		Assert.assertTrue("getsetFEN",p1.equals(p2));
	}

	@Test
	public void squareAndPawnMasks() {
		// a8 (0), b7 (9) and h1 (63) are light; b8 (1) and a7 (8) are dark.
		ChessBoard brd=new ChessBoard();
		BitSet light=brd.fGetBitMask_WhiteFields();
		BitSet dark=brd.fGetBitMask_BlackFields();
		Assert.assertTrue(light.get(0) && light.get(9) && light.get(63) && dark.get(1) && dark.get(8));
		// Half of the 64 squares are light.
		Assert.assertEquals(32, light.cardinality());
		BitSet white=new BitSet();
		BitSet black=new BitSet();
		black.set(0);
		brd.getPawnBitmaps(white, black);
		Assert.assertEquals(brd.fGetBitMask(1), white);
		Assert.assertEquals(brd.fGetBitMask(7), black);
	}

	@Test
	public void copiedTwoStepSetsEnPassant() {
		ChessBoard brd=new ChessBoard();
		for (ChessBoard.chessMove mv: brd.moveGenerator()) {
			if (mv.getAscii().equals("e2e4")) {
				// The move is copied before it is made, so the assertion also checks that the copy
				// keeps what makeMove needs to record e3.
				brd.makeMove(brd.new chessMove(mv));
				break;
			}
		}
		Assert.assertEquals("e3", brd.getSquareAsAscii(brd.getBoardState().getEP_square()));
	}

	@Test
	public void perftQGOpening() {
		String fen="r1bq1rk1/pppnbppp/4pn2/3p2B1/2PP4/2N1PN2/PP3PPP/R2QKB1R w KQ - 3 7";
		perft(fen, 2,1079);
	}

	@Test
	public void perftStartpos() {
		String fen="rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
		perft(fen, 2,400);		
		perftstats(0,0,0,0);
		// Depth 2 gives 400, which is 20 white moves times 20 replies; at depth 3 the last ply
		// must hold 34 captures, none of them en passant.
		perft(fen, 3,8902);				
		perftstats(34,0,0,0);
	}

	@Test
	public void perftKiwiPete() {
		String fen="r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq -";
		perft(fen, 4,4085603);				
		perftstats(757163,1929,128013,15172);
	}	
	@Test
	public void perftAllSpecialsMixed() {
		String fen="r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1";
		perft(fen, 3,9467);				
		perftstats(1021,4,0,120);
		Assert.assertTrue("checks!=38", this.perftChecks==38); 
	}	

	
	@Test
	public void perftPromotions() {
		String fen="n1n5/PPPk4/8/8/8/8/4Kppp/5N1N b - - 0 1";
		perft(fen, 4,182838);		
	}

	@Test
	public void perftPromotionTakesRookCorner() {
		perft("r3k2r/1P4P1/8/8/8/8/1p4p1/R3K2R w KQkq - 0 1", 2,1007);
		// Same position with the other side to move; the placement is a colour mirror, so both
		// totals are 1007.
		perft("r3k2r/1P4P1/8/8/8/8/1p4p1/R3K2R b KQkq - 0 1", 2,1007);
	}

	@Test
	public void perftKingMovesInCheck() {
		String fen="n1n5/PPP5/8/4k3/8/4K3/5ppp/5N1N w - - 3 3";
		perft(fen, 1,22);		
	}	

	/**
	 * When true, prints each root move with the number of leaf sequences under it.
	 */
	private boolean perftnodelogs=false;
	private ChessBoard perftbrd;
	private int perftstartdepth;
	private int perftCaptures;
	private int perftEnPassent;
	private int perftCastling;
	private int perftPromotes;
	private int perftChecks;
	
	/**
	 * depth is the number of plies left below this one, and 0 means the moves made here are
	 * leaves. Each generated move is made first and dropped if isInvalidPos reports the result,
	 * before it is counted or searched.
	 */
	private int perftrek(int depth) {
		List<ChessBoard.chessMove> mvs = perftbrd.moveGenerator();
		int cnt,cntsum=0;
		String info;
		for (ChessBoard.chessMove mv: mvs) {
			  perftbrd.makeMove(mv);
			  if (perftbrd.isInvalidPos()) {
				  perftbrd.undoMove();
				  continue;
			  }
				if (depth>0) { 
					cnt=perftrek(depth-1);
					cntsum+=cnt;
					// The walk starts at perftstartdepth-1, so this prints only for root moves.
					if (perftnodelogs && depth==perftstartdepth-1) {
						info = String.format("\n %s %s",perftbrd.getSquareAsAscii(mv.getMovefrom()) ,perftbrd.getSquareAsAscii(mv.getMoveto()));
						System.out.format("%s   %6d",info,cnt);
					}		  
				} else {
					cntsum++;
					// The counters see only leaf moves, so they describe the last ply alone.
					if (perftbrd.isCheck()) this.perftChecks++;
					if (mv.isCapturing()) this.perftCaptures++;
					if (mv.isEnpassentcapture()) this.perftEnPassent++;
					if (mv.isCastling()) this.perftCastling++;
					if (mv.isPromoting()) this.perftPromotes++;
				}
				// Undoing after each move returns the shared board to the position this call
				// started from.
				perftbrd.undoMove();
		}
		return cntsum;
	}

	protected void perft(String fen,int depth,int soll) {
		perftbrd=new ChessBoard();
		perftbrd.setupBoardByFEN(fen);
		this.perftCaptures=0; this.perftEnPassent=0; this.perftCastling=0; this.perftPromotes=0; this.perftChecks=0;
		this.perftstartdepth=depth;
		int ist=this.perft(fen, depth);
		String msg=String.format("Soll=%d  Ist=%d  %s",soll,ist,fen);
		Assert.assertTrue(msg,soll==ist);

	}


	protected int perft(String fen,int depth) {
		perftbrd=new ChessBoard();
		perftbrd.setupBoardByFEN(fen);
		this.perftCaptures=0; this.perftEnPassent=0; this.perftCastling=0; this.perftPromotes=0; this.perftChecks=0;
		this.perftstartdepth=depth;
		// Passing depth-1 makes depth the number of plies counted: depth 1 returns the legal moves
		// of the position, 22 in the king-in-check test.
		return this.perftrek(depth-1);
	}	 
	
	private void perftstats(int capture,int ep,int castling,int promote) {
		String msg;
		msg=String.format("Count captures  soll=%d  ist=%d" ,capture,this.perftCaptures);
		// The expected capture total is compared with regular and en passant captures added
		// together.
		Assert.assertTrue(msg,capture==this.perftCaptures+this.perftEnPassent);		
		msg=String.format("Count en passent  soll=%d  ist=%d" ,ep,this.perftEnPassent);
		Assert.assertTrue(msg,ep==this.perftEnPassent);
		msg=String.format("Count castling  soll=%d  ist=%d" ,castling,this.perftCastling);
		Assert.assertTrue(msg,castling==this.perftCastling);
		msg=String.format("Count perftPromotes  soll=%d  ist=%d" ,promote,this.perftPromotes);
		Assert.assertTrue(msg,promote==this.perftPromotes);		
	}


	
}
