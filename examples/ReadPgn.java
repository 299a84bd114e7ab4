import tortenor.PgnSerializer;

/**
 * Reads a PGN file and prints, for each game, its players, the number of variations besides the
 * main line, the main line's ply count and the FEN at its end.
 * Run after building: java -cp target/classes examples/ReadPgn.java FILE.pgn
 */
public class ReadPgn {
	public static void main(String[] args) {
		PgnSerializer serializer = new PgnSerializer();
		if (!serializer.preparePgnFile(args[0]))
			return;
		while (serializer.getNextGame()) {
			int plies = 0;
			while (serializer.hasMoreMoves() && serializer.makeNextMove())
				plies++;
			System.out.format("Game %d: %s - %s, %d variations, %d plies, %s%n",
					serializer.getGameNr(), serializer.getTag("White"), serializer.getTag("Black"),
					serializer.getPgnVariationCount() - 1, plies, serializer.getPositionAsFen());
		}
		serializer.closeFile();
	}
}
