package tortenor;

/**
 * One move of a ChessGameFragment: the token as written in the movetext, its squares, and the
 * board move that plays it again.
 */
public class PgnMove {
	public String sPGNToken;    // e.g. "Nxe5+"
	public String sMoveFromTo;  // e.g. "f3e5", as chessMove.getAscii gives it
	public ChessBoard.chessMove chessmove;

	public PgnMove(String sPGNToken, ChessBoard.chessMove chessmove) {
		this.sPGNToken = sPGNToken;
		this.sMoveFromTo = chessmove.getAscii();
		this.chessmove = chessmove;
	}
}
