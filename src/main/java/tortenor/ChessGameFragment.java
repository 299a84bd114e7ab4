package tortenor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A start position and the moves played from it, read from SAN movetext. The current ply is the
 * board's plynumber: ply 0 is the start position, ply n the position after the n-th move.
 */
public class ChessGameFragment extends ChessBoard {
	// Piece, from-file, from-rank, target and promotion piece of a SAN move, in English or German
	// letters. Example: "Qh4xe1" gives Q, h, 4, e1 and no promotion.
	private static final Pattern SAN = Pattern.compile(
			"([KQRBNDTLS])?([a-h])?([1-8])?x?([a-h][1-8])=?([QRBNDTLS])?");

	private String sGameSource;
	private List<PgnMove> moveTokens = new ArrayList<PgnMove>();

	/**
	 * An empty fragment at startfen; null or "" means the standard start position.
	 */
	public ChessGameFragment(String startfen) {
		setupFragment(startfen, "");
	}

	/**
	 * Starts over at fen with no moves and no source text, then extends the fragment by movetext.
	 */
	public boolean setupFragment(String fen, String movetext) {
		String sStartFen = ((fen == null) || "".equals(fen)) ? getStartpositionFEN() : fen;
		sGameSource = "";
		moveTokens.clear();
		setupBoardByFEN(sStartFen);
		return extendFragment(movetext);
	}

	/**
	 * Plays the moves of movetext after the fragment's last move. Move numbers, results, comments
	 * and NAGs are skipped. Stops at the first token that is no legal move and returns false; the
	 * moves before it stay. Afterwards the board stands at ply 0.
	 */
	public boolean extendFragment(String movetext) {
		boolean rc = true;
		sGameSource += movetext;
		moveToEnd();
		// "1.e4" and "12...Nc6" lose their move numbers; "0-0" has no dot and stays.
		String text = movetext.replaceAll("\\{[^}]*\\}", " ").replaceAll("\\d+\\.+", " ");
		for (String token : text.trim().split("\\s+")) {
			if (token.matches("|1-0|0-1|1/2-1/2|\\*|\\$\\d+"))
				continue;
			chessMove mv = findMove(token);
			if (mv == null) {
				rc = false;
				break;
			}
			moveTokens.add(new PgnMove(token, mv));
			makeMove(mv);
		}
		gotoPly((byte)0);
		return rc;
	}

	public boolean isValidMove(String san) {
		return findMove(san) != null;
	}

	/**
	 * Whether a legal move leads from square from to square to (indices 0 = a8 ... 63 = h1).
	 */
	public boolean isValidMove(int from, int to) {
		for (chessMove mv : moveGenerator()) {
			if ((mv.getMovefrom() == from) && (mv.getMoveto() == to) && isLegal(mv))
				return true;
		}
		return false;
	}

	/**
	 * Puts the board at ply of the fragment; false, with nothing changed, outside the fragment.
	 */
	public boolean gotoPly(byte ply) {
		if ((ply < 0) || (ply > moveTokens.size()))
			return false;
		while (getPlynumber() > ply)
			undoMove();
		while (getPlynumber() < ply)
			makeNextMove();
		return true;
	}

	public void moveToEnd() {
		while (makeNextMove());
	}

	public boolean makeNextMove() {
		if (!checkHasMoreMoves())
			return false;
		makeMove(moveTokens.get(getPlynumber()).chessmove);
		return true;
	}

	public boolean checkHasMoreMoves() {
		return getPlynumber() < moveTokens.size();
	}

	/**
	 * The move that led to the current position, null at ply 0.
	 */
	public PgnMove getMoveToken() {
		return getMoveToken(0);
	}

	/**
	 * Counts from the move that led to the current position: 1 is the next move to play. Null
	 * outside the fragment.
	 */
	public PgnMove getMoveToken(int offset) {
		int idx = getPlynumber() - 1 + offset;
		if ((idx < 0) || (idx >= moveTokens.size()))
			return null;
		return moveTokens.get(idx);
	}

	public String getsGameSource() {
		return sGameSource;
	}

	// A generated move is legal if it leaves the mover's king out of check.
	private boolean isLegal(chessMove mv) {
		makeMove(mv);
		boolean legal = !isInvalidPos();
		undoMove();
		return legal;
	}

	// Piece type 1-6 (pawn to king) of a piece code, or 0 for an empty square or no promotion.
	private int getPieceType(int code) {
		return (code == 0) ? 0 : (code - 1) % 6 + 1;
	}

	// Piece type of an English or German piece letter; K is the king in both.
	private int getPieceType(char letter) {
		int idx = "PNBRQK".indexOf(letter);
		return ((idx < 0) ? "PSLTDK".indexOf(letter) : idx) + 1;
	}

	/**
	 * The legal move in the current position that san stands for, or null. A pawn move to the
	 * last rank must name its promotion piece.
	 */
	private chessMove findMove(String san) {
		String sMove = san.replaceAll("[+#!?]+$", "");
		if (sMove.matches("[O0]-[O0](-[O0])?")) {
			int col = (sMove.length() > 3) ? 2 : 6;  // the king's target column
			for (chessMove mv : moveGenerator()) {
				if (mv.isCastling() && (mv.getMoveto() % 8 == col) && isLegal(mv))
					return mv;
			}
			return null;
		}
		Matcher m = SAN.matcher(sMove);
		if (!m.matches())
			return null;
		int piece = (m.group(1) == null) ? 1 : getPieceType(m.group(1).charAt(0));
		int promo = (m.group(5) == null) ? 0 : getPieceType(m.group(5).charAt(0));
		byte to = getSquareFromAscii(m.group(4));
		for (chessMove mv : moveGenerator()) {
			int from = mv.getMovefrom();
			if ((mv.getMoveto() != to) || (getPieceType(tBoard[from]) != piece)
					|| (getPieceType(mv.getPromo()) != promo))
				continue;
			// A pawn that names no file moves straight ahead.
			int col = (m.group(2) != null) ? m.group(2).charAt(0) - 'a' : (piece == 1) ? to % 8 : -1;
			if ((col >= 0) && (from % 8 != col))
				continue;
			if ((m.group(3) != null) && (from / 8 != '8' - m.group(3).charAt(0)))
				continue;
			if (isLegal(mv))
				return mv;
		}
		return null;
	}
}
