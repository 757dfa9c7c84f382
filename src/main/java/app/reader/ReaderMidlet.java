package app.reader;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

public class ReaderMidlet extends GameCanvas implements CommandListener {
	public Display display;
	private BackgroundPainter bgPainter;
	public ChapterLoadCanvas loader = null;
	public int presetWidth;
	public int numberWidth;
	public static int selected;
	public static int lastOpened;
	public static String footerText = null;
	public static int status;
	public static int pageCount;
	public static int currentPage;
	public int padding;
	public int footerTop;
	public int digitOffset;
	public int numberColumnWidth;
	public static byte[] chapterData;
	public static char[] lineTypes;
	public static int[] lineOffsets;
	public static short[] pageStarts;
	public static short[] anchorLines;
	public static int lineCount;
	public static int lineTotal;
	private boolean pendingRedraw = false;
	private boolean layoutPending = false;
	private int touchMode = 0;
	private boolean firstRun = true;
	private MainScreen menu = null;
	public Form helpForm = null;
	public boolean needsLayout = false;
	public int lineHeight;
	public int altLineHeight;
	public int maxBytes = 0;
	private int pageGroupCount;
	private int numberX;
	private int rightNumberX;
	private int indexPage;
	private int listTop;
	private int bottomLimit;
	private int rowsPerPage;
	public int textX;
	private int rightColumnX;
	public Image selector;
	private int highlightX;
	private int highlightY;
	private int titleWidth;
	private int columns = 2;
	private int sampleLabelWidth = 0;
	public boolean initialized = false;
	public static boolean reading;
	public static boolean contentLoaded;
	public static boolean inList;
	public boolean keepPage;
	public boolean restoreSelection = false;
	ZakatCalc calculator = null;
	public SliderBar pager;
	public int barWidth;
	public int canvasWidth;
	public int canvasHeight;
	private int titleHeight;
	public int fontSize = Font.SIZE_SMALL;
	public int footerHeight;
	public Font normalFont;
	public Font boldFont;
	public Font titleFont;
	int halfDigitWidth = 0;
	public int lineOffset = 0;
	public boolean loading = false;
	public boolean loadAborted = false;
	public Image pageCache = null;
	public static int chapterDataLength;
	public int textMargin;
	public int topMargin;
	public int bottomMargin;
	public int listIndent;
	public static short aTagStyle = 1;
	public static short lTagStyle = 2;
	public static short[] fontWidths;
	private final Command backCommand = new Command("Back", Command.OK, 2);
	private final Command openCommand = new Command("Open", Command.OK, 1);
	private final Command indexCommand = new Command("Index", Command.OK, 3);
	public List contentsList = null;
	public static final String[] chapterTitles = {"What is Zakah", "Importance of Zakah", "Wisdom behind Zakah",
			"Withholding Zakah", "When to give Zakah", "Zakah on Currency", "Zakah on Ornaments", "Zakah on Securities",
			"Zakah on Shares", "Zakah on Debts", "Zakah on Commercial assets", "Zakah on Industry",
			"Zakah on Agriculture", "Zakah on Cattle", "Zakah on Mineral Resources", "Zakah on Capital Goods",
			"Zakah on Earnings", "Zakah on Ill-gotten money", "Who deserves Zakah", "Glossary", "Questions & Answers"};
	public static Image[] glyphImages;
	public byte[] rowBytes;
	public short pendingGlyph;
	public static final int LINE_GAP = 24;
	private static int LEFT_PAD = 20;
	// 16 bytes per glyph: byte 0 is the bottom row, bytes 1..15 are rows top to bottom, one bit per pixel
	public static short[] glyphBitmaps = {0, 0, 0, 0, 0, 8, 0, 0, 2, 3, 65, 65, 97, 126, 60, 0, 0, 0, 0, 0, 0, 0, 0, 4, 8, 16, 28,
			24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 8, 16, 28, 24, 0, 24, 0, 0, 0, 0, 0, 0, 0, 124, 198, 192, 96, 48, 48, 0,
			48, 48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 54, 48, 30, 56, 0, 0, 0, 0, 0, 0, 60, 64, 8, 24, 24, 24, 24,
			24, 24, 24, 16, 0, 0, 0, 0, 0, 60, 64, 8, 24, 24, 24, 24, 24, 31, 15, 0, 0, 0, 0, 0, 8, 16, 24, 16, 8, 24,
			24, 24, 24, 24, 24, 16, 0, 0, 0, 0, 8, 16, 24, 16, 8, 24, 24, 24, 24, 31, 15, 0, 0, 0, 0, 0, 0, 0, 4, 8, 12,
			8, 2, 5, 9, 15, 7, 1, 6, 124, 56, 0, 0, 0, 8, 24, 24, 24, 24, 24, 24, 24, 16, 8, 16, 24, 16, 0, 0, 0, 8, 24,
			24, 24, 24, 24, 24, 31, 15, 16, 32, 48, 32, 0, 0, 0, 0, 16, 32, 48, 34, 3, 1, 255, 254, 0, 0, 0, 0, 0, 0, 0,
			0, 64, 128, 195, 135, 8, 16, 158, 130, 194, 252, 120, 0, 0, 0, 0, 0, 0, 16, 32, 48, 32, 0, 67, 131, 193,
			255, 126, 0, 0, 0, 0, 8, 24, 24, 24, 24, 24, 24, 24, 24, 16, 0, 0, 0, 0, 0, 0, 8, 24, 24, 24, 24, 24, 24,
			31, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 1, 255, 254, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 66, 131, 129,
			255, 126, 0, 0, 8, 0, 0, 0, 0, 5, 0, 0, 6, 7, 9, 9, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 36, 0, 0, 2, 3, 1, 255,
			254, 0, 0, 0, 0, 0, 0, 0, 0, 36, 0, 0, 66, 131, 129, 255, 126, 0, 0, 0, 0, 0, 0, 0, 16, 0, 40, 0, 2, 3, 1,
			255, 254, 0, 0, 0, 0, 0, 0, 0, 8, 0, 20, 0, 66, 131, 129, 255, 126, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 24, 44,
			6, 255, 254, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 48, 76, 31, 35, 64, 72, 96, 127, 62, 0, 0, 0, 0, 0, 0, 0, 24,
			44, 6, 255, 254, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 48, 76, 31, 35, 64, 64, 96, 127, 62, 0, 0, 0, 0, 16, 0, 0,
			24, 44, 6, 255, 254, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 48, 76, 31, 35, 64, 64, 96, 127, 62, 0, 0, 0, 0, 0, 0,
			4, 6, 3, 33, 63, 30, 0, 0, 0, 0, 0, 0, 0, 0, 16, 0, 4, 6, 3, 33, 63, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			2, 3, 1, 1, 1, 6, 124, 56, 0, 0, 0, 0, 0, 4, 0, 0, 2, 3, 1, 1, 1, 6, 124, 56, 0, 0, 0, 0, 0, 0, 0, 0, 1, 37,
			255, 218, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 37, 191, 154, 144, 144, 240, 96, 0, 0, 0, 0, 4, 0, 10, 0,
			1, 37, 255, 218, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 10, 0, 1, 37, 191, 154, 144, 144, 240, 96, 0, 0, 0, 0, 0, 0,
			0, 6, 41, 49, 255, 222, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 9, 49, 191, 158, 144, 144, 240, 96, 0, 0, 0, 0,
			4, 0, 0, 6, 41, 49, 255, 222, 16, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 6, 9, 49, 191, 158, 144, 144, 240, 96, 0, 0,
			0, 32, 48, 32, 32, 38, 41, 49, 255, 254, 0, 0, 0, 0, 0, 0, 0, 32, 50, 32, 32, 38, 41, 49, 255, 254, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 28, 34, 48, 24, 254, 252, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 32, 32, 30, 28, 32, 64, 64,
			96, 127, 62, 0, 0, 0, 0, 0, 0, 0, 14, 31, 14, 255, 251, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 62, 28, 39, 67,
			64, 96, 127, 62, 0, 0, 0, 16, 0, 0, 28, 34, 48, 24, 254, 252, 0, 0, 0, 0, 0, 0, 16, 0, 0, 28, 32, 32, 30,
			28, 32, 64, 64, 96, 127, 62, 0, 0, 0, 0, 4, 0, 0, 14, 31, 14, 255, 251, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 28,
			62, 28, 39, 67, 64, 96, 127, 62, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 2, 0, 0, 2, 5, 9,
			15, 1, 255, 254, 0, 0, 0, 0, 0, 0, 2, 0, 0, 2, 5, 73, 143, 129, 255, 126, 0, 0, 0, 0, 0, 0, 9, 0, 0, 2, 5,
			9, 15, 1, 255, 254, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 2, 5, 9, 79, 71, 97, 126, 60, 0, 0, 0, 0, 1, 6, 24, 48,
			24, 6, 1, 255, 254, 0, 0, 0, 0, 0, 0, 0, 1, 3, 11, 19, 91, 147, 131, 255, 126, 0, 0, 0, 0, 0, 0, 0, 1, 3, 3,
			3, 3, 3, 3, 255, 254, 0, 0, 0, 0, 0, 0, 0, 1, 3, 3, 3, 3, 3, 3, 67, 67, 99, 126, 60, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 6, 11, 249, 253, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 59, 121, 109, 102, 96, 96, 64, 0, 0, 0, 0, 8, 0,
			0, 2, 3, 1, 255, 254, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 2, 3, 65, 65, 97, 126, 60, 0, 0, 0, 0, 0, 0, 0,
			56, 28, 38, 25, 255, 238, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 7, 9, 9, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
			6, 10, 20, 255, 255, 18, 14, 6, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 9, 15, 7, 1, 6, 124, 56, 0, 0, 0, 0, 0, 0, 3,
			7, 8, 16, 158, 130, 194, 252, 120, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 67, 131, 193, 255, 126, 0, 0, 0, 0, 0,
			0, 0, 0, 2, 3, 1, 255, 254, 0, 0, 36, 0, 72, 0, 0, 0, 0, 0, 3, 7, 8, 16, 158, 130, 194, 252, 120, 0, 72, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 67, 131, 193, 255, 126, 0, 0, 0, 0, 0, 15, 16, 3, 3, 0, 0, 0, 1, 3, 0, 0, 0, 0, 0,
			0, 0, 16, 34, 51, 35, 0, 0, 0, 1, 3, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 3, 0, 0, 0, 1, 19, 32, 48, 32, 0, 0, 0,
			0, 0, 2, 3, 3, 0, 0, 0, 1, 3, 0, 0, 0, 0, 0, 0, 8, 12, 12, 8, 136, 200, 88, 48, 200, 240, 0, 0, 0, 0, 0, 0,
			8, 24, 24, 24, 152, 216, 124, 55, 227, 192, 0, 0, 0, 0, 0, 18, 36, 72, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 18, 36, 72, 0, 0, 0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 102, 170, 238, 68, 136, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 36, 72, 0, 0, 2, 4, 8, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
			4, 8, 16, 0, 0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 6, 10, 14, 4, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 10,
			14, 4, 8, 0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 8, 16, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 255, 255, 0, 4, 8, 16, 0, 0, 2, 74, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 74, 52, 0, 0,
			0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 6, 10, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 10, 12, 0, 0, 0,
			0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 0, 8, 16, 24, 22, 7, 9, 9, 15, 14, 0, 0, 0, 0, 0, 0, 18, 36, 72, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0};
	// per glyph (code - 160): whether the preceding glyph joins to it
	public static byte[] joinsForward = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0};
	// per glyph (code - 160): whether it joins to the preceding glyph
	public static byte[] joinsBackward = {1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0};
	// replacement glyph codes: [0] when followed by a joining glyph, [1] when preceded by one
	public static short[][] shapeForms = {{223, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 172, 172, 0, 0, 0, 177, 0, 0, 180, 0, 182, 0,
			184, 0, 186, 0, 188, 0, 0, 0, 0, 0, 194, 0, 196, 0, 198, 0, 200, 0, 0, 0, 204, 0, 206, 0, 208, 0, 210, 0, 0,
			213, 0, 215, 0, 217, 0, 219, 0, 221, 0, 223, 0, 225, 0, 0, 231, 231, 0, 231, 231, 0, 0, 0, 0, 0, 0, 241,
			241, 242, 243, 245, 245, 247, 247, 249, 249, 251, 251, 253, 253, 0, 241},
			{0, 0, 0, 0, 0, 166, 0, 168, 0, 0, 171, 0, 0, 174, 0, 176, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 206, 207, 0, 0, 210, 211, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			227, 0, 0, 0, 230, 0, 0, 233, 0, 0, 0, 0, 0, 239, 0, 241, 241, 242, 243, 245, 245, 247, 247, 249, 249, 251,
			251, 253, 253, 0, 241}};
	public static byte[] glyphOrder = {41, 39, 23, 56, 54, 49, 45, 66, 29, 27, 25, 30, 37, 35, 72, 18, 60, 15, 21, 64, 62, 58,
			42, -1, 31, 13, 4, 9, 32, 78, 69, 19, 68, 33, 43, -2, 5, 7, 10};
	public static short alertError = 1;
	public static short alertInfo = 2;
	public static short[] altFontWidths;
	public static char[] lineMarks;
	private int lastGameAction = -1;
	private boolean paged = false;
	private static char[] titleWraps;
	private static short[] titlePage;
	public static short[] paragraphStyle;
	private static short[] pageEnds;
	private static short[] titleRow;
	private Graphics graphics = null;

	static {
		fontWidths = new short[127];
		altFontWidths = new short[127];
		lineOffsets = new int[11800];
		pageStarts = new short[4000];
		lineTypes = new char[11800];
		lineMarks = new char[11800];
		anchorLines = new short[500];
		glyphImages = new Image[95];
		paragraphStyle = new short[500];
		titleWraps = new char[chapterTitles.length];
		titlePage = new short[chapterTitles.length];
		pageEnds = new short[40];
		titleRow = new short[chapterTitles.length];
	}

	public ReaderMidlet(Display display, ZakatCalc calculator, MainScreen menu) {
		super(false);
		addCommand(backCommand);
		addCommand(openCommand);
		addCommand(indexCommand);
		setCommandListener(this);
		this.menu = menu;
		this.display = display;
		this.calculator = calculator;
		bgPainter = new BackgroundPainter(this);
		keepPage = false;
		footerText = null;
		lastOpened = 0;
		lineCount = 0;
		lineTotal = 0;
		currentPage = 1;
		contentLoaded = false;
		selected = 1;
		reading = false;
		inList = true;
		rowsPerPage = 1;
		footerHeight = 12;
		presetWidth = 116;
		indexPage = 1;
		fontSize = defaultFontSize();
		maxBytes = 50000;
	}

	public final void refresh() {
		repaint();
	}

	private final void layout(Graphics graphics) {
		this.selector = null;
		contentsList = null;
		normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		sampleLabelWidth = normalFont.stringWidth("10 " + chapterTitles[10]);
		halfDigitWidth = normalFont.stringWidth("37") >> 1;
		pager = new SliderBar(canvasWidth, canvasHeight, 0);
		barWidth = pager.getBarWidth();
		try {
			this.selector = Image.createImage("/images/selector.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (short code = 0; code < 127; code++) {
			char c = (char) code;
			fontWidths[code] = (short) normalFont.charWidth(c);
			altFontWidths[code] = (short) boldFont.charWidth(c);
		}
		String widestRow = "10 Zakah on Commercial assets  12 Zakah on Commercial assetss";
		columns = 2;
		int twoColumnWidth = normalFont.stringWidth(widestRow) + 5;
		if (canvasWidth < 176 || twoColumnWidth > canvasWidth - barWidth) {
			columns = 1;
		}
		if (canvasWidth <= 128) {
			titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			titleHeight = titleFont.getHeight();
			titleWidth = titleFont.stringWidth("Zakat Guide");
		} else {
			titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			titleHeight = titleFont.getHeight();
			titleWidth = titleFont.stringWidth("Guide on Zakat");
		}
		lineHeight = normalFont.getHeight();
		altLineHeight = boldFont.getHeight();
		footerHeight = lineHeight + 3;
		numberWidth = normalFont.stringWidth("288");
		digitOffset = halfDigitWidth + (fontWidths['A'] >> 1);
		footerTop = canvasHeight - footerHeight;
		padding = 2;
		textMargin = barWidth + 4;
		topMargin = 4;
		bottomMargin = footerHeight + 2;
		listIndent = 4;
		bottomLimit = canvasHeight - (titleHeight + 2);
		listTop = titleHeight;
		rowsPerPage = bottomLimit / lineHeight;
		if (bottomLimit % lineHeight >= lineHeight - 1) {
			rowsPerPage++;
		}
		numberColumnWidth = numberWidth;
		numberX = 5;
		textX = numberX + numberColumnWidth + 2;
		rightNumberX = (canvasWidth >> 1) + (textX >> 1) - 2 - barWidth;
		rightColumnX = rightNumberX + numberColumnWidth + 2;
		if (columns == 1) {
			pageGroupCount = chapterTitles.length / rowsPerPage;
			if (pageGroupCount * rowsPerPage < chapterTitles.length) {
				pageGroupCount++;
			}
		} else {
			pageGroupCount = (chapterTitles.length + 1 >> 1) / rowsPerPage;
			if (pageGroupCount * rowsPerPage < chapterTitles.length + 1 >> 1) {
				pageGroupCount++;
			}
		}
		indexPage = 1;
		currentPage = 1;
		selected = 1;
		if (!restoreSelection) {
			highlightX = 0;
			highlightY = listTop + (lineHeight >> 1) - 6;
		} else {
			updateSelection();
		}
		initialized = true;
		for (short glyph = 0; glyph < 95; glyph++) {
			glyphImages[glyph] = createGlyph((short) (160 + glyph));
		}
		rowBytes = new byte[400];
		// titles too wide for one row wrap onto two; work out which index page each title falls on
		if (sampleLabelWidth >= canvasWidth - barWidth - 5 - textX) {
			int rowY = listTop;
			int page = 0;
			int row = 0;
			short index;
			for (index = 0; index < chapterTitles.length; index++) {
				titlePage[index] = (short) page;
				if (normalFont.stringWidth(chapterTitles[index]) >= canvasWidth - barWidth - 5 - textX) {
					titleWraps[index] = '\u0001';
					titleRow[index] = (short) row;
					rowY += lineHeight << 1;
					row++;
					row++;
					if (rowY + lineHeight > canvasHeight - listTop) {
						pageEnds[page] = (short) (index + 1);
						rowY = listTop;
						page++;
						row = 0;
					}
				} else {
					titleWraps[index] = '\0';
					rowY += lineHeight;
					titleRow[index] = (short) row;
					row++;
					if (rowY + lineHeight > canvasHeight - listTop) {
						pageEnds[page] = (short) (index + 1);
						rowY = listTop;
						page++;
						row = 0;
					}
				}
			}
			pageEnds[++page] = index;
			// the index draws one row a title unless it is paged, so only then do these pages count
			if (paged) {
				pageGroupCount = page;
			}
		}
	}

	public final void paint(Graphics graphics) {
		this.graphics = graphics;
		try {
			if (!reading || contentLoaded || inList) {
				if (!initialized) {
					layout(graphics);
					initialized = true;
				}
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, canvasWidth, canvasHeight);
				if (reading && contentLoaded && !inList) {
					if (contentLoaded) {
						bgPainter.paint(graphics);
					}
					keepPage = false;
					graphics.setColor(0);
					graphics.drawRect(0, canvasHeight - footerHeight, canvasWidth - barWidth - 1, 0);
					graphics.setColor(0x666666);
					graphics.setFont(normalFont);
					footerText = selected + ". " + chapterTitles[selected - 1];
					if (footerText != null && footerText.length() != 0) {
						graphics.drawString(footerText, 4, canvasHeight - (footerHeight >> 1) - (lineHeight >> 1), 0);
					}
					pager.setTotal(pageCount);
					pager.setPosition(currentPage);
					pager.paint(graphics);
				}
				if (inList) {
					graphics.setColor(0x009910);
					graphics.setFont(titleFont);
					if (canvasWidth <= 128) {
						graphics.drawString("Zakat Guide", canvasWidth - titleWidth - barWidth >> 1, 1, 0);
					} else {
						graphics.drawString("Guide on Zakat", canvasWidth - titleWidth >> 1, 1, 0);
					}
					int first = (indexPage - 1) * (rowsPerPage << 1);
					if (columns == 1) {
						first = (indexPage - 1) * rowsPerPage;
					}
					int drawn = 0;
					int index = first;
					int rowY = listTop;
					graphics.setFont(normalFont);
					updateSelection();
					graphics.setColor(0xFFCC33);
					if (columns == 1) {
						graphics.fillRect(highlightX, highlightY, canvasWidth - 4 - barWidth, lineHeight);
					} else {
						graphics.fillRect(highlightX, highlightY, rightNumberX - 4, lineHeight);
					}
					graphics.setColor(0x009910);
					for (int row = first; row < first + rowsPerPage && drawn <= rowsPerPage << 1; row++) {
						try {
							graphics.setColor(0);
							graphics.drawString(chapterTitles[index], textX, rowY, 0);
							if (columns == 2) {
								try {
									graphics.drawString(chapterTitles[index + 1], rightColumnX, rowY, 0);
									graphics.drawString(String.valueOf(index + 2), rightNumberX, rowY, 0);
								} catch (Exception e) {}
							}
							graphics.setColor(0x009910);
							graphics.drawString(String.valueOf(index + 1), numberX, rowY, 0);
						} catch (Exception e) {
							break;
						}
						index += columns;
						drawn += columns;
						rowY += lineHeight;
					}
					graphics.setColor(0);
					graphics.setFont(normalFont);
					pager.setTotal(pageGroupCount);
					pager.setPosition(indexPage);
					pager.paint(graphics);
				}
				if (restoreSelection) {
					restoreSelection = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (keyCode != 10 && keyCode != 13 && keyCode != KEY_NUM5 && keyCode != KEY_POUND && keyCode != KEY_STAR) {
			switch (gameAction) {
				case UP:
					if (!inList) {
						if (currentPage > 1) {
							currentPage--;
							pager.stepBack();
							repaint();
						}
					} else {
						if (paged) {
							if (selected - 1 > 0 && titlePage[selected - 2] == titlePage[selected - 1]) {
								if (titleWraps[selected - 2] == '\u0001') {
									highlightY -= lineHeight << 1;
								} else {
									highlightY -= lineHeight;
								}
							} else {
								if (selected - 1 <= 0) {
									indexPage = titlePage[chapterTitles.length - 1] + 1;
								} else {
									indexPage = titlePage[selected - 2] + 1;
								}
								short pageFirst;
								if (indexPage == 1) {
									pageFirst = 0;
								} else {
									pageFirst = pageEnds[indexPage - 2];
								}
								int pageLast = pageEnds[indexPage - 1] - 1;
								if (pageLast <= 0) {
									pageLast = chapterTitles.length;
								}
								highlightY = listTop + (lineHeight >> 1) - 6;
								for (int title = pageFirst; title < pageLast; title++) {
									if (titleWraps[title] == '\u0001') {
										highlightY += lineHeight << 1;
									} else {
										highlightY += lineHeight;
									}
								}
							}
						} else if (highlightY - lineHeight >= listTop + (lineHeight >> 1) - 6) {
							highlightY -= lineHeight;
						} else {
							highlightY = bottomLimit + 6;
							indexPage--;
							if (indexPage < 1) {
								if (highlightX == 0) {
									selected = chapterTitles.length + columns;
								} else {
									selected = chapterTitles.length - 1 + columns;
								}
								indexPage = pageGroupCount;
							}
						}
						selected -= columns;
						if (selected <= 0) {
							selected = chapterTitles.length;
						}
						pager.stepBack();
						if (!paged) {
							updateSelection();
						}
						repaint();
					}
					return;
				case LEFT:
					if (inList && columns > 1 && highlightX != 0) {
						highlightX = 0;
						selected--;
						repaint();
					}
					return;
				case RIGHT:
					if (inList && columns > 1 && selected + 1 <= chapterTitles.length && highlightX == 0) {
						highlightX = rightColumnX - 4 - 2 - numberColumnWidth;
						selected++;
						repaint();
					}
					return;
				case DOWN:
					if (!inList) {
						if (currentPage < pageCount) {
							currentPage++;
							pager.stepForward();
							repaint();
						}
					} else {
						int pageLast = (rowsPerPage << columns - 1) * indexPage;
						if (paged) {
							pageLast = pageEnds[indexPage - 1];
						}
						if (pageLast == 0) {
							pageLast = chapterTitles.length;
						}
						if (pageLast > chapterTitles.length) {
							pageLast = chapterTitles.length;
						}
						if (selected + columns <= pageLast) {
							if (paged) {
								if (titleWraps[selected - 1] == '\u0001') {
									highlightY += lineHeight << 1;
								} else {
									highlightY += lineHeight;
								}
							} else {
								highlightY += lineHeight;
							}
						} else {
							highlightY = listTop + (lineHeight >> 1) - 6;
							indexPage++;
							if (indexPage > pageGroupCount) {
								if (highlightX == 0) {
									selected = 1 - columns;
								} else {
									selected = 2 - columns;
								}
								indexPage = 1;
							}
						}
						selected += columns;
						pager.stepForward();
						if (!paged) {
							updateSelection();
						}
						repaint();
					}
					return;
				case FIRE:
				case KEY_POUND:
				case KEY_STAR:
					if (!inList) {
						showIndex();
					} else {
						if (!contentLoaded || lastOpened != selected) {
							contentLoaded = false;
							if (!keepPage) {
								currentPage = 1;
							}
						}
						reading = true;
						if (lastOpened != selected) {
							openChapter();
						}
						lastOpened = selected;
						inList = false;
					}
					repaint();
					return;
				case GAME_B:
					if (!inList) {
						showIndex();
						repaint();
					}
					return;
				default:
					return;
			}
		}
		if (!inList) {
			showIndex();
		} else {
			if (!contentLoaded || lastOpened != selected) {
				contentLoaded = false;
				if (!keepPage) {
					currentPage = 1;
				}
			}
			reading = true;
			if (lastOpened != selected) {
				openChapter();
			}
			lastOpened = selected;
			inList = false;
		}
		repaint();
	}

	public final void keyRepeated(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (gameAction == UP || gameAction == DOWN) {
			keyPressed(keyCode);
		}
	}

	public final void pointerPressed(int x, int y) {
		if (inList) {
			int chapter = chapterAt(y);
			if (chapter > 0) {
				selected = chapter;
				openSelected();
			}
		}
	}

	// Maps a y coordinate on the index screen to a 1-based chapter number, 0 if none
	private int chapterAt(int y) {
		int rowY = listTop + (lineHeight >> 1) - 6;
		int row = 1;
		while (rowY <= canvasHeight && (y < rowY || y > rowY + lineHeight)) {
			rowY += lineHeight;
			row++;
		}
		short pageFirst;
		if (indexPage == 1) {
			pageFirst = 0;
		} else {
			pageFirst = (short) ((indexPage - 1) * rowsPerPage);
		}
		int pageLast = Math.min(pageFirst + rowsPerPage, chapterTitles.length);
		if (pageLast <= 0) {
			pageLast = chapterTitles.length;
		}
		int rowCount = 0;
		for (int chapter = pageFirst + 1; chapter <= pageLast; chapter++) {
			if (paged && titleWraps[chapter - 1] == '\u0001') {
				if (row == ++rowCount) {
					return chapter;
				}
				rowCount++;
			} else {
				rowCount++;
			}
			if (row == rowCount) {
				return chapter;
			}
		}
		return 0;
	}

	public final void showIndex() {
		inList = true;
		repaint();
	}

	public final void goToFirst() {
		if (inList) {
			highlightY = listTop + (lineHeight >> 1) - 6;
			indexPage = 1;
			if (selected % 2 == 0) {
				selected = 2;
			} else {
				selected = 1;
			}
			repaint();
			return;
		}
		if (!inList) {
			currentPage = 1;
			pager.setPosition(1);
			repaint();
		}
	}

	public final void goToLast() {
		if (inList) {
			highlightY = bottomLimit + 6;
			indexPage = pageGroupCount;
			selected = chapterTitles.length;
			if (paged) {
				indexPage = titlePage[chapterTitles.length - 1] + 1;
			}
			repaint();
			return;
		}
		if (!inList) {
			currentPage = pageCount;
			pager.setPosition(currentPage);
			repaint();
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		try {
			if (command == indexCommand) {
				showIndex();
			} else if (command == backCommand) {
				display.setCurrent(menu);
			} else if (command == openCommand) {
				if (!contentLoaded || lastOpened != selected) {
					contentLoaded = false;
					if (!keepPage) {
						currentPage = 1;
					}
				}
				reading = true;
				if (lastOpened != selected) {
					openChapter();
				}
				lastOpened = selected;
				inList = false;
				repaint();
			}
		} catch (Exception e) {}
	}

	public final void showAlert(String message, String title, int type) {
		Alert alert = null;
		if (type == alertError) {
			alert = new Alert(title, message, null, AlertType.ERROR);
		} else if (type == alertInfo) {
			alert = new Alert(title, message, null, AlertType.INFO);
		}
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}

	public final void openChapter() {
		inList = false;
		loader = new ChapterLoadCanvas(this, display, canvasWidth, canvasHeight, 1);
		display.setCurrent(loader);
		new Thread(loader).start();
	}

	public void findPage(int anchor) {
		try {
			if (pageCount != 1) {
				int line = anchorLines[anchor] + 1;
				for (short page = 1; page <= pageCount; page++) {
					if (line >= pageStarts[page] && line <= pageStarts[page + 1] - 1) {
						currentPage = page;
						return;
					}
					if (page == pageCount) {
						currentPage = page;
						return;
					}
				}
				return;
			}
			currentPage = 1;
		} catch (Exception e) {
			e.printStackTrace();
			currentPage = 1;
		}
	}

	public final void updateSelection() {
		try {
			if (columns == 2 && (indexPage - 1) * (rowsPerPage << 1) == 98) {
				selected++;
			}
			if (selected > 99) {
				selected = 99;
			}
			highlightY = listTop + (lineHeight >> 1) - 6;
			highlightX = 0;
			if (selected % 2 == 0 && columns == 2) {
				highlightX = rightColumnX - 4 - 2 - numberColumnWidth;
			} else {
				highlightX = 0;
			}
			indexPage = (selected >> columns - 1) / rowsPerPage;
			if (indexPage * rowsPerPage < selected / columns
					|| indexPage * rowsPerPage == selected / columns && selected % columns != 0) {
				indexPage++;
			}
			if (indexPage == 0) {
				indexPage = 1;
			}
			int offset = selected - (indexPage - 1) * (rowsPerPage << columns - 1);
			int row = 0;
			if (offset != 0) {
				row = offset >> columns - 1;
				if (row << columns - 1 < offset) {
					row++;
				}
			}
			highlightY += lineHeight * (row - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int defaultFontSize() {
		return Font.SIZE_SMALL;
	}

	public void openSelected() {
		if (!contentLoaded || lastOpened != selected) {
			contentLoaded = false;
			if (!keepPage) {
				currentPage = 1;
			}
		}
		reading = true;
		if (lastOpened != selected) {
			openChapter();
		}
		lastOpened = selected;
		inList = false;
		repaint();
	}

	// Builds an 8x16 image for a glyph code from its bitmap rows
	private static Image createGlyph(short code) {
		if (code < 160) {
			return null;
		}
		int[] pixels = new int[128];
		int base = code - 160 << 4;
		int color = code >= 240 ? 0xFF000066 : 0xFF339933;
		for (short row = 1; row < 16; row++) {
			short bits = glyphBitmaps[base + row];
			for (int col = 7; col >= 0; col--) {
				pixels[col + (row - 1) * 8] = (bits & 1) != 1 ? 0 : color;
				bits >>= 1;
			}
		}
		short bottomBits = glyphBitmaps[base];
		for (int col = 7; col >= 0; col--) {
			pixels[col + 120] = (bottomBits & 1) != 1 ? 0 : color;
			bottomBits >>= 1;
		}
		return Image.createRGBImage(pixels, 8, 16, true);
	}

	private void drawGlyph(Graphics graphics, int x, int y, short code) {
		if (code == '#') {
			return;
		}
		if (code < 160) {
			return;
		}
		graphics.drawImage(glyphImages[code - 160], x - 7, y, Graphics.TOP | Graphics.LEFT);
	}

	// Picks the joined form of the glyph at index in the text, based on its neighbours
	public short shapeAt(int index, boolean[] joined) {
		short current = (short) (chapterData[index] & 0xff);
		if (joined != null) {
			joined[0] = false;
		}
		if (current < 160) {
			return current;
		}
		short previous = 0;
		int before;
		for (before = index - 1; before >= 0 && (chapterData[before] & 0xff) >= 240; before--) {}
		if (before < 0) {
			before = 0;
		}
		if (before != 0 && (before < 1 || chapterData[before - 1] == 1 || chapterData[before - 1] == 2)) {
			if ((chapterData[before - 1] == 1 || chapterData[before - 1] == 2) && before > 2) {
				previous = (short) (chapterData[before] & 0xff);
			}
		} else {
			previous = (short) (chapterData[before] & 0xff);
		}
		int after;
		for (after = index + 1; (chapterData[after] & 0xff) >= 240; after++) {}
		short next = (short) (chapterData[after] & 0xff);
		if (pendingGlyph > 0) {
			if (current >= 240) {
				short swapped = current;
				current = pendingGlyph;
				pendingGlyph = swapped;
			} else {
				current = pendingGlyph;
				pendingGlyph = 0;
			}
			previous = 0;
		}
		if (current >= 240) {
			if (previous == 220 && (next == 175 || next == 165 || next == 167 || next == 170)) {
				return current;
			}
			if (joined != null && current != 240 && next >= 160 && previous >= 160
					&& joinsBackward[next - 160] != 0 && joinsForward[previous - 160] != 0) {
				joined[0] = true;
			}
			return current;
		}
		if (current == 220 && (next == 175 || next == 165 || next == 167 || next == 170)) {
			current = 238;
		} else if (previous == 220) {
			if (current == 175) {
				return 237;
			}
			if (current == 165) {
				return 234;
			}
			if (current == 167) {
				return 235;
			}
			if (current == 170) {
				return 236;
			}
		}
		short initialForm;
		if (next >= 160 && joinsBackward[next - 160] != 0 && (initialForm = shapeForms[0][current - 160]) != 0) {
			current = initialForm;
			if (joined != null) {
				joined[0] = true;
			}
		}
		short finalForm;
		if (previous >= 160 && joinsForward[previous - 160] != 0 && (finalForm = shapeForms[1][current - 160]) != 0) {
			current = finalForm;
		}
		return current;
	}

	// Same as above for an arbitrary byte buffer; a space stops the backward search
	public short shapeAt(int index, byte[] bytes, boolean[] joined, int limit) {
		short current = (short) (bytes[index] & 0xff);
		if (joined != null) {
			joined[0] = false;
		}
		if (current < 160) {
			return current;
		}
		short previous = 0;
		int before;
		for (before = index - 1; before >= 0 && bytes[before] != ' ' && (bytes[before] & 0xff) >= 240; before--) {}
		if (before < 0) {
			before = 0;
		}
		if (before != 0 && (before < 1 || bytes[before - 1] == 1 || bytes[before - 1] == 2)) {
			if ((bytes[before - 1] == 1 || bytes[before - 1] == 2) && before > 2) {
				previous = (short) (bytes[before] & 0xff);
			}
		} else {
			previous = (short) (bytes[before] & 0xff);
		}
		if (index == 0) {
			previous = 0;
		}
		int after;
		for (after = index + 1; (bytes[after] & 0xff) >= 240; after++) {}
		short next = (short) (bytes[after] & 0xff);
		if (pendingGlyph > 0) {
			if (current >= 240) {
				short swapped = current;
				current = pendingGlyph;
				pendingGlyph = swapped;
			} else {
				current = pendingGlyph;
				pendingGlyph = 0;
			}
			previous = 0;
		}
		if (current >= 240) {
			if (previous == 220 && (next == 175 || next == 165 || next == 167 || next == 170)) {
				return current;
			}
			if (joined != null && current != 240 && next >= 160 && previous >= 160
					&& joinsBackward[next - 160] != 0 && joinsForward[previous - 160] != 0) {
				joined[0] = true;
			}
			return current;
		}
		if (current == 220 && (next == 175 || next == 165 || next == 167 || next == 170)) {
			current = 238;
		} else if (previous == 220) {
			if (current == 175) {
				return 237;
			}
			if (current == 165) {
				return 234;
			}
			if (current == 167) {
				return 235;
			}
			if (current == 170) {
				return 236;
			}
		}
		short initialForm;
		if (next >= 160 && joinsBackward[next - 160] != 0 && (initialForm = shapeForms[0][current - 160]) != 0) {
			current = initialForm;
			if (joined != null) {
				joined[0] = true;
			}
		}
		short finalForm;
		if (previous >= 160 && joinsForward[previous - 160] != 0 && (finalForm = shapeForms[1][current - 160]) != 0) {
			current = finalForm;
		}
		return current;
	}

	// Draws glyphs right to left starting at x; marks (codes >= 240) are drawn over the previous glyph
	public int drawLine(Graphics graphics, byte[] bytes, int last, int y, boolean rtl, int x) {
		try {
			if (last < 0) {
				return x;
			}
			for (int index = 0; index <= last; index++) {
				int width = 8;
				short code = (short) (bytes[index] & 0xff);
				if (code != '#') {
					if (code >= 240) {
						if (code != 248 && code != 243) {
							if (code == 250) {
								drawGlyph(graphics, x + 9, y - 3, code);
							} else if (index > 0 && code != 240 && (bytes[index - 1] & 0xff) == 250) {
								drawGlyph(graphics, x + 5, y - 6, code);
							} else if (code == 246) {
								drawGlyph(graphics, x + 6, y - 5, code);
							} else {
								drawGlyph(graphics, x + 6, y - 4, code);
							}
						} else {
							drawGlyph(graphics, x + 6, y + 4, code);
						}
					} else {
						drawGlyph(graphics, x, y, code);
						x -= width;
					}
				}
			}
		} catch (Exception e) {}
		return x - 8;
	}

	public int currentMark() {
		if (currentPage == 1) {
			return 1;
		}
		short start = pageStarts[currentPage];
		char mark;
		if (lineMarks[start] != lineMarks[start - 1]) {
			mark = lineMarks[start];
		} else {
			short line = (short) (start + 1);
			int end = start + 1;
			if (pageStarts.length >= currentPage + 1) {
				end = pageStarts[currentPage + 1] - 1;
			}
			for (; line < end; line++) {
				if (lineMarks[line] != lineMarks[line - 1]) {
					return lineMarks[line];
				}
			}
			mark = lineMarks[start];
		}
		return mark;
	}

	public int readFully(byte[] buffer, InputStream stream) {
		int total = 0;
		int count = 0;
		try {
			while (total != maxBytes && count != -1) {
				count = stream.read(buffer, total, maxBytes - total);
				if (count != -1) {
					total += count;
				}
			}
			return total;
		} catch (EOFException e) {
			return total;
		} catch (Exception e) {
			return 0;
		}
	}
}
