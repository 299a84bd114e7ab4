package tortenor;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class ChessBoard {

	/**
	 * From and to are square indices 0-63, or -1 when unset. piececaptured is the code that stood
	 * on the target when the move was built. promo is the piece code to promote to, 0 for none.
	 */
	public class chessMove {
		private byte movefrom;
		private byte moveto;
		private byte piececaptured;
		private boolean pawn2steps;
		private boolean enpassentcapture;
		private boolean castling;
		private byte promo;
		public chessMove(byte iMovefrom, byte iMoveto, byte iPiececaptured) {
			super();
			this.movefrom = iMovefrom;
			this.moveto = iMoveto;
			this.piececaptured = iPiececaptured;
			this.enpassentcapture = false;
			this.castling = false;
			this.promo = 0;
		}
		public chessMove() {
			this.movefrom = -1;
			this.moveto = -1;
			this.piececaptured = 0;
			this.enpassentcapture = false;
			this.castling = false;
			this.promo = 0;
		}
		public chessMove(chessMove copyfrom) {
			copyMove(copyfrom);
		}
		
		public void copyMove(chessMove src){
			this.movefrom = src.getMovefrom();
			this.moveto =  src.getMoveto();
			this.piececaptured =  src.getPiececaptured();
			this.pawn2steps = src.isPawn2steps();
			this.enpassentcapture = src.isEnpassentcapture();
			this.castling = src.isCastling();
			this.promo = src.getPromo();
		}
		
		public byte getMovefrom() {
			return movefrom;
		}
		public byte getMoveto() {
			return moveto;
		}
		public byte getPiececaptured() {
			return piececaptured;
		}
		public boolean isEnpassentcapture() {
			return enpassentcapture;
		}
		public void setEnpassentcapture(boolean enpassentcapture) {
			this.enpassentcapture = enpassentcapture;
		}
		public boolean isCastling() {
			return castling;
		}
		public void setCastling(boolean castling) {
			this.castling = castling;
		}
		public byte getPromo() {
			return promo;
		}

		public boolean isPawn2steps() {
			return pawn2steps;
		}

		public void setPawn2steps(boolean pawn2steps) {
			this.pawn2steps = pawn2steps;
		}

		public void setPromo(byte promo) {
			this.promo = promo;
		}

		public boolean isPromoting() {
			if (promo > 0)
				return true;
			else
				return false;
		}
		public boolean isCapturing() {
			if (piececaptured > 0)
				return true;
			else
				return false;
		}
		public String getSquareAsAscii(byte iSquare){
			if ((iSquare<0) || (iSquare > 63))
				return null;
			int row = iSquare / 8;
			int col = iSquare % 8;

			char c1 = 'a';
			c1 += col;
			
			char c2 = '8';
			c2 -= row;
			
			return String.valueOf(c1) + (String.valueOf(c2));
		}
		public String getAscii(){
			return getSquareAsAscii(movefrom) + getSquareAsAscii(moveto);
		}
		
	}

	/**
	 * sideToMove is 1 for white and 2 for black. enpassentsquare is -1 when there is none.
	 */
	public class boardState {
		private byte enpassentsquare;
		private byte sideToMove;
		private boolean bWhite00;
		private boolean bWhite000;
		private boolean bBlack00;
		private boolean bBlack000;

		public void copy(boardState in){
			this.sideToMove = in.getcSideToMove();
			this.enpassentsquare = in.enpassentsquare;
			this.bWhite00 = in.isbWhite00();
			this.bWhite000 = in.isbWhite000();
			this.bBlack00 = in.isbBlack00();
			this.bBlack000 =in.isbBlack000();
		}
		
		public void switchSideToMove(){
			// Any value other than 1 becomes 1.
			this.sideToMove = (this.sideToMove == 1)? (byte)2 : (byte)1;
		}

		public void defaults(boolean castling){
			this.sideToMove = 1;
			this.enpassentsquare = -1;
			setAllCastling(castling);
		}
		public void setAllCastling(boolean value) {
			this.bWhite00 = value;
			this.bWhite000 = value;
			this.bBlack00 = value;
			this.bBlack000 = value;
		}

		public byte getEP_square() {
			return enpassentsquare;
		}

		public void setEP_square(byte iEP_square) {
			this.enpassentsquare = iEP_square;
		}

		public byte getcSideToMove() {
			return sideToMove;
		}

		public void setSideToMove(byte cSideToMove) {
			this.sideToMove = cSideToMove;
		}

		public boolean isbWhite00() {
			return bWhite00;
		}

		public void setbWhite00(boolean bWhite00) {
			this.bWhite00 = bWhite00;
		}

		public boolean isbWhite000() {
			return bWhite000;
		}

		public void setbWhite000(boolean bWhite000) {
			this.bWhite000 = bWhite000;
		}

		public boolean isbBlack00() {
			return bBlack00;
		}

		public void setbBlack00(boolean bBlack00) {
			this.bBlack00 = bBlack00;
		}

		public boolean isbBlack000() {
			return bBlack000;
		}

		public void setbBlack000(boolean bBlack000) {
			this.bBlack000 = bBlack000;
		}
		public boolean whiteToMove(){
			if (sideToMove == 1)
				return true;
			else
				return false;
		}
	}

	final static ChessConsts cc = new ChessConsts();
	
	/**
	 * Both stacks are indexed by plynumber. makeMove beyond ply 499 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boardState boardStates[] = new boardState[500];
	private chessMove chessMoves[] = new chessMove[500];
	private int plynumber;
	
	/**
	 * tBoard and bbPieces must agree: a square's index is set only in bbPieces[tBoard[square]],
	 * with bbPieces[0] as the empty-square mask. Change squares only through doPutPiece and
	 * doClearPiece to keep both in step.
	 */
	protected byte tBoard[] = new byte[64];  // Empty Square, or piece code (shape & color):
	                                      //  0 Empty
	                                      //  1 White Pawn      7 Black Pawn
	                                      //  2 White Knight    8 Black Knight
	                                      //  3 White Bishop    9 Black Bishop
	                                      //  4 White Rook     10 Black Rook
	                                      //  5 White Queen    11 Black Queen
	                                      //  6 White King     12 Black King

	private BitSet bbPieces[] = new BitSet[13]; 
	private BitSet bbFieldMsk[] = new BitSet[64]; 
	private BitSet bbWhiteSquares;
	private BitSet bbBlackSquares;
	// Store Positions of the Kings
	private byte squareWhiteKing;
	private byte squareBlackKing;

	public ChessBoard() {
		bbBlackSquares = new BitSet();
		bbWhiteSquares = new BitSet();
		bbWhiteSquares.clear();
		bbBlackSquares.clear();

		int x;
		for (x = 0; x < 13; x++) {
			bbPieces[x] = new BitSet();
		}
		
		// A square is light when row + column is even, so a8 and h1 are light.
		for (x = 0; x < 64; x++) {
			bbFieldMsk[x] = new BitSet();
			bbFieldMsk[x].set(x);
			
			if ((x / 8 + x % 8) % 2 == 0){
				bbWhiteSquares.set(x);
			} else {  
				bbBlackSquares.set(x);
			}
				
		}
		
		initChessBoard();
	}

	public String getStartpositionFEN(){
		return "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
	}
	
	/**
	 * Reads only the first four FEN fields; move counters are ignored and the result is always
	 * true. A letter not in fig_sym runs past its end and throws StringIndexOutOfBoundsException.
	 * The castling field must be followed by a space, or charAt throws.
	 */
	public boolean setupBoardByFEN(String sFen) { // fen, side, castles, enpassent
		String fig_sym = " PNBRQKpnbrqk";
		int x = 0;
		int y = 0;
		int z;
		// clearBoard resets ply 0 with every castling right off, so only letters in the castling
		// field turn rights on.
		clearBoard();
		boardStates[plynumber].defaults(false);
		
		while (x < 64) {
			// Any character above '9' except '/' is a piece letter, and its index in fig_sym is
			// the piece code. Example: 'n' gives 8.
			if ((sFen.charAt(y) > '9') && (sFen.charAt(y) != '/')) { // figure
				z = 0;
				while (fig_sym.charAt(z) != sFen.charAt(y))
					z++;
				doPutPiece((byte)x, (byte)z);
				x++;
			}
			if ((sFen.charAt(y) >= '0') && (sFen.charAt(y) <= '9')) // empty
				x = x + Integer.parseInt(String.valueOf(sFen.charAt(y)));
			y++;
		}
		// Steps past the separator that follows the board field.
		y++;
		while (sFen.charAt(y) == ' ')
			y++;
		boardStates[plynumber].setSideToMove((sFen.charAt(y++) == 'w')? (byte)1 :(byte)2);
		
		while (sFen.charAt(y) == ' ')
			y++;
		while (sFen.charAt(y) != ' ') {
			if (sFen.charAt(y) == 'K')
				boardStates[plynumber].setbWhite00(true);
			if (sFen.charAt(y) == 'Q')
				boardStates[plynumber].setbWhite000(true);
			if (sFen.charAt(y) == 'k')
				boardStates[plynumber].setbBlack00(true);
			if (sFen.charAt(y) == 'q')
				boardStates[plynumber].setbBlack000(true);
			y++;
		}
		while (sFen.charAt(y) == ' ')
			y++;
		if (sFen.charAt(y) != '-') {
			boardStates[plynumber].setEP_square(this.getSquareFromAscii(sFen.substring(y, y + 2)));
			y+=2;
		}

		return true;
	}

	/**
	 * Rows are scanned from index 0, so rank 8 comes first, as FEN requires. Empty runs become
	 * digits. Example: four empties, a white pawn, three empties gives "4P3". The counters are
	 * always written as "0 1".
	 */
	public String getPositionAsFen() {
		String sFenResult = "";
		int cnt_empty = 0;
		String fig_sym = " PNBRQKpnbrqk";
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				if (tBoard[y*8+x] == 0)
					cnt_empty++; // empty field
					else {
						if (cnt_empty > 0) {
							sFenResult = sFenResult + String.valueOf(cnt_empty);
							cnt_empty = 0;
						}
						sFenResult += fig_sym.charAt(tBoard[y*8+x]);
						cnt_empty = 0;
					}
			}
			if (cnt_empty > 0) {
				sFenResult = sFenResult + String.valueOf(cnt_empty);
				cnt_empty = 0;
			}
			if (y < 7)
				sFenResult += "/";
		}
		sFenResult += (boardStates[plynumber].sideToMove== 1)? " w " : " b ";
		String sCastle = "";
		if (boardStates[plynumber].isbWhite00()) sCastle += "K";
		if (boardStates[plynumber].isbWhite000()) sCastle += "Q";
		if (boardStates[plynumber].isbBlack00()) sCastle += "k";
		if (boardStates[plynumber].isbBlack000()) sCastle += "q";
		sFenResult += (sCastle.length() == 0)? "-" : sCastle;
		if (boardStates[plynumber].getEP_square() > 0)
			sFenResult += (" " + getSquareAsAscii(boardStates[plynumber].getEP_square()) );
		else
			sFenResult += " -";
		sFenResult += " 0 1";
		return sFenResult;
	}
	
	public String getPositionAs64Chars() {
		String erg = "";
		String sPieceCodes = " PNBRQKpnbrqk";
		
		for (int x = 0; x < 64; x++) {
			erg += sPieceCodes.charAt(tBoard[x]);
		}
		return erg;
	}
	
	public int fGetPiece(int iSquare) {
		if ((iSquare >= 0) && (iSquare <= 63))
			return tBoard[iSquare];
		else
			return -1;
	}
	
	public boolean whiteToMove(){
		return boardStates[plynumber].whiteToMove();
	}

	/**
	 * Returns the live state of the current ply, so changes to it alter the position.
	 * initChessBoard replaces these objects.
	 */
	public boardState getBoardState(){
		return boardStates[plynumber];
	}
	
	/**
	 * Returns the internal mask object itself. Modifying it changes the board's masks.
	 */
	public BitSet fGetBitField(int iSquare) {
		if ((iSquare >= 0) && (iSquare <= 63))
			return bbFieldMsk[iSquare];
		else
			return null;
	}	
	
	public BitSet fGetBitMask(int iPiece) {
		if ((iPiece >= 0) && (iPiece <= 12))
			return bbPieces[iPiece];
		else
			return null;
	}

	public BitSet fGetBitMask_WhiteFields() {
		return bbWhiteSquares;
	}
	
	public BitSet fGetBitMask_BlackFields() {
		return bbBlackSquares;
	}
	
	public void doDumpBoard(){
		String sLine = "";
		String sSymb = ".PNBRQKpnbrqk";
		for (int x=0; x<8; x++){
			sLine = "";
			for (int y=0; y<8; y++) {
				sLine += (" " + sSymb.charAt(tBoard[x*8+y]) );
			}
			System.out.println(sLine);
		}
	}
	
	public void doDumpMask(BitSet msk){
		char fld;
		String sLine = "";
		for (int x=0; x<8; x++) {
			sLine = "";
			for (int y=0; y<8; y++) {
				fld = msk.get(x*8+y)? '1':'0';
				sLine += (" " + fld);
			}
			System.out.println(sLine);			
		}
	}

	// setup a new chess board
	void initChessBoard() {
		plynumber = 0;
		int x;
		
		// Clear all Bitmaps.
		for (x=0; x < 13; x++) {
			// The masks are cleared first, and every square is then written through doPutPiece, so
			// tBoard and the masks are rebuilt together. Squares 0-15 and 48-63 are overwritten by
			// the pieces below.
			bbPieces[x].clear();
		}		

		// Clear internal array for board
		for (x = 16; x < 48; x++) {
			doPutPiece((byte)x, (byte)0);  // 16 b. 47 are empty fields
		}
		
		for (x = 0; x < 8; x++) {
			doPutPiece((byte)(x + 8), (byte)7); // black pawns 8-15
			doPutPiece((byte)(x + 48), (byte)1);// white pawns 48-55
		}
		doPutPiece((byte)0, (byte)10);           // black rook
		doPutPiece((byte)1, (byte)8);            // black knight
		doPutPiece((byte)2, (byte)9);            // black bishop
		doPutPiece((byte)3, (byte)11);           // black queen
		doPutPiece((byte)4, (byte)12);           // black king
		doPutPiece((byte)5, (byte)9);            // black bishop
		doPutPiece((byte)6, (byte)8);            // black knight
		doPutPiece((byte)7, (byte)10);           // black rook
		doPutPiece((byte)56, (byte)4);           // white rook
		doPutPiece((byte)57, (byte)2);           // white knight
		doPutPiece((byte)58, (byte)3);           // white bishop
		doPutPiece((byte)59, (byte)5);           // white queen
		doPutPiece((byte)60, (byte)6);           // white king
		doPutPiece((byte)61, (byte)3);           // white bishop
		doPutPiece((byte)62, (byte)2);           // white knight
		doPutPiece((byte)63, (byte)4);           // white rook

		// Fresh state objects replace any that callers obtained earlier from getBoardState.
		for (x=0; x < boardStates.length; x++){
			boardStates[x] = new boardState();
			boardStates[x].defaults(true);
		}
		
		for (x=0; x < chessMoves.length; x++){
			chessMoves[x] = new chessMove();
		}
	}

	/**
	 * The asserts act only when assertions are enabled. Any other exception, such as an index out
	 * of range, is printed to stderr and not rethrown, so the caller gets no signal. Putting 0
	 * empties the square. Putting a king also records its square.
	 */
	void doPutPiece(byte iSquare, byte iPiece) {
		
		try {
			assert (iSquare >= 0 && iSquare < 64);
			assert (iPiece >= 0 && iPiece <=12);
			
			doClearPiece(iSquare);
			tBoard[iSquare] = iPiece;
			bbPieces[iPiece].set(iSquare); // Add to Piece-Bitmask	
			if (iPiece != 0) {
				bbPieces[0].clear(iSquare); // Remove from Empty-Mask (piece # 0)
				if (iPiece ==  6)
			           // remember pos. of white king
					squareWhiteKing = iSquare;
				else		
					if (iPiece ==  12)
					   squareBlackKing = iSquare;
			}
		}
		catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * The tracked king squares are left unchanged here.
	 */
	void doClearPiece(int iSquare) {
		byte pce = tBoard[iSquare];  // get piece on square
		
		tBoard[iSquare] = 0; //  replace by empty-symbol
		bbPieces[0].set(iSquare);// Add to Empty-Mask (piece # 0)
		
		if (pce == 0)
			return;  // Field was already empty, nothing to do  
		
		bbPieces[pce].clear(iSquare); // Remove from Piece-Bitmap
	}

	void clearBoard() {
		for(int x =0; x<64; x++)
			doClearPiece(x);
		plynumber = 0;
		boardStates[plynumber].defaults(false);  
	}

	// Execute a move on the board
	public void makeMove(chessMove execmove) {
		byte iFrom = execmove.getMovefrom();
		byte iTo = execmove.getMoveto();
		assert(tBoard[iFrom] != 0);
		chessMoves[plynumber].copyMove(execmove);
		
		// The move is stored at the old ply index before the increment, so undoMove can decrement
		// and read it from the same slot.
		plynumber ++;
		// The new ply starts as a copy of the previous one. That is why undoMove never rolls state
		// back: stepping plynumber down restores side to move, castling rights and the en passant
		// square.
		boardStates[plynumber].copy(boardStates[plynumber-1]);
		// An en passant square lasts exactly one ply. Only a two-step pawn move sets it again
		// below.
		boardStates[plynumber].setEP_square((byte)-1);
		
		if (execmove.isCastling() ) {
			movePiece(iFrom,iTo);
			if (iTo == 2)                     // black long castling
				movePiece((byte)0,(byte)3);
			else if (iTo == 6)                // black short castling
					movePiece((byte)7,(byte)5);
			else if (iTo == 58)               // white long castling
					movePiece((byte)56,(byte)59);
			else if (iTo == 62)               // white short castling
					movePiece((byte)63,(byte)61);

			// Only the black king starts on 4, so any other castling from-square is treated as
			// white.
			if (iFrom == 4){                  // black king moved by castling
				boardStates[plynumber].setbBlack00(false);
				boardStates[plynumber].setbBlack000(false);
			}
			else {
				boardStates[plynumber].setbWhite00(false);
				boardStates[plynumber].setbWhite000(false);
			}
		}
		else if (execmove.isPromoting()) {
			movePiece(iFrom,iTo);
			doClearPiece(iTo);
			doPutPiece(iTo, execmove.getPromo());
			// A promotion that captures a rook on its corner drops that right too.
			if (iTo == 0) boardStates[plynumber].setbBlack000(false);
			if (iTo == 7) boardStates[plynumber].setbBlack00(false);
			if (iTo == 56) boardStates[plynumber].setbWhite000(false);
			if (iTo == 63) boardStates[plynumber].setbWhite00(false);
		}
		else if (execmove.isPawn2steps()) {
			movePiece(iFrom,iTo);                       // pawn moves 2 steps
			// The skipped square lies between from and to. Example: white 52 to 36 gives 44, black
			// 12 to 28 gives 20.
			boardStates[plynumber].setEP_square((byte)((iTo >= iFrom) ? iTo-8 : iTo + 8));  
			   // set the enpassent-square too
			}
		else if (execmove.isEnpassentcapture()) {
			movePiece(iFrom,iTo);
			// A white pawn moves toward lower indices, so its victim sits one row below the
			// target. Example: white 27 to 20 removes the pawn on 28.
			if (iFrom > iTo) doClearPiece(iTo + 8);     // clear black pawn below the target square
			else doClearPiece(iTo - 8);                 // clear white pawn above the target square
		}
		else {
			movePiece(iFrom,iTo);
			// Checking the rook corners as both from and to drops the right whether the rook moves
			// away or is captured there.
			if ((iFrom == 0) || (iTo == 0))
				boardStates[plynumber].setbBlack000(false);  // no black long castling
			if ((iFrom == 7) || (iTo == 7))
				boardStates[plynumber].setbBlack00(false);  // no black short castling
			if (iFrom == 4) {                      // black king moved
				boardStates[plynumber].setbBlack00(false);
				boardStates[plynumber].setbBlack000(false);
			}
			if ((iFrom == 56) || (iTo == 56))
				boardStates[plynumber].setbWhite000(false);  // no white long castling
			if ((iFrom == 63) || (iTo == 63))
				boardStates[plynumber].setbWhite00(false);  // no white short castling
			if (iFrom == 60) { 							// white king moved
				boardStates[plynumber].setbWhite00(false);
				boardStates[plynumber].setbWhite000(false);
			}

		}
		boardStates[plynumber].switchSideToMove();
	}
	
	// revert the last executed move
	public void undoMove(){
		// Precondition: at least one makeMove since the last setup. At ply 0 the index becomes -1
		// and the array access throws.
		plynumber--; 
		chessMove execmove = chessMoves[plynumber];
		byte iFrom = execmove.getMovefrom();
		byte iTo = execmove.getMoveto();
		assert(tBoard[iFrom] == 0);
		assert(tBoard[iTo] != 0);
		
		if (execmove.isCastling() ) {
			movePiece(iTo,iFrom);
			if (iTo == 2)                     // black long castling
				movePiece((byte)3,(byte)0);
			else if (iTo == 6)                // black short castling
					movePiece((byte)5,(byte)7);
			else if (iTo == 58)               // white long castling
					movePiece((byte)59,(byte)56);
			else if (iTo == 62)               // white short castling
					movePiece((byte)61,(byte)63);
		}
		else if (execmove.isPromoting()){
			doClearPiece(iTo);
			// Promotions land on row 0 for white and row 7 for black, so the target alone tells
			// which pawn to restore. Example: 12 to 4 restores a white pawn on 12.
			doPutPiece(iFrom, (iTo < 32)? (byte)1 : (byte)7);
			if (execmove.isCapturing())
				doPutPiece(iTo,execmove.getPiececaptured());
		}
		else if (execmove.isEnpassentcapture()) {
			// An en passant move records its empty target as the captured piece, so isCapturing is
			// false for it and the pawn must be put back here.
			movePiece(iTo,iFrom);
			if (iFrom > iTo) doPutPiece((byte)(iTo + 8), (byte)7);    // place  black pawn 
			else doPutPiece((byte)(iTo - 8),(byte)1);                 // place white pawn 
		}
		else{
			movePiece(iTo,iFrom);
			if (execmove.isCapturing())
				doPutPiece(iTo,execmove.getPiececaptured());
		}
	}
	
	// move a piece, captures are lost, iFrom is empty afterwards
	private void movePiece(byte iFrom, byte iTo){
		byte pce = tBoard[iFrom];
		doClearPiece(iFrom);
		doPutPiece(iTo, pce);
	}
	
	protected boolean isWhitePiece(byte iSquare){
		if ((tBoard[iSquare] >= 1) && (tBoard[iSquare] <= 6 ))
			return true;
		else
			return false;
	}

	private boolean isBlackPiece(byte iSquare){
		if ((tBoard[iSquare] >= 7) && (tBoard[iSquare] <= 12 ))
			return true;
		else
			return false;
	}

	// Move-Generator, returns a list of the moves for the side to move
	// (moves leaving the own king in check are not removed).
	// The Move-Generator is in 2 parts, one for each color.
	public List<chessMove> moveGenerator(){
		// Callers that need legal moves should run makeMove, then test isInvalidPos, then
		// undoMove.
		return (boardStates[plynumber].whiteToMove()) ? moveGeneratorWhite() : moveGeneratorBlack();
	}
	
	// Generator routine for white moves
	private List<chessMove> moveGeneratorWhite(){
		List<chessMove> lst = new ArrayList<chessMove>();
		chessMove mv = null;
		byte to;
		byte ep;
		
		for (byte fld = 0; fld < 64; fld++) {
			if (isWhitePiece(fld)) {
				// Sliding pcs Orth. (R&Q)
				if ((tBoard[fld] == 5) || (tBoard[fld] == 4)) { 
					lst.addAll(movegenSlidingWhite(fld,(byte)(-8),cc.bitsBorder8));
					lst.addAll(movegenSlidingWhite(fld,(byte)(-1),cc.bitsBordera));
					lst.addAll(movegenSlidingWhite(fld,(byte)( 1),cc.bitsBorderh));
					lst.addAll(movegenSlidingWhite(fld,(byte)( 8),cc.bitsBorder1));
				}
				// Sliding pcs DIAGONAL (B&Q)
				if ((tBoard[fld] == 5) || (tBoard[fld] == 3)) {
					lst.addAll(movegenSlidingWhite(fld,(byte)(-9),cc.bitsBorderUL));
					lst.addAll(movegenSlidingWhite(fld,(byte)(-7),cc.bitsBorderUR));
					lst.addAll(movegenSlidingWhite(fld,(byte)( 7),cc.bitsBorderLL));
					lst.addAll(movegenSlidingWhite(fld,(byte)( 9),cc.bitsBorderLR));
				}
				// King (and castling)
				if (tBoard[fld] == 6) { // King  
					// Each kingMoves and knightMoves row ends at its first negative entry. The
					// loop relies on that instead of a length.
					for (int n=0 ; cc.kingMoves[fld][n] >= 0; n++) {
						to = cc.kingMoves[fld][n];
						if (!isWhitePiece(to)) {
							mv = new chessMove(fld,to,tBoard[to]);
							lst.add(mv);
						}
					}
					if ( boardStates[plynumber].isbWhite00()){ // castle short?
						// Only the castling flags vouch for the king standing on its start square.
						// The king's square and both squares it crosses must not be attacked by
						// black.
						if ((tBoard[fld + 1] == 0) && (tBoard[fld + 2]==0)){
							if (!(blackAttacks(fld)) && (!blackAttacks((byte)(fld + 1)))
								&&(!blackAttacks((byte)(fld + 2)))){
							   mv = new chessMove(fld,(byte)62,(byte)0);
							   mv.setCastling(true);
							   lst.add(mv);
							} 
						}
					}
					if ( boardStates[plynumber].isbWhite000()){ // castle long?
						// Long castling needs three empty squares, but only the king's square and
						// the two it crosses are tested for attacks.
						if ((tBoard[fld - 1] == 0) 
								&& (tBoard[fld - 2] == 0)
								&& (tBoard[fld - 3] == 0)){
							if (!blackAttacks(fld) && !blackAttacks((byte)(fld - 1))
									&&!blackAttacks((byte)(fld - 2))){
							   mv = new chessMove(fld,(byte)58,(byte)0);
							   mv.setCastling(true);
							   lst.add(mv);
							} 
						}
					}
				}
				else if (tBoard[fld] == 2) { // White Knight
					for (int n=0 ; cc.knightMoves[fld][n] >= 0; n++) {
						to = cc.knightMoves[fld][n];
						if (!isWhitePiece(to)) {
							mv = new chessMove(fld,to,tBoard[to]);
							lst.add(mv);
						}
					}
				}
				else if (tBoard[fld] == 1) { // White Pawn
						// A white pawn on this row reaches the last row in one step. Every push or
						// capture from here therefore becomes four promotion moves.
						if (cc.bitsRow7.get(fld)) { // white pawn on row 7?
							if (tBoard[fld - 8] == 0){  // 1 steps (with promotion)
								lst.addAll(movegenPromosWhite(fld,(byte)(fld - 8)));
							}
							if (!(cc.bitsBordera.get(fld))) { // capture to the left (with promotion)
								if (isBlackPiece((byte)(fld - 9)))
									lst.addAll(movegenPromosWhite(fld,(byte)(fld - 9)));
							}
							if (!(cc.bitsBorderh.get(fld))) { // capture to the right (with promotion)
								if (isBlackPiece((byte)(fld - 7)))
									lst.addAll(movegenPromosWhite(fld,(byte)(fld - 7)));
							}
						}
						else {   // white pawn on other rows
							if ((tBoard[fld - 8] == 0))  { // white pawn 1 steps 
								mv =new chessMove(fld,(byte)(fld - 8),(byte)0);
								lst.add(mv);
								// The two-step move is only tried inside the one-step branch,
								// because the pawn may not jump an occupied square.
								if ((tBoard[fld - 16] == 0) && cc.bitsRow2.get(fld)){
									mv =new chessMove(fld,(byte)(fld - 16),(byte)0);
									mv.setPawn2steps(true);
									lst.add(mv);
								}
							}
							if (!(cc.bitsBordera.get(fld))) { // capture to the left 
								if (isBlackPiece((byte)(fld - 9))){
									mv = new chessMove(fld,(byte)(fld - 9),tBoard[fld - 9]);
									lst.add(mv);
								}
							}
							if (!(cc.bitsBorderh.get(fld))) { // capture to the right 
								if (isBlackPiece((byte)(fld - 7))){
									mv = new chessMove(fld,(byte)(fld - 7),tBoard[fld - 7]);
									lst.add(mv);
								}
							}
							ep = boardStates[plynumber].getEP_square();
							if (ep > 0){
								if (!(cc.bitsBordera.get(fld))) { // enpassent left 
									if (ep == (fld - 9)){
										// The target is empty, so the recorded captured piece is
										// 0. makeMove and undoMove remove and restore the pawn
										// from the en passant flag instead.
										mv = new chessMove(fld,(byte)(fld - 9),tBoard[fld - 9]);
										mv.setEnpassentcapture(true);
										lst.add(mv);
									}
								}
								if (!(cc.bitsBorderh.get(fld))) { // enpassent right 
									if (ep == (fld - 7)){
										mv = new chessMove(fld,(byte)(fld - 7),tBoard[fld - 7]);
										mv.setEnpassentcapture(true);
										lst.add(mv);
									}
								}								
							}
						}		
					} 
			}
		}
		return lst;
	}

	// Generator routine for black moves
	private List<chessMove> moveGeneratorBlack(){
		List<chessMove> lst = new ArrayList<chessMove>();
		byte ep;
		chessMove mv = null;
		byte to;
		for (byte fld = 0; fld < 64; fld++) {
			if (isBlackPiece(fld)) {
				// Sliding pcs Orth. (R&Q)
				if ((tBoard[fld] == 11) || (tBoard[fld] == 10)) { 
					lst.addAll(movegenSlidingBlack(fld,(byte)(-8),cc.bitsBorder8));
					lst.addAll(movegenSlidingBlack(fld,(byte)(-1),cc.bitsBordera));
					lst.addAll(movegenSlidingBlack(fld,(byte)( 1),cc.bitsBorderh));
					lst.addAll(movegenSlidingBlack(fld,(byte)( 8),cc.bitsBorder1));
				}
				// Sliding pcs DIAGONAL (B&Q)
				if ((tBoard[fld] == 11) || (tBoard[fld] == 9)) {
					lst.addAll(movegenSlidingBlack(fld,(byte)(-9),cc.bitsBorderUL));
					lst.addAll(movegenSlidingBlack(fld,(byte)(-7),cc.bitsBorderUR));
					lst.addAll(movegenSlidingBlack(fld,(byte)( 7),cc.bitsBorderLL));
					lst.addAll(movegenSlidingBlack(fld,(byte)( 9),cc.bitsBorderLR));
				}
				// King (and castling)
				if (tBoard[fld] == 12) { // King 
					for (int n=0 ; cc.kingMoves[fld][n] >= 0; n++) {
						to = cc.kingMoves[fld][n];
						if (!isBlackPiece(to)) {
							mv = new chessMove(fld,to,tBoard[to]);
							lst.add(mv);
						}
					}
					if ( boardStates[plynumber].isbBlack00()) { // castle short?
						if ((tBoard[fld + 1] == 0) && (tBoard[fld + 2]==0)){
							if (!(whiteAttacks(fld)) &&(!whiteAttacks((byte)(fld + 1)))
								&&(!whiteAttacks((byte)(fld + 2)))){
							   mv = new chessMove(fld,(byte)6,(byte)0);
							   mv.setCastling(true);
							   lst.add(mv);
							} 
						}
					}
					if ( boardStates[plynumber].isbBlack000()){ // castle long?
						if ((tBoard[fld - 1] == 0) 
								&& (tBoard[fld - 2] == 0)
								&& (tBoard[fld - 3] == 0)){
							if (!whiteAttacks(fld) && !whiteAttacks((byte)(fld - 1))
									&&!whiteAttacks((byte)(fld - 2))){
							   mv = new chessMove(fld,(byte)2,(byte)0);
							   mv.setCastling(true);
							   lst.add(mv);
							} 
						}
					}
				}
				else if (tBoard[fld] == 8) { // Knight
					for (int n=0 ; cc.knightMoves[fld][n] >= 0; n++) {
						to = cc.knightMoves[fld][n];
						if (!isBlackPiece(to)) {
							mv = new chessMove(fld,to,tBoard[to]);
							lst.add(mv);
						}
					}
				}
				else if (tBoard[fld] == 7) { // Pawn 
						// Mirror of the white case: a black pawn on this row promotes with its
						// next step of +8.
						if (cc.bitsRow2.get(fld)) { // black pawn on row 2?
							if (tBoard[fld + 8] == 0){  // 1 steps (with promotion)
								lst.addAll(movegenPromosBlack(fld,(byte)(fld + 8)));
							}
							if (!(cc.bitsBorderh.get(fld))) { // capture to the left (with promotion)
								if (isWhitePiece((byte)(fld + 9)))
									lst.addAll(movegenPromosBlack(fld,(byte)(fld + 9)));
							}
							if (!(cc.bitsBordera.get(fld))) { // capture to the right (with promotion)
								if (isWhitePiece((byte)(fld + 7)))
									lst.addAll(movegenPromosBlack(fld,(byte)(fld + 7)));
							}
						}
						else {   // black pawn on other rows
							if ((tBoard[fld + 8] == 0))  { // black pawn 1 steps 
								mv =new chessMove(fld,(byte)(fld + 8),(byte)0);
								lst.add(mv);
								if ((tBoard[fld + 16] == 0) && cc.bitsRow7.get(fld)){
									mv =new chessMove(fld,(byte)(fld + 16),(byte)0);
									mv.setPawn2steps(true);
									lst.add(mv);
								}
							}
							if (!(cc.bitsBorderh.get(fld))) { // capture to the left 
								if (isWhitePiece((byte)(fld + 9))){
									mv = new chessMove(fld,(byte)(fld + 9),tBoard[fld + 9]);
									lst.add(mv);
								}
							}
							if (!(cc.bitsBordera.get(fld))) { // capture to the right 
								if (isWhitePiece((byte)(fld + 7))){
									mv = new chessMove(fld,(byte)(fld + 7),tBoard[fld + 7]);
									lst.add(mv);
								}
							}
							ep = boardStates[plynumber].getEP_square();
							if (ep > 0){
								if (!(cc.bitsBordera.get(fld))) { // enpassent left 
									if (ep == (fld + 7)){
										mv = new chessMove(fld,(byte)(fld + 7),tBoard[fld + 7]);
										mv.setEnpassentcapture(true);
										lst.add(mv);
									}
								}
								if (!(cc.bitsBorderh.get(fld))) { // enpassent right 
									if (ep == (fld + 9)){
										mv = new chessMove(fld,(byte)( fld+9),tBoard[fld + 9]);
										mv.setEnpassentcapture(true);
										lst.add(mv);
									}
								}								
							}
						}		
					} 
			}
		}
		return lst; 
	}

	// generates promos for a white pawn from --> to 
	private List<chessMove> movegenPromosWhite(byte from, byte to) {
		// Builds one move per piece, in the order queen, rook, bishop, knight. Each move carries
		// whatever stands on the target, 0 for a straight push.
		List<chessMove> lst = new ArrayList<chessMove>();
		chessMove mv = new chessMove(from,to,tBoard[to]);
		mv.setPromo((byte)5);
		lst.add(mv);
		mv = new chessMove(from,to,tBoard[to]);
		mv.setPromo((byte)4);
		lst.add(mv);
		mv = new chessMove(from,to,tBoard[to]);
		mv.setPromo((byte)3);
		lst.add(mv);
		mv = new chessMove(from,to,tBoard[to]);
		mv.setPromo((byte)2);
		lst.add(mv);
		return lst;
	}

	// generates promos for a black pawn from --> to 
	private List<chessMove> movegenPromosBlack(byte from, byte to) {
		List<chessMove> lst = new ArrayList<chessMove>();
		chessMove mv = new chessMove(from,to,tBoard[to]);
		mv.setPromo((byte)11);
		lst.add(mv);
		mv = new chessMove(from,to,tBoard[to]);
		mv.setPromo((byte)10);
		lst.add(mv);
		mv = new chessMove(from,to,tBoard[to]);
		mv.setPromo((byte)9);
		lst.add(mv);
		mv = new chessMove(from,to,tBoard[to]);
		mv.setPromo((byte)8);
		lst.add(mv);
		return lst;
	}

	private List<chessMove> movegenSlidingWhite(byte from, byte diff, BitSet border) {
		// generate moves for a sliding white piece (Rook, Queen or Bishop)
		List<chessMove> lst = new ArrayList<chessMove>();
		byte to = from;
		chessMove mv;
		do {
			// The edge test comes before the step, so a piece on the edge never wraps into the
			// next row. Example: a rook on 7 stepping +1 stops at once. The loop ends right after
			// adding the first capture.
			if (border.get(to))
				return lst;
			to = (byte)(to + diff);
		 if (isWhitePiece(to))
			 return lst;
		 mv = new chessMove(from,to,tBoard[to]);
		 lst.add(mv);		 
		 } while (!isBlackPiece(to));
		return lst;
	}

	private List<chessMove> movegenSlidingBlack(byte from, byte diff, BitSet border) {
		// generate moves for a sliding black piece (Rook, Queen or Bishop)
		List<chessMove> lst = new ArrayList<chessMove>();
		byte to = from;
		chessMove mv;
		do {
			if (border.get(to))
				return lst;
			to = (byte)(to + diff);
		 if (isBlackPiece(to))
			 return lst;
		 mv = new chessMove(from,to,tBoard[to]);
		 lst.add(mv);		 
		 } while (!isWhitePiece(to));
		return lst;
	}

	/**
	 * Returns only the direction of the column change: -1, 0 or 1. Out-of-range squares give 0.
	 */
	int getMovingDiff_X(int iFrom, int iTo) {
		// get x index difference between moving from --> iTo
		if ((iFrom < 0) || (iFrom > 63) || (iTo < 0) || (iTo > 63))
			return 0;
		
		if ((iFrom & 7) == (iTo & 7))
			return 0;
		if ((iFrom & 7) > (iTo & 7))
			return -1;
		
		return 1;
	}
	
	/**
	 * Returns -8, 0 or 8 for the row direction. Example: 52 to 36 gives -8. Out-of-range squares
	 * give 0.
	 */
	int getMovingDiff_Y(int iFrom, int iTo) {
		// get y index difference between moving from --> iTo
		if ((iFrom < 0) || (iFrom > 63) || (iTo < 0) || (iTo > 63))
			return 0;
		
		if ((iFrom / 8) == (iTo / 8))
			return 0;
		if (iFrom > iTo)
			return -8;
		
		return 8;
	}

	/**
	 * Index 0 is a8 and 63 is h1. The column comes from index % 8, and the rank is 8 minus index /
	 * 8. Example: 60 gives "e1". Out-of-range input gives null.
	 */
	public String getSquareAsAscii(byte iSquare){
		if ((iSquare<0) || (iSquare > 63))
			return null;
		int row = iSquare / 8;
		int col = iSquare % 8;

		char c1 = 'a';
		c1 += col;
		
		char c2 = '8';
		c2 -= row;
		
		return String.valueOf(c1) + (String.valueOf(c2));
	}

	/**
	 * Inverse of getSquareAsAscii. Example: "e2" gives 6*8+4 = 52. Only the first two characters
	 * are read. Input that fails isSquare gives -1.
	 */
	public byte getSquareFromAscii(String sSquare){
		if (!isSquare(sSquare))
			return -1;
		int col = sSquare.charAt(0) - 'a';
		int row = '8' - sSquare.charAt(1);
		return (byte)(row*8+col);
	}
	
	public boolean isSquare(String sText){
		if ((sText == null) || (sText.length() < 2))
			return false;
		return sText.substring(0, 2).matches("[a-h][1-8]");
	}

	public void getPawnBitmaps(BitSet piWhite, BitSet piBlack) {
		piWhite.clear();
		piWhite.or(bbPieces[1]);
		piBlack.clear();
		piBlack.or(bbPieces[7]);
	}

	private boolean whiteAttacks(byte fld){
		// returns true, if the field is attacked by any White Piece
		byte to;
		byte pce;
		
		// Knight moves are symmetric, so a knight on any square reachable from fld attacks fld.
		for (int n=0 ; cc.knightMoves[fld][n] >= 0; n++) {
			to = cc.knightMoves[fld][n];
			if (tBoard[to] == 2)   // Knight
				return true;
		}
		
		// White pawns capture toward lower indices, so a pawn attacking fld stands one row below
		// it, at fld+7 or fld+9. No such row exists for squares on border 1.
		if (!cc.bitsBorder1.get(fld)){
			if (!cc.bitsBordera.get(fld)){
				if (tBoard[fld + 7] == 1)  // Attacked from Pawn?
					return true; 
			}
			
			if (!cc.bitsBorderh.get(fld)){
				if (tBoard[fld + 9] == 1)  // Attacked from Pawn?
					return true; 
			}
		}
		
		for (int n=0 ; cc.kingMoves[fld][n] >= 0; n++) {
			to = cc.kingMoves[fld][n];
			if (tBoard[to] == 6)   // King
				return true;
		}
		
		pce = stopPiece(fld,(byte) -9,cc.bitsBorderUL); // Attacked diagonal UL
		if (pce == 5) return true; // Queen
		if (pce == 3) return true; //Bishop

		pce = stopPiece(fld,(byte)-7,cc.bitsBorderUR); // Attacked diagonal UR
		if (pce == 5) return true; // Queen
		if (pce == 3) return true; //Bishop

		pce = stopPiece(fld,(byte)7,cc.bitsBorderLL); // Attacked diagonal LL
		if (pce == 5) return true; // Queen
		if (pce == 3) return true; //Bishop

		pce = stopPiece(fld,(byte)9,cc.bitsBorderLR); // Attacked diagonal LR
		if (pce == 5) return true; // Queen
		if (pce == 3) return true; //Bishop

		pce = stopPiece(fld,(byte)-8,cc.bitsBorder8); // Attacked vertically
		if (pce == 5) return true; // Queen
		if (pce == 4) return true; // Rook
		
		pce = stopPiece(fld,(byte)-1,cc.bitsBordera); // Attacked horizontally
		if (pce == 5) return true; // Queen
		if (pce == 4) return true; // Rook

		pce = stopPiece(fld,(byte)1,cc.bitsBorderh); // Attacked horizontally
		if (pce == 5) return true; // Queen
		if (pce == 4) return true; // Rook

		pce = stopPiece(fld,(byte)8,cc.bitsBorder1); // Attacked vertically
		if (pce == 5) return true; // Queen
		if (pce == 4) return true; // Rook
		
		return false;
	}

	/**
	 * Uses the tracked king squares, which only doPutPiece updates. They hold the square where
	 * each king was last placed.
	 */
	public boolean isCheck(){
		// if side to move is put in Check
		if (whiteToMove())
			return blackAttacks(this.squareWhiteKing );
		else
			return whiteAttacks(this.squareBlackKing );
	}

	/**
	 * After makeMove the side has already switched. This therefore tells whether the move just
	 * played left the mover's king attacked.
	 */
	public boolean isInvalidPos(){
		// if side that is not in move is in check --> pos invalid 
		if (whiteToMove())
			return whiteAttacks(this.squareBlackKing );
		else
			return blackAttacks(this.squareWhiteKing );
	}

	
	private boolean blackAttacks(byte fld) {
		// returns true, if the field is attacked by any Black Piece
		byte to;
		byte pce;
		
		for (int n=0 ; cc.knightMoves[fld][n] >= 0; n++) {
			to = cc.knightMoves[fld][n];
			if (tBoard[to] == 8)   // Knight
				return true;
		}
		
		// A black pawn attacking fld stands one row above it, at fld-7 or fld-9.
		if (!cc.bitsBorder8.get(fld)) {
			if (!cc.bitsBorderh.get(fld)){
				if (tBoard[fld - 7] == 7)  // Attacked from Pawn?
					return true; 
			}
			
			if (!cc.bitsBordera.get(fld)){
				if (tBoard[fld - 9] == 7)  // Attacked from Pawn?
					return true;
			}
		}
		
		for (int n=0 ; cc.kingMoves[fld][n] >= 0; n++) {
			to = cc.kingMoves[fld][n];
			if (tBoard[to] == 12)   // King
				return true;
		}
		
		pce = stopPiece(fld,(byte) -9,cc.bitsBorderUL); // Attacked diagonal UL
		if (pce == 11) return true; // Queen
		if (pce == 9) return true; //Bishop

		pce = stopPiece(fld,(byte)-7,cc.bitsBorderUR); // Attacked diagonal UR
		if (pce == 11) return true; // Queen
		if (pce == 9) return true; //Bishop

		pce = stopPiece(fld,(byte)7,cc.bitsBorderLL); // Attacked diagonal LL
		if (pce == 11) return true; // Queen
		if (pce == 9) return true; //Bishop

		pce = stopPiece(fld,(byte)9,cc.bitsBorderLR); // Attacked diagonal LR
		if (pce == 11) return true; // Queen
		if (pce == 9) return true; //Bishop

		pce = stopPiece(fld,(byte)-8,cc.bitsBorder8); // Attacked vertically
		if (pce == 11) return true; // Queen
		if (pce == 10) return true; // Rook
		
		pce = stopPiece(fld,(byte)-1,cc.bitsBordera); // Attacked horizontally
		if (pce == 11) return true; // Queen
		if (pce == 10) return true; // Rook

		pce = stopPiece(fld,(byte)1,cc.bitsBorderh); // Attacked horizontally
		if (pce == 11) return true; // Queen
		if (pce == 10) return true; // Rook

		pce = stopPiece(fld,(byte)8,cc.bitsBorder1); // Attacked vertically
		if (pce == 11) return true; // Queen
		if (pce == 10) return true; // Rook
		
		return false;
	}
	
	/**
	 * Returns the first piece met from fld along diff. It returns 0 if the edge is reached first,
	 * including when fld itself is on that edge.
	 */
	private byte stopPiece(byte fld, byte diff, BitSet border){
		byte to = fld;
	do {
		if (border.get(to))
			return 0;
		to = (byte)(to + diff);
	 } while (tBoard[to] == 0);  // get first non empty Piece
		return tBoard[to]; 
	}

	public int getPlynumber() {
		return plynumber;
	}
	
}
