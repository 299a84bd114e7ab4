/*
 * Reads PGN games one at a time from a line reader and turns each game's movetext into a list of
 * game fragments, with the main line first and every nested side line after it. A prepare method
 * opens the source and reads one line ahead into sNextLine. Each getNextGame call parses a header
 * and its movetext from that lookahead and makes the main line current. nextVariation steps
 * through the list, and the move and position accessors forward to whichever fragment is current.
 */
package tortenor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PgnSerializer {
	public PgnSerializer() {
		this.iCurrentGameNr=0;
		this.iLineNr=0;
		this.currentvariation=null;
	}
	private BufferedReader tPGNFile;

	/**
	 * Lookahead: the next line not yet consumed, or null once the reader is exhausted.
	 */
	private String sNextLine;
	private String sMovetext;
	/**
	 * Counts readLine calls since the last prepare call, so it is the number of the line held in
	 * sNextLine.
	 */
	private int iLineNr;
	private int iCurrentGameNr;
	/**
	 * Null before the first game and after nextVariation has run past the last fragment.
	 */
	private ChessGameFragment currentvariation;
	private List<ChessGameFragment> pgnvarianten=new ArrayList<ChessGameFragment>();
    private Map<String,String>pgntags = new HashMap<String,String>();
	String cMsg_LastGame_Read;
	String cMsg_LastGame_Token;

    public List<ChessGameFragment> getAllVariations() {
		return pgnvarianten;
	}
	public boolean hasMoreVariations() {
		if (pgnvarianten.indexOf(this.currentvariation) + 1 < pgnvarianten.size()) return true;
		return false;
	}
	public ChessGameFragment nextVariation() {
		// indexOf(null) gives -1, so after the end has been passed the next call starts over at
		// index 0.
		int idx=pgnvarianten.indexOf(this.currentvariation); 
		if (idx + 1 < pgnvarianten.size() )
			this.currentvariation=pgnvarianten.get(idx+1);
		else
			this.currentvariation=null; 
		return this.currentvariation;
	}

	/**
	 * This and the accessors below require a current fragment, set by getNextGame or
	 * nextVariation.
	 */
	public boolean hasMoreMoves() {
		return this.currentvariation.checkHasMoreMoves();
	}
	
	public PgnMove getNextMove() {
		return this.currentvariation.getMoveToken(1);
	}
	public PgnMove getCurrentMove() {
		return this.currentvariation.getMoveToken();
	}
	
	public boolean makeNextMove() {
		return this.currentvariation.makeNextMove();
	}

	public String getPositionAsFen() {
		return this.currentvariation.getPositionAsFen();
	}
	public String getPositionAs64chars() {
		return this.currentvariation.getPositionAs64Chars();
	}
	/**
	 * The PGN tokens of the last plys moves up to and including the current move, or of the next
	 * plys moves after it, in game order and separated by spaces; "" where there are none.
	 */
	public String getMovesBefore(int plys) {
		return getMoves(1 - plys, 0);
	}
	public String getMovesAfter(int plys) {
		return getMoves(1, plys);
	}
	/**
	 * Offsets are relative to the current move: getMovesBefore(3) asks for -2, -1 and 0, and
	 * getMovesAfter(2) asks for 1 and 2. Offsets with no token are skipped, so near the ends of
	 * the fragment fewer moves come back.
	 */
	private String getMoves(int iFirst, int iLast) {
		String sMoves = "";
		for (int offset = iFirst; offset <= iLast; offset++) {
			PgnMove mv = this.currentvariation.getMoveToken(offset);
			if (mv != null)
				sMoves += (sMoves.isEmpty() ? "" : " ") + mv.sPGNToken;
		}
		return sMoves;
	}



    
	public boolean preparePgnFile(String sFile){
		this.iCurrentGameNr=0;
		this.iLineNr=0;
		this.sNextLine="";

		try {
			tPGNFile = new BufferedReader(new FileReader(sFile));
			if(tPGNFile!=null) { 
				// Reading the first line here means sNextLine already holds the line
				// getNextGameFromFile inspects first.
				this.sNextLine=tPGNFile.readLine();
				this.iLineNr++;
				return true;
			}
			return false;
		} catch (IOException se) {
			System.err.println("preparePgnFile("+sFile+"): "+se.getMessage());
		}
		return false;
	}
    
	public boolean preparePgnReader(BufferedReader pFile) {
		this.iCurrentGameNr=0;
		this.iLineNr=0;
		this.sNextLine="";
		this.tPGNFile=pFile;
		try {
			this.sNextLine=tPGNFile.readLine();
			this.iLineNr++;
			return true;
		} catch (IOException e) {
		}
		return false;

	}

	
	
	public boolean closeFile() {
		if(tPGNFile==null) return false;
		try {
			tPGNFile.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	public int getPgnVariationCount() {
		return pgnvarianten.size();
	}
	
	public ChessGameFragment getVariation(int iVariationNr){
		return pgnvarianten.get(iVariationNr);
	}
	public String getTag(String fTag){
		// Keys are stored upper-case, so the lookup ignores the case of fTag; a missing tag gives
		// null.
		return pgntags.get(fTag.toUpperCase());
	}
	/**
	 * Drops the previous game's fragments and tags. On success the main line becomes current.
	 */
	public boolean getNextGame(){
		pgnvarianten.clear();
		pgntags.clear();
		boolean rc= this.getNextGameFromFile();
		if (rc) {
			// addVariation puts its own fragment first, so index 0 is the main line.
			this.currentvariation=this.pgnvarianten.get(0);
		}
		return rc;
	}
	
	/**
	 * Example: "1. e4 (1. d4 d5) e5" splits into "1. e4 ", "(1. d4 d5)" and " e5". The fragment
	 * plays e4, strips the brackets and undoes e4, then parses "1. d4 d5" from the start position.
	 * Finally " e5" extends the main line, giving [main, d4 line].
	 */
	private List<ChessGameFragment> addVariation(String startfen,String content){
		
		ChessGameFragment thisvariation=new ChessGameFragment(startfen);

		List<ChessGameFragment> listsubvars=new ArrayList<ChessGameFragment>();

		String thisvar="";
		String subvar="";
		boolean incomment=false;
		boolean invariation=false;

		if ("".equals(startfen) || startfen==null)
			startfen=thisvariation.getStartpositionFEN(); 

		// split the movetext so that every comment and variation starts or ends its own part
		String tmp=content.replaceAll("\\(","~#~(");
		tmp=tmp.replaceAll("\\)", ")~#~");
		tmp=tmp.replaceAll("\\{","~#~{");
		tmp=tmp.replaceAll("\\}", "}~#~");

		String[] parts = tmp.split("~#~");
		// Shared depth of the outermost open comment or side line; only text at depth 0 goes to
		// this fragment.
		int indent=0;
		for (String part : parts) {
			String addpart=part;
	
			if (part.startsWith("{") && !invariation) {
				indent++;
				incomment=true;
			}
			if (incomment) {
				if (!invariation)
					thisvar+=addpart;
				else
					subvar+=addpart;
				addpart=null;
				if (part.endsWith("}")) { 
					incomment=(--indent)>0;
				}
			}
			if (addpart!=null) {
				if (part.startsWith("(")) {
					invariation=true;
					// Only the outermost bracket flushes the pending main-line text, so the move
					// the side line replaces has been played before the undo below.
					if (indent==0) {
						thisvariation.extendFragment(thisvar);
						thisvar="";
					}
					indent++;
				}
				if (invariation) {
					subvar+=addpart;
					addpart=null;
					if (part.endsWith(")")) {
						invariation=(--indent)>0;
						if (indent==0) {
							int len=subvar.length();
							// Strips only the outer brackets: "(a (b) c)" becomes "a (b) c", and
							// the recursive call splits the inner one again.
							subvar=subvar.substring(1,len-1);
							thisvariation.moveToEnd();
							
							// A side line replaces the last move played, so it starts from the
							// position before that move; moveToEnd then restores the main line's
							// end.
							thisvariation.undoMove();
							listsubvars.addAll(addVariation(thisvariation.getPositionAsFen(),subvar));
							thisvariation.moveToEnd();
							subvar="";						
						}	
					}
				}
			}
			if (addpart!=null) thisvar+=addpart;
		}
		thisvariation.extendFragment(thisvar);
		listsubvars.add(0,thisvariation);

		return listsubvars;
	}
	public int getLineNr(){
		return this.iLineNr;
	}

	public int getGameNr(){
		return this.iCurrentGameNr;
	}

	private void extractTags(String sHeadertext) {
		String[] tags=sHeadertext.split("[\\[\\]]");
		String tag,value;
		for (String tg : tags) {
			int eqPos= tg.indexOf("=");
			// Falls back to the first space; a split point below 2, such as the leading space of a
			// blank piece between tags, skips the piece.
			if (eqPos < 1) eqPos= tg.indexOf(" ");
			if (eqPos > 1) {
				tag=tg.substring(0,eqPos);
				value=tg.substring(eqPos+1);
				// Event "Open" is stored as EVENT → Open; a later duplicate key overwrites the
				// earlier one.
				value=value.replace('"',' ').trim();
				pgntags.put(tag.toUpperCase(), value);
			}

		  }
		
	}

	/**
	 * Skips lines until one starts with '[', collects the header lines, then collects movetext up
	 * to the next line starting with '['. That line stays in sNextLine for the next call. Returns
	 * false if the reader is not ready or read to its end at the start, ends before a header, or
	 * runs dry inside the header.
	 */
	private boolean getNextGameFromFile() {
		String sHeadertext="";
		try {
			if (tPGNFile.ready() == false || sNextLine == null) return false;
			this.iCurrentGameNr++;
			sHeadertext = "";
			sMovetext = "";
			do {
				if (sNextLine.length() != 0
						&& sNextLine.charAt(0) == '[') {
					while(sNextLine.length() > 0
							&& sNextLine.charAt(0) == '[') {
						sHeadertext = sHeadertext +" "+sNextLine;
						sNextLine = tPGNFile.readLine();
						this.iLineNr++;
											
						if (tPGNFile.ready() == false) return false;
					} 
					extractTags(sHeadertext);

					// The first line is always taken; after that, collection stops at a line
					// starting with '[', which stays in sNextLine for the next game, or at the end
					// of input.
					while(sNextLine.length() == 0
							|| sNextLine.charAt(0) != '['
							|| sMovetext == "") {
						sMovetext = sMovetext + " " + sNextLine;
						sNextLine = tPGNFile.readLine();
						this.iLineNr++;
						if (sNextLine == null) 
							break;
					}
				
					String sFen= getTag("FEN");
					pgnvarianten=addVariation(sFen, sMovetext);
					return true;
				}
				// Lines before the first header are skipped.
				sNextLine = tPGNFile.readLine(); this.iLineNr++;
			} while (tPGNFile.ready() && sNextLine != null);
		}
		catch (IOException se) {
			return false;
		}
		return false;
	}


}
