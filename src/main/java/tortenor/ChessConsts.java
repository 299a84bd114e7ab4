package tortenor;

import java.util.BitSet;

/**
 * Board geometry that ChessBoard reads: edge masks for the move generator and the king and knight
 * targets of every square. Squares run from a8 = 0 to h1 = 63, row = index / 8, column = index % 8.
 */
public class ChessConsts {
	final BitSet bitsBordera = new BitSet();  // column a
	final BitSet bitsBorderh = new BitSet();  // column h
	final BitSet bitsBorder8 = new BitSet();  // rank 8, indices 0-7
	final BitSet bitsBorder1 = new BitSet();  // rank 1, indices 56-63
	// A diagonal step from a square on these edges leaves the board.
	final BitSet bitsBorderUL = new BitSet(); // rank 8 or column a
	final BitSet bitsBorderUR = new BitSet(); // rank 8 or column h
	final BitSet bitsBorderLL = new BitSet(); // rank 1 or column a
	final BitSet bitsBorderLR = new BitSet(); // rank 1 or column h
	final BitSet bitsRow2 = new BitSet();     // rank 2, indices 48-55
	final BitSet bitsRow7 = new BitSet();     // rank 7, indices 8-15

	/**
	 * The target squares on the board for each square. Every row ends with -1, since the loops
	 * in ChessBoard stop at the first negative entry.
	 */
	final byte kingMoves[][] = new byte[64][];
	final byte knightMoves[][] = new byte[64][];

	public ChessConsts() {
		// Steps as pairs of row and column differences.
		int kingSteps[] = {-1,-1, -1,0, -1,1, 0,-1, 0,1, 1,-1, 1,0, 1,1};
		int knightSteps[] = {-2,-1, -2,1, -1,-2, -1,2, 1,-2, 1,2, 2,-1, 2,1};

		for (int x = 0; x < 64; x++) {
			int row = x / 8;
			int col = x % 8;
			if (col == 0) bitsBordera.set(x);
			if (col == 7) bitsBorderh.set(x);
			if (row == 0) bitsBorder8.set(x);
			if (row == 7) bitsBorder1.set(x);
			if ((row == 0) || (col == 0)) bitsBorderUL.set(x);
			if ((row == 0) || (col == 7)) bitsBorderUR.set(x);
			if ((row == 7) || (col == 0)) bitsBorderLL.set(x);
			if ((row == 7) || (col == 7)) bitsBorderLR.set(x);
			if (row == 6) bitsRow2.set(x);
			if (row == 1) bitsRow7.set(x);
			kingMoves[x] = getTargets(row, col, kingSteps);
			knightMoves[x] = getTargets(row, col, knightSteps);
		}
	}

	// The squares that the steps reach from row and col without leaving the board, then -1.
	private byte[] getTargets(int row, int col, int steps[]) {
		byte targets[] = new byte[steps.length / 2 + 1];
		int n = 0;
		for (int s = 0; s < steps.length; s += 2) {
			int r = row + steps[s];
			int c = col + steps[s + 1];
			if ((r >= 0) && (r < 8) && (c >= 0) && (c < 8))
				targets[n++] = (byte)(r * 8 + c);
		}
		targets[n] = -1;
		return targets;
	}
}
