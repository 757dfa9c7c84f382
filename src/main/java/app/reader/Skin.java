package app.reader;

// Colours the calculator paints with
public class Skin {
	public int background = 0xFFFFFF;
	public int title = 0x009910;
}
